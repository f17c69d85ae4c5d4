/*
 * Callback that receives a CoreException together with the state machine context of type C.
 */
package au.com.ds.b.listeners;

import au.com.ds.b.errors.CoreException;
import au.com.ds.statemachine.StateContext;

public interface FailureListener<C extends StateContext> extends Listener {
    void handle(CoreException e, C context);
}
