// Stand-in for the Bukkit API's org.bukkit.event.Event (see README: stubs/)
package org.bukkit.event;

/**
 * An event handed to the @EventHandler methods of registered listeners.
 */
public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    /**
     * True for events fired off the server thread.
     */
    public final boolean isAsynchronous() {
        return async;
    }
}
