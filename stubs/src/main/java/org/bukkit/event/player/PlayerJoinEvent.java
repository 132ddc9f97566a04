package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Paper (not served by any registry here): see the stand-in server's lines. */
public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
