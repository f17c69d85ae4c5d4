/*
 * Wraps a private greenrobot EventBus. register and unregister check isRegistered first, so
 * repeated calls do nothing, and post logs the event at debug level before dispatching it. The
 * constructor registers the wrapper itself, so its onEvent receives a SubscriberExceptionEvent
 * whenever a subscriber throws.
 */
package au.com.ds.ma.events;

import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

public class AppEventBus {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(AppEventBus.class);

    private EventBus bus = new EventBus();

    public AppEventBus() {
        this.register(this);
    }

    /**
     * Reports a subscriber failure to Mint and the log as "event@subscriber", with an empty string
     * for either part that is null.
     */
    public void onEvent(SubscriberExceptionEvent event) {
        String src = event.causingEvent == null ? "" : event.causingEvent.toString();
        String subscriber = event.causingSubscriber == null ? "" : event.causingSubscriber.toString();

        Mint.logException(new Exception("Event handling exception: " + src + "@" + subscriber, event.throwable));
        LOG.error(src + "@" + subscriber, event.throwable);
    }

    public void register(Object subscriber) {
        if (!this.bus.isRegistered(subscriber)) {
            this.bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (this.bus.isRegistered(subscriber)) {
            this.bus.unregister(subscriber);
        }
    }

    public void post(Object event) {
        LOG.debug("Posting event: {}", event);
        this.bus.post(event);
    }
}
