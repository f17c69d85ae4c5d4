/*
 * Checks NoteExporter's two outcomes through its count callback. When the storage permission is
 * refused, the count is 0 and nothing is written. When it is granted, the chosen notes and their
 * sub-notes go into an HTML file under Documents/memz/share, and a chooser offers a send intent
 * carrying both text and that file. The written file is then parsed back with NotesHtmlParser to
 * check its structure.
 */
package au.com.ds.ma.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import au.com.ds.ma.sync.SyncManager;
import au.com.ds.oakleaf.model.Note;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoteExporterTest {

    @Test
    public void selectedNotesAreWrittenToTheShareFolderAndOfferedByAChooser() throws Exception {
        AppWiring app = new AppWiring();
        SyncManager notes = app.get(SyncManager.class);
        Note shop = notes.createItem("ROOT", "TOP", "Shop", "weekly", false);
        notes.createItem(shop.getName(), "TOP", "Milk", "", false);
        Note call = notes.createItem("INBOX", "TOP", "Call Bob", "", false);

        // a refused storage permission ends the export with nothing written
        CompletableFuture<Integer> refused = new CompletableFuture<>();
        // The export first asks for the permission, and the test answers it by hand with request
        // code 0 and a denial; the callback then reports 0.
        app.get(NoteExporter.class).exportNote(shop.getNoteId(), app.activity, refused::complete);
        app.activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, (int) refused.get(1, TimeUnit.SECONDS));

        // Granting at the application level lets the next export go ahead without a request.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CompletableFuture<Integer> written = new CompletableFuture<>();
        app.get(NoteExporter.class).exportNotes(List.of(shop.getNoteId(), call.getNoteId()), app.activity, written::complete);
        // 3 counts Shop, its child Milk and Call, so sub-notes of the selected notes are included.
        assertEquals(3, (int) written.get(20, TimeUnit.SECONDS));

        Intent chooser = null;
        // The chooser starts after the callback, so this idles the main looper up to 500 times at
        // 10 ms, about 5 seconds, until an activity start appears.
        for (int i = 0; i < 500 && chooser == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(app.activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The plain text begins with the first note's title framed by "* * *", followed by its
        // text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("* * *  Shop  * * *\nweekly\n"));
        // The stream Uri carries a file path, so it can be opened directly as a File.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "memz/share"),
                file.getParentFile());
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<?> roots = new NotesHtmlParser().parseNotes(html);
        // Only Shop and Call are roots; Milk is nested under Shop, yet its title still shows in
        // the HTML below.
        assertEquals(2, roots.size());
        assertTrue(html.contains("<span>Milk</span>"));
    }
}
