/*
 * Wraps a Kotlin Function0 so it can be passed where a Runnable is expected, discarding its
 * result.
 */
package au.com.ds.ma.sync;

import kotlin.jvm.functions.Function0;

/** Adapts a Function0 to a Runnable. */
final class FunctionRunnable implements Runnable {
    private final Function0 function;

    FunctionRunnable(Function0 function) {
        this.function = function;
    }

    @Override
    public final void run() {
        function.invoke();
    }
}
