package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import standin.StandInServer;

/**
 * Stand-in for Paper (not served by any registry here): a player on the stand-in server. What the
 * player is shown is printed by the server; the flags that a plug-in sets are kept in public fields.
 */
public class Player implements HumanEntity, CommandSender, Audience {
    private final String name;
    private final UUID uniqueId;
    private final StandInServer server;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    public Location location;
    public Vector velocity;
    public boolean invulnerable, collidable = true, canPickupItems = true, allowFlight, flying, silent;
    public float walkSpeed = 0.2f, flySpeed = 0.1f;

    /** An offline-mode player: the UUID comes from the name. */
    public Player(String name, StandInServer server, Location location) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.server = server;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.world();
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) == this;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        server.show(this, message);
    }

    @Override
    public void sendActionBar(Component message) {
        server.show(this, "action bar: " + StandInServer.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        server.show(this, "title: " + StandInServer.plain(title.title()) + " / " + StandInServer.plain(title.subtitle()));
    }

    public void kick(Component reason) {
        server.show(this, "kicked: " + StandInServer.plain(reason));
        server.quit(this);
    }

    public CompletableFuture<Boolean> teleportAsync(Location target) {
        // Moves at once and always completes with true; Paper's teleportAsync may finish later, or
        // with false.
        location = target;
        return CompletableFuture.completedFuture(true);
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public void closeInventory() {
        // The stand-in shows no open inventory screens.
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public void setCanPickupItems(boolean pickup) {
        canPickupItems = pickup;
    }

    public void setWalkSpeed(float speed) {
        // No range check; Bukkit rejects walk speeds outside -1 to 1.
        walkSpeed = speed;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setFlySpeed(float speed) {
        // No range check here either, unlike Bukkit.
        flySpeed = speed;
    }

    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
    }

    public void setFlying(boolean value) {
        // Bukkit throws when flying is turned on without allowFlight; this stub accepts it.
        flying = value;
    }

    public void setSilent(boolean flag) {
        silent = flag;
    }
}
