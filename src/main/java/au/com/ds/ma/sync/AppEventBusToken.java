package au.com.ds.ma.sync;

import au.com.ds.ma.events.AppEventBus;

import com.github.salomonbrys.kodein.TypeReference;

/** Type token used to look up the event bus binding. */
public final class AppEventBusToken extends TypeReference<AppEventBus> {
    /**
     * Package-private, so only this package builds the event bus lookup token.
     */
    AppEventBusToken() {}
}
