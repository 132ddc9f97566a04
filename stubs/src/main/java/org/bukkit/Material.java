package org.bukkit;

/** Stand-in for Paper (not served by any registry here): the item types that RedAuth uses. */
public enum Material {
    FILLED_MAP
}
