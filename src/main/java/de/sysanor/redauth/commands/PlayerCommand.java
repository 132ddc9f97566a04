/*
 * Serves as the base of the command executors: the Bukkit entry point accepts only players and
 * passes each one, with the arguments, to the subclass's onCommand. The helpers send prefixed,
 * colourised messages and check password length and TOTP codes through AuthManager. The prefix is
 * read from SessionManager once, at construction.
 */
package de.sysanor.redauth.commands;

import de.sysanor.redauth.RedAuth;
import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.SessionManager;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Base of RedAuth's commands: refuses senders that are not players and holds what every command needs.
 */
abstract class PlayerCommand implements CommandExecutor {
    protected final SessionManager sessionManager;
    protected final AuthManager    authManager;
    protected final String         prefix;

    PlayerCommand(SessionManager sessionManager, AuthManager authManager) {
        this.sessionManager = sessionManager;
        this.authManager    = authManager;
        this.prefix         = sessionManager.getPrefix();
    }

    /**
     * Always returns true, so Bukkit never prints the plugin.yml usage line; each command sends
     * its own usage text.
     */
    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) onCommand(player, args);
        else sender.sendMessage(RedAuth.colorize(prefix + "&cOnly players can use this command."));
        return true;
    }

    protected abstract void onCommand(Player player, String[] args);

    protected void send(Player player, String message) {
        player.sendMessage(RedAuth.colorize(prefix + message));
    }

    /** Says so and returns false when the password is shorter or longer than the settings allow. */
    protected boolean checkLength(Player player, String password) {
        int min = authManager.getMinPasswordLength();
        int max = authManager.getMaxPasswordLength();
        // Both bounds are inclusive: with 6 to 64, "abc" fails and "secret1" passes.
        if (password.length() >= min && password.length() <= max) return true;
        send(player, "&cThe password must be " + min + " to " + max + " characters long.");
        return false;
    }

    /** True if the code is six digits and the player's current TOTP code. */
    protected boolean checkCode(UUID uuid, String code) {
        // The regex runs first, so parseInt never sees input such as "12345x"; "012345" parses to
        // 12345, which still matches because codes are compared as ints.
        return code.matches("\\d{6}") && authManager.checkMfa(uuid, Integer.parseInt(code));
    }
}
