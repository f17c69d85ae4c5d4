/*
 * Checked exception for state machine failures. Along with the message and cause, it keeps the
 * target state, the requested transition and the context.
 */
package au.com.ds.b.errors;

import au.com.ds.statemachine.State;
import au.com.ds.statemachine.StateContext;
import au.com.ds.statemachine.Transition;

public class CoreException extends Exception {
    private State target;
    private Transition request;
    private StateContext context;

    public CoreException(State target, Transition request, Exception cause, String message, StateContext context) {
        super(message, cause);
        this.target = target;
        this.request = request;
        this.context = context;
    }

    public State getTarget() {
        return target;
    }

    public Transition getRequest() {
        return request;
    }

    /**
     * Casts without a check to whatever type the caller expects; a wrong type shows up as
     * ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <C extends StateContext> C getContext() {
        return (C) context;
    }
}
