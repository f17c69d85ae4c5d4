package au.com.ds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;

import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository;
import au.com.ds.stub.server.CloudServer;

import com.github.salomonbrys.kodein.TKodein;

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
import org.robolectric.shadows.ShadowLooper;

/** The startup flow as MainActivity runs it, against the stand-in server on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class StartupControllerTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(EndpointsFactory.ENDPOINT_SETTING, server.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
    }

    @After
    public void tearDown() {
        System.clearProperty(EndpointsFactory.ENDPOINT_SETTING);
        server.stop();
    }

    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the licence dialog and presses one of its buttons. */
    static void answerLicence(int button) throws InterruptedException {
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    }

    static List<String> topNotes(TKodein typed) {
        List<String> titles = new ArrayList<>();
        for (Note n : typed.instance(NotesDataStore.class).queryNotesByType(-2, null, false, NoteRepository.SortField.MANUAL, false, 0)) {
            titles.add(n.getTitle());
        }
        return titles;
    }

    @Test
    public void theLicenceRejectedEndsTheActivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerLicence(DialogInterface.BUTTON_NEGATIVE);
        runUntil(activity::isFinishing);

        assertFalse(ActivityBindings.instance().registeredClient().instance(StartupController.class).isInitialized());
    }

    @Test
    public void aSignedUpUserRestoresTheDatabaseFromTheServer() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("someone@example.com", "com.google"));
        Robolectric.buildActivity(MainActivity.class).create();
        TKodein typed = ActivityBindings.instance().registeredClient();
        typed.instance(SettingsManager.class).setCloudEnabledNew(true);
        answerLicence(DialogInterface.BUTTON_POSITIVE);
        runUntil(typed.instance(StartupController.class)::isInitialized);

        NotesDataStore store = typed.instance(NotesDataStore.class);
        assertEquals("CloudServer", store.getGeneratedBy());
        assertEquals("someone@example.com", store.getSetting("ACCOUNT_ID"));
        assertEquals(3, topNotes(typed).size());
    }
}
