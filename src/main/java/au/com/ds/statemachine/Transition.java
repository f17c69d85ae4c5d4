package au.com.ds.statemachine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One edge of a flow: the event, the state it leads to, whether that state ends the flow, and the
 * transitions that leave that state.
 */
public class Transition {
    final Event event;
    State target;
    boolean isFinal;
    final List<Transition> next = new ArrayList<>();

    Transition(Event event) {
        this.event = event;
    }

    public static StateMachineBuilder from(State start) {
        return StateMachineBuilder.from(start);
    }

    public static Transition on(Event event) {
        return StateMachineBuilder.on(event);
    }

    public Transition to(State state) {
        target = state;
        return this;
    }

    /** Leads to a state that ends the flow. */
    public Transition finish(State state) {
        isFinal = true;
        return to(state);
    }

    /** Declares the transitions that leave this transition's target state. */
    public Transition transit(Transition... transitions) {
        next.addAll(Arrays.asList(transitions));
        return this;
    }

    public Transition then(Transition... transitions) {
        return transit(transitions);
    }

    @Override
    public String toString() {
        return event + (target == null ? "" : " -> " + target);
    }
}
