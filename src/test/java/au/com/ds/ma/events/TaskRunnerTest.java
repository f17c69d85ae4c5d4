/*
 * Checks TaskRunner.debounce for a single key. A newer request under the same key replaces one
 * still waiting out its delay. A request made after the older task has already started is not
 * dropped. Every wait is bounded by a 5 s latch timeout.
 */
package au.com.ds.ma.events;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    private final TaskRunner runner = new TaskRunner();

    @Test
    public void debounceDropsAnOlderRequestOfTheSameKey() throws Exception {
        final AtomicBoolean olderRan = new AtomicBoolean();
        final CountDownLatch newerRan = new CountDownLatch(1);
        // The older request waits 50 ms and the newer one 300 ms, so the older would run first
        // unless it was cancelled; olderRan staying false shows the replacement.
        runner.debounce(TaskRunner.TaskKey.CLOUD_SYNC_TASK, 50, new Runnable() {
            public void run() { olderRan.set(true); }
        });
        runner.debounce(TaskRunner.TaskKey.CLOUD_SYNC_TASK, 300, new Runnable() {
            public void run() { newerRan.countDown(); }
        });

        assertTrue(newerRan.await(5, TimeUnit.SECONDS));
        assertFalse(olderRan.get());
    }

    @Test
    public void aRequestMadeWhileTheOlderOneRunsStillRuns() throws Exception {
        final CountDownLatch olderStarted = new CountDownLatch(1);
        final CountDownLatch releaseOlder = new CountDownLatch(1);
        final CountDownLatch newerRan = new CountDownLatch(1);
        runner.debounce(TaskRunner.TaskKey.CLOUD_SYNC_TASK, 0, new Runnable() {
            public void run() {
                olderStarted.countDown();
                try {
                    releaseOlder.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // A zero delay lets the older task start at once. Waiting on olderStarted makes sure the
        // next request arrives while that task is blocked on releaseOlder.
        assertTrue(olderStarted.await(5, TimeUnit.SECONDS));

        runner.debounce(TaskRunner.TaskKey.CLOUD_SYNC_TASK, 300, new Runnable() {
            public void run() { newerRan.countDown(); }
        });
        // Released only after the newer request is queued, so the case under test is a request
        // made during a running task. The newer request must still run within 5 s.
        releaseOlder.countDown();

        assertTrue(newerRan.await(5, TimeUnit.SECONDS));
    }
}
