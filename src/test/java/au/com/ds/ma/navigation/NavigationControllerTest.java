/*
 * Drives NavigationController through a fresh AppWiring graph: list modes, per-list view settings,
 * search, the note hierarchy, editing and selection, then a secure note whose unlock is refused.
 * The test registers itself on the AppEventBus, so each UpdateSet's kinds and each
 * ActiveNoteEditEvent's type are appended to one shared events list in posting order. posts clears
 * that list, runs one step, and checks that exactly one update set carrying the expected kind
 * arrived. Edit events and update sets share the list, so later assertions index into it by
 * position.
 */
package au.com.ds.ma.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import au.com.ds.app.StateManager;
import au.com.ds.ma.events.ActiveNoteEditEvent;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.EditAction;
import au.com.ds.ma.events.UpdateKind;
import au.com.ds.ma.events.UpdateSet;
import au.com.ds.ma.navigation.MainViewMode.ListViewFilter;
import au.com.ds.ma.navigation.MainViewMode.ListViewMode;
import au.com.ds.ma.sync.SyncManager;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository.SortField;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationControllerTest {
    /**
     * Built anew before each test, so every test gets its own controller, bus and stored notes.
     */
    private AppWiring app;
    private NavigationController nav;
    /**
     * Holds Set values from UpdateSet.getUpdates and EditAction values from getType, mixed and in
     * arrival order.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = new AppWiring();
        nav = app.get(NavigationController.class);
        // After this the bus delivers to the two onEvent methods below; without it the events list
        // stays empty and every posts check fails.
        app.get(AppEventBus.class).register(this);
    }

    public void onEvent(UpdateSet update) {
        events.add(update.getUpdates());
    }

    public void onEvent(ActiveNoteEditEvent edit) {
        events.add(edit.getType());
    }

    /** Runs the step; true when it posted one update set, holding the kind. */
    private boolean posts(UpdateKind kind, Runnable step) {
        events.clear();
        step.run();
        // The size check runs first; if the single event were an edit type rather than a Set, the
        // cast would throw, so posts only suits steps that post update sets.
        return events.size() == 1 && ((Set<?>) events.get(0)).contains(kind);
    }

    @Test
    public void listsKeepTheirViewNotesOpenInTheirHierarchyEditsAndSelection() {
        SyncManager notes = app.get(SyncManager.class);
        Note shop = notes.createItem("ROOT", "TOP", "Shop", "", false);
        // Passing shop.getName() as the parent nests Milk under Shop, which gives the three-level
        // hierarchy checked further down.
        Note milk = notes.createItem(shop.getName(), "TOP", "Milk", "2 litres", false);

        // Entering a list moves the active note to a fixed negative id for that list: -3 here, -4
        // for BIN, -1002 for FAVORITES.
        assertTrue(posts(UpdateKind.NAVIGATION_MODE, () -> nav.setListMode(ListViewMode.INBOX)));
        assertEquals(-3, (int) nav.getActiveNote().getNoteId());
        MainViewMode sorted = new MainViewMode(ListViewMode.INBOX, ListViewFilter.SHOW_COMPLETED, SortField.TITLE, "");
        // Changing only the filter or sort inside the current list posts CONTENT, not
        // NAVIGATION_MODE.
        assertTrue(posts(UpdateKind.CONTENT, () -> nav.setMainViewMode(sorted)));
        nav.setListMode(ListViewMode.BIN);
        assertEquals(-4, (int) nav.getActiveNote().getNoteId());
        nav.setListMode(ListViewMode.FAVORITES);
        assertEquals(-1002, (int) nav.getActiveNote().getNoteId());
        nav.setListMode(ListViewMode.INBOX);
        // Each list keeps its own MainViewMode, so after visiting BIN and FAVORITES the INBOX
        // settings come back unchanged.
        assertEquals(sorted, nav.getMainViewMode());

        // Entering SEARCH posts ACTIVE_PARENT_INIT and drops the passed query "old", so a new
        // search starts from an empty string.
        assertTrue(posts(UpdateKind.ACTIVE_PARENT_INIT,
                () -> nav.setMainViewMode(new MainViewMode(ListViewMode.SEARCH, ListViewFilter.SHOW_ALL, SortField.MANUAL, "old"))));
        assertEquals("", nav.getMainViewMode().getSearchQuery());
        assertEquals(-1003, (int) nav.getActiveNote().getNoteId());
        nav.setMainViewMode(nav.getMainViewMode().copy(ListViewMode.SEARCH, ListViewFilter.SHOW_ALL, SortField.MANUAL, "milk"));
        // Once a query is set it is stored per list mode through StateManager, so reloading SEARCH
        // returns "milk".
        assertEquals("milk", app.get(StateManager.class).loadViewMode(ListViewMode.SEARCH).getSearchQuery());

        nav.setListMode(ListViewMode.HOME);
        assertTrue(posts(UpdateKind.HIERARCHY,
                () -> nav.setActiveNote(milk, UpdateKind.ACTIVE_NOTE, null)));
        // The hierarchy runs from the Home root down to the active note.
        assertEquals("Home, Shop, Milk", titles(nav.getHierarchy()));

        nav.startEdit(false);
        assertTrue(nav.isEditing());
        // endEdit(false) ends the edit and records CANCEL; startEdit(true) then opens a new note
        // with id -1001.
        assertTrue(nav.endEdit(false));
        nav.startEdit(true);
        assertEquals(-1001, (int) nav.getActiveNote().getNoteId());
        assertTrue(app.get(BackPressDispatcher.class).handleBackPress());
        // Index 0 still holds the HIERARCHY set from the earlier posts step, because posts only
        // clears before its own step. A back press during the edit records SAVE.
        assertEquals(List.of(EditAction.START, EditAction.CANCEL, EditAction.START, EditAction.SAVE), events.subList(1, 5));
        assertFalse(nav.isEditing());

        assertTrue(posts(UpdateKind.NOTE_SELECTION, nav::beginSelection));
        nav.getSelectedIds().add(milk.getNoteId());
        nav.getSelectedIds().add(shop.getNoteId());
        // Selected ids keep insertion order, with milk before shop, so the copied list compares
        // equal.
        assertEquals(List.of(milk.getNoteId(), shop.getNoteId()), new ArrayList<>(nav.getSelectedIds()));
        // A back press during selection ends it and empties the selected ids.
        assertTrue(app.get(BackPressDispatcher.class).handleBackPress());
        assertFalse(nav.getSelecting());
        assertTrue(nav.getSelectedIds().isEmpty());
    }

    @Test
    public void aRefusedUnlockEndsTheEditOfASecureNote() {
        // With a verification record stored, starting an edit of a note created with the last flag
        // true shows a password dialog instead of editing at once.
        app.store.withEditor(writer -> writer.setRecord("SECURITY_VERIFICATION_PARAM", "{\"data\": \"sealed\"}"));
        Note secret = app.get(SyncManager.class).createItem("INBOX", "TOP", "Secret", "", true);
        nav.setListMode(ListViewMode.INBOX);
        nav.setActiveNote(secret, UpdateKind.ACTIVE_NOTE, null);
        // Clears the events so that only those caused by the edit attempt remain.
        events.clear();

        nav.startEdit(false);
        AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicks the first plain button in the dialog's custom view; the test expects that click
        // to refuse the unlock.
        firstButton(password.findViewById(android.R.id.custom)).performClick();

        assertFalse(nav.isEditing());
        // Only CANCEL arrives and no START, so a refused unlock never begins the edit.
        assertEquals(List.of(EditAction.CANCEL), events);
    }

    /**
     * Depth-first search that returns the first Button which is not a CompoundButton (check boxes
     * and switches are skipped), or null when none is found.
     */
    private static Button firstButton(View view) {
        if (view instanceof Button && !(view instanceof CompoundButton)) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = firstButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String titles(List<Note> notes) {
        List<String> out = new ArrayList<>();
        for (Note n : notes) out.add(n.getTitle());
        // For example Home, Shop and Milk give "Home, Shop, Milk".
        return String.join(", ", out);
    }
}
