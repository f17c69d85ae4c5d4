/*
 * Builds a small state machine with StateMachineBuilder, records each entered state in the
 * context, and checks start, trigger, safeTrigger, finish, error handling and terminate. Events
 * are triggered on the context, which carries the machine's current state; runOn chooses where
 * each step runs, and the synchronous executor lets assertions follow a trigger directly.
 */
package au.com.ds.statemachine;

import static au.com.ds.statemachine.StateMachineBuilder.from;
import static au.com.ds.statemachine.StateMachineBuilder.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import au.com.ds.b.errors.CoreException;
import au.com.ds.b.errors.CoreRuntimeException;
import au.com.ds.b.listeners.FailureListener;
import au.com.ds.b.listeners.ItemListener;
import au.com.ds.b.listeners.StateListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StateMachineTest {
    enum S implements State { A, B, C, END }

    enum E implements Event { go, next, stop }

    /**
     * The context the machine runs on; seen collects entered states and finish messages in order.
     */
    static class Ctx extends StateContext {
        final List<Object> seen = new ArrayList<>();
    }

    /** A --go--> B --next--> C --stop--> finish END; C's transitions are declared once, C is also reached from A. */
    private StateMachine<Ctx> machine() {
        // Nested transit calls declare transitions from the state just reached, so E.next means A
        // to C from A but B to C from B, and E.stop exists only from C.
        StateMachine<Ctx> machine = from(S.A).transit(
                on(E.go).to(S.B).transit(
                        on(E.next).to(S.C).transit(on(E.stop).finish(S.END))),
                on(E.next).to(S.C));
        for (final S s : S.values()) {
            machine.onEnter(s, new StateListener<Ctx>() {
                @Override
                public void handle(Ctx context) {
                    context.seen.add(s);
                }
            });
        }
        // Runs each step at once on the calling thread; terminateStopsRunningFlow replaces this
        // with a queue.
        return machine.runOn(Runnable::run);
    }

    @Test
    public void startEntersFirstStateWithContext() {
        Ctx ctx = new Ctx();
        machine().start(ctx);
        assertEquals(List.of(S.A), ctx.seen);
    }

    @Test
    public void triggerFollowsOnlyTransitionsFromCurrentState() {
        Ctx ctx = new Ctx();
        machine().start(ctx);
        // safeTrigger answers false for an event with no transition from A, leaves the state as it
        // was and does not report an error.
        assertFalse(ctx.safeTrigger(E.stop));
        ctx.trigger(E.next);
        ctx.trigger(E.stop);
        assertEquals(List.of(S.A, S.C, S.END), ctx.seen);
    }

    @Test
    public void finishEndsFlowAndRunsFinishHandler() {
        Ctx ctx = new Ctx();
        machine().onFinish(new ItemListener<Ctx>() {
            @Override
            public void handle(State state, Ctx context) {
                context.seen.add("finished " + state);
            }
        }).start(ctx);
        ctx.trigger(E.go);
        ctx.trigger(E.next);
        ctx.trigger(E.stop);
        // After the finish at END the extra E.go changes nothing, and the finish handler ran after
        // END's enter listener.
        ctx.trigger(E.go);
        assertEquals(List.of(S.A, S.B, S.C, S.END, "finished END"), ctx.seen);
    }

    @Test
    public void eventWithoutTransitionGoesToErrorHandler() {
        final List<CoreException> errors = new ArrayList<>();
        Ctx ctx = new Ctx();
        machine().onError(new FailureListener<Ctx>() {
            @Override
            public void handle(CoreException e, Ctx context) {
                errors.add(e);
            }
        }).start(ctx);
        ctx.trigger(E.stop);
        assertEquals(1, errors.size());
        // The error names the current state A and the context; the state stays A.
        assertSame(S.A, errors.get(0).getTarget());
        assertSame(ctx, errors.get(0).getContext());
        assertEquals(List.of(S.A), ctx.seen);
    }

    @Test(expected = CoreRuntimeException.class)
    public void eventWithoutTransitionThrowsWithoutErrorHandler() {
        Ctx ctx = new Ctx();
        machine().start(ctx);
        // Without an error handler the missing transition is thrown from trigger as
        // CoreRuntimeException.
        ctx.trigger(E.stop);
    }

    @Test
    public void terminateStopsRunningFlow() {
        final List<Runnable> queue = new ArrayList<>();
        Ctx ctx = new Ctx();
        StateMachine<Ctx> machine = machine().runOn(queue::add);
        machine.start(ctx);
        // With a queue as executor start only schedules; running the first queued step enters A.
        queue.remove(0).run();
        ctx.trigger(E.go);
        // Steps triggered before terminate are still queued, but when run they enter neither B nor
        // C.
        ctx.terminate();
        ctx.trigger(E.next);
        for (Runnable r : queue) {
            r.run();
        }
        assertEquals(List.of(S.A), ctx.seen);
    }

    @Test
    public void stateReachedByToAndFinishNeedsSkipValidation() {
        // StateMachineBuilder rejects END being reached by both to and finish; passing true to
        // Transition.transit skips that check, so build succeeds.
        assertThrows(CoreRuntimeException.class,
                () -> from(S.A).transit(on(E.go).to(S.END), on(E.stop).finish(S.END)));
        Transition.from(S.A).transit(true, Transition.on(E.go).to(S.END), Transition.on(E.stop).finish(S.END)).build();
    }
}
