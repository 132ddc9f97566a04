package io.papermc.paper.event.player;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** Stand-in for Paper (not served by any registry here): a chat message and who will see it. */
public class AsyncChatEvent extends PlayerEvent {
    private final Component message;
    private final Set<Audience> viewers;

    public AsyncChatEvent(Player player, Component message, Set<Audience> viewers) {
        super(player);
        this.message = message;
        this.viewers = viewers;
    }

    /**
     * Paper's message() and renderer() are absent in this stub.
     */
    public Component originalMessage() {
        return message;
    }

    public Set<Audience> viewers() {
        return viewers;
    }
}
