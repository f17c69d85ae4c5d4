/*
 * Stands in for the platform action mode without showing any bar, keeping its items in a
 * MenuBuilder and passing every event to the given callback. The constructor runs the callback's
 * create and prepare at once. Menu item selections and menu mode changes come back through the
 * MenuBuilder callback and go on to the callback's item-click and prepare methods. Title, subtitle
 * and custom-view setters store nothing. The getters return fixed text or null.
 */
package au.com.ds.ma.h.view;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public final class ActionModeWrapper extends ActionMode implements MenuBuilder.Callback {
    /**
     * Set by the first finish call, so the callback's destroy runs at most once for each wrapper.
     */
    private boolean finished;
    private final ActionMode.Callback callback;
    private final MenuBuilder menuBuilder;

    /**
     * Always returns the fixed text from getTitleText, because both setTitle overloads discard
     * their argument.
     */
    @Override // android.view.ActionMode
    public CharSequence getTitle() {
        return getTitleText();
    }

    @Override // android.view.ActionMode
    public void setTitle(CharSequence title) {
    }

    @Override // android.view.ActionMode
    public void setTitle(int resId) {
    }

    @Override // android.view.ActionMode
    public CharSequence getSubtitle() {
        return getSubtitleText();
    }

    @Override // android.view.ActionMode
    public void setSubtitle(CharSequence subtitle) {
    }

    @Override // android.view.ActionMode
    public void setSubtitle(int resId) {
    }

    /**
     * Always null, cast through the Void placeholder; setCustomView ignores its argument.
     */
    @Override // android.view.ActionMode
    public View getCustomView() {
        return (View) (Object) getCustomViewPlaceholder();
    }

    @Override // android.view.ActionMode
    public void invalidate() {
        // Only prepare reruns on invalidate; create ran once, in the constructor.
        this.callback.onPrepareActionMode(this, getMenuBuilder());
    }

    @Override // android.view.ActionMode
    public void finish() {
        // Repeated finish calls stop here without calling the callback again.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.callback.onDestroyActionMode(this);
    }

    @Override // android.view.ActionMode
    public Menu getMenu() {
        return getMenuBuilder();
    }

    @Override // android.view.ActionMode
    public void setCustomView(View view) {
    }

    /**
     * Always null, so a callback that inflates its menu through this inflater would get null.
     */
    @Override // android.view.ActionMode
    public MenuInflater getMenuInflater() {
        return (MenuInflater) (Object) getMenuInflaterPlaceholder();
    }

    public MenuBuilder getMenuBuilder() {
        return this.menuBuilder;
    }

    /**
     * Reached from the MenuBuilder because the constructor registered this wrapper as its
     * callback. The callback's return value reports whether the item was handled.
     */
    @Override // android.support.v7.view.menu.MenuBuilder.Callback
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(item, "item");
        return this.callback.onActionItemClicked(this, item);
    }

    @Override // android.support.v7.view.menu.MenuBuilder.Callback
    public void onMenuModeChange(MenuBuilder menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        // Any menu mode change reruns prepare.
        invalidate();
    }

    public ActionModeWrapper(Context context, ActionMode.Callback callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(callback, "mCallback");
        // callback and menuBuilder must be set before create and invalidate(), which use both. As
        // a result, the callback's create and prepare already run inside this constructor.
        this.callback = callback;
        this.menuBuilder = new MenuBuilder(context);
        // Registering here routes item selections and mode changes to onMenuItemSelected and
        // onMenuModeChange.
        this.menuBuilder.setCallback(this);
        this.callback.onCreateActionMode(this, getMenuBuilder());
        invalidate();
    }

    public String getTitleText() {
        return "Title";
    }

    public void setTitleOptionalHint(boolean titleOptional) {
    }

    /**
     * Always true; the hint setter above keeps no state.
     */
    public boolean isTitleOptional() {
        return true;
    }

    public String getSubtitleText() {
        return "SubTitle";
    }

    public Void getCustomViewPlaceholder() {
        return null;
    }

    public Void getMenuInflaterPlaceholder() {
        return null;
    }
}
