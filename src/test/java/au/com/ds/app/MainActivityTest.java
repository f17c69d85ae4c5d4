/*
 * Drives MainActivity end to end under Robolectric. Each test starts a CloudServer on a free port
 * and points the endpoint setting at it, then builds the activity, answers the licence dialog and
 * waits for StartupController to report itself initialised. Helpers act for the user: runUntil
 * pumps the main looper against real time, listed lays the window out at 320 by 470 and reads
 * titles from the note rows' tags, and click, press, settle and openList perform taps, holds and
 * drawer moves. Services come from ActivityBindings' registered client. That client changes after
 * a sign-in or restart, so tests read it again and reassign root.
 */
package au.com.ds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Selection;
import android.text.Spannable;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.ds.ma.device.PolicyManager;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.RefreshAdsEvent;
import au.com.ds.ma.events.RestartEvent;
import au.com.ds.ma.h.action.DetailsButtonInfo;
import au.com.ds.ma.h.action.MenuSection;
import au.com.ds.ma.h.action.NoteDetailView;
import au.com.ds.ma.h.action.NoteListView;
import au.com.ds.ma.h.action.SelectionBar;
import au.com.ds.ma.h.view.SelectionEditText;
import au.com.ds.ma.navigation.BackPressDispatcher;
import au.com.ds.ma.navigation.BackPressDispatcher.BackAction;
import au.com.ds.ma.navigation.LaunchStore;
import au.com.ds.ma.navigation.MainViewMode.ListViewMode;
import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.oakleaf.model.ExtraItem.ExtraType;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteItemUtils;
import au.com.ds.oakleaf.model.NoteRepository;
import au.com.ds.stub.server.CloudServer;

import com.chibatching.kotpref.KotprefModel;
import com.github.salomonbrys.kodein.TKodein;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app through MainActivity as a user drives it: the startup flow against the stand-in server on a
 * free local port, then the jobs on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has a server of its own.
     */
    private CloudServer server;
    /**
     * The decor view that the view helpers search; tests that rebuild the activity reassign it to
     * the new window.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(EndpointsFactory.ENDPOINT_SETTING, server.getBaseUrl());
        // Granted before any activity is built, so startup can read the device's accounts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
        // every device has one; Robolectric's starts without
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() {
        // Cleared so that the next test, or another class in the same JVM, doesn't use a stopped
        // server's URL.
        System.clearProperty(EndpointsFactory.ENDPOINT_SETTING);
        server.stop();
    }

    /**
     * Polls up to 1000 times, each time advancing the main looper by 10 ms and sleeping 10 ms of
     * real time so background threads can progress. That caps the wait at roughly 10 seconds,
     * after which the final assertion fails if the condition still doesn't hold.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the licence dialog and presses one of its buttons. */
    private static void answerLicence(int button) throws InterruptedException {
        // The dialog can appear only after asynchronous startup work, so the test waits for it
        // before clicking.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    }

    /** Starts MainActivity, accepts the licence and waits for the startup flow to complete. */
    private MainActivity start() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the decor view exists
        // before root is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        answerLicence(DialogInterface.BUTTON_POSITIVE);
        // The method reference binds to the StartupController resolved here, so the poll watches
        // the instance from the client this activity registered.
        runUntil(ActivityBindings.instance().registeredClient().instance(StartupController.class)::isInitialized);
        return activity;
    }

    /**
     * Collects breadcrumbs from a manually sorted query; the tests only count them, expecting
     * three after a first start or a restore.
     */
    private static List<String> topNotes(TKodein typed) {
        List<String> titles = new ArrayList<>();
        for (Note n : typed.instance(NotesDataStore.class).queryNotesByType(-2, null, false, NoteRepository.SortField.MANUAL, false, 0)) {
            titles.add(n.getBreadCrumbs());
        }
        return titles;
    }

    /**
     * Depth-first: the view itself first, then each child's subtree in child order. Visibility
     * isn't checked, so hidden views are returned too.
     */
    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The titles in the shown list. */
    private List<String> listed() {
        // Posted work runs first so the lists have their data before the layout pass.
        ShadowLooper.idleMainLooper();
        // An exact 320 by 470 measure and layout gives the lists real bounds so they create their
        // row views; row() and press() rely on the bounds set here.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        List<String> titles = new ArrayList<>();
        for (NoteListView list : all(root, NoteListView.class)) {
            // Rows are the RelativeLayouts tagged with a Note. Other RelativeLayouts fail the tag
            // check, and titles come in view order.
            for (RelativeLayout row : all(list, RelativeLayout.class)) {
                if (row.getTag() instanceof Note) titles.add(((Note) row.getTag()).getTitle());
            }
        }
        return titles;
    }

    private void confirm() {
        // Clicks the positive button of the latest alert; callers use it right after an action
        // that opens a confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap: a disabled view, as on the screen, refuses it. */
    private void click(View view) {
        // Asserting enabled first makes a test fail on a locked button, because performClick would
        // otherwise still call the listener.
        assertTrue(view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the text into the open editor and saves it with the tick. */
    private void write(String text) {
        // Only the first editor and the first selection bar in the tree are used. The text's first
        // line becomes the note's title, as "Plums" shows later.
        all(root, SelectionEditText.class).get(0).setText(text);
        click(all(root, SelectionBar.class).get(0).getBtnConfirm().getButton());
    }

    /** The shown row of the note with this title. */
    private View row(String title) {
        // Called for its layout pass, so rows exist and have bounds before the search.
        listed();
        for (RelativeLayout row : all(root, RelativeLayout.class)) {
            // isShown skips rows that are in the tree but not visible; when titles repeat, the
            // first match in depth-first order wins.
            if (row.isShown() && row.getTag() instanceof Note && title.equals(((Note) row.getTag()).getTitle())) return row;
        }
        throw new AssertionError(title + " is not listed");
    }

    /** Presses the row for the given time and lets go where it was pressed. */
    private void press(View row, long millis) throws InterruptedException {
        // Events go to the row's parent, the list, so its own long-press and drag handling sees
        // them.
        View list = (View) row.getParent();
        // The touch point is the row's centre in the parent's coordinates, taken from the last
        // layout's bounds.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // frames wait for the clock, as the drag's scrolling asks for one frame after another
        ShadowChoreographer.setPaused(true);
        // Two clocks are used: uptime for the event times, which the looper advances, and wall
        // time for topping up the hold with a real sleep.
        long down = SystemClock.uptimeMillis(), pressed = System.currentTimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        // The sleep covers whatever part of the hold hasn't passed in real time. For a 700 ms hold
        // where idling took 200 ms of real time, it sleeps 500 ms, so both clocks have moved at
        // least millis before the release.
        Thread.sleep(Math.max(0, pressed + millis - System.currentTimeMillis()));
        // The up event keeps the down time and uses the advanced uptime, so the gesture lasts
        // exactly the hold.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowChoreographer.setPaused(false);
        // Once frames resume, 500 ms of looper time lets the work that follows the release run
        // before the caller checks anything.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Taps the selection's row and picks the action. */
    private void pick(Dialogs.ActionType action, int selected) throws InterruptedException {
        // The selection shows as a row titled with its count, such as "2 selected ..."; a 50 ms
        // press is a tap that opens the action dialog.
        press(row(selected + " selected ..."), 50);
        for (TextView item : all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            // Items are matched by the ActionType in their tag, not by their text.
            if (item.getTag() == action) click(item);
        }
    }

    /** Runs the drawer's slide to its end: frames are drawn as the clock moves on. */
    private void settle() {
        // Drawing into an offscreen 320 by 470 bitmap lets the drawer work out each frame of its
        // slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Twenty 50 ms steps move the clock one second in total, with a draw after each step.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    /** Opens the drawer with the toolbar's button and picks the list's row. */
    private void openList(MenuSection section) {
        // The toolbar's first ImageButton is the navigation button that opens the drawer.
        click(all(all(root, Toolbar.class).get(0), ImageButton.class).get(0));
        settle();
        for (TextView row : all(root, TextView.class)) {
            // Drawer rows are matched by their MenuSection tag.
            if (section.equals(row.getTag())) click(row);
        }
        settle();
    }

    @Test
    public void firstStartThenANoteIsWrittenEditedFoundBinnedAndTheBinEmptied() throws Exception {
        start();
        TKodein typed = ActivityBindings.instance().registeredClient();
        NavigationController navigation = typed.instance(NavigationController.class);
        NotesDataStore store = typed.instance(NotesDataStore.class);

        // the licence shown once, the starter folders in place; Home opens first, its tip offers
        // the example notes
        assertEquals(1, typed.instance(LaunchStore.class).getStatLicenseShown());
        assertEquals(3, topNotes(typed).size());
        assertEquals(-1, (int) navigation.getActiveNote().getNoteId());
        NoteDetailView detail = all(root, NoteDetailView.class).get(0);
        click(detail.noteTextView);
        // Tapping the detail text brings up the tip's offer; confirming it adds the example notes
        // listed next.
        confirm();
        assertEquals(List.of("Welcome", "Lists", "Protected notes"), listed());

        // a new note in the Inbox, from the action bar's entry
        openList(MenuSection.INBOX);
        // Collected once here and reused for search below, so index 0 is search and index 1 is new
        // note on the Inbox's bar.
        List<ActionMenuItemView> entries = all(root, ActionMenuItemView.class);
        click(entries.get(1)); // new note
        write("Plums\nbuy ripe ones");
        assertEquals(List.of("Plums"), listed());
        // The new note becomes the active note, so its id is read from navigation for the store
        // checks that follow.
        int plums = navigation.getActiveNote().getNoteId();

        // edited and saved
        SelectionBar bar = all(root, SelectionBar.class).get(0);
        click(bar.getBtnEdit().getButton());
        write("Plums\nbuy ripe ones at the market");
        // The stored full text holds the body without the title line, with each space saved as
        // &nbsp;.
        assertEquals("buy&nbsp;ripe&nbsp;ones&nbsp;at&nbsp;the&nbsp;market", store.getNote(plums).getTextFull());

        // found by search; closing the search returns to the Inbox
        MenuItem search = all(root, Toolbar.class).get(0).getMenu().getItem(0);
        click(entries.get(0)); // search
        ((SearchView) search.getActionView()).setQuery("market", true);
        assertEquals(ListViewMode.SEARCH, navigation.getMainViewMode().getListViewMode());
        assertEquals(List.of("Plums"), listed());
        // back (once the earlier handlers pass) clears the query, then closes the search
        BackPressDispatcher back = typed.instance(BackPressDispatcher.class);
        // Each handler is called directly with its own action and must return true. The query is
        // cleared first, and only the second handler closes the search.
        assertTrue(back.getHandlers().get(BackAction.CLEAR_SEARCH_QUERY).invoke(BackAction.CLEAR_SEARCH_QUERY));
        assertEquals("", ((SearchView) search.getActionView()).getQuery().toString());
        assertTrue(back.getHandlers().get(BackAction.CANCEL_SEARCH_QUERY_AB).invoke(BackAction.CANCEL_SEARCH_QUERY_AB));
        // Posted work from closing the search runs before the mode is read.
        ShadowLooper.idleMainLooper();
        assertEquals(ListViewMode.INBOX, navigation.getMainViewMode().getListViewMode());
        // The search leaves the active note unchanged, so it is still the Plums note.
        assertEquals(plums, (int) navigation.getActiveNote().getNoteId());

        // moved to the bin
        click(bar.getBtnDelete().getButton());
        confirm();
        assertEquals(List.of(), listed());
        openList(MenuSection.BIN);
        assertEquals(List.of("Plums"), listed());
        // In the Bin, recycle removes the note for good, after which the store returns null for
        // its id.
        click(bar.getBtnBinRecycle().getButton());
        confirm();
        assertEquals(List.of(), listed());
        assertNull(store.getNote(plums));
    }

    @Test
    public void theNoteButtonsServeAUserNoteAndStayLockedOnTheFolders() throws Exception {
        MainActivity activity = start();
        TKodein typed = ActivityBindings.instance().registeredClient();
        // Granted before Share, which exports the note as a stream.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NotesDataStore store = typed.instance(NotesDataStore.class);
        NoteDetailView detail = all(root, NoteDetailView.class).get(0);
        SelectionBar bar = all(root, SelectionBar.class).get(0);
        // Six buttons are checked in both the locked and unlocked states; the select-copy button
        // is checked on its own later, once a text selection shows it.
        List<DetailsButtonInfo> buttons = List.of(bar.getBtnEdit(), bar.getBtnDelete(), bar.getBtnProtect(),
                bar.getBtnDone(), bar.getBtnFav(), bar.getBtnShare());

        // Home, the Bin and the Inbox keep them disabled
        for (MenuSection folder : List.of(MenuSection.HOME, MenuSection.BIN, MenuSection.INBOX)) {
            // Home is already shown after start, so only the Bin and the Inbox are opened.
            if (folder != MenuSection.HOME) openList(folder);
            // The message names the folder and the button, so a failure shows which pair was still
            // enabled.
            for (DetailsButtonInfo button : buttons) assertFalse(folder + " " + button.getButton(), button.getButton().isEnabled());
        }

        // a note of the user's has every one
        click(all(root, ActionMenuItemView.class).get(1)); // new note
        write("Pumpkin soup\nwith ginger");
        int soup = typed.instance(NavigationController.class).getActiveNote().getNoteId();
        for (DetailsButtonInfo button : buttons) assertTrue(button.getButton().isEnabled());
        click(bar.getBtnFav().getButton());
        click(bar.getBtnDone().getButton());
        assertTrue(NoteItemUtils.containsType(store.getNote(soup).getExtras(), ExtraType.favorite));
        assertTrue(NoteItemUtils.containsType(store.getNote(soup).getExtras(), ExtraType.task));
        // The latest dialog is kept so the wait below can tell a newly opened dialog from earlier
        // ones by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        click(bar.getBtnProtect().getButton()); // no password yet: its set-up opens
        runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Share exports the note; with a text selected it sends that text
        click(bar.getBtnShare().getButton());
        // Sharing completes asynchronously. The started activity wraps the actual send intent in
        // EXTRA_INTENT, as a chooser does.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent export = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(export.hasExtra(Intent.EXTRA_STREAM));
        TextView text = detail.noteTextView;
        // The offset of "ginger" in the shown text; adding 6, its length, gives the selection's
        // end.
        int ginger = text.getText().toString().indexOf("ginger");
        text.requestFocus();
        Selection.setSelection((Spannable) text.getText(), ginger, ginger + 6);
        // the selection's action mode, as the framework starts it for a selection
        text.startActionMode(text.getCustomSelectionActionModeCallback());
        assertEquals(View.VISIBLE, bar.getBtnSelectCopy().getButton().getVisibility());
        click(bar.getBtnShare().getButton());
        // getNextStartedActivity took the export off the queue above, so this reads the second
        // share.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ginger", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inManualSortAHoldSelectsNotesWhichAreCopiedAndMoved() throws Exception {
        start();
        TKodein typed = ActivityBindings.instance().registeredClient();
        NavigationController navigation = typed.instance(NavigationController.class);
        openList(MenuSection.INBOX);
        for (String note : List.of("Mint tea", "Pumpkin soup")) {
            click(all(root, ActionMenuItemView.class).get(1)); // new note
            write(note);
        }
        // New notes go to the top in manual sort, so the note written second is listed first.
        assertEquals(List.of("Pumpkin soup", "Mint tea"), listed());

        // a hold of a second or more only drags; one of 700 ms selects a note, and adds the next;
        // the selection's row copies them here
        press(row("Pumpkin soup"), 1200);
        assertFalse(navigation.getSelecting());
        // Each 700 ms hold adds one note to the selection, which leaves two selected.
        for (String note : List.of("Pumpkin soup", "Mint tea")) press(row(note), 700);
        assertEquals(2, navigation.getSelectedIds().size());
        // The 2 matches the selection row's title, "2 selected ...".
        pick(Dialogs.ActionType.COPY, 2);
        // The copies are placed after the originals, in the same order.
        assertEquals(List.of("Pumpkin soup", "Mint tea", "Pumpkin soup", "Mint tea"), listed());
        assertFalse(navigation.getSelecting());

        // two selected, then moved to Home
        for (String note : List.of("Pumpkin soup", "Mint tea")) press(row(note), 700);
        // The selection is kept while the drawer switches lists, so the move targets Home.
        openList(MenuSection.HOME);
        pick(Dialogs.ActionType.MOVE, 2);
        assertEquals(List.of("Pumpkin soup", "Mint tea"), listed());
        openList(MenuSection.INBOX);
        // The Inbox had four notes after the copy; moving two to Home leaves two in each list.
        assertEquals(List.of("Pumpkin soup", "Mint tea"), listed());
    }

    @Test
    public void notesWrittenBeforeSigningUpAreUploadedKeptOnRestartAndRestoredOnANewInstall() throws Exception {
        // A Google account on the device gives the sign-in an email to use.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("someone@example.com", "com.google"));
        MainActivity activity = start();
        TKodein first = ActivityBindings.instance().registeredClient();
        openList(MenuSection.INBOX);
        for (String note : List.of("Tyre pressures", "Hazel nursery order")) {
            click(all(root, ActionMenuItemView.class).get(1)); // new note
            write(note);
        }

        // the drawer's account row signs in; the app starts again with the notes uploaded
        click(all(all(root, Toolbar.class).get(0), ImageButton.class).get(0));
        settle();
        for (TextView row : all(root, TextView.class)) {
            // The sign-in row has no tag to match, so it is found by its text.
            if (row.getText().toString().equals(activity.getString(R.string.tap_to_signin))) click(row);
        }
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The sign-in's dialog is the first alert after the one kept above; confirming it signs
        // in.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        confirm();
        // Signing in registers a new client, so the test waits for the client object to change,
        // then reads services and root from the new one.
        runUntil(() -> ActivityBindings.instance().registeredClient() != first);
        TKodein signedUp = ActivityBindings.instance().registeredClient();
        runUntil(signedUp.instance(StartupController.class)::isInitialized);
        root = signedUp.instance(Activity.class).getWindow().getDecorView();
        List<String> notes = List.of("Hazel nursery order", "Tyre pressures");
        // The note written later comes first, as new notes go to the top of the manual sort.
        assertEquals(notes, listed());

        // started again, it neither uploads nor restores: no transfer's progress shows
        long transfers = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
        // Posting RestartEvent on the bus restarts the app and registers yet another client.
        signedUp.instance(AppEventBus.class).post(new RestartEvent());
        runUntil(() -> ActivityBindings.instance().registeredClient() != signedUp);
        TKodein restarted = ActivityBindings.instance().registeredClient();
        runUntil(restarted.instance(StartupController.class)::isInitialized);
        assertEquals(transfers, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
        root = restarted.instance(Activity.class).getWindow().getDecorView();
        assertEquals(notes, listed());

        // a new install of the account (settings and database gone) gets them from the server
        for (KotprefModel settings : List.of(restarted.instance(SettingsManager.class), restarted.instance(StateManager.class), restarted.instance(SecurityConfig.class))) {
            settings.clear();
        }
        activity.getSharedPreferences("activity.HierarchyActivity", 0).edit().clear().commit();
        for (File file : activity.getDatabasePath("notes-sqlite.db").getParentFile().listFiles()) file.delete();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Only created, so cloud sync can be turned on in the new client's settings before the
        // licence is answered.
        Robolectric.buildActivity(MainActivity.class).create();
        TKodein second = ActivityBindings.instance().registeredClient();
        second.instance(SettingsManager.class).setCloudEnabledNew(true);
        // The licence is told apart from earlier alerts by identity.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        confirm(); // the licence
        runUntil(second.instance(StartupController.class)::isInitialized);
        List<String> restored = new ArrayList<>();
        // Titles are read from the store, since root still belongs to an earlier window.
        for (Note n : second.instance(NotesDataStore.class).queryNotesByType(-3, null, false, NoteRepository.SortField.MANUAL, false, 0)) {
            restored.add(n.getTitle());
        }
        assertEquals(notes, restored);
    }

    @Test
    public void sharedTextIsImportedAndOpenedInTheInbox() throws Exception {
        // The first line becomes the title, and the blank line separates it from the body.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Milk\n\nfrom the corner shop");
        // Passed to buildActivity so it is the launch intent the activity reads at startup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        root = activity.getWindow().getDecorView();
        TKodein typed = ActivityBindings.instance().registeredClient();
        answerLicence(DialogInterface.BUTTON_POSITIVE);
        runUntil(typed.instance(StartupController.class)::isInitialized);

        NavigationController navigation = typed.instance(NavigationController.class);
        assertEquals("Milk", navigation.getActiveNote().getTitle());
        assertEquals(ListViewMode.INBOX, navigation.getMainViewMode().getListViewMode());
        assertEquals(List.of("Milk"), listed());
    }

    @Test
    public void anAcceptedReviewPromptOpensTheStorePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TKodein typed = ActivityBindings.instance().registeredClient();
        // the fifth launch asks for a review
        for (int i = 0; i < 4; i++) typed.instance(LaunchStore.class).incrementLaunchCount();
        answerLicence(DialogInterface.BUTTON_POSITIVE);
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        // The review prompt is the next alert after the licence, and confirming it accepts the
        // review.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != licence);
        confirm();
        runUntil(typed.instance(StartupController.class)::isInitialized);

        // The store page is opened with ACTION_VIEW on a market URI for the app's package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=au.com.ds.app", store.getDataString());
    }

    @Test
    public void theLicenceRejectedEndsTheActivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerLicence(DialogInterface.BUTTON_NEGATIVE);
        runUntil(activity::isFinishing);

        // Checked after the activity finishes: a rejected licence leaves startup incomplete.
        assertFalse(ActivityBindings.instance().registeredClient().instance(StartupController.class).isInitialized());
    }

    @Test
    public void aSignedUpUserRestoresTheDatabaseFromTheServer() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("someone@example.com", "com.google"));
        // Only created, so cloud sync can be turned on before the licence is accepted and startup
        // runs.
        Robolectric.buildActivity(MainActivity.class).create();
        TKodein typed = ActivityBindings.instance().registeredClient();
        typed.instance(SettingsManager.class).setCloudEnabledNew(true);
        answerLicence(DialogInterface.BUTTON_POSITIVE);
        runUntil(typed.instance(StartupController.class)::isInitialized);

        NotesDataStore store = typed.instance(NotesDataStore.class);
        // The database's generated-by value names CloudServer, showing the database was written by
        // the server.
        assertEquals("CloudServer", store.getGeneratedBy());
        assertEquals("someone@example.com", store.getSetting("ACCOUNT_ID"));
        assertEquals(3, topNotes(typed).size());
    }

    /**
     * Records each RefreshAdsEvent delivered to onEvent once registered on AppEventBus; the test
     * waits until the list fills.
     */
    public static class AdRefreshes {
        final List<RefreshAdsEvent> posted = new ArrayList<>();

        public void onEvent(RefreshAdsEvent event) {
            posted.add(event);
        }
    }

    @Test
    public void theBannerShowsTheAdSpaceAndAPolicyChangeRefreshesIt() throws Exception {
        MainActivity activity = start();
        TKodein typed = ActivityBindings.instance().registeredClient();

        // unpaid: the banner comes after the drawer's 3 s wait, with no notice of the ads library
        runUntil(() -> !all(root, AdView.class).isEmpty());
        AdView banner = all(root, AdView.class).get(0);
        long loaded = System.currentTimeMillis() + 1000; // the ad is asked for 500 ms later
        // The wait runs half a second past the ad request's 500 ms delay before the banner is
        // read.
        runUntil(() -> System.currentTimeMillis() > loaded);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        assertEquals(List.of(), all(banner, TextView.class));

        AdRefreshes refreshes = new AdRefreshes();
        typed.instance(AppEventBus.class).register(refreshes);
        // The callback does nothing; the test only needs the refresh to post a RefreshAdsEvent,
        // which ends the wait below.
        typed.instance(PolicyManager.class).refreshPolicy(result -> { });
        runUntil(() -> !refreshes.posted.isEmpty());
    }
}
