package au.com.ds.statemachine;

/**
 * The data of one run of a flow. Subclasses add their own fields; handlers move the run on with
 * trigger().
 */
public class StateContext {
    StateMachine<?> machine;
    State state;
    boolean finished;
    volatile boolean terminated;

    /**
     * Follows the transition declared for this event from the current state. An event with none
     * goes to the machine's error handler. Ignored once the run has finished or been terminated.
     */
    public void trigger(Event event) {
        if (machine != null) {
            machine.fire(this, event, false);
        }
    }

    /**
     * Like trigger(), but an event with no transition from the current state is only ignored.
     * Returns whether a transition was followed.
     */
    public boolean safeTrigger(Event event) {
        return machine != null && machine.fire(this, event, true);
    }

    /** Stops the run: no further handler of it runs and its triggers are ignored. */
    public void terminate() {
        terminated = true;
    }
}
