/*
 * Holds one extra attached to a note, such as a task, alarm or tag, with its type, name, two time
 * values and a JSON data string. fromMap and fromMapList build extras from parsed maps and number
 * their positions in list order. When no data string is given, toJson builds one from type, name
 * and times. toRecord and toRecords read the stored data strings back as a JSON object or an array
 * of them.
 */
package au.com.ds.oakleaf.model;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONNavi;
import net.minidev.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExtraItem implements Serializable {

    private int noteId;
    /**
     * Index of the extra in its note's list, set by fromMapList and by NoteItemUtils.toggleType.
     */
    private int position;
    private ExtraType type;
    private String name;
    private long time1;
    /**
     * toJson omits time2 unless it is above 0.
     */
    private long time2;
    /**
     * toRecord parses this string, so it must hold JSON.
     */
    private String data;

    public ExtraItem() {

    }

    public ExtraItem(int noteId, int position, ExtraType type, String name, long time1, long time2, String data) {
        this.noteId = noteId;
        this.position = position;
        this.type = type;
        this.name = name;
        this.time1 = time1;
        this.time2 = time2;
        // toJson reads the fields assigned above, so this assignment must come last.
        this.data = data != null ? data : toJson();
    }

    public static enum ExtraType {
        task,
        event,
        alarm,
        attachment,
        favorite,
        tag
    }

    public static ExtraItem fromMap(Map<String, Object> map) {
        ExtraItem e = new ExtraItem();
        // type is required: a missing key throws NullPointerException, and an unknown name throws
        // IllegalArgumentException.
        ExtraType type = ExtraType.valueOf(map.get("type").toString());

        e.setType(type);

        if (map.get("name") != null) {
            e.setName(map.get("name").toString());
        }
        long val = 0l;
        // A time may be a Long, any other Number (a Double 5.0 becomes 5), or a numeric String;
        // any other type stores 0.
        if (map.get("time1") != null) {
            if (map.get("time1") instanceof Long) {
                val = (Long) map.get("time1");
            } else if (map.get("time1") instanceof Number) {
                val = ((Number)map.get("time1")).longValue();
            } else if (map.get("time1") instanceof String) {
                val = Long.parseLong(map.get("time1").toString());
            }
            e.setTime1(val);
        }
        val = 0l;
        if (map.get("time2") != null) {
            if (map.get("time2") instanceof Long) {
                val = (Long) map.get("time2");
            } else if (map.get("time2") instanceof Number) {
                val = ((Number)map.get("time2")).longValue();
            } else if (map.get("time2") instanceof String) {
                val = Long.parseLong(map.get("time2").toString());
            }
            e.setTime2(val);
        }
        if (map.get("data") != null) {
            e.setData(map.get("data").toString());
        } else {
            // Built after name and times are set, so the generated JSON reflects them.
            e.setData(e.toJson());
        }
        return e;
    }

    public static List<ExtraItem> fromMapList(List<Map<String, Object>> extraMaps, int noteId) {
        // Null or empty input gives Collections.emptyList(), which can't be added to; otherwise
        // positions run 0, 1, 2 in list order, all with the same noteId.
        List<ExtraItem> extraItems = Collections.emptyList();
        if (extraMaps != null && extraMaps.isEmpty() == false) {
            extraItems = new ArrayList<>();
            int position = 0;
            for (Map<String, Object> extraData : extraMaps) {
                ExtraItem ei = ExtraItem.fromMap(extraData);
                ei.setNoteId(noteId);
                ei.setPosition(position);
                extraItems.add(ei);
                position++;
            }
        }
        return extraItems;
    }

    public static JSONNavi toRecord(ExtraItem e) {
        // A null extra gives an empty JSONNavi instead of throwing.
        return (e == null) ? JSONNavi.newInstance() : new JSONNavi(e.getData());
    }

    public static JSONNavi toRecords(List<ExtraItem> extras) {
        if (extras == null || extras.isEmpty()) {
            return JSONNavi.newInstanceArray();
        }

        JSONNavi<JSONArray> container = JSONNavi.newInstanceArray();
        // Each extra's parsed data becomes one array element, in list order.
        for (ExtraItem e : extras) {
            JSONNavi r = toRecord(e);
            container.add(r.getRoot());
        }

        return container;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ExtraType getType() {
        return type;
    }

    public void setType(ExtraType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime1() {
        return time1;
    }

    public void setTime1(long time1) {
        this.time1 = time1;
    }

    public long getTime2() {
        return time2;
    }

    public void setTime2(long time2) {
        this.time2 = time2;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String toJson() {
        JSONNavi<JSONObject> record = JSONNavi.newInstanceObject()
                .set("type", type.name())
                .set("time1", time1);
        // type and time1 are always written, name only when non-empty, and time2 only when
        // positive; a task with time1 5, no name and time2 0 gives an object with just type and
        // time1.
        if (name != null && name.isEmpty() == false) {
            record.set("name", name);
        }
        if (time2 > 0l) {
            record.set("time2", time2);
        }
        return record.toString();
    }

    @Override
    public String toString() {
        return "ExtraItem{" +
                "noteId=" + noteId +
                ", position=" + position +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", time1=" + time1 +
                ", time2=" + time2 +
                ", data='" + data + '\'' +
                '}';
    }
}
