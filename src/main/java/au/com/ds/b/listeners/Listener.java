/*
 * Marker interface with no methods, extended by FailureListener, ItemListener, StateListener and
 * TransitionListener.
 */
package au.com.ds.b.listeners;

public interface Listener {
}
