/*
 * Represents one change to a tree item and converts it between the sync wire format and a typed
 * object. Fixed fields hold the action id, the target item id, the type, the source and the
 * status, and every optional field lives in one map keyed by ActionKey. fromMap and toMap convert
 * to and from a plain string-keyed map, and the typed getters read that same map. Each getter has
 * three outcomes: null when the key is absent, an absent Optional when the key holds null, and a
 * present Optional otherwise, so callers can tell an untouched field from a cleared one.
 */
package au.com.ds.oakleaf.model;

import com.google.common.collect.Maps;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionItem implements Serializable {

    private final static org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(ActionItem.class);

    /**
     * Kind of change; fromMap falls back to update when the incoming map has no type.
     */
    public enum ActionType {
        create,
        update,
        emptyBin
    }

    public enum ActionStatus {
        created,
        applied,
        synced
    }

    /**
     * Keys of the optional-field map: the ITEM_ keys carry the values the action sets and are the
     * only ones fromMap and toMap handle, while the OLD_ keys are reachable only through the
     * setOld and getOld methods.
     */
    public enum ActionKey {
        ITEM_PARENT_ID,
        ITEM_PREVIOUS_ID,
        ITEM_TITLE,
        ITEM_TEXT,
        ITEM_SECURE,
        ITEM_EXTRAS,
        OLD_PARENT_ID,
        OLD_PREVIOUS_ID,
        OLD_TITLE,
        OLD_TEXT,
        OLD_SECURE,
        OLD_EXTRAS,
        OLD_NOTE_ID
    }

    private String actionId;
    private String itemId;
    private ActionType type;
    private String source;
    private ActionStatus status;
    /**
     * Holds only the keys that were set; a key mapped to null records a cleared value, which the
     * getters report differently from a missing key.
     */
    private Map<ActionKey, Object> items;

    public ActionItem() {
    }

    public ActionItem(String actionId, String itemId, ActionType type, String source, ActionStatus status, Map<ActionKey, Object> items) {
        this.actionId = actionId;
        this.itemId = itemId;
        this.type = type;
        this.source = source;
        this.status = status;
        // The given map is kept as is, not copied, so later setter calls write into the caller's
        // map; only a null map is replaced by a fresh empty one.
        if (items == null) {
            this.items = Maps.newHashMap();
        } else {
            this.items = items;
        }
    }

    /**
     * Builds an action from a wire map. The id, itemId and source entries must be present and
     * non-null, since toString is called on them, and the status always starts as created whatever
     * the map says. Optional fields are set only when their key is present, so a missing key
     * leaves the getter returning null.
     */
    public static ActionItem fromMap(Map<String, Object> data) {
        Object objType = data.get("type");
        ActionItem action = new ActionItem(data.get("id").toString(), data.get("itemId").toString(), objType == null ? ActionType.update : ActionType.valueOf(objType.toString()), data.get("source").toString(), ActionStatus.created, new HashMap<ActionKey, Object>());

        // values will be null when cleared
        if (data.containsKey("parentId")) {
            final String parentId = (String) data.get("parentId");
            // A null parent is stored as ROOT, so a cleared parent reads back as a present
            // Optional of ROOT rather than an absent one.
            action.setParentId(parentId == null ? "ROOT" : parentId);
        }
        if (data.containsKey("previousId")) {
            final String previousId = (String) data.get("previousId");
            // Likewise a null previous id becomes TOP; toMap turns TOP back into null, so
            // previousId null survives a round trip.
            action.setPreviousId(previousId == null ? "TOP" : previousId);
        }

        if (data.containsKey("title")) {
            final String title = (String) data.get("title");
            action.setTitle(title);
        }

        if (data.containsKey("text")) {
            final String text = (String) data.get("text");
            action.setText(text);
        }

        if (data.containsKey("secure")) {
            final Boolean secure = (Boolean) data.get("secure");
            // A null secure flag is read as false, so ITEM_SECURE never holds null after parsing.
            action.setSecure(secure != null && secure);
        }

        if (data.containsKey("extras")) {
            try {
                // A value that is neither null nor a list is ignored and the extras key is not
                // set.
                if (data.get("extras") == null || data.get("extras") instanceof List) {
                    final List extras = (List) data.get("extras");
                    if (extras == null || extras.isEmpty()) {
                        // An empty or null list clears the extras: the key is stored with a null
                        // value, so getExtras returns an absent Optional and toMap writes an empty
                        // list.
                        action.setExtras((List<ExtraItem>) null);
                    } else {
                        // Items are parsed from index 0 by ExtraItem; if none result, the key is
                        // left unset rather than cleared.
                        final List<ExtraItem> extraItems = ExtraItem.fromMapList(extras, 0);
                        if (!extraItems.isEmpty()) {
                            action.setExtras(extraItems);
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed extras value is logged and skipped so the rest of the action still
                // loads.
                log.error("Error reading action 'extras'", e);
            }
        }

        return action;
    }

    /**
     * Writes only the ITEM_ fields that are set, under the same keys fromMap reads; the OLD_
     * fields and the status are not written. The type must be non-null, as its name is taken.
     */
    public static Map<String, Object> toMap(ActionItem action) {
        final Map<String, Object> data = new HashMap<>();
        data.put("id", action.getActionId());
        data.put("itemId", action.getItemId());
        data.put("type", action.getType().name());
        data.put("source", action.getSource());

        if (action.getParentId() != null) {
            // The parent is written as stored, so a ROOT set by fromMap goes out as ROOT, and a
            // cleared parent goes out as null.
            data.put("parentId", action.getParentId().orNull());
        }

        if (action.getPreviousId() != null) {
            String previousId = action.getPreviousId().orNull();
            // An empty or TOP previous id is sent as null; for example, TOP becomes previousId:
            // null, the form fromMap reads back as TOP.
            if (Strings.isNullOrEmpty(previousId) || previousId.equals("TOP")) {
                previousId = null;
            }
            data.put("previousId", previousId);
        }

        if (action.getTitle() != null) {
            data.put("title", action.getTitle().orNull());
        }

        if (action.getText() != null) {
            data.put("text", action.getText().orNull());
        }

        final Optional<Boolean> secure = action.getSecure();
        if (secure != null) {
            // An absent Optional, meaning the key holds null, is sent as false.
            data.put("secure", secure.isPresent() && secure.get());
        }

        final Optional<List<ExtraItem>> extras = action.getExtras();
        if (extras != null) {
            // Cleared extras go out as an empty list, which fromMap reads back as cleared; set
            // extras are converted by ExtraItem.toRecords and the root of the result is sent.
            data.put("extras", extras.isPresent() ? ExtraItem.toRecords(extras.get()).getRoot() : Collections.emptyList());
        }

        return data;
    }

    public String getActionId() {
        return actionId;
    }

    public String getItemId() {
        return itemId;
    }

    public ActionType getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public ActionStatus getStatus() {
        return status;
    }

    public void setStatus(ActionStatus status) {
        this.status = status;
    }

    /**
     * Returns null when the action does not touch the parent, an absent Optional when the parent
     * was cleared with a null, and the id otherwise; the other getters below follow the same rule.
     */
    public Optional<String> getParentId() {
        if (items.containsKey(ActionKey.ITEM_PARENT_ID)) {
            return Optional.fromNullable((String) items.get(ActionKey.ITEM_PARENT_ID));
        }
        return null;
    }

    public void setParentId(String parentId) {
        items.put(ActionKey.ITEM_PARENT_ID, parentId);
    }

    public Optional<String> getPreviousId() {
        if (items.containsKey(ActionKey.ITEM_PREVIOUS_ID)) {
            return Optional.fromNullable((String) items.get(ActionKey.ITEM_PREVIOUS_ID));
        }
        return null;
    }

    public void setPreviousId(String previousId) {
        items.put(ActionKey.ITEM_PREVIOUS_ID, previousId);
    }

    public Optional<String> getTitle() {
        if (items.containsKey(ActionKey.ITEM_TITLE)) {
            return Optional.fromNullable((String) items.get(ActionKey.ITEM_TITLE));
        }
        return null;
    }

    public void setTitle(String title) {
        items.put(ActionKey.ITEM_TITLE, title);
    }

    public Optional<String> getText() {
        if (items.containsKey(ActionKey.ITEM_TEXT)) {
            return Optional.fromNullable((String) items.get(ActionKey.ITEM_TEXT));
        }
        return null;
    }

    public void setText(String text) {
        items.put(ActionKey.ITEM_TEXT, text);
    }

    public Optional<Boolean> getSecure() {
        if (items.containsKey(ActionKey.ITEM_SECURE)) {
            return Optional.fromNullable((Boolean) items.get(ActionKey.ITEM_SECURE));
        }
        return null;
    }

    /**
     * Takes a primitive, so this setter can never store a null secure flag.
     */
    public void setSecure(boolean secure) {
        items.put(ActionKey.ITEM_SECURE, secure);
    }

    public Optional<List<ExtraItem>> getExtras() {
        if (items.containsKey(ActionKey.ITEM_EXTRAS)) {
            return Optional.fromNullable((List<ExtraItem>) items.get(ActionKey.ITEM_EXTRAS));
        }
        return null;
    }

    /**
     * Passing null records cleared extras, which differs from never calling this setter.
     */
    public void setExtras(List<ExtraItem> extras) {
        items.put(ActionKey.ITEM_EXTRAS, extras);
    }

    /**
     * The OLD_ accessors read and write the same map as the ITEM_ ones, but toMap and fromMap
     * never touch these keys.
     */
    public Optional<String> getOldParentId() {
        if (items.containsKey(ActionKey.OLD_PARENT_ID)) {
            return Optional.fromNullable((String) items.get(ActionKey.OLD_PARENT_ID));
        }
        return null;
    }

    public void setOldParentId(String parentId) {
        items.put(ActionKey.OLD_PARENT_ID, parentId);
    }

    public Optional<String> getOldPreviousId() {
        if (items.containsKey(ActionKey.OLD_PREVIOUS_ID)) {
            return Optional.fromNullable((String) items.get(ActionKey.OLD_PREVIOUS_ID));
        }
        return null;
    }

    public void setOldPreviousId(String previousId) {
        items.put(ActionKey.OLD_PREVIOUS_ID, previousId);
    }

    public Optional<String> getOldTitle() {
        if (items.containsKey(ActionKey.OLD_TITLE)) {
            return Optional.fromNullable((String) items.get(ActionKey.OLD_TITLE));
        }
        return null;
    }

    public void setOldTitle(String title) {
        items.put(ActionKey.OLD_TITLE, title);
    }

    public Optional<String> getOldText() {
        if (items.containsKey(ActionKey.OLD_TEXT)) {
            return Optional.fromNullable((String) items.get(ActionKey.OLD_TEXT));
        }
        return null;
    }

    public void setOldText(String text) {
        items.put(ActionKey.OLD_TEXT, text);
    }

    public Optional<Boolean> getOldSecure() {
        if (items.containsKey(ActionKey.OLD_SECURE)) {
            return Optional.fromNullable((Boolean) items.get(ActionKey.OLD_SECURE));
        }
        return null;
    }

    public void setOldSecure(boolean secure) {
        items.put(ActionKey.OLD_SECURE, secure);
    }

    public Optional<List<ExtraItem>> getOldExtras() {
        if (items.containsKey(ActionKey.OLD_EXTRAS)) {
            return Optional.fromNullable((List<ExtraItem>) items.get(ActionKey.OLD_EXTRAS));
        }
        return null;
    }

    public void setOldExtras(List<ExtraItem> extras) {
        items.put(ActionKey.OLD_EXTRAS, extras);
    }

    public Optional<Integer> getOldNoteId() {
        if (items.containsKey(ActionKey.OLD_NOTE_ID)) {
            return Optional.fromNullable((Integer) items.get(ActionKey.OLD_NOTE_ID));
        }
        return null;
    }

    /**
     * The note id is boxed to an Integer, which getOldNoteId casts back.
     */
    public void setOldNoteId(int noteId) {
        items.put(ActionKey.OLD_NOTE_ID, noteId);
    }

    @Override
    public String toString() {
        // Prints the whole field map, including text and extras values.
        return "ActionItem{" +
                "id='" + actionId + '\'' +
                ", itemId='" + itemId + '\'' +
                ", type=" + type +
                ", source='" + source + '\'' +
                ", status=" + status +
                ", items=" + items +
                '}';
    }

}
