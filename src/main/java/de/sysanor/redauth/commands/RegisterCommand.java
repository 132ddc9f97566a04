/*
 * Handles /register by checking the argument count, that no account exists yet, that both
 * passwords match and that the length is allowed. It then creates the account, issues a remember
 * token and marks the session authenticated, so the player needn't log in straight after.
 */
package de.sysanor.redauth.commands;

import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.SessionManager;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * /register &lt;password&gt; &lt;password&gt;: creates the account and lets the player in.
 */
public class RegisterCommand extends PlayerCommand {

    public RegisterCommand(SessionManager sessionManager, AuthManager authManager) {
        super(sessionManager, authManager);
    }

    @Override
    protected void onCommand(Player player, String[] args) {
        UUID uuid = player.getUniqueId();

        // Only the first failing check sends a message; the length check runs last and reports its
        // own refusal.
        if (args.length != 2) {
            send(player, "&cUsage: &7/register <password> <password>");
        } else if (authManager.isRegistered(uuid)) {
            send(player, "&cYou are already registered. Use &7/login <password>");
        } else if (!args[0].equals(args[1])) {
            send(player, "&cThe passwords do not match.");
        } else if (checkLength(player, args[0])) {
            authManager.register(uuid, player.getName(), args[0]);
            authManager.issueRememberToken(uuid);
            sessionManager.onAuthenticate(uuid);
            send(player, "&aRegistered successfully. Welcome!");
        }
    }
}
