/*
 * Runs work on the Handler of the constructing thread (post, postDelayed) or on a cached thread
 * pool (execute). debounce keeps the latest request per TaskKey in a concurrent map. A pooled
 * thread sleeps for the delay, then runs the action only if its request is still the latest for
 * that key. Handler() takes the current thread's Looper, so the runner must be built on a thread
 * that has one.
 */
package au.com.ds.ma.events;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    public enum TaskKey {
        CLOUD_SYNC_TASK,
        CLOUD_SYNC_PROGRESS,
        STARTUP_TASK
    }

    /**
     * Gives each debounce request its own object identity, so two requests passing the same
     * Runnable can still be told apart.
     */
    private static class WrappedRunnable implements Runnable {
        Runnable task;

        WrappedRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            this.task.run();
        }
    }

    private final Handler handler;
    private final Thread mainThread;
    private ExecutorService executor;
    private Map<TaskKey, WrappedRunnable> pendingTasks;

    public TaskRunner() {
        handler = new Handler();
        mainThread = Looper.getMainLooper().getThread();
        executor = Executors.newCachedThreadPool();
        pendingTasks = new ConcurrentHashMap<>();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * For example, with calls at 0 ms and 100 ms and a delay of 300, the first wakes at 300, finds
     * the second request stored and does nothing; the second wakes at 400 and runs. The action
     * runs on a pool thread, not on the handler.
     */
    public void debounce(final TaskKey key, final int delayMillis, final Runnable action) {
        final WrappedRunnable wrapped = new WrappedRunnable(action);
        pendingTasks.put(key, wrapped);
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the stack trace is printed and the check
                    // proceeds early.
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                WrappedRunnable task = pendingTasks.get(key);
                // Identity comparison: a later put for this key replaces the wrapper and silently
                // cancels this one.
                if (task == wrapped) {
                    try {
                        wrapped.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Removed even if the action throws, so the next call for this key starts
                        // clean; a newer request put while this one ran stays and still runs.
                        pendingTasks.remove(key, wrapped);
                    }
                }
            }
        });
    }
}
