package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Paper (not served by any registry here): see the stand-in server's lines. */
public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) {
        super(player);
    }
}
