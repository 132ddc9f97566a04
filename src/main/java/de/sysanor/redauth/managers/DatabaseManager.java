/*
 * Keeps one JDBC connection to a SQLite file and maps each account or attempt operation to one
 * parameterised statement. The constructor creates both tables if they are missing, so a new file
 * works at once. Every SQLException is rethrown as an unchecked IllegalStateException. The
 * lock-out methods share one login_attempts row per player: addFailedAttempt raises its count,
 * lockAccount sets the count to 0 and stores the lock time, and resetAttempts deletes the row.
 */
package de.sysanor.redauth.managers;

import de.sysanor.redauth.model.PlayerAuthData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/**
 * SQLite storage for accounts and failed login attempts. Every value goes in as a parameter.
 */
public class DatabaseManager {
    /**
     * One connection is shared by every method and closed only by close; statements prepared after
     * that fail and surface as IllegalStateException.
     */
    private final Connection connection;

    public DatabaseManager(File file) {
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                // mfa_enabled holds 0 or 1; remember_expires and last_login are epoch milliseconds
                // with 0 for none, and remember_token holds a hash rather than the token.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS players ("
                        + "uuid TEXT PRIMARY KEY, username TEXT NOT NULL, password_hash TEXT NOT NULL, "
                        + "mfa_enabled INTEGER NOT NULL DEFAULT 0, mfa_secret TEXT, remember_token TEXT, "
                        + "remember_expires INTEGER NOT NULL DEFAULT 0, last_login INTEGER NOT NULL DEFAULT 0)");
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS login_attempts ("
                        + "uuid TEXT PRIMARY KEY, attempts INTEGER NOT NULL DEFAULT 0, "
                        + "locked_until INTEGER NOT NULL DEFAULT 0)");
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot open database " + file, e);
        }
    }

    /* ---------- ACCOUNTS ---------- */

    /** @return the account, or null if the player has none */
    public PlayerAuthData getPlayer(UUID uuid) {
        try (PreparedStatement statement = prepare("SELECT password_hash, mfa_enabled, mfa_secret, remember_token, "
                + "remember_expires FROM players WHERE uuid = ?", uuid);
             ResultSet row = statement.executeQuery()) {
            // uuid is the primary key, so there is at most one row; getBoolean turns the stored 0
            // or 1 into false or true.
            return row.next()
                    ? new PlayerAuthData(row.getString(1), row.getBoolean(2), row.getString(3), row.getString(4), row.getLong(5))
                    : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerPlayer(UUID uuid, String username, String passwordHash, String mfaSecret) {
        // The omitted columns take their defaults: MFA off, no remember token, expiry and last
        // login 0. A second insert for the same uuid violates the primary key and throws.
        update("INSERT INTO players (uuid, username, password_hash, mfa_secret) VALUES (?, ?, ?, ?)",
                uuid, username, passwordHash, mfaSecret);
    }

    public void updatePassword(UUID uuid, String passwordHash) {
        update("UPDATE players SET password_hash = ? WHERE uuid = ?", passwordHash, uuid);
    }

    public void updateMfa(UUID uuid, boolean enabled, String secret) {
        update("UPDATE players SET mfa_enabled = ?, mfa_secret = ? WHERE uuid = ?", enabled ? 1 : 0, secret, uuid);
    }

    public void updateRemember(UUID uuid, String tokenHash, long expires) {
        update("UPDATE players SET remember_token = ?, remember_expires = ? WHERE uuid = ?", tokenHash, expires, uuid);
    }

    public void updateLastLogin(UUID uuid) {
        update("UPDATE players SET last_login = ? WHERE uuid = ?", System.currentTimeMillis(), uuid);
    }

    public void deletePlayer(UUID uuid) {
        update("DELETE FROM players WHERE uuid = ?", uuid);
    }

    /* ---------- FAILED ATTEMPTS / LOCK-OUT ---------- */

    /** Counts one more failed login and returns the count. */
    public int addFailedAttempt(UUID uuid) {
        // An upsert: the first failure inserts a row with 1 and later ones add 1; a second query
        // then reads the count back.
        update("INSERT INTO login_attempts (uuid, attempts) VALUES (?, 1) "
                + "ON CONFLICT(uuid) DO UPDATE SET attempts = attempts + 1", uuid);
        return (int) queryLong("SELECT attempts FROM login_attempts WHERE uuid = ?", uuid);
    }

    /** Locks the account until the given epoch milliseconds and starts the count again. */
    public void lockAccount(UUID uuid, long until) {
        // excluded.locked_until is the value this insert tried to write, so an existing row ends
        // up with the new time and 0 attempts, just like a new row.
        update("INSERT INTO login_attempts (uuid, attempts, locked_until) VALUES (?, 0, ?) "
                + "ON CONFLICT(uuid) DO UPDATE SET attempts = 0, locked_until = excluded.locked_until", uuid, until);
    }

    /** Epoch milliseconds until which the account is locked; 0 if it never was. */
    public long getLockedUntil(UUID uuid) {
        // queryLong gives 0 when there is no row, so a player who never failed, or whose attempts
        // were reset, reads 0.
        return queryLong("SELECT locked_until FROM login_attempts WHERE uuid = ?", uuid);
    }

    /** Forgets the failed attempts and any lock. */
    public void resetAttempts(UUID uuid) {
        // Deleting the row clears the lock time as well as the count.
        update("DELETE FROM login_attempts WHERE uuid = ?", uuid);
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------- HELPERS ---------- */

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            statement.setObject(i + 1, params[i] instanceof UUID ? params[i].toString() : params[i]);
        // The caller owns the returned statement and closes it with try-with-resources.
        return statement;
    }

    private void update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private long queryLong(String sql, UUID uuid) {
        try (PreparedStatement statement = prepare(sql, uuid);
             ResultSet row = statement.executeQuery()) {
            return row.next() ? row.getLong(1) : 0L;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
