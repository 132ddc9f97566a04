package org.bukkit.event;

/** Stand-in for Paper (not served by any registry here): an event; here every event can be cancelled. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
