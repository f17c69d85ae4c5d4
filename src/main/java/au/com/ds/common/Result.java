package au.com.ds.common;

/**
 * Outcome of an operation: whether it succeeded, and the value it gave.
 */
public class Result<T> {
    private final boolean success;
    private final T result;

    public Result(boolean success, T result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }
}
