/*
 * Exercises SecurityService directly. unlock hands back a key-check callback; the test answers it,
 * and the service then keeps or drops the key. With a kept key the service shows a foreground
 * notification with the time left and runs a timer that, at expiry, drops the key, stops the
 * service and calls the expiry callback. Reflection reaches the private LockTimerTask and timer
 * field. The last two tests cover SecurityServiceClient over a shadowed bind, and a key check that
 * fails.
 */
package au.com.ds.ma.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;

import au.com.ds.ma.TestBindings;
import au.com.ds.ma.navigation.DisplayFormatter;
import au.com.ds.oakleaf.util.Callback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {

  private final AtomicBoolean expired = new AtomicBoolean();
  /**
   * The service is given only a WeakReference to this callback, so this field keeps it reachable
   * for the whole test.
   */
  private final Function0<Unit> onExpired = () -> {
    expired.set(true);
    return Unit.INSTANCE;
  };
  private DisplayFormatter formatter;
  private SecurityService service;

  @Before
  public void setUp() {
    Context app = RuntimeEnvironment.getApplication();
    formatter = new DisplayFormatter(app);
    // The expected notification text is formatted with this same bound formatter.
    TestBindings.bind(Context.class, app, DisplayFormatter.class, formatter);
    service = Robolectric.setupService(SecurityService.class);
    service.setCallback(new WeakReference<>(onExpired));
  }

  /** Unlocks profile 0 and answers the key check with valid, as the controller does. */
  static void unlock(SecurityService service, Date until, boolean valid) throws Exception {
    // Profile 0 throughout; the check arrives only after key derivation, so it is awaited before
    // being answered.
    AtomicReference<Callback<Boolean>> check = new AtomicReference<>();
    service.unlock(0, "secret", until, check::set);
    await(check).call(valid);
  }

  /** Runs the main looper until the key derivation has handed over its check. */
  static <T> T await(AtomicReference<T> answer) throws InterruptedException {
    // Up to 1000 passes of 10 ms, about 10 seconds; the result may still be null if nothing
    // arrives.
    for (int i = 0; i < 1000 && answer.get() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return answer.get();
  }

  private void runLockTimer() throws Exception {
    Constructor<?> task = Class.forName(SecurityService.class.getName() + "$LockTimerTask")
        .getDeclaredConstructor(SecurityService.class);
    // The inner class's constructor takes the enclosing service, and the task runs synchronously
    // on the test thread.
    task.setAccessible(true);
    ((TimerTask) task.newInstance(service)).run();
  }

  @Test
  public void unlockShowsTheTimeLeftAndTheTimerLocksAtExpiry() throws Exception {
    // 30 minutes 30 seconds ahead, so the timer task run below still finds time left.
    Date until = new Date(System.currentTimeMillis() + 30 * 60000 + 30000);
    unlock(service, until, true);
    assertTrue(service.hasKey(0));
    Notification shown = shadowOf(service).getLastForegroundNotification();
    assertEquals(formatter.formatRelative(until), shown.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());

    runLockTimer();
    // Before expiry the task keeps the key and does not call the expiry callback.
    assertTrue(service.hasKey(0));
    assertFalse(expired.get());

    // an expiry already past: the service's own timer locks at once
    unlock(service, new Date(System.currentTimeMillis() - 1000), true);
    // Polls up to 500 times at 10 ms for the service's own timer to stop it.
    for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(10);
    assertFalse(service.hasKey(0));
    assertTrue(expired.get());
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void unlockingAgainCancelsTheEarlierTimer() throws Exception {
    Date until = new Date(System.currentTimeMillis() + 30 * 60000);
    unlock(service, until, true);
    Field timer = SecurityService.class.getDeclaredField("timer");
    timer.setAccessible(true);
    Timer earlier = (Timer) timer.get(service);
    unlock(service, until, true);
    // A cancelled java.util.Timer throws IllegalStateException on schedule, which shows the second
    // unlock cancelled the first timer.
    assertThrows(IllegalStateException.class, () -> earlier.schedule(new TimerTask() {
      public void run() {}
    }, 60000L));
  }

  @Test
  public void clientUnlocksThroughTheBoundServiceAndReportsEachLockChange() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(app, SecurityService.class), service.onBind(new Intent()));
    SecurityServiceClient client = new SecurityServiceClient();
    List<Boolean> locked = new ArrayList<>();
    client.setUnlockListener(value -> {
      locked.add(value);
      return Unit.INSTANCE;
    });
    AtomicReference<Callback<Boolean>> check = new AtomicReference<>();
    client.unlock(0, "secret", new Date(System.currentTimeMillis() + 60000), check::set);
    await(check).call(true);
    assertTrue(client.isUnlocked(0));
    client.lock();
    assertFalse(client.isUnlocked(0));
    // The listener receives the locked state: false after the unlock, true after lock().
    assertEquals(Arrays.asList(false, true), locked);
  }

  @Test
  public void aFailedKeyCheckDropsTheKey() throws Exception {
    unlock(service, new Date(System.currentTimeMillis() + 60000), false);
    assertFalse(service.hasKey(0));
    // A failed check leaves no key, and the service stops itself.
    assertTrue(shadowOf(service).isStoppedBySelf());
  }
}
