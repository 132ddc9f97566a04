/*
 * Wraps DatabaseManager and TOTPService with the credential rules a login flow needs. Passwords
 * are BCrypt-hashed before they reach the database, and TOTP codes are checked against the stored
 * secret only when MFA is enabled. Remember-me tokens are generated here and stored only as a hash
 * with an expiry; TOTPService later compares the presented plaintext against that hash. Every
 * check fetches the player row through getData, and the attempt, lockout and password-length
 * limits are read from the plugin config on each call instead of being cached in fields.
 */
package de.sysanor.redauth.managers;

import de.sysanor.redauth.RedAuth;
import de.sysanor.redauth.libs.jbcrypt.BCrypt;
import de.sysanor.redauth.model.PlayerAuthData;

import java.security.SecureRandom;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Manages the business logic for password-based authentication and optional MFA:
 * <ul>
 *   <li>Registering new players (BCrypt-hashed password)</li>
 *   <li>Verifying passwords and TOTP codes</li>
 *   <li>MFA secret management (generate &amp; verify)</li>
 *   <li>“Remember me” token lifecycle</li>
 *   <li>Attempt, lock-out &amp; password-length settings</li>
 * </ul>
 */
public class AuthManager {
    private final RedAuth plugin;
    private final DatabaseManager databaseManager;
    private final TOTPService totpService;
    /**
     * One shared generator, used only by issueRememberToken.
     */
    private final SecureRandom rng = new SecureRandom();

    public AuthManager(RedAuth plugin, DatabaseManager databaseManager, TOTPService totpService) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        this.totpService = totpService;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    /* ---------- CORE ---------- */

    public PlayerAuthData getData(UUID uuid) {
        // Returns null for an unknown UUID; every method below treats null as "not registered" and
        // fails closed.
        return databaseManager.getPlayer(uuid);
    }

    public boolean isRegistered(UUID uuid) {
        // Registration means nothing more than a stored row existing for the UUID.
        return databaseManager.getPlayer(uuid) != null;
    }

    /**
     * @param uuid          player UUID
     * @param username      player name
     * @param plainPassword cleartext password (will be BCrypt-hashed)
     * @return true if registration succeeded
     */
    public boolean register(UUID uuid, String username, String plainPassword) {
        // Hash with BCrypt (cost factor 12)
        String hash = BCrypt.hashpw(plainPassword, BCrypt.gensalt(12));
        databaseManager.registerPlayer(uuid, username, hash, null);
        databaseManager.resetAttempts(uuid); // ensure counters reset on new account
        // The result is always true; the boolean carries no failure case in this code.
        return true;
    }

    public boolean checkPassword(UUID uuid, String plainPassword) {
        var data = getData(uuid);
        // An unregistered player gets the same false as a wrong password, so callers cannot tell
        // the two apart from this result.
        if (data == null) return false;
        try {
            return BCrypt.checkpw(plainPassword, data.getPasswordHash());
        } catch (Exception e) {
            // If hash format is broken, treat as invalid credentials
            return false;
        }
    }

    public boolean checkMfa(UUID uuid, int code) {
        var data = getData(uuid);
        // All three conditions must hold, so a secret left on an account with MFA disabled never
        // validates a code here.
        if (data == null || !data.isMfaEnabled() || data.getMfaSecret() == null) return false;
        return totpService.verifyCode(data.getMfaSecret(), code);
    }

    public boolean resetPassword(UUID uuid, String newPlainPassword) {
        // gensalt makes a fresh salt each call, so setting the same password twice still stores
        // two different hashes.
        String hash = BCrypt.hashpw(newPlainPassword, BCrypt.gensalt(12));
        databaseManager.updatePassword(uuid, hash);
        // also reset attempts when the password changes
        databaseManager.resetAttempts(uuid);
        return true;
    }

    public void deletePlayer(UUID uuid) {
        databaseManager.deletePlayer(uuid);
        // Attempt counters are cleared as well, so a UUID that registers again starts with no
        // leftover failures.
        databaseManager.resetAttempts(uuid);
    }

    /* ---------- MFA ---------- */

    /** Returns existing secret if present, otherwise generates a new one. */
    public String generateMfaSecret(UUID uuid) {
        var data = getData(uuid);
        String existing = data != null ? data.getMfaSecret() : null;
        // Reusing a stored secret keeps a repeated setup on the same secret; an empty string
        // counts as absent.
        if (existing != null && !existing.isEmpty()) return existing;
        // The newly generated secret is only returned, not stored; enableMfa is what persists it.
        return totpService.generateSecret();
    }

    /** Verifies a user-provided code against a given secret. */
    public boolean verifyMfaCode(String secret, int code) {
        // Takes the secret directly instead of looking up the player, so a code can be checked
        // before the secret is saved with enableMfa.
        return totpService.verifyCode(secret, code);
    }

    public void enableMfa(UUID uuid, String secret) {
        databaseManager.updateMfa(uuid, true, secret);
    }

    public void disableMfa(UUID uuid) {
        // The secret is cleared along with the flag, so a later generateMfaSecret produces a new
        // one instead of reusing the old one.
        databaseManager.updateMfa(uuid, false, null);
    }

    /* ---------- REMEMBER ME ---------- */

    /**
     * Issues a new random remember token, stores its hash and expiry in the DB,
     * and returns the plaintext token.
     */
    public String issueRememberToken(UUID uuid) {
        // 32 bytes random → 64 hex chars
        byte[] bytes = new byte[32];
        rng.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        // %02x pads each byte to two lowercase digits, so a byte of 0x0a becomes "0a" and the
        // token length stays fixed.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        String plain = sb.toString();

        // Hash-only storage
        String hashed = totpService.hashForRememberToken(plain);

        // With the default of 168 hours this is 168 × 3,600,000 = 604,800,000 ms from now; storing
        // it replaces any earlier token and expiry.
        long expires = System.currentTimeMillis() + (getRememberHours() * 3600_000L);
        databaseManager.updateRemember(uuid, hashed, expires);
        return plain; // plaintext is only returned here
    }

    /**
     * Validates a provided remember token against the stored hash and expiry.
     *
     * @return true if token matches and is not expired
     */
    public boolean consumeRememberToken(UUID uuid, String plain) {
        var data = getData(uuid);
        if (data == null) return false;
        // The comparison is strict, so a token whose expiry equals the current millisecond still
        // passes; a cleared token with expiry 0 always fails.
        if (data.getRememberExpires() < System.currentTimeMillis()) return false;
        return totpService.checkRememberToken(plain, data.getRememberToken());
    }

    public void clearRemember(UUID uuid) {
        // An expiry of 0 lies in the past, so both consumeRememberToken and
        // SessionManager.handleJoin treat the player as not remembered.
        databaseManager.updateRemember(uuid, null, 0L);
    }

    public int getRememberHours() {
        FileConfiguration cfg = plugin.getConfig();
        return cfg.getInt("settings.remember_hours", 168); // 7 days default
    }

    /* ---------- ATTEMPTS / LOCKOUT / PASSWORD POLICY ---------- */

    /** Max allowed wrong attempts before temporary lockout. */
    public int getMaxAttempts() {
        // This and the three getters below read the config on every call and apply no range check
        // to the value they return.
        return plugin.getConfig().getInt("settings.login.max_attempts", 5);
    }

    /** Lockout duration in minutes after exceeding max attempts. */
    public int getLockoutMinutes() {
        return plugin.getConfig().getInt("settings.login.lockout_minutes", 5);
    }

    /** Minimum password length. */
    public int getMinPasswordLength() {
        return plugin.getConfig().getInt("settings.login.min_password_length", 6);
    }

    /** Maximum password length. */
    public int getMaxPasswordLength() {
        return plugin.getConfig().getInt("settings.login.max_password_length", 64);
    }
}
