/*
 * Checked exception carrying only a message, for configuration errors.
 */
package au.com.ds.b.errors;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
