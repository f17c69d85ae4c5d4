/*
 * Checks the cloud backup path end to end through a CloudFixture: a signed-in account uploads its
 * notes database, wipes it locally and gets it back from the server. It also checks that a refused
 * transfer shows an error dialog whose two buttons report RETRY or ERROR. Each test builds its own
 * fixture and the @After method stops it. Results come back through callbacks on the fixture's own
 * schedule, so each test parks them in an AtomicReference and polls with CloudFixture.await.
 */
package au.com.ds.ma.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import au.com.ds.ma.CloudFixture;
import au.com.ds.ma.sync.SyncManager;
import au.com.ds.oakleaf.util.MapBuilder;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.rest.CommonRepositoryExchange;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudRepositoryTest {
    private CloudFixture app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theDatabaseIsBackedUpAndRestoredThroughBuckets() throws Exception {
        app = new CloudFixture();
        // Signing in first is what makes restore() run against a real account, as the account id
        // check that follows shows.
        app.signIn("ann@example.com");
        NotesDataStore store = app.restore();
        assertEquals("ann@example.com", app.get(SyncPreferences.class).getAccountId());
        Note note = app.get(SyncManager.class).createItem("INBOX", "TOP", "Kept", "in the backup", false);

        CloudRepository cloud = app.get(CloudRepository.class);
        // The upload below declares the same type in its parameter map, so the type and the zip
        // that was prepared match.
        assertEquals(CommonRepositoryExchange.DbType.sqliteNew, cloud.prepareOldDbZip());
        AtomicReference<CloudRepository.SyncResult> result = new AtomicReference<>();
        // The name "record" is what later comes back as the security verification parameter after
        // the restore.
        cloud.syncUpload(app.settings.getCloudToken(), "record", new MapBuilder<String, String>().put("type", "sqliteNew").getMap(), result::set);
        CloudFixture.await(() -> result.get() != null);
        assertEquals(CloudRepository.SyncResult.OK, result.get());

        // a fresh start: the next restore asks the server for a new bucket
        store.resetDatabase(app.activity);
        cloud.reset();
        store = app.restore();
        // The note is looked up by its name, and its title shows the uploaded row survived the
        // reset and restore.
        assertEquals("Kept", store.getNote(store.findIdByName(note.getName())).getTitle());
        assertEquals("record", app.get(SyncPreferences.class).getSecurityVerificationParam());
    }

    @Test
    public void aFailedTransferAsksWhetherToRetry() throws Exception {
        app = new CloudFixture();
        AtomicReference<CloudRepository.SyncResult> result = new AtomicReference<>();
        // no account: the server refuses the account check
        app.get(CloudRepository.class).downloadFromCloud("unknown", result::set);
        // The refusal arrives asynchronously, so the dialog is awaited before its button can be
        // clicked.
        CloudFixture.await(() -> errorDialog() != null);
        AlertDialog error = errorDialog();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudFixture.await(() -> result.get() != null);
        assertEquals(CloudRepository.SyncResult.RETRY, result.get());

        // Cleared so the next await waits for the second callback instead of seeing the first
        // RETRY.
        result.set(null);
        app.get(CloudRepository.class).syncUpload("unknown", null, null, result::set);
        // Requiring a different dialog keeps the one left from the download from satisfying the
        // wait early.
        CloudFixture.await(() -> errorDialog() != null && errorDialog() != error);
        errorDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CloudFixture.await(() -> result.get() != null);
        assertEquals(CloudRepository.SyncResult.ERROR, result.get());
    }

    /**
     * Progress dialogs are AlertDialogs too and are the latest while a transfer runs, so they
     * count as no error dialog yet.
     */
    private static AlertDialog errorDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog ? null : dialog;
    }
}
