package au.com.ds.statemachine;

/**
 * Marker for the events that move a flow from one state to the next, usually enum constants.
 */
public interface Event {
}
