/*
 * Handles /login for a registered player who is still unauthenticated. It checks the password,
 * then the TOTP code if the account has MFA. On success it clears the failed attempts, issues a
 * new remember token and tells SessionManager the player is in. Every failure goes through fail,
 * which raises the stored attempt count and, once the maximum is reached, locks the account and
 * kicks the player.
 */
package de.sysanor.redauth.commands;

import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.DatabaseManager;
import de.sysanor.redauth.managers.SessionManager;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * /login &lt;password&gt; [code] (alias /l). A remembered player with MFA, who is only awaiting the
 * code, may send /login &lt;code&gt; alone. Every failure counts towards the lock-out.
 */
public class LoginCommand extends PlayerCommand {

    public LoginCommand(SessionManager sessionManager, AuthManager authManager) {
        super(sessionManager, authManager);
    }

    @Override
    protected void onCommand(Player player, String[] args) {
        UUID uuid = player.getUniqueId();

        if (!authManager.isRegistered(uuid)) {
            send(player, "&cYou are not registered. Use &7/register <password> <password>");
            return;
        }
        if (!sessionManager.isUnauthenticated(uuid)) {
            send(player, "&cYou are already logged in.");
            return;
        }

        // When the session awaits an MFA code and exactly one argument came, that argument is the
        // code and the password check is skipped; with two arguments the password is still
        // checked.
        boolean codeOnly = sessionManager.isAwaitingMfaCode(uuid) && args.length == 1;
        if (!codeOnly && (args.length < 1 || args.length > 2)) {
            send(player, "&cUsage: &7/login <password> [code]");
            return;
        }
        if (!codeOnly && !authManager.checkPassword(uuid, args[0])) {
            fail(player, "&cWrong password.");
            return;
        }

        if (authManager.getData(uuid).isMfaEnabled()) {
            String code = codeOnly ? args[0] : args.length == 2 ? args[1] : null;
            if (code == null) {
                fail(player, "&cPlease add your 6-digit code: &7/login <password> <code>");
                return;
            }
            if (!checkCode(uuid, code)) {
                fail(player, "&cWrong 2FA code.");
                return;
            }
        }

        // Reached only after every check has passed; deleting the attempts row also lifts any
        // lock.
        authManager.getDatabaseManager().resetAttempts(uuid);
        authManager.issueRememberToken(uuid);
        sessionManager.onAuthenticate(uuid);
        send(player, "&aLogged in successfully.");
    }

    /** Counts a failed attempt; at the maximum the account is locked and the player kicked. */
    private void fail(Player player, String reason) {
        UUID uuid = player.getUniqueId();
        DatabaseManager database = authManager.getDatabaseManager();
        // addFailedAttempt returns the count including this failure; with a maximum of 5, the
        // fourth failure leaves 1 and the fifth leaves 0, which locks.
        int left = authManager.getMaxAttempts() - database.addFailedAttempt(uuid);
        if (left > 0) {
            send(player, reason + " &7(" + left + " attempts left)");
            return;
        }
        int minutes = authManager.getLockoutMinutes();
        // Multiplying by 60_000L makes the product a long; locking also sets the count back to 0,
        // so the player has the full number of attempts once the lock ends.
        database.lockAccount(uuid, System.currentTimeMillis() + minutes * 60_000L);
        sessionManager.kick(uuid, prefix + "&cToo many failed attempts. You are locked for &e" + minutes + " minutes&c.");
    }
}
