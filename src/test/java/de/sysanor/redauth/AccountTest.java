/*
 * Drives the plug-in through scripted players and checks the text the test server prints:
 * registration and its refusals, lock-out after repeated wrong passwords, login with and without
 * MFA, and rejoining with a remembered login. The remember-token rules are tested by calling
 * AuthManager directly. All tests share TestServer's AuthManager, so each one uses its own player
 * name.
 */
package de.sysanor.redauth;

import static de.sysanor.redauth.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.TOTPService;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** /register, /login and remember-me. */
class AccountTest {
    private final AuthManager authManager = TestServer.AUTH_MANAGER;
    private final TOTPService totp = new TOTPService();

    /** An account that nobody has logged into yet, so its player must log in on join. */
    private UUID account(String name, String secret) {
        UUID uuid = TestServer.uuid(name);
        authManager.register(uuid, name, "secret1");
        // Enabling MFA straight through AuthManager skips the QR setup and leaves the test holding
        // the secret it needs for computing codes.
        if (secret != null) authManager.enableMfa(uuid, secret);
        return uuid;
    }

    @Test
    void registerRefusesMismatchedPasswordsThenLetsThePlayerIn() {
        // A mismatch and then a too-short password are refused, and the move in between stays at 0
        // 100 0; after a successful register the move goes through and a further register is
        // refused.
        String out = run("join Rob", "Rob /register secret1 secret2", "Rob /register abc abc", "Rob move 5 70 5",
                "Rob /register secret1 secret1", "Rob move 5 70 5", "Rob /register secret1 secret1");
        assertTrue(out.contains("[Rob] RedAuth » The passwords do not match."), out);
        assertTrue(out.contains("[Rob] RedAuth » The password must be 6 to 64 characters long."), out);
        assertTrue(out.contains("[Rob] at 0.0 100.0 0.0"), out);
        assertTrue(out.contains("[Rob] RedAuth » Registered successfully. Welcome!"), out);
        assertTrue(out.contains("[Rob] at 5.0 70.0 5.0"), out);
        assertTrue(out.contains("[Rob] RedAuth » You are already registered."), out);
    }

    @Test
    void wrongPasswordsLockTheAccountAndKick() {
        account("Lena", null);
        // With five wrong passwords, the fourth reports 1 attempt left and the fifth, sent with
        // the /l alias, kicks; the rejoin is refused with the time left on the five-minute lock.
        String out = run("join Lena", "Lena /login wrong1", "Lena /login wrong2", "Lena /login wrong3",
                "Lena /login wrong4", "Lena /l wrong5", "join Lena");
        assertTrue(out.contains("[Lena] RedAuth » Please login using /login <password>"), out);
        assertTrue(out.contains("[Lena] RedAuth » Wrong password. (1 attempts left)"), out);
        assertTrue(out.contains("[Lena] kicked: RedAuth » Too many failed attempts. You are locked for 5 minutes."), out);
        assertTrue(out.contains("[Lena] kicked: RedAuth » You are locked. Time remaining: 4m 59s"), out);
    }

    @Test
    void loginWithMfaNeedsTheRightCode() {
        String secret = totp.generateSecret();
        account("Milo", secret);
        // The password alone and a five-digit code each count as a failure, hence 4 and then 3
        // attempts left; the current code logs in, after which moving works.
        String out = run("join Milo", "Milo /login secret1", "Milo /login secret1 12345",
                "Milo /login secret1 " + TestServer.currentCode(secret), "Milo move 5 70 5", "Milo /login secret1");
        assertTrue(out.contains("[Milo] RedAuth » Please add your 6-digit code: /login <password> <code> (4 attempts left)"), out);
        assertTrue(out.contains("[Milo] RedAuth » Wrong 2FA code. (3 attempts left)"), out);
        assertTrue(out.contains("[Milo] RedAuth » Logged in successfully."), out);
        assertTrue(out.contains("[Milo] at 5.0 70.0 5.0"), out);
        assertTrue(out.contains("[Milo] RedAuth » You are already logged in."), out);
    }

    @Test
    void rememberedPlayerRejoinsWithoutPrompt() {
        account("Remy", null);
        // The second join prints only the join itself and the move succeeds, which shows the
        // remembered login let the player in with no prompt.
        String out = run("join Remy", "Remy /login secret1", "quit Remy", "join Remy", "Remy move 5 70 5");
        assertTrue(out.endsWith("Remy joined\n[Remy] at 5.0 70.0 5.0\n"), out);
    }

    @Test
    void rememberedPlayerWithMfaOnlyGivesTheCode() {
        String secret = totp.generateSecret();
        account("Ruth", secret);
        run("join Ruth", "Ruth /login secret1 " + TestServer.currentCode(secret), "quit Ruth");
        // The remembered MFA player gets a title asking only for the code, is held at 0 100 0, and
        // is let in by /login with the code alone.
        String out = run("join Ruth", "Ruth move 5 70 5", "Ruth /login " + TestServer.currentCode(secret), "Ruth move 5 70 5");
        assertTrue(out.contains("[Ruth] title: TWO-FACTOR / Enter your 6-digit code: /login <code>"), out);
        assertTrue(out.contains("[Ruth] at 0.0 100.0 0.0"), out);
        assertTrue(out.contains("[Ruth] RedAuth » Logged in successfully."), out);
        assertTrue(out.contains("[Ruth] at 5.0 70.0 5.0"), out);
    }

    @Test
    void rememberTokenHoldsOnlyForTheIssuedTokenUntilExpiryOrClear() {
        UUID uuid = account("Tess", null);
        String token = authManager.issueRememberToken(uuid);
        assertTrue(authManager.consumeRememberToken(uuid, token));
        // replace changes every occurrence of the first character to a different one, so the
        // altered token always differs and must be refused.
        assertFalse(authManager.consumeRememberToken(uuid, token.replace(token.charAt(0), token.charAt(0) == 'a' ? 'b' : 'a')));
        // Storing the hash of the same token with an expiry one millisecond in the past shows that
        // an expired token is refused.
        authManager.getDatabaseManager().updateRemember(uuid, totp.hashForRememberToken(token), System.currentTimeMillis() - 1);
        assertFalse(authManager.consumeRememberToken(uuid, token));
        token = authManager.issueRememberToken(uuid);
        authManager.clearRemember(uuid);
        assertFalse(authManager.consumeRememberToken(uuid, token));
    }
}
