/*
 * Callback that receives only a state machine context of type C.
 */
package au.com.ds.b.listeners;

import au.com.ds.statemachine.StateContext;

public interface StateListener<C extends StateContext> extends Listener {
    void handle(C context);
}
