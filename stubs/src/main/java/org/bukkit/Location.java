package org.bukkit;

/** Stand-in for Paper (not served by any registry here): a position in a world. */
public record Location(World world, double x, double y, double z, float yaw, float pitch) {
}
