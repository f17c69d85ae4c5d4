/*
 * Runs each submitted Runnable later on the Android main thread by posting it to a Handler bound
 * to the main Looper; execute returns without waiting for it.
 */
package au.com.ds.ma.navigation;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    private  Handler mainHandler;

    public MainThreadExecutor()
    {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
