/*
 * Is an EditText that reports text-selection start and end to an optional SelectionHandler. It
 * replaces the platform action mode with an ActionModeWrapper, so no selection bar is shown. The
 * wrapper runs the callback's create and prepare inside its constructor, so onSelectionStarted
 * fires while startActionMode is still running. The wrapper's finish leads to onDestroyActionMode
 * and so to onSelectionEnded, at most once for each mode.
 */
package au.com.ds.ma.h.view;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public final class SelectionEditText extends EditText {
    /**
     * May be null or replaced at any time. Each callback reads the current value when its event
     * happens.
     */
    private SelectionHandler selectionHandler;

    public final SelectionHandler getSelectionHandler() {
        return this.selectionHandler;
    }

    public final void setSelectionHandler(SelectionHandler handler) {
        this.selectionHandler = handler;
    }

    /**
     * Always returns a new wrapper instead of starting a platform mode, and the given callback's
     * create and prepare run before this returns.
     */
    @Override // android.widget.TextView, android.view.View
    public ActionMode startActionMode(ActionMode.Callback callback) {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        if (callback == null) {
            // A null callback throws NullPointerException before any wrapper is built.
            Intrinsics.throwNpe();
        }
        return (ActionMode) new ActionModeWrapper(context, callback);
    }

    public SelectionEditText(Context context) {
        super(context);
        // Creating the mode calls onSelectionStarted and destroying it calls onSelectionEnded. Both
        // calls are skipped when no handler is set.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            // No item is handled here, and the wrapper returns false to the menu.
            @Override // android.view.ActionMode.Callback
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            // Returns true whether or not a handler is set, so creation does not depend on a
            // listener.
            @Override // android.view.ActionMode.Callback
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                SelectionHandler selectionHandler = SelectionEditText.this.getSelectionHandler();
                if (selectionHandler != null) {
                    selectionHandler.onSelectionStarted(SelectionEditText.this);
                    return true;
                }
                return true;
            }

            // The wrapper's finish guard means this runs once, so onSelectionEnded is not repeated
            // for the same mode.
            @Override // android.view.ActionMode.Callback
            public void onDestroyActionMode(ActionMode mode) {
                SelectionHandler selectionHandler = SelectionEditText.this.getSelectionHandler();
                if (selectionHandler != null) {
                    selectionHandler.onSelectionEnded(SelectionEditText.this);
                }
            }

            // Returns false: prepare makes no menu changes.
            @Override // android.view.ActionMode.Callback
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }
        });
    }
}
