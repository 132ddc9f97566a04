package org.bukkit.entity;

/** Stand-in for Paper (not served by any registry here): an entity that can click in an inventory. */
public interface HumanEntity extends Entity {
}
