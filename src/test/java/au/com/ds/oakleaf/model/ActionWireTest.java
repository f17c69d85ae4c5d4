/*
 * Checks the wire form of sync actions: an ActionItem goes through ActionItem.toMap, JSON text and
 * ActionItem.fromMap and keeps its fields, an ExtraItem writes its own JSON, and ActionReader
 * turns an initial-data JSON array into actions that ActionApplier stores as a linked tree in
 * MemoryNotes.
 */
package au.com.ds.oakleaf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.ds.oakleaf.model.ActionItem.ActionStatus;
import au.com.ds.oakleaf.model.ActionItem.ActionType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import org.junit.Test;

public class ActionWireTest {

    @Test
    public void anActionGoesToItsMapAndBack() {
        ActionItem action = new ActionItem("0000000010000000000007", "n1", ActionType.update, "dev1", ActionStatus.applied, null);
        action.setParentId("ROOT");
        action.setPreviousId("TOP");
        action.setTitle("Title");
        action.setText(null);
        action.setSecure(true);
        action.setExtras(Collections.singletonList(new ExtraItem(0, 0, ExtraItem.ExtraType.task, "task", 5L, 0L, null)));

        // The map has no value under "previousId", yet fromMap below still yields "TOP", so the
        // map built by toMap carries the previous id in some other form.
        Map<String, Object> map = ActionItem.toMap(action);
        assertEquals(null, map.get("previousId"));
        // Going through JSON text as well as the map checks that every value survives
        // serialisation; the text that was set to null comes back as an empty Optional, not as a
        // value.
        ActionItem back = ActionItem.fromMap((Map<String, Object>) JSONValue.parse(JSONValue.toJSONString(map)));

        assertEquals("dev1", back.getSource());
        assertEquals(ActionType.update, back.getType());
        assertEquals("ROOT", back.getParentId().get());
        assertEquals("TOP", back.getPreviousId().get());
        assertEquals("Title", back.getTitle().get());
        assertFalse(back.getText().isPresent());
        assertTrue(back.getSecure().get());
        assertEquals(ExtraItem.ExtraType.task, back.getExtras().get().get(0).getType());
        assertEquals(5L, back.getExtras().get().get(0).getTime1());
    }

    @Test
    public void anExtraWritesItsJson() {
        // getData returns the extra as JSON text; the times are read through Number because the
        // parser may give them back as Integer or Long.
        JSONObject json = (JSONObject) JSONValue.parse(new ExtraItem(1, 0, ExtraItem.ExtraType.alarm, "wake", 5L, 9L, null).getData());
        assertEquals("alarm", json.get("type"));
        assertEquals("wake", json.get("name"));
        assertEquals(5, ((Number) json.get("time1")).intValue());
        assertEquals(9, ((Number) json.get("time2")).intValue());
        // An empty name is left out of the extra's JSON altogether.
        assertFalse(new ExtraItem(1, 0, ExtraItem.ExtraType.tag, "", 5L, 0L, null).getData().contains("name"));
    }

    @Test
    public void initialDataBecomesCreatesThatBuildATree() {
        String json = "[{\"id\":\"a\",\"ITEM_PARENT_ID\":\"ROOT\",\"ITEM_TITLE\":\"First\"},"
                + "{\"id\":\"b\",\"ITEM_PARENT_ID\":\"a\",\"ITEM_PREVIOUS_ID\":null,\"ITEM_TITLE\":\"Second\",\"other\":1,"
                + "\"ITEM_EXTRAS\":[{\"type\":\"task\"}]}]";
        // Record "b" names "a" as its parent; the assertion below checks that the second action's
        // parent equals the first action's item id, so the link between the records survives
        // reading. Unknown keys such as "other" do not stop a record from being read.
        List<ActionItem> actions = new ActionReader().readActions(json, "dev1", 9);
        assertEquals(2, actions.size());
        assertEquals("dev1", actions.get(1).getSource());
        assertEquals(actions.get(0).getItemId(), actions.get(1).getParentId().get());

        MemoryNotes store = new MemoryNotes();
        // storeItems reports 2 stored items; each note is then found by its action's item id, and
        // the second note's integer parent id is the first note's id, so the string links became a
        // tree.
        assertEquals(2, new ActionApplier(store).storeItems(actions, false));
        Note first = store.byName(actions.get(0).getItemId());
        assertEquals("First", first.getTitle());
        Note second = store.byName(actions.get(1).getItemId());
        assertEquals((int) first.getNoteId(), second.getParentId());
        assertEquals(ExtraItem.ExtraType.task, second.getExtras().get(0).getType());

        // Malformed JSON gives an empty list instead of an exception.
        assertTrue(new ActionReader().readActions("[{", "dev1", 9).isEmpty());
    }
}
