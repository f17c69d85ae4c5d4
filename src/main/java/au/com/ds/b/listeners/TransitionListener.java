/*
 * Callback that receives a transition, the state it leaves and the state it enters, plus the
 * context of type C.
 */
package au.com.ds.b.listeners;

import au.com.ds.statemachine.State;
import au.com.ds.statemachine.StateContext;
import au.com.ds.statemachine.Transition;

public interface TransitionListener<C extends StateContext> extends Listener {
    void handle(Transition transition, State from, State to, C context);
}
