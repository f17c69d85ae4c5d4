/*
 * Presents a list of items with one optional extra entry placed at an offset, and items from that
 * offset onward shift up by one. size and getEntry count the extra only while it is non-null.
 * setItems lowers the offset to the item count, so the extra sits at most just after the last
 * item.
 */
package au.com.ds.oakleaf.util;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * List of items that shows an optional extra entry at the given offset.
 */
public final class InsertableList<T> {

    private List<? extends T> items = CollectionsKt.emptyList();

    public final List<T> getItems() {
        return (List<T>) items;
    }

    public final void setItems(List<? extends T> value) {
        this.items = value;
        if (extra != null && this.offset > this.items.size()) {
            this.offset = this.items.size();
        }
    }

    private int offset;

    public final void setOffset(int value) {
        this.offset = value;
    }

    public final int getOffset() {
        return offset;
    }

    private T extra;

    public final void setExtra(T value) {
        this.extra = value;
    }

    public final int size() {
        return (extra != null ? this.items.size() + 1 : this.items.size());
    }

    public final T getEntry(int index) {
        T result;
        // With items [a, b, c], offset 1 and extra X, indexes 0 to 3 give a, X, b and c.
        if (extra != null && index >= offset) {
            if (index == offset) {
                result = extra;
            } else {
                result = items.get(index - 1);
            }

        } else {
            result = items.get(index);
        }
        return result;
    }

    public final T getItemRaw(int index) {
        int result;
        if (extra != null && offset == index)
            result = index - 1;
        else
            result = index;
        // An index outside the items gives null instead of throwing.
        return result >= 0 && result < items.size() ?
               items.get(result) : null;
    }

}
