package au.com.ds.ma.sync;

import au.com.ds.ma.events.AppEventBus;

import com.b.a.a.g;

/** Type token used to look up the event bus binding. */
public final class EventBusToken extends g<AppEventBus> {
    /**
     * Package-private, so only this package builds the event bus lookup token.
     */
    EventBusToken() {}
}
