/*
 * Holds per-player authentication state in memory and applies it to the live player. handleJoin
 * uses the stored row to either let a remembered player through or put them in the unauthenticated
 * set and freeze them at the lobby point. onAuthenticate, onLogout and onQuit move UUIDs into and
 * out of four sets or maps, and sendAuthTitle picks its prompt from that same state. freeze and
 * unfreeze switch movement flags, speeds and potion effects as a pair, and the walk speed of 0
 * that freeze sets is what handleJoin uses to recognize a leftover freeze. None of this state is
 * persisted, and the constructor registers each instance as a Bukkit listener.
 */
package de.sysanor.redauth.managers;

import de.sysanor.redauth.RedAuth;
import de.sysanor.redauth.model.PlayerAuthData;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps track of authentication/session state:
 * <ul>
 *   <li>Unauthenticated players (frozen in the lobby)</li>
 *   <li>Players awaiting an MFA code during login</li>
 *   <li>Pending MFA setups and their verification state</li>
 * </ul>
 * Also freezes/unfreezes players, handles join/quit/logout,
 * and renders prompts (title / action bar).
 */
public class SessionManager implements Listener {
    private final RedAuth plugin;
    private final AuthManager authManager;

    /**
     * Kept only so getPrefix can hand it out; no method here prepends it to a message.
     */
    private final String prefix; // message prefix

    // Runtime state sets (non-persistent)
    private final Set<UUID> unauthenticated = new HashSet<>();           // frozen & waiting for auth
    /**
     * The MFA code step is read by sendAuthTitle to show the two-factor prompt ahead of the login
     * and register prompts.
     */
    private final Set<UUID> awaitingMfaCode = new HashSet<>();           // awaiting TOTP step
    /**
     * Secrets are added with putPendingMfaSetup, read with getPendingMfaSetup and removed by
     * consumePendingMfaSetup or onQuit.
     */
    private final Map<UUID, String> pendingMfaSetup = new HashMap<>();   // uuid -> secret (before enabling)
    private final Set<UUID> mfaSetupVerifyPending = new HashSet<>();     // awaiting first code to confirm setup

    public SessionManager(@NotNull RedAuth plugin,
                          @NotNull AuthManager authManager,
                          @NotNull String prefix) {
        this.plugin = plugin;
        this.authManager = authManager;
        this.prefix = prefix;
        // Each constructed instance registers itself, so building a second one would register a
        // second listener.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /* ---------- STATE QUERIES ---------- */

    public boolean isUnauthenticated(UUID uuid) {
        return unauthenticated.contains(uuid);
    }

    public boolean isAwaitingMfaCode(UUID uuid) {
        return awaitingMfaCode.contains(uuid);
    }

    public void setAwaitingMfaCode(UUID uuid, boolean awaiting) {
        // Adding or removing an element that is already in that state changes nothing, so repeated
        // calls are harmless.
        if (awaiting) awaitingMfaCode.add(uuid);
        else awaitingMfaCode.remove(uuid);
    }

    public void putPendingMfaSetup(UUID uuid, String secret) {
        pendingMfaSetup.put(uuid, secret);
    }

    public String consumePendingMfaSetup(UUID uuid) {
        // One-shot read: returns the secret and removes it, or null when no setup is pending.
        return pendingMfaSetup.remove(uuid);
    }

    public String getPendingMfaSetup(UUID uuid) {
        // Reads without removing, unlike consumePendingMfaSetup.
        return pendingMfaSetup.get(uuid);
    }

    public void setMfaSetupVerifyPending(UUID uuid, boolean pending) {
        if (pending) mfaSetupVerifyPending.add(uuid);
        else mfaSetupVerifyPending.remove(uuid);
    }

    public boolean isMfaSetupVerifyPending(UUID uuid) {
        return mfaSetupVerifyPending.contains(uuid);
    }

    /* ---------- JOIN / FREEZE ---------- */

    public void handleJoin(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        // For a player who is already offline, no state is recorded at all.
        if (player == null) return;

        PlayerAuthData data = authManager.getData(uuid);
        FileConfiguration cfg = plugin.getConfig();

        // If lobby is enabled and remember-me is still valid, allow direct auth (or MFA-first if enabled).
        if (data != null && cfg.getBoolean("settings.lobby.enabled", true)
                && data.getRememberExpires() > System.currentTimeMillis()) {
            if (data.isMfaEnabled()) {
                // Remembered session, but require MFA first
                unauthenticated.add(uuid);
                // The awaiting flag makes sendAuthTitle show the two-factor prompt instead of the
                // login prompt.
                setAwaitingMfaCode(uuid, true);
                freeze(player);
                return;
            } else {
                // Remembered and no MFA → lift a freeze kept from leaving unauthenticated,
                // update last login and grant immediately
                if (player.getWalkSpeed() == 0f) unfreeze(player);
                // This path leaves the player out of the unauthenticated set, so isUnauthenticated
                // reports false for them.
                authManager.getDatabaseManager().updateLastLogin(uuid);
                return;
            }
        }

        // Default: freeze & wait for login/register
        unauthenticated.add(uuid);
        // The UUID is added to the set before freeze, so it is already marked when the
        // asynchronous teleport starts.
        freeze(player);
    }

    /**
     * Teleports the player to the configured lobby location and applies a
     * "frozen" state (no movement, no interactions, blindness/slowness effects).
     */
    public void freeze(Player player) {
        final FileConfiguration cfg = plugin.getConfig();
        // Only coordinates come from config; the lobby point is placed in whatever world the
        // player is in. With no config values, that point is (0, 100, 0) with yaw and pitch 0.
        World world = player.getWorld();

        double x = cfg.getDouble("settings.lobby.x", 0.0);
        double y = cfg.getDouble("settings.lobby.y", 100.0);
        double z = cfg.getDouble("settings.lobby.z", 0.0);
        float yaw = (float) cfg.getDouble("settings.lobby.yaw", 0.0);
        float pitch = (float) cfg.getDouble("settings.lobby.pitch", 0.0);

        Location loc = new Location(world, x, y, z, yaw, pitch);

        // Disable common interactions while unauthenticated
        player.setInvulnerable(true);
        player.setCollidable(false);
        player.setCanPickupItems(false);
        // Speeds drop to zero and flight is forced on; unfreeze undoes these with 0.2, 0.1 and
        // flight off.
        player.setWalkSpeed(0f);
        player.setFlySpeed(0f);
        player.setAllowFlight(true);
        player.setFlying(true);
        player.setSilent(true);
        player.closeInventory();

        // Remove existing potions and apply lock-like effects
        for (PotionEffect effect : player.getActivePotionEffects())
            player.removePotionEffect(effect.getType());

        // A duration of -1 is the API's infinite duration. The three false flags turn off the
        // ambient effect, the particles and the icon.
        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, -1, 1, false, false, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, -1, 128, false, false, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, -1, 10, false, false, false));
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, -1, 250, false, false, false));

        // Teleport asynchronously, then zero the velocity if still online
        player.teleportAsync(loc).thenRun(() -> {
            if (player.isOnline()) {
                player.setVelocity(new Vector(0, 0, 0));
            }
        });
    }

    /**
     * Restores default movement/interaction flags and clears potions applied by {@link #freeze(Player)}.
     */
    public void unfreeze(Player player) {
        player.setInvulnerable(false);
        player.setCollidable(true);
        player.setCanPickupItems(true);
        // 0.2 and 0.1 are Bukkit's default walk and fly speeds, so any custom speed the player had
        // before freeze is not restored.
        player.setWalkSpeed(0.2f);
        player.setFlySpeed(0.1f);
        player.setFlying(false);
        player.setAllowFlight(false);
        player.setSilent(false);

        // Removes every active effect, not only the four freeze applied.
        for (PotionEffect effect : player.getActivePotionEffects())
            player.removePotionEffect(effect.getType());
    }

    /* ---------- AUTH LIFECYCLE HOOKS ---------- */

    public void onAuthenticate(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        // The sets are cleared even for an offline UUID, while updateLastLogin runs only when the
        // player is online.
        unauthenticated.remove(uuid);
        setAwaitingMfaCode(uuid, false);

        if (player != null) {
            unfreeze(player);
            authManager.getDatabaseManager().updateLastLogin(uuid);
        }
    }

    public void onLogout(UUID uuid) {
        // Mark as unauthenticated and send back to lobby
        unauthenticated.add(uuid);
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) freeze(player);
    }

    public void onQuit(UUID uuid) {
        // All four structures drop the UUID, so a player who rejoins is evaluated again from
        // scratch by handleJoin.
        unauthenticated.remove(uuid);
        awaitingMfaCode.remove(uuid);
        mfaSetupVerifyPending.remove(uuid);
        pendingMfaSetup.remove(uuid);
    }

    /* ---------- KICK / UI ---------- */

    public void kick(UUID uuid, String reason) {
        Player player = Bukkit.getPlayer(uuid);
        // Does nothing for an offline player; color codes are converted before the text is wrapped
        // in a Component.
        if (player != null)
            player.kick(Component.text(RedAuth.colorize(reason)));
    }

    /**
     * Sends a styled title to the player based on whether they are registered / MFA-locked.
     */
    public void sendAuthTitle(Player player) {
        // Titles are on unless the config explicitly sets this to false.
        if (!plugin.getConfig().getBoolean("settings.title.enabled", true)) {
            return;
        }

        PlayerAuthData data = authManager.getData(player.getUniqueId());
        boolean registered = data != null;
        // registered is checked first, so data is never dereferenced when it is null.
        boolean mfaRequired = registered && data.isMfaEnabled();
        String title;
        String subtitle;

        // The MFA step wins over the other cases. A registered player with MFA enabled who is not
        // yet at that step sees "/login <password> <code>".
        if (awaitingMfaCode.contains(player.getUniqueId())) {
            title = "&c&lTWO-FACTOR";
            subtitle = "&7Enter your 6-digit code: &e/login <code>";
        } else if (registered) {
            title = "&c&lLOGIN";
            subtitle = "&7Use &c/login <password>" + (mfaRequired ? " <code>" : "");
        } else {
            title = "&c&lREGISTER";
            subtitle = "&7Use &c/register <password> <password>";
        }

        // The title fades in over 100 ms, stays for 4000 ms and fades out over 500 ms.
        Title.Times times = Title.Times.times(Duration.ofMillis(100), Duration.ofMillis(4000), Duration.ofMillis(500));
        player.showTitle(Title.title(
                Component.text(RedAuth.colorize(title)),
                Component.text(RedAuth.colorize(subtitle)),
                times
        ));
    }

    public void sendActionBar(Player player, String message) {
        player.sendActionBar(Component.text(RedAuth.colorize(message)));
    }

    /* ---------- ACCESSORS ---------- */

    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns the live set itself, so a caller that changes it changes this manager's state.
     */
    public Set<UUID> getUnauthenticated() {
        return unauthenticated;
    }

    public RedAuth getPlugin() {
        return plugin;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }
}
