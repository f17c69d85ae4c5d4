/*
 * Declares an unchecked exception type with no fields or constructors of its own.
 */
package au.com.ds.oakleaf;

public class OakleafException extends RuntimeException {
}
