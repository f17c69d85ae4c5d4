/*
 * A single-method callback that receives one value of type T.
 */
package au.com.ds.oakleaf.util;

public interface Callback<T> {
    void call(T t);
}
