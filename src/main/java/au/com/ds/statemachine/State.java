package au.com.ds.statemachine;

/**
 * Marker for the states of a flow, usually the constants of an enum.
 */
public interface State {
}
