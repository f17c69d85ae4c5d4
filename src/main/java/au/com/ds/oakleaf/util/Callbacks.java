/*
 * Holds shared do-nothing callbacks. noOpCallback casts one instance to any T, which works because
 * it never reads its argument.
 */
package au.com.ds.oakleaf.util;

public final class Callbacks {

    private static final Runnable emptyRunnable = new Runnable() {
        public void run() {}
    };

    private static final Callback<Object> noOpCallback = new Callback<Object>() {
        public void call(Object o) {}
    };

    public static <T> Callback<T> noOpCallback() {
        return (Callback<T>) noOpCallback;
    }
}
