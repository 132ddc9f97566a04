/*
 * Reminds each online player who is not yet authenticated how to finish logging in. For every UUID
 * the session manager lists as unauthenticated, it picks one action-bar hint and then sends the
 * auth title again. The hint depends on state: a pending MFA code comes first, then registered
 * players are told to log in, and everyone else is told to register.
 */
package de.sysanor.redauth.tasks;

import de.sysanor.redauth.RedAuth;
import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.SessionManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ReminderTask extends BukkitRunnable {

    private final RedAuth       plugin;
    private final SessionManager sessionManager;
    private final AuthManager    authManager;
    private final String         prefix;

    public ReminderTask(RedAuth plugin,
                        SessionManager sessionManager,
                        AuthManager authManager,
                        String prefix) {
        this.plugin         = plugin;
        this.sessionManager = sessionManager;
        this.authManager    = authManager;
        this.prefix         = prefix;
    }

    @Override
    public void run() {
        for (UUID uuid : sessionManager.getUnauthenticated()) {
            Player player = Bukkit.getPlayer(uuid);
            // A listed UUID can belong to someone who has already left, because Bukkit.getPlayer
            // returns null for offline players, so those entries are skipped.
            if (player == null || !player.isOnline()) continue;

            // The MFA check is done before the registration check, so a registered player who is
            // partway through login sees the code prompt instead of the login prompt.
            if (sessionManager.isAwaitingMfaCode(uuid)) {
                sessionManager.sendActionBar(player, "&c&l» &7Enter your &e6-digit code &7in chat &c&l«");
            } else if (authManager.isRegistered(uuid)) {
                sessionManager.sendActionBar(player, "&c&l» &7Please &c/login <password> &7to continue &c&l«");
            } else {
                sessionManager.sendActionBar(player, "&c&l» &7Please &c/register <pw> <pw> &7to create an account &c&l«");
            }

            // Also re-send the title to remind / ensure it stays visible
            sessionManager.sendAuthTitle(player);
        }
    }
}
