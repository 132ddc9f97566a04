package org.bukkit.event;

/** Stand-in for Paper (not served by any registry here): handlers run from LOWEST to MONITOR. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
