/*
 * Drives SecurityController end to end under Robolectric. It uses a stub CloudServer, a set-up
 * MainActivity, a real SecurityService reached through a shadowed bindService, and every
 * dependency registered in TestBindings as an instance or a Make. Password dialogs are answered by
 * filling every EditText and clicking a yes or no button found by its label. Key derivation
 * finishes later, so results are awaited by idling the main looper and polling. LockEvents records
 * each SecurityLockEvent in order, and the tests compare that list with the lock states they
 * expect.
 */
package au.com.ds.ma.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import au.com.ds.app.CoreParams;
import au.com.ds.app.MainActivity;
import au.com.ds.app.SecurityConfig;
import au.com.ds.app.SettingsManager;
import au.com.ds.app.ThemeDrawables;
import au.com.ds.ma.TestBindings;
import au.com.ds.ma.TestBindings.Make;
import au.com.ds.ma.device.DeviceIdProvider;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.SecurityLockEvent;
import au.com.ds.ma.events.TaskRunner;
import au.com.ds.ma.navigation.BackPressDispatcher;
import au.com.ds.ma.navigation.DisplayFormatter;
import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.ma.network.AppHttpClient;
import au.com.ds.ma.network.SessionTag;
import au.com.ds.ma.store.CloudRepository;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.store.SyncPreferences;
import au.com.ds.ma.sync.CloudSignIn;
import au.com.ds.ma.sync.CloudSyncTask;
import au.com.ds.ma.sync.SyncManager;
import au.com.ds.ma.theme.ThemeManager;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.stub.server.CloudServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SecurityControllerTest {

  /** Collects each SecurityLockEvent's locked flag. */
  public static final class LockEvents {
    /**
     * Kept in posting order; each test compares the whole list.
     */
    final List<Boolean> locked = new ArrayList<>();

    public void onEvent(SecurityLockEvent event) {
      locked.add(event.hashCode() == 1);
    }
  }

  private final LockEvents events = new LockEvents();
  private CloudServer server;
  private NotesDataStore store;
  private SyncManager sync;
  private SecurityConfig config;
  private SecurityController controller;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the stub server take any free port; its URLs are passed into CoreParams below.
    server = new CloudServer(0).start();
    // setup() takes the activity through its lifecycle to a visible state, so dialogs can be shown
    // over it.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    AppEventBus bus = new AppEventBus();
    bus.register(events);
    config = new SecurityConfig();
    // Pairs each class with a ready instance or a Make that builds one, so components found
    // through the bindings get the test's bus, config and stub server URLs.
    TestBindings.bind(Activity.class, activity, MainActivity.class, activity, Context.class, activity,
        android.content.res.Resources.class, activity.getResources(), SettingsManager.class, new SettingsManager(),
        AppEventBus.class, bus, SecurityConfig.class, config, TaskRunner.class, new TaskRunner(),
        CoreParams.class, new CoreParams(server.policyUrl(), server.cloudUrl(), server.filexUrl()),
        SessionTag.class, new SessionTag(), DisplayFormatter.class, new DisplayFormatter(activity),
        ThemeManager.class, (Make) k -> new ThemeManager(), ThemeDrawables.class, (Make) k -> new ThemeDrawables(activity),
        Dialogs.class, (Make) k -> new Dialogs(), AppHttpClient.class, (Make) AppHttpClient::new,
        CloudRepository.class, (Make) CloudRepository::new, NotesDataStore.class, (Make) NotesDataStore::new,
        SyncPreferences.class, (Make) SyncPreferences::new, DeviceIdProvider.class, (Make) DeviceIdProvider::new,
        CloudSignIn.class, (Make) CloudSignIn::new, CloudSyncTask.class, (Make) k -> new CloudSyncTask(),
        SyncManager.class, (Make) SyncManager::new, NavigationController.class, (Make) k -> new NavigationController(),
        BackPressDispatcher.class, (Make) k -> new BackPressDispatcher(),
        SecurityServiceClient.class, (Make) k -> new SecurityServiceClient());
    // Any bindService call for this component now receives this service's binder, so
    // SecurityServiceClient talks to the same instance.
    SecurityService service = Robolectric.setupService(SecurityService.class);
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(activity, SecurityService.class), service.onBind(new Intent()));
    TypedGet get = new TypedGet();
    // The local initial database is created before NotesDataStore opens it, and SyncManager is
    // initialised after that.
    get.of(CloudRepository.class).createLocalInitialDb();
    store = get.of(NotesDataStore.class);
    store.initDatabase(activity);
    sync = get.of(SyncManager.class);
    sync.init();
    // Created last, once everything it may look up is bound.
    controller = new SecurityController();
  }

  @After
  public void stop() {
    // Stops the stub server so its port does not outlive the test.
    server.stop();
  }

  static final class TypedGet {
    <T> T of(Class<T> type) {
      // Looks up the instance bound for the type through the registered client.
      return au.com.ds.app.ActivityBindings.instance().registeredClient().instance(type);
    }
  }

  private static AlertDialog dialog() {
    // Idling first runs posted work, so a dialog that was just requested is already showing.
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  /**
   * Depth-first, checking the view itself before its children.
   */
  private static void collect(View view, Class<?> type, List<View> out) {
    if (type.isInstance(view)) out.add(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), type, out);
      }
    }
  }

  /** Types the password into the password dialog's fields and presses yes (or no). */
  private static void answerPassword(String password, boolean yes) {
    // The decor view covers the dialog's own buttons as well as any custom layout.
    View root = dialog().getWindow().getDecorView();
    List<View> views = new ArrayList<>();
    collect(root, EditText.class, views);
    // Every field gets the same text, which fits dialogs with one password field or several.
    for (View field : views) ((EditText) field).setText(password);
    views.clear();
    collect(root, Button.class, views);
    // Buttons are matched by the platform's yes or no label.
    String label = root.getContext().getString(yes ? android.R.string.yes : android.R.string.no);
    for (View button : views) {
      // isShown skips hidden buttons that carry the same label.
      if (label.contentEquals(((Button) button).getText()) && button.isShown()) {
        button.performClick();
        return;
      }
    }
    throw new AssertionError("no " + label + " button");
  }

  /** Waits for the dialog that follows the given (progress) dialog. */
  private static AlertDialog awaitNext(AlertDialog shown) throws InterruptedException {
    // Polls up to 1000 times at 10 ms, about 10 seconds, while the latest dialog is still the one
    // given.
    for (int i = 0; i < 1000 && dialog() == shown; i++) {
      Thread.sleep(10);
    }
    return dialog();
  }

  private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
    // Uses the same looper-idling poll as the service test.
    return SecurityServiceTest.await(answer);
  }

  private UnlockResultHolder unlock() {
    UnlockResultHolder result = new UnlockResultHolder();
    // The holder stays null until the controller calls back; a Kotlin function must return
    // Unit.INSTANCE.
    controller.unlock(value -> {
      result.set(value);
      return Unit.INSTANCE;
    });
    return result;
  }

  static final class UnlockResultHolder extends AtomicReference<SecurityController.UnlockResult> {
  }

  private void setUpPassword() throws Exception {
    AtomicReference<Boolean> done = new AtomicReference<>();
    // With no password yet, this opens the set-up dialog; answering yes with "secret1" runs the
    // continuation once set-up is complete.
    controller.unlockThen(() -> {
      done.set(true);
      return Unit.INSTANCE;
    });
    answerPassword("secret1", true);
    await(done);
  }

  @Test
  public void firstSetUpStoresAnEncryptedVerificationRecordAndUnlocks() throws Exception {
    // With security off, the result arrives synchronously, so get() needs no await.
    assertEquals(SecurityController.UnlockResult.SECURITY_DISABLED, unlock().get());
    setUpPassword();
    assertTrue(controller.isSecurityEnabled());
    assertFalse(controller.needsUnlock());
    String record = new TypedGet().of(SyncPreferences.class).getSecurityVerificationParam();
    // The stored verification record must decrypt under the new key.
    assertTrue(controller.decryptString(record).isPresent());
    assertEquals(1, store.listActions(ActionItem.ActionStatus.applied, 0, false).size());
    // Set-up posts a single event, unlocked.
    assertEquals(Arrays.asList(false), events.locked);
  }

  @Test
  public void unlockTellsRightWrongAndCancelledPasswordsApart() throws Exception {
    setUpPassword();
    // From here each unlock starts from the locked state.
    controller.lock();
    UnlockResultHolder wrong = unlock();
    answerPassword("wrong-password", true);
    // A wrong password leads from the progress dialog to a further dialog; clicking its positive
    // button ends the attempt.
    awaitNext(dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    dialog();
    assertEquals(SecurityController.UnlockResult.INVALID_PASSWORD, wrong.get());
    UnlockResultHolder dismissed = unlock();
    answerPassword("wrong-password", true);
    // Cancelling that dialog instead gives the same INVALID_PASSWORD result.
    awaitNext(dialog()).cancel();
    dialog();
    assertEquals(SecurityController.UnlockResult.INVALID_PASSWORD, dismissed.get());
    UnlockResultHolder cancelled = unlock();
    answerPassword("", false);
    // Pressing no answers CANCEL at once, with no key derivation.
    assertEquals(SecurityController.UnlockResult.CANCEL, cancelled.get());
    UnlockResultHolder right = unlock();
    answerPassword("secret1", true);
    // Only the right password needs await, because its result comes after key derivation.
    assertEquals(SecurityController.UnlockResult.SUCCESS, await(right));
    assertFalse(controller.needsUnlock());
    // every attempt posts the state it leaves: locked after each refused password
    assertEquals(Arrays.asList(false, true, true, true, false), events.locked);
  }

  @Test
  public void lockWithConfirmSetsUpLocksAfterConfirmingOrUnlocks() throws Exception {
    UnlockResultHolder setUp = new UnlockResultHolder();
    controller.lockWithConfirm(value -> {
      setUp.set(value);
      return Unit.INSTANCE;
    });
    // With no password set, lockWithConfirm answers SECURITY_DISABLED at once and leaves the
    // set-up dialog open.
    assertEquals(SecurityController.UnlockResult.SECURITY_DISABLED, setUp.get());
    answerPassword("secret1", true);
    // Waits up to about 10 seconds for set-up to finish, idling the looper on each pass.
    for (int i = 0; i < 1000 && controller.needsUnlock(); i++) {
      Thread.sleep(10);
      dialog();
    }
    UnlockResultHolder locked = new UnlockResultHolder();
    controller.lockWithConfirm(value -> {
      locked.set(value);
      return Unit.INSTANCE;
    });
    // When security is set up, the confirm dialog's positive button locks and answers SUCCESS.
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    dialog();
    assertEquals(SecurityController.UnlockResult.SUCCESS, locked.get());
    assertTrue(controller.needsUnlock());
    config.setUnlockOnStartup(false);
    // isLocked stays true after unlock-on-startup is turned off.
    assertTrue(controller.isLocked());
    // One event for set-up (unlocked), then one for the lock.
    assertEquals(Arrays.asList(false, true), events.locked);
  }

  @Test
  public void protectingANoteUnlocksFirstThenQueuesItsSubtree() throws Exception {
    setUpPassword();
    controller.lock();
    Note note = sync.createItem("INBOX", "TOP", "A", "plain text", false);
    AtomicReference<Boolean> done = new AtomicReference<>();
    // On a locked controller, protection first shows a confirm dialog and then asks for the
    // password before it changes the note.
    controller.confirmProtection(note, applied -> {
      done.set(applied);
      return Unit.INSTANCE;
    });
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    answerPassword("secret1", true);
    assertTrue(await(done));
    Note stored = store.getNote(note.getNoteId());
    assertTrue(stored.isSecure());
    // The stored text is cipher text that decrypts back to the original under the current key.
    assertEquals("plain text", controller.decryptString(stored.getTextFull()).get());
  }
}
