package org.bukkit.event;

/** Stand-in for Paper (not served by any registry here): a class whose @EventHandler methods receive events. */
public interface Listener {
}
