package org.bukkit;

/** Stand-in for Paper (not served by any registry here): a world of the stand-in server, known by its name. */
public record World(String name) {
}
