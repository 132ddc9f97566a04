package org.bukkit.map;

import org.bukkit.entity.Player;

/** Stand-in for Paper (not served by any registry here): draws on a map each time it is shown. */
public abstract class MapRenderer {
    public abstract void render(MapView map, MapCanvas canvas, Player player);
}
