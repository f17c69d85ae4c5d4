/*
 * Callback that receives one state together with a context of type C.
 */
package au.com.ds.b.listeners;

import au.com.ds.statemachine.State;
import au.com.ds.statemachine.StateContext;

public interface ItemListener<C extends StateContext> extends Listener {
    void handle(State state, C context);
}
