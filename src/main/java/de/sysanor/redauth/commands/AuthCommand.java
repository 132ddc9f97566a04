/*
 * Handles /auth for a logged-in player by choosing a branch from the first argument and the
 * argument count. Password and TOTP checks go through AuthManager, and session changes go through
 * SessionManager. MFA setup only starts here: it creates a secret, marks it pending in the session
 * and hands out a QR map. Logout and unregister both end in the logout helper, which drops the
 * remembered login and the session.
 */
package de.sysanor.redauth.commands;

import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.SessionManager;
import de.sysanor.redauth.managers.TOTPService;
import de.sysanor.redauth.util.MfaMapRenderer;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * /auth (alias /redauth): mfa, mfa disable &lt;code&gt;, logout, changepassword &lt;old&gt; &lt;new&gt;,
 * unregister &lt;password&gt;. Every subcommand needs a logged-in player. The code that completes the
 * MFA setup is typed in chat and read by ChatListener.
 */
public class AuthCommand extends PlayerCommand {
    private final TOTPService totpService;

    public AuthCommand(SessionManager sessionManager, AuthManager authManager, TOTPService totpService) {
        super(sessionManager, authManager);
        this.totpService = totpService;
    }

    @Override
    protected void onCommand(Player player, String[] args) {
        UUID uuid = player.getUniqueId();
        // Lower-cased so "/auth MFA" matches too; an empty sub means no arguments were given.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";

        // The login check applies only when arguments were given, so a bare /auth falls through to
        // the usage text even for a player who has not authenticated.
        if (args.length > 0 && sessionManager.isUnauthenticated(uuid)) {
            send(player, "&cPlease authenticate first.");
        } else if (sub.equals("mfa") && args.length == 1) {
            setupMfa(player);
        } else if (sub.equals("mfa") && args.length == 3 && args[1].equalsIgnoreCase("disable")) {
            disableMfa(player, args[2]);
        } else if (sub.equals("logout") && args.length == 1) {
            logout(player);
            send(player, "&7You have been logged out.");
        } else if (sub.equals("changepassword") && args.length == 3) {
            if (!authManager.checkPassword(uuid, args[1])) {
                send(player, "&cWrong password.");
            } else if (checkLength(player, args[2])) {
                authManager.resetPassword(uuid, args[2]);
                send(player, "&aYour password has been changed.");
            }
        } else if (sub.equals("unregister") && args.length == 2) {
            if (!authManager.checkPassword(uuid, args[1])) {
                send(player, "&cWrong password.");
                return;
            }
            authManager.deletePlayer(uuid);
            logout(player);
            send(player, "&7Your account has been deleted.");
        } else {
            send(player, "&cUsage: &7/auth mfa &8| &7/auth mfa disable <code> &8| &7/auth logout &8| "
                    + "&7/auth changepassword <old> <new> &8| &7/auth unregister <password>");
        }
    }

    private void setupMfa(Player player) {
        UUID uuid = player.getUniqueId();
        // Refusing here keeps an active secret from being replaced by a new one.
        if (authManager.getData(uuid).isMfaEnabled()) {
            send(player, "&c2FA is already enabled. &7/auth mfa disable <code> &cturns it off.");
            return;
        }
        String secret = authManager.generateMfaSecret(uuid);
        // The secret is stored as pending and the verify flag set before the map is handed out, so
        // the code the player types next in chat is checked against this secret.
        sessionManager.putPendingMfaSetup(uuid, secret);
        sessionManager.setMfaSetupVerifyPending(uuid, true);
        // The otpauth label is RedAuth plus the player name; the map carries the QR code together
        // with the raw secret for manual entry.
        MfaMapRenderer.giveQrMap(player, totpService.getOtpAuthUrl("RedAuth", player.getName(), secret), secret);
    }

    private void disableMfa(Player player, String code) {
        UUID uuid = player.getUniqueId();
        // Turning MFA off needs a valid current code, not the password.
        if (!authManager.getData(uuid).isMfaEnabled()) {
            send(player, "&c2FA is not enabled.");
        } else if (!checkCode(uuid, code)) {
            send(player, "&cWrong 2FA code.");
        } else {
            authManager.disableMfa(uuid);
            send(player, "&a2FA disabled.");
        }
    }

    /** Forgets the remembered login and sends the player back to the lobby. */
    private void logout(Player player) {
        authManager.clearRemember(player.getUniqueId());
        sessionManager.onLogout(player.getUniqueId());
    }
}
