package org.bukkit.map;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/** Stand-in for Paper (not served by any registry here): the 128x128 pixels of a map. */
public class MapCanvas {
    final BufferedImage pixels = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);

    public void drawImage(int x, int y, Image image) {
        Graphics g = pixels.getGraphics();
        // No palette reduction, unlike Bukkit's map canvas.
        g.drawImage(image, x, y, null);
        g.dispose();
    }
}
