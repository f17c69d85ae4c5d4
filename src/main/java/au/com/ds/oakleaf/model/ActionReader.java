/*
 * Builds create actions from a JSON array of note maps. readActions gives each entry a new note id
 * and action id from one ActionIdGenerator, and turns the entry's known keys into action fields
 * with toActionFields. It then rewrites parent and previous references from the JSON's own ids to
 * the generated note ids of earlier entries.
 */
package au.com.ds.oakleaf.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ActionReader turns the initial JSON data into create actions.
 */
public class ActionReader {

    private static final Logger log = LoggerFactory.getLogger(ActionReader.class);

    public List<ActionItem> readActions(String json, String from, long sequence) {
        List<ActionItem> items = new ArrayList<>();
        try {
            // If this parse fails with a syntax error, the loop never runs and the empty list is
            // returned after logging.
            Map[] items_raw = new Gson().fromJson(json, Map[].class);
            ActionIdGenerator idProvider = new ActionIdGenerator(sequence);

            Map<String, ActionItem> itemRefs = new HashMap<>();
            int idCounter = 0;
            for (Map m : items_raw) {
                // The counter is the skew and is used twice per entry, so every id in one call
                // differs: entry 0 gets note skew 0 and action skew 1, entry 1 gets 2 and 3.
                String itemId = idProvider.formatId(ActionIdGenerator.IdScope.NOTES, idCounter++);
                ActionItem item = new ActionItem(
                        idProvider.formatId(ActionIdGenerator.IdScope.ACTIONS, idCounter++),
                        itemId,
                        ActionItem.ActionType.create,
                        from,
                        ActionItem.ActionStatus.created,
                        toActionFields(m));

                // References resolve only to earlier entries, since itemRefs is filled as the loop
                // goes; an unmatched parent keeps its raw value.
                ActionItem parent = itemRefs.get(item.getParentId().get());
                if (parent != null) {
                    item.setParentId(parent.getItemId());
                }

                if (item.getPreviousId() != null) {
                    ActionItem previous = itemRefs.get(item.getPreviousId().orNull());
                    if (previous != null) {
                        item.setPreviousId(previous.getItemId());
                    }
                }

                // Keyed by the entry's raw "id", which later entries use to refer to this one.
                itemRefs.put(m.get("id").toString(), item);
                items.add(item);
            }
        } catch (JsonSyntaxException e) {
            log.error("Failed to read initial actions", e);
        }


        return items;
    }

    private static Map<ActionItem.ActionKey, Object> toActionFields(Map<String, Object> raw) {
        Map out = new HashMap<ActionItem.ActionKey, Object>();
        for (Map.Entry<String, Object> e : raw.entrySet()) {
            ActionItem.ActionKey k = null;
            try {
                // valueOf matches enum names exactly, so keys that differ only in case are dropped
                // as well.
                k = ActionItem.ActionKey.valueOf(e.getKey());
            } catch (Exception ex) {
                // not an action field
            }
            // Extras get note id 0 and positions in list order.
            if (k != null) {
                // extras are kept as ExtraItems, as ActionItem.getExtras returns them
                out.put(k, k == ActionItem.ActionKey.ITEM_EXTRAS && e.getValue() instanceof List ? ExtraItem.fromMapList((List) e.getValue(), 0) : e.getValue());
            }
        }
        return out;
    }
}
