package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

/** Stand-in for Paper (not served by any registry here): static access to the running stand-in server. */
public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    /** The stand-in server's hook: makes it the running server. */
    public static void setServer(StandInServer running) {
        server = running;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static Player getPlayer(UUID uuid) {
        return server.players.get(uuid);
    }

    public static MapView createMap(World world) {
        // The world is ignored and the map gets no id, unlike Bukkit's.
        return new MapView();
    }
}
