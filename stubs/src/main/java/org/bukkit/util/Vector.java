package org.bukkit.util;

/** Stand-in for Paper (not served by any registry here): a velocity. */
public record Vector(double x, double y, double z) {
}
