/*
 * Checks how AppEventBus delivers events. A subscriber registered twice gets each event once. An
 * onEventMainThread handler runs on the main thread even when TaskRunner posts from background
 * work. Unregistering stops delivery. An exception thrown by a handler is logged under the Mint
 * tag, wrapped with a message prefix, and post itself does not throw.
 */
package au.com.ds.ma.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppEventBusTest {
    private final AppEventBus bus = new AppEventBus();

    public static class Subscriber {
        final List<Thread> threads = new ArrayList<>();

        public void onEventMainThread(SyncStartedEvent event) {
            threads.add(Thread.currentThread());
        }
    }

    public static class FailingSubscriber {
        public void onEvent(RefreshAdsEvent event) {
            throw new IllegalStateException("no ads");
        }
    }

    @Test
    public void anEventPostedFromBackgroundWorkReachesTheSubscriberOnceOnTheMainThread() throws Exception {
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);
        // The duplicate register must not double delivery: exactly one thread is recorded below.
        bus.register(subscriber);

        new TaskRunner().execute(() -> bus.post(new SyncStartedEvent()));
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about 5 s, for the background
        // post to be delivered.
        for (int i = 0; i < 500 && subscriber.threads.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of(Looper.getMainLooper().getThread()), subscriber.threads);
        bus.unregister(subscriber);
        // Unregistering twice must not throw, and a post made afterwards adds nothing.
        bus.unregister(subscriber);
        bus.post(new SyncStartedEvent());
        assertEquals(1, subscriber.threads.size());
    }

    @Test
    public void aFailingSubscriberIsReportedToTheCrashLog() {
        bus.register(new FailingSubscriber());

        bus.post(new RefreshAdsEvent());

        // The first Mint log entry carries the wrapper, whose cause is the handler's own
        // IllegalStateException.
        Throwable reported = ShadowLog.getLogsForTag("Mint").get(0).throwable;
        assertTrue(reported.getMessage().startsWith("Event handling exception: "));
        assertEquals("no ads", reported.getCause().getMessage());
    }
}
