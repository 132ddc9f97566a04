/*
 * Bukkit listener that keeps players whom SessionManager reports as unauthenticated frozen until
 * they log in or register. On join it updates the session, kicks players whose lock timestamp from
 * the database is still in the future, and prompts the rest to log in or register. At LOWEST
 * priority it then cancels movement, commands outside a small allowlist, interaction, block
 * changes, drops, inventory clicks, hunger and damage for unauthenticated players. Separately, the
 * MFA QR map, recognised by its custom model data, cannot be dropped, clicked or dragged by any
 * player, whether authenticated or not.
 */
package de.sysanor.redauth.listeners;

import de.sysanor.redauth.RedAuth;
import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.SessionManager;
import de.sysanor.redauth.util.MfaMapRenderer;

import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks all actions for unauthenticated players.
 * Allowed commands while frozen: /register, /login, /l, /auth, /redauth
 */
public class AuthListener implements Listener {

    private final RedAuth        plugin;
    private final SessionManager sessionManager;
    private final AuthManager    authManager;
    private final String         prefix;

    /**
     * Matched after the command is lowercased and any namespace prefix is removed, so
     * "/RedAuth:Login" also counts as "login".
     */
    private static final Set<String> ALLOWED_WHILE_FROZEN = Set.of(
            "register", "login", "l", "auth", "redauth"
    );

    /** Custom model data that tags the MFA QR map, as MfaMapRenderer sets it. */
    private static final int MFA_MAP_CUSTOM_MODEL = MfaMapRenderer.MFA_MAP_CUSTOM_MODEL;

    public AuthListener(RedAuth            plugin,
                        SessionManager sessionManager,
                        AuthManager authManager,
                        String         prefix) {
        this.plugin         = plugin;
        this.sessionManager = sessionManager;
        this.authManager    = authManager;
        this.prefix         = prefix;
    }

    /* ------------------------------------------------------------------ */
    /*  Join / Quit                                                        */
    /* ------------------------------------------------------------------ */

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID   uuid   = player.getUniqueId();

        // Runs before the checks below, including for a player who is then kicked for being
        // locked.
        sessionManager.handleJoin(uuid);

        if (isLocked(uuid)) {
            // The lock time is read again to build the message. Integer division drops the
            // milliseconds, and Math.max keeps the value at zero if the lock expired between the
            // two reads. For example, a lock ending 125,500 ms from now gives 125 s, shown as "2m
            // 5s".
            long until      = authManager.getDatabaseManager().getLockedUntil(uuid);
            long remaining  = Math.max(0, (until - System.currentTimeMillis()) / 1000);
            long minutes    = remaining / 60;
            long seconds    = remaining % 60;
            player.kick(Component.text(RedAuth.colorize(
                    prefix + "&cYou are locked. Time remaining: &e" + minutes + "m " + seconds + "s")));
            return;
        }

        // Only players still unauthenticated after handleJoin get the title and the login or
        // register prompt.
        if (sessionManager.isUnauthenticated(uuid)) {
            sessionManager.sendAuthTitle(player);
            player.sendMessage(RedAuth.colorize(prefix + welcomeMessage(uuid)));
        }
    }

    /**
     * Registered players are told to use /login, and everyone else /register, which takes the
     * password twice.
     */
    private String welcomeMessage(UUID uuid) {
        if (authManager.isRegistered(uuid)) {
            return "&cPlease login using &7/login <password>";
        } else {
            return "&cPlease register using &7/register <password> <password>";
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent event) {
        sessionManager.onQuit(event.getPlayer().getUniqueId());
    }

    /* ------------------------------------------------------------------ */
    /*  Movement                                                           */
    /* ------------------------------------------------------------------ */

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Resetting the destination to the origin also restores yaw and pitch, so turning the head
        // is undone as well. With ignoreCancelled, the handler is skipped for moves that are
        // already cancelled.
        if (sessionManager.isUnauthenticated(event.getPlayer().getUniqueId())) {
            event.setTo(event.getFrom());
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Commands                                                           */
    /* ------------------------------------------------------------------ */

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player  = event.getPlayer();
        UUID   uuid    = player.getUniqueId();

        // Commands from authenticated players are never touched.
        if (!sessionManager.isUnauthenticated(uuid)) return;

        String raw     = event.getMessage();
        // The leading slash is dropped so the first word can be compared with the allowlist.
        if (raw.startsWith("/")) raw = raw.substring(1);

        // A split limit of 2 separates the command word from its arguments. For example,
        // "/Minecraft:Tp x" yields "minecraft:tp", which becomes "tp" and is then blocked.
        String[] split = raw.split(" ", 2);
        String   cmd   = split[0].toLowerCase();

        // Everything up to and including the first colon is removed, so namespaced forms of
        // allowed commands still pass.
        if (cmd.contains(":")) cmd = cmd.substring(cmd.indexOf(':') + 1);

        // A blocked command is cancelled, and the player is reminded and shown the auth title
        // again.
        if (!ALLOWED_WHILE_FROZEN.contains(cmd)) {
            event.setCancelled(true);
            player.sendMessage(RedAuth.colorize(prefix + "&cPlease authenticate first."));
            sessionManager.sendAuthTitle(player);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Block interaction                                                  */
    /* ------------------------------------------------------------------ */

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent event) {
        if (sessionManager.isUnauthenticated(event.getPlayer().getUniqueId()))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBreak(BlockBreakEvent event) {
        if (sessionManager.isUnauthenticated(event.getPlayer().getUniqueId()))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlace(BlockPlaceEvent event) {
        if (sessionManager.isUnauthenticated(event.getPlayer().getUniqueId()))
            event.setCancelled(true);
    }

    /* ------------------------------------------------------------------ */
    /*  Inventory                                                          */
    /* ------------------------------------------------------------------ */

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();

        // The map check comes before the authentication check, so authenticated players cannot
        // drop the MFA map either.
        if (isMfaMap(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
            player.sendMessage(RedAuth.colorize(prefix + "&cThis map is for scanning only and cannot be dropped."));
            return;
        }

        if (sessionManager.isUnauthenticated(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInv(InventoryClickEvent event) {
        // Clicks by non-player entities are ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack current = event.getCurrentItem();
        ItemStack cursor  = event.getCursor();

        // Both the clicked slot and the cursor are checked, so the map can be neither picked up
        // nor placed.
        if (isMfaMap(current) || isMfaMap(cursor)) {
            event.setCancelled(true);
            player.sendMessage(RedAuth.colorize(prefix + "&cThis map is for scanning only."));
            return;
        }

        if (sessionManager.isUnauthenticated(player.getUniqueId()))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Only items about to land in slots are inspected; a drag is cancelled only when one of
        // them is the MFA map.
        for (ItemStack item : event.getNewItems().values()) {
            if (isMfaMap(item)) {
                event.setCancelled(true);
                player.sendMessage(RedAuth.colorize(prefix + "&cThis map is for scanning only."));
                return;
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Misc                                                               */
    /* ------------------------------------------------------------------ */

    @EventHandler(priority = EventPriority.LOWEST)
    public void onFood(FoodLevelChangeEvent event) {
        // Hunger changes for non-player entities pass unchanged.
        if (!(event.getEntity() instanceof Player player)) return;
        if (sessionManager.isUnauthenticated(player.getUniqueId()))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageEvent event) {
        // Unauthenticated players take no damage while frozen.
        if (!(event.getEntity() instanceof Player player)) return;
        if (sessionManager.isUnauthenticated(player.getUniqueId()))
            event.setCancelled(true);
    }

    /* ------------------------------------------------------------------ */
    /*  Helpers                                                            */
    /* ------------------------------------------------------------------ */

    private boolean isMfaMap(ItemStack item) {
        // A null slot returns false. getItemMeta is reached only after hasItemMeta confirms that
        // meta exists, and only a filled map whose custom model data equals the tag matches.
        return item != null
                && item.getType() == Material.FILLED_MAP
                && item.hasItemMeta()
                && item.getItemMeta().hasCustomModelData()
                && item.getItemMeta().getCustomModelData() == MFA_MAP_CUSTOM_MODEL;
    }

    /**
     * A lock counts only while its end time is strictly later than now, so a past or zero
     * timestamp means the player is not locked.
     */
    private boolean isLocked(UUID uuid) {
        long until = authManager.getDatabaseManager().getLockedUntil(uuid);
        return until > System.currentTimeMillis();
    }
}
