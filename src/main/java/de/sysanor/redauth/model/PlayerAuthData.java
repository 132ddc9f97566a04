/*
 * Holds one account row as returned by DatabaseManager.getPlayer; all fields are final and there
 * are no setters, so a change in the database is seen only after a fresh read.
 */
package de.sysanor.redauth.model;

/**
 * One stored account, as read from the database.
 */
public class PlayerAuthData {
    private final String passwordHash;
    /**
     * Read from the 0 or 1 stored in the mfa_enabled column.
     */
    private final boolean mfaEnabled;
    private final String mfaSecret;
    /**
     * The presented token is hashed and compared with this value, never with the token itself.
     */
    private final String rememberToken;
    private final long rememberExpires;

    public PlayerAuthData(String passwordHash, boolean mfaEnabled, String mfaSecret,
                          String rememberToken, long rememberExpires) {
        this.passwordHash = passwordHash;
        this.mfaEnabled = mfaEnabled;
        this.mfaSecret = mfaSecret;
        this.rememberToken = rememberToken;
        this.rememberExpires = rememberExpires;
    }

    /** BCrypt hash of the password. */
    public String getPasswordHash() {
        return passwordHash;
    }

    public boolean isMfaEnabled() {
        return mfaEnabled;
    }

    /** Base32 TOTP secret, or null. */
    public String getMfaSecret() {
        return mfaSecret;
    }

    /** SHA-256 hash of the remember token, or null. */
    public String getRememberToken() {
        return rememberToken;
    }

    /** Epoch milliseconds at which the remember token expires; 0 if none. */
    public long getRememberExpires() {
        return rememberExpires;
    }
}
