/*
 * Runs IntentShareHandler against a fully wired app and checks the notes saved under the level
 * with id -3. Each share passes a callback and blocks for up to 20 seconds until onDone or
 * onProgress completes a future. Plain text becomes one note titled by its first line. HTML that
 * NoteExporter renders from a three-note tree comes back as a copy with its text, its children and
 * a task extra. An unsupported action saves nothing.
 */
package au.com.ds.ma.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import au.com.ds.ma.sync.SyncManager;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteItemUtils;
import au.com.ds.oakleaf.model.NoteRepository.SortField;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentShareHandlerTest {
    private AppWiring app;

    @Before
    public void setUp() {
        app = new AppWiring();
    }

    /** Shares the intent; the answer is the saved count and first id, or "done" for nothing saved. */
    private String share(Intent intent) throws Exception {
        // A CompletableFuture keeps only its first completion, so a later onProgress or onDone
        // call does not change the answer.
        CompletableFuture<String> answer = new CompletableFuture<>();
        app.get(IntentShareHandler.class).handleIntent(intent, new IntentShareHandler.ShareCallback() {
            @Override public void onDone() {
                answer.complete("done");
            }

            @Override public void onProgress(int count, long savedNoteId) {
                answer.complete(count + " " + savedNoteId);
            }
        });
        // If neither callback fires within 20 seconds, get throws a TimeoutException.
        return answer.get(20, TimeUnit.SECONDS);
    }

    private static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text);
    }

    private List<Note> children(int id) {
        return app.store.queryNotesByType(id, null, false, SortField.MANUAL, false, 0);
    }

    @Test
    public void sharedTextBecomesANoteInTheInbox() throws Exception {
        String answer = share(send("Milk\n\nfrom the corner shop"));
        // Takes the first child under -3 in manual order as the saved note.
        Note note = children(-3).get(0);
        assertEquals("1 " + note.getNoteId(), answer);
        assertEquals("Milk", note.getTitle());
        assertEquals("Milk\n\nfrom the corner shop", note.getTextFull());
    }

    @Test
    public void anExportedTreeComesBackWithItsTextAndTasks() throws Exception {
        SyncManager notes = app.get(SyncManager.class);
        // Shop goes under ROOT with Milk inside it and a task extra on Milk. Bread is created with
        // Milk's name as its position argument, and the test expects the order Milk, Bread. Shop's
        // tree is then rendered as HTML.
        Note shop = notes.createItem("ROOT", "TOP", "Shop", "weekly", false);
        Note milk = notes.createItem(shop.getName(), "TOP", "Milk", "2 litres", false);
        notes.recordChanges(milk, List.of(NoteItemUtils.createExtra(ExtraItem.ExtraType.task, milk.getNoteId(), 0)));
        notes.createItem(shop.getName(), milk.getName(), "Bread", "", false);
        String html = app.get(NoteExporter.class).renderHtml(app.store.getNote(shop.getNoteId()), List.of(shop.getNoteId()), app.activity, false);

        // The count before the space is 3, one for each note in the rendered tree.
        assertEquals("3", share(send(html)).split(" ")[0]);
        Note copy = children(-3).get(0);
        assertEquals("Shop", copy.getTitle());
        assertTrue(copy.getTextFull().contains("weekly"));
        List<Note> items = children(copy.getNoteId());
        assertEquals("Milk, Bread", items.get(0).getTitle() + ", " + items.get(1).getTitle());
        assertTrue(items.get(0).getTextFull().contains("2 litres"));
        assertTrue(NoteItemUtils.containsType(items.get(0).getExtras(), ExtraItem.ExtraType.task));
    }

    @Test
    public void anUnsupportedIntentEndsInDone() throws Exception {
        // An ACTION_EDIT intent ends in onDone and leaves nothing under -3.
        assertEquals("done", share(new Intent(Intent.ACTION_EDIT)));
        assertEquals(new ArrayList<Note>(), children(-3));
    }
}
