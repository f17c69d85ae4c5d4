package au.com.ds.statemachine;

/**
 * Starts a flow definition at its first state: from(start).transit(on(event).to(state)...).
 */
public class StateMachineBuilder {
    private final State start;

    private StateMachineBuilder(State start) {
        this.start = start;
    }

    public static StateMachineBuilder from(State start) {
        return new StateMachineBuilder(start);
    }

    public static Transition on(Event event) {
        return new Transition(event);
    }

    public <C extends StateContext> StateMachine<C> transit(Transition... transitions) {
        return transit(false, transitions);
    }

    /**
     * Unless skipValidation is set, a definition that gives one state and event two targets, or
     * reaches one state both by to() and by finish(), is refused with a CoreRuntimeException.
     */
    public <C extends StateContext> StateMachine<C> transit(boolean skipValidation, Transition... transitions) {
        return new StateMachine<>(start, transitions, skipValidation);
    }
}
