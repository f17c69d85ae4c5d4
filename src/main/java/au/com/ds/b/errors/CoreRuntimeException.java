/*
 * Unchecked exception carrying only a message and no cause.
 */
package au.com.ds.b.errors;

public class CoreRuntimeException extends RuntimeException {
    public CoreRuntimeException(String message) {
        super(message);
    }
}
