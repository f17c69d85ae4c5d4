package au.com.ds.ma.h.action

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * The rows of an action dialog: the items, the label resource of each (0: no row), and the rows'
 * text colour and padding resources (0: the defaults).
 */
class ActionList {
    var itemsColorRes: Int = 0
    var itemsPaddingRes: Int = 0
    var items: Array<out Any> = arrayOf()
    var itemFormat: (Any, Int) -> Int = { _, _ -> 0 }
    var onItemClick: (Any) -> Unit = { }
}

/**
 * Shows the actions [init] lists as the dialog's rows; a tap on a row is handed to onItemClick.
 */
fun AlertDialogBuilder.actionList(init: (ActionList) -> Unit) {
    val list = ActionList().also(init)
    customView {
        verticalLayout {
            list.items.forEachIndexed { index, item ->
                val label = list.itemFormat(item, index)
                if (label != 0) textView(label) {
                    if (list.itemsColorRes != 0) textColor = resources.getColor(list.itemsColorRes, null)
                    if (list.itemsPaddingRes != 0) padding = resources.getDimensionPixelSize(list.itemsPaddingRes)
                    setOnClickListener { list.onItemClick(item) }
                }
            }
        }
    }
}
