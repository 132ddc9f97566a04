package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Paper (not served by any registry here): a command line typed by a player, before it runs. */
public class PlayerCommandPreprocessEvent extends PlayerEvent {
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    /**
     * Unlike Bukkit, there is no setMessage to rewrite commands.
     */
    public String getMessage() {
        return message;
    }
}
