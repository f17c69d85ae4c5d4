/*
 * Drives a NoteListView shown inside the fixture's main activity and checks the results through
 * NavigationController: which rows it lists, which note is active after a tap, and the selection
 * state after a long press or a selection action. Setup adds two notes under INBOX, switches
 * navigation to INBOX sorted by title and then shows the list. Each test reads rows back through
 * the Note each row carries as its tag. Touches are real down and up MotionEvents with a
 * wall-clock pause between them, and the main looper is idled after each step so that posted work
 * has run before any assertion.
 */
package au.com.ds.ma.h.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.ds.ma.CloudFixture;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.navigation.MainViewMode;
import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository.SortField;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A note list shows its level's notes, opens a note on tap, selects by long press and runs the selection actions. */
@RunWith(RobolectricTestRunner.class)
public class NoteListViewTest {
    private UiFixture app;
    private NavigationController navigation;
    private NoteListView list;
    private Note apple;
    private Note banana;

    @Before
    public void open() throws Exception {
        app = new UiFixture();
        navigation = app.get(NavigationController.class);
        // Banana is created before Apple, so the alphabetical order asserted later comes from the
        // title sort and not from creation order.
        banana = app.note("INBOX", "Banana", "yellow");
        apple = app.note("INBOX", "Apple", "red");
        navigation.initialize();
        navigation.setListMode(MainViewMode.ListViewMode.INBOX);
        // title order: no drag and drop, so a long press selects
        MainViewMode mode = navigation.getMainViewMode();
        // Rebuilds the mode and replaces only the sort field, keeping the list mode, filter and
        // search query of the current mode.
        navigation.setMainViewMode(new MainViewMode(mode.getListViewMode(), mode.getListViewFilter(), SortField.TITLE, mode.getSearchQuery()));
        list = app.show(new NoteListView(app.activity));
        // Selects position 0, then idles the looper so that work the list posted has run before
        // any test looks for rows.
        list.selectPosition(0);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Collects titles in view-tree order from every RelativeLayout in the list by casting its tag
     * to Note, so a RelativeLayout whose tag is not a Note fails the call.
     */
    private List<String> rows() {
        List<String> titles = new ArrayList<>();
        for (RelativeLayout row : UiFixture.find(list, RelativeLayout.class)) titles.add(((Note) row.getTag()).getTitle());
        return titles;
    }

    /**
     * The up event is always stamped 10 ms after the down event, whatever the sleep. Only the real
     * Thread.sleep in between changes, so 0 ms acts as a tap and the 700 ms used below counts as a
     * long press.
     */
    private void press(View row, long millis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(millis);
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Matches a row by comparing the given id with the Note id of each row, using equals. If no
     * row matches, it throws an AssertionError that names the id.
     */
    private View row(Object tag) {
        for (RelativeLayout row : UiFixture.find(list, RelativeLayout.class)) {
            if (tag.equals(((Note) row.getTag()).getNoteId())) return row;
        }
        throw new AssertionError("no row " + tag);
    }

    @Test
    public void showsTheLevelOpensByTapAndSelectsByLongPress() throws Exception {
        // Apple comes before Banana although it was created later, which confirms the title sort.
        assertEquals(List.of("Apple", "Banana"), rows());

        // A zero-length press is a tap, and it makes Banana the active note.
        press(row(banana.getNoteId()), 0);
        assertEquals(banana.getNoteId(), navigation.getActiveNote().getNoteId());

        // Holding for 700 ms starts selection mode, with Apple as the only selected id.
        press(row(apple.getNoteId()), 700);
        assertTrue(navigation.getSelecting());
        assertEquals(List.of(apple.getNoteId()), new ArrayList<>(navigation.getSelectedIds()));
    }

    /** Selects Apple, taps the selection row and picks the action's row in the dialog. */
    private AlertDialog act(Dialogs.ActionType action) throws Exception {
        // Apple is added to the selected ids before beginSelection, and the looper is idled so the
        // list shows the selection state before the press.
        navigation.getSelectedIds().add(apple.getNoteId());
        navigation.beginSelection();
        ShadowLooper.idleMainLooper();
        // Taps the row of the note that the store returns for id -1000, then takes the newest
        // AlertDialog.
        press(row(app.store.getNote(-1000).getNoteId()), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the dialog view whose tag is the action enum. If the dialog does not offer that
        // action, tagged throws.
        UiFixture.tagged(dialog.getWindow().getDecorView(), action).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void selectionActionsRun() throws Exception {
        // manual order: move and copy are offered too
        MainViewMode mode = navigation.getMainViewMode();
        navigation.setMainViewMode(new MainViewMode(mode.getListViewMode(), mode.getListViewFilter(), SortField.MANUAL, mode.getSearchQuery()));
        // The position is selected again after the mode change, so position 0 is loaded under the
        // manual sort.
        list.selectPosition(0);
        // Each act call selects Apple again, so every action below starts from a one-note
        // selection and must end that selection.
        act(Dialogs.ActionType.CANCEL);
        assertFalse(navigation.getSelecting());

        act(Dialogs.ActionType.MOVE);
        assertFalse(navigation.getSelecting());

        Shadows.shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        act(Dialogs.ActionType.SHARE);
        // The end of SHARE is awaited by polling, while the other actions are checked as soon as
        // the looper is idled.
        CloudFixture.await(() -> !navigation.getSelecting());

        act(Dialogs.ActionType.COPY);
        assertFalse(navigation.getSelecting());
        // After COPY, queryNotes is expected to return 3 notes, one more than the two added in
        // setup.
        assertEquals(3, app.store.queryNotes(null, false, SortField.TITLE, false, 0).size());

        act(Dialogs.ActionType.DELETE);
        // DELETE opens a second dialog, and its positive button must be clicked before the
        // selection ends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(navigation.getSelecting());
        // No note left under level -3 may carry Apple's id.
        for (Note left : app.store.queryNotesByType(-3, null, false, SortField.TITLE, false, 0)) {
            assertFalse(left.getNoteId() == apple.getNoteId());
        }
    }

    @Test
    public void itemClickHandlersDialogRunsThePickedAction() throws Exception {
        navigation.getSelectedIds().add(apple.getNoteId());
        navigation.beginSelection();
        ShadowLooper.idleMainLooper();
        // Instead of tapping, this builds the click handler directly on the NoteAdapter unwrapped
        // from the list's wrapper adapters and invokes it on the row.
        new NoteItemClickHandler(WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), NoteListView.NoteAdapter.class))
                .invoke(row(app.store.getNote(-1000).getNoteId()));
        // Finds the action by its visible text rather than by its tag, and clicks every TextView
        // whose text is the cancel string.
        for (TextView action : UiFixture.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), TextView.class)) {
            if (action.getText().toString().equals(app.activity.getString(au.com.ds.app.R.string.menu_cancel))) action.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(navigation.getSelecting());
    }
}
