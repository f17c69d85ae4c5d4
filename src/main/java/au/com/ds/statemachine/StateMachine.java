/*
 * Flattens the tree from StateMachineBuilder into a table of transitions per state, then drives
 * contexts through it. start() resets a context to the first state; trigger() and safeTrigger()
 * call fire(), which advances the state under the context's lock and passes the target to enter().
 * enter() runs the target's enter listener, then the finish listener for a final state, as tasks
 * on the executor; missing transitions and handler exceptions go to the failure listener.
 */
package au.com.ds.statemachine;

import au.com.ds.b.errors.CoreException;
import au.com.ds.b.errors.CoreRuntimeException;
import au.com.ds.b.listeners.FailureListener;
import au.com.ds.b.listeners.ItemListener;
import au.com.ds.b.listeners.StateListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A flow definition that runs any number of contexts. Transitions belong to their source state,
 * wherever in the tree they are declared. Handlers run on the executor given to runOn(), by default
 * on one background thread of this machine.
 */
public class StateMachine<C extends StateContext> {
    private final State start;
    /**
     * Merged from every place a state appears in the tree, so a state that is the target in two
     * branches answers the events of both.
     */
    private final Map<State, Map<Event, Transition>> transitions = new HashMap<>();
    /**
     * Entering one marks the context finished, after which fire() ignores every event.
     */
    private final Set<State> finals = new HashSet<>();
    private final Map<State, StateListener<C>> enterListeners = new HashMap<>();
    private ItemListener<C> finishListener;
    private FailureListener<C> failureListener;
    private Executor executor;

    StateMachine(State start, Transition[] tree, boolean skipValidation) {
        this.start = start;
        Set<State> nonFinals = new HashSet<>();
        register(start, Arrays.asList(tree), skipValidation, nonFinals);
        // Keeps states reached both ways: on(A).to(S) in one branch and on(B).finish(S) in another
        // leave {S}.
        nonFinals.retainAll(finals);
        if (!skipValidation && !nonFinals.isEmpty()) {
            throw new CoreRuntimeException("Reached both by to() and finish(): " + nonFinals);
        }
    }

    private void register(State from, List<Transition> tree, boolean skipValidation, Set<State> nonFinals) {
        Map<Event, Transition> byEvent = transitions.get(from);
        if (byEvent == null) {
            transitions.put(from, byEvent = new HashMap<>());
        }
        for (Transition t : tree) {
            Transition old = byEvent.put(t.event, t);
            // A repeat with the same target and finality is accepted; with skipValidation a
            // differing repeat silently replaces the earlier one.
            if (!skipValidation && old != null && (old.target != t.target || old.isFinal != t.isFinal)) {
                throw new CoreRuntimeException("Two transitions on " + t.event + " from " + from);
            }
            (t.isFinal ? finals : nonFinals).add(t.target);
            register(t.target, t.next, skipValidation, nonFinals);
        }
    }

    /**
     * The listener's context type may narrow the machine's; the narrowed machine is this one.
     */
    @SuppressWarnings("unchecked")
    public <T extends C> StateMachine<T> onEnter(State state, StateListener<T> listener) {
        StateMachine<T> narrowed = (StateMachine<T>) this;
        // One listener per state, shared by every context; a second call for the same state
        // replaces the first.
        narrowed.enterListeners.put(state, listener);
        return narrowed;
    }

    public <T extends C> StateMachine<T> whenEnter(State state, StateListener<T> listener) {
        return onEnter(state, listener);
    }

    /** Called after the enter handler of a state that ends the flow. */
    @SuppressWarnings("unchecked")
    public <T extends C> StateMachine<T> onFinish(ItemListener<T> listener) {
        StateMachine<T> narrowed = (StateMachine<T>) this;
        narrowed.finishListener = listener;
        return narrowed;
    }

    /**
     * Gets the events that have no transition from the current state and the exceptions thrown
     * by handlers. Without it, such an event throws CoreRuntimeException from trigger() and a
     * handler's exception is rethrown.
     */
    @SuppressWarnings("unchecked")
    public <T extends C> StateMachine<T> onError(FailureListener<T> listener) {
        StateMachine<T> narrowed = (StateMachine<T>) this;
        narrowed.failureListener = listener;
        return narrowed;
    }

    public StateMachine<C> build() {
        return this;
    }

    public StateMachine<C> runOn(Executor executor) {
        this.executor = executor;
        return this;
    }

    /** Starts a run of the given context in the first state. */
    public void start(C context) {
        // Reset under the context's lock so it cannot interleave with a fire() on the same
        // context.
        synchronized (context) {
            context.machine = this;
            context.state = start;
            context.finished = false;
            context.terminated = false;
        }
        // No transition leads into the start state, so an error from its handler carries a null
        // transition.
        enter(context, start, null);
    }

    boolean fire(StateContext context, Event event, boolean safe) {
        @SuppressWarnings("unchecked")
        final C c = (C) context;
        Transition t;
        State from;
        synchronized (context) {
            if (context.finished || context.terminated) {
                return false;
            }
            from = context.state;
            Map<Event, Transition> byEvent = transitions.get(from);
            t = byEvent == null ? null : byEvent.get(event);
            if (t != null) {
                context.state = t.target;
                // finished is set before the final state's handlers run, so a trigger from those
                // handlers is ignored.
                context.finished = finals.contains(t.target);
            }
        }
        if (t != null) {
            // Only schedules the handlers, so trigger() returns before the target's listener runs
            // unless the executor runs tasks in the calling thread.
            enter(c, t.target, t);
            return true;
        }
        if (!safe) {
            final CoreException e = new CoreException(from, new Transition(event), null,
                    "No transition on " + event + " from " + from, context);
            if (failureListener == null) {
                // Without an error listener the failure surfaces in the caller of trigger(), which
                // may be a handler on the executor thread.
                throw new CoreRuntimeException(e.getMessage());
            }
            executor().execute(new Runnable() {
                @Override
                public void run() {
                    if (!c.terminated) {
                        failureListener.handle(e, c);
                    }
                }
            });
        }
        return false;
    }

    private void enter(final C context, final State state, final Transition via) {
        executor().execute(new Runnable() {
            @Override
            public void run() {
                // A terminate() between scheduling and running drops this entry, so neither the
                // enter nor the finish handler runs.
                if (context.terminated) {
                    return;
                }
                try {
                    StateListener<C> listener = enterListeners.get(state);
                    if (listener != null) {
                        listener.handle(context);
                    }
                    if (finals.contains(state) && finishListener != null && !context.terminated) {
                        finishListener.handle(state, context);
                    }
                } catch (RuntimeException ex) {
                    // Only RuntimeExceptions are caught; without an error listener the exception
                    // is rethrown on the executor thread, not in the caller of trigger().
                    if (failureListener == null) {
                        throw ex;
                    }
                    failureListener.handle(new CoreException(state, via, ex, ex.toString(), context), context);
                }
            }
        });
    }

    /**
     * Synchronized so concurrent first calls make a single default executor; its one daemon thread
     * runs all handlers of all contexts in submission order.
     */
    private synchronized Executor executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "state-machine");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }
}
