/*
 * Uses UiFixture to store an INBOX note, shows a NoteDetailView, and makes that note active
 * through NavigationController. It then works the SelectionBar: edit, replace the text, confirm,
 * and mark the note favourite. Results are read back from the fixture's store, and the main looper
 * is idled after each action so posted updates land first.
 */
package au.com.ds.ma.h.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.ds.ma.events.NoteListKind;
import au.com.ds.ma.events.UpdateKind;
import au.com.ds.ma.h.view.SelectionEditText;
import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteItemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The detail view shows the active note, edits and saves it, and its favourite button marks it. */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailViewTest {
    private UiFixture app;

    @Before
    public void open() throws Exception {
        app = new UiFixture();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void showsEditsSavesAndMarksFavourite() {
        Note banana = app.note("INBOX", "Banana", "yellow fruit");
        NavigationController navigation = app.get(NavigationController.class);
        navigation.initialize();
        NoteDetailView detail = app.show(new NoteDetailView(app.activity));
        // The note is read back from the store rather than passing banana, so the view receives
        // the stored copy.
        navigation.setActiveNote(app.store.getNote(banana.getNoteId()), UpdateKind.ACTIVE_NOTE, NoteListKind.NOTE_LIST);
        ShadowLooper.idleMainLooper();
        // Non-breaking spaces in the rendered text are turned into plain spaces so the contains
        // checks can match "yellow fruit".
        String shown = detail.noteTextView.getText().toString().replace('\u00a0', ' ');
        assertTrue(shown, shown.contains("Banana") && shown.contains("yellow fruit"));

        SelectionBar bar = UiFixture.find(detail, SelectionBar.class).get(0);
        bar.getBtnEdit().getButton().performClick();
        ShadowLooper.idleMainLooper();
        SelectionEditText editor = UiFixture.find(detail, SelectionEditText.class).get(0);
        // The first line becomes the title: "Ripe banana\nyellow fruit" saves with the title "Ripe
        // banana".
        editor.setText("Ripe banana\nyellow fruit");
        bar.getBtnConfirm().getButton().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ripe banana", app.store.getNote(banana.getNoteId()).getTitle());

        bar.getBtnFav().getButton().performClick();
        ShadowLooper.idleMainLooper();
        // The favourite mark is kept as an extra of type favorite in the note's extras.
        assertTrue(NoteItemUtils.containsType(app.store.getNote(banana.getNoteId()).getExtras(), ExtraItem.ExtraType.favorite));
    }
}
