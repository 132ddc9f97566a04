package org.bukkit.map;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/** Stand-in for Paper (not served by any registry here): a map and its renderers. */
public class MapView {
    /**
     * Starts with no renderers; a map from Bukkit's createMap has the world renderer.
     */
    private final List<MapRenderer> renderers = new ArrayList<>();
    private final MapCanvas canvas = new MapCanvas();

    public List<MapRenderer> getRenderers() {
        return List.copyOf(renderers);
    }

    public void addRenderer(MapRenderer renderer) {
        renderers.add(renderer);
    }

    public boolean removeRenderer(MapRenderer renderer) {
        return renderers.remove(renderer);
    }

    /** The stand-in server's hook: what the player sees when the map is shown to them. */
    public BufferedImage render(Player player) {
        for (MapRenderer renderer : renderers) renderer.render(this, canvas, player);
        return canvas.pixels;
    }
}
