/*
 * Builds a one-off 2FA map item for a player in two scheduled phases. An asynchronous task renders
 * the QR code, secret and labels into a 128x128 AWT image. A second task on the main server thread
 * then creates the map view, attaches a renderer that paints that image, sets name, model data and
 * lore, tries to place the item in the inventory and sends the chat instructions. World, map and
 * inventory calls happen only in the main-thread phase. A failure in either phase is logged as a
 * warning and the player gets nothing further from that phase.
 */
package de.sysanor.redauth.util;

import de.sysanor.redauth.RedAuth;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

/**
 * Generates a map item with a ready-made QR code image.
 *
 *   - Custom CustomModelData (MFA_MAP_CUSTOM_MODEL) so resource packs can
 *     give it a unique model (optional, safe to ignore if no pack).
 *   - Lore is descriptive and marks it as a one-time-use item.
 *   - The renderer draws the generated image only once per map.
 */
public class MfaMapRenderer {

    /** Unique CustomModelData tag — allows a resource pack to recognise this item. */
    public static final int MFA_MAP_CUSTOM_MODEL = 9001;

    public static void giveQrMap(Player player, String otpAuthUrl, String secret) {
        Bukkit.getScheduler().runTaskAsynchronously(RedAuth.getInstance(), () -> {
            try {
                // The QR is generated at 256 pixels and is scaled down into an 88-pixel square
                // when it is drawn below.
                BufferedImage qr = QRCodeUtil.generate(otpAuthUrl, 256);

                // 128x128 is the size of a map canvas, so the finished image is later drawn at 0,0
                // without scaling.
                BufferedImage canvas = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = canvas.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

                // Soft white background
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 128, 128);

                // QR code centred
                int qrSize = 88;
                // (128 - 88) / 2 = 20, so the QR spans x 20 to 107 and y 18 to 105. This keeps it
                // below the 14-pixel header, above the secret line at 113 and above the footer
                // starting at 114.
                int qrX    = (128 - qrSize) / 2;
                int qrY    = 18;
                g.drawImage(qr, qrX, qrY, qrSize, qrSize, null);

                // Header band
                g.setColor(new Color(180, 0, 0));
                // The header is painted after the QR so the band sits on top of anything
                // underneath it.
                g.fillRect(0, 0, 128, 14);
                g.setColor(Color.WHITE);
                g.setFont(new Font("SansSerif", Font.BOLD, 10));
                g.drawString("RedAuth 2FA", 28, 11);

                // Footer band with scan hint
                g.setColor(new Color(40, 40, 40));
                g.fillRect(0, 114, 128, 14);
                g.setColor(Color.WHITE);
                g.setFont(new Font("Monospaced", Font.PLAIN, 7));
                g.drawString("Scan with Authy / GAuth", 14, 125);

                // Secret below QR in tiny text
                g.setColor(Color.BLACK);
                g.setFont(new Font("Monospaced", Font.PLAIN, 7));
                // Only the first 16 characters are drawn on the map, while the full secret is sent
                // in chat later.
                String line = secret.length() > 16 ? secret.substring(0, 16) : secret;
                g.drawString(line, 26, 113);

                g.dispose();

                // The item and map work is handed back to the main thread, since the Bukkit world
                // and inventory API is not used from the async task.
                Bukkit.getScheduler().runTask(RedAuth.getInstance(), () -> {
                    // The player may have logged out while the image was being generated, and in
                    // that case no map is created.
                    if (!player.isOnline()) return;
                    try {
                        ItemStack mapItem = new ItemStack(Material.FILLED_MAP);
                        MapMeta meta      = (MapMeta) mapItem.getItemMeta();

                        MapView mapView = Bukkit.createMap(player.getWorld());
                        // Remove all default renderers immediately
                        for (MapRenderer r : new ArrayList<>(mapView.getRenderers()))
                            mapView.removeRenderer(r);

                        mapView.addRenderer(new MapRenderer() {
                            private boolean drawn = false;

                            @Override
                            public void render(MapView view,
                                              MapCanvas mapCanvas,
                                              Player p) {
                                // After the first call, every later render call returns
                                // immediately for any viewer, so the image is written to the
                                // canvas only once per map.
                                if (drawn) return; // render once only
                                drawn = true;
                                mapCanvas.drawImage(0, 0, canvas);
                            }
                        });

                        meta.setMapView(mapView);
                        meta.setDisplayName(RedAuth.colorize("§cRed§4Auth §8» §e2FA QR Code"));

                        // CustomModelData — lets a resource pack assign a unique model
                        // (safe to leave unmodified if no pack is used)
                        meta.setCustomModelData(MFA_MAP_CUSTOM_MODEL);

                        // Lore explaining usage
                        meta.setLore(List.of(
                                RedAuth.colorize("§7Scan with &lAuthy &7or &lGoogle Authenticator"),
                                RedAuth.colorize("§7Account: §e" + player.getName()),
                                RedAuth.colorize("§8This item is one-time use only."),
                                RedAuth.colorize("§8You cannot drop or trade this map.")
                        ));

                        mapItem.setItemMeta(meta);

                        // addItem returns the items that did not fit, so an empty result means the
                        // map was placed.
                        if (player.getInventory().addItem(mapItem).isEmpty()) {
                            player.sendMessage(RedAuth.colorize("§cRed§4Auth §8» §aHere is your 2FA QR map."));
                        } else {
                            player.sendMessage(RedAuth.colorize("§cRed§4Auth §8» §cYour inventory is full, so no map was given. Use the secret below."));
                        }
                        player.sendMessage(RedAuth.colorize("§cRed§4Auth §8» §7Scan it, then §etype the 6-digit code §7in chat."));
                        // The full secret is always sent, so a player with a full inventory can
                        // still set up the authenticator manually.
                        player.sendMessage(RedAuth.colorize("§cRed§4Auth §8» §7Your secret (manual): §e" + secret));

                    } catch (Exception ex) {
                        // Only the exception message is logged here, not the stack trace.
                        RedAuth.getInstance().getLogger().warning("Failed to give QR map: " + ex.getMessage());
                    }
                });

            } catch (Exception ex) {
                RedAuth.getInstance().getLogger().warning("Failed to generate QR: " + ex.getMessage());
            }
        });
    }
}
