package org.bukkit.entity;

/** Stand-in for Paper (not served by any registry here): anything that an entity event is about. */
public interface Entity {
}
