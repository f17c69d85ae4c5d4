package au.com.ds.oakleaf.model

import au.com.ds.oakleaf.model.ActionIdGenerator.IdScope
import net.minidev.json.JSONValue

/**
 * Reads notes given as a JSON list of {key, parent, title, text} into one create action per note,
 * in list order. parent is the key of an earlier entry or the name of an existing note (ROOT for
 * Home); each note follows the previous entry under the same parent. Ids are those of this device
 * (deviceId) and the actions are made by the user uuid.
 */
class NoteParser {
    fun parse(text: String, deviceId: String, uuid: String): List<ActionItem> {
        val ids = ActionIdGenerator(deviceId.hashCode().toLong()).stampNow()
        val names = HashMap<String, String>()
        val lastChild = HashMap<String, String>()
        val actions = ArrayList<ActionItem>()
        (JSONValue.parse(text) as List<*>).forEachIndexed { i, entry ->
            val note = entry as Map<*, *>
            val name = ids.formatId(IdScope.NOTES, i)
            val parent = note["parent"].toString().let { names[it] ?: it }
            actions.add(ActionItem(ids.formatId(IdScope.ACTIONS, i), name, ActionItem.ActionType.create, uuid,
                    ActionItem.ActionStatus.created, HashMap()).apply {
                setParentId(parent)
                setPreviousId(lastChild[parent] ?: "TOP")
                setTitle(note["title"] as String?)
                setText(note["text"] as String?)
            })
            names[note["key"].toString()] = name
            lastChild[parent] = name
        }
        return actions
    }
}
