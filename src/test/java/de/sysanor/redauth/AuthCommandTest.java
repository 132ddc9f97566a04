/*
 * Covers every /auth subcommand through the scripted test server: MFA setup with the QR map and
 * the chat code, disabling MFA, logout, password change and unregister. The messages and positions
 * in the printed output show what each command did, and some assertions read the account back
 * through the shared AuthManager.
 */
package de.sysanor.redauth;

import static de.sysanor.redauth.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sysanor.redauth.managers.AuthManager;
import de.sysanor.redauth.managers.TOTPService;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** /auth: MFA setup and disable, logout, change password, unregister. */
class AuthCommandTest {
    private final AuthManager authManager = TestServer.AUTH_MANAGER;
    private final TOTPService totp = new TOTPService();

    @Test
    void mfaSetupWithTheMapThenLoginNeedsTheCode() throws InterruptedException {
        run("join Mia", "Mia /register secret1 secret1", "Mia /auth mfa");
        // The secret is taken from the chat line that shows it for manual entry, so the test can
        // compute codes for it.
        Matcher shown = Pattern.compile("\\[Mia] RedAuth » Your secret \\(manual\\): (\\w+)")
                .matcher(TestServer.await("[Mia] RedAuth » Your secret (manual): "));
        assertTrue(shown.find());
        String secret = shown.group(1);
        // In chat, a five-digit answer is refused as malformed and 000000 as wrong before the
        // current code enables MFA. The second listing shows an empty inventory, and after logout
        // the password alone is no longer enough.
        String out = run("Mia inv", "Mia say 12345", "Mia say 000000",
                "Mia say " + TestServer.currentCode(secret), "Mia inv", "Mia /auth logout", "Mia /login secret1",
                "Mia /login secret1 " + TestServer.currentCode(secret));
        assertTrue(out.contains("[Mia] slot 0: FILLED_MAP \"RedAuth » 2FA QR Code\" model data 9001"), out);
        assertTrue(out.contains("[Mia] RedAuth » Please enter a valid 6-digit code or /cancel"), out);
        assertTrue(out.contains("[Mia] RedAuth » Wrong code. Try again or type /cancel"), out);
        assertTrue(out.contains("[Mia] RedAuth » 2FA enabled successfully!"), out);
        assertTrue(out.contains("[Mia] inventory:\n[Mia] RedAuth » You have been logged out."), out);
        assertTrue(out.contains("[Mia] RedAuth » Please add your 6-digit code"), out);
        assertTrue(out.contains("[Mia] RedAuth » Logged in successfully."), out);
    }

    @Test
    void mfaDisableNeedsTheRightCode() {
        String secret = totp.generateSecret();
        UUID uuid = TestServer.uuid("Dina");
        run("join Dina", "Dina /register secret1 secret1");
        // MFA is switched on directly, so disabling is tested without going through the setup
        // flow.
        authManager.enableMfa(uuid, secret);
        // "12345x" fails the six-digit check, and the /redauth alias with the current code
        // succeeds.
        String out = run("Dina /auth mfa disable 12345x", "Dina /redauth mfa disable " + TestServer.currentCode(secret));
        assertTrue(out.contains("[Dina] RedAuth » Wrong 2FA code."), out);
        assertTrue(out.contains("[Dina] RedAuth » 2FA disabled."), out);
        assertFalse(authManager.getData(uuid).isMfaEnabled());
    }

    @Test
    void logoutFreezesAndForgetsTheRememberedLogin() {
        // Before registering, /auth logout is refused while a bare /auth shows usage. After
        // registering, logout freezes the player at 0 100 0, and the rejoin asks for the password
        // because the remembered login was dropped.
        String out = run("join Leo", "Leo /auth logout", "Leo /auth", "Leo /register secret1 secret1", "Leo /auth",
                "Leo /auth logout", "Leo move 5 70 5", "Leo /auth logout", "quit Leo", "join Leo");
        assertTrue(out.contains("[Leo] RedAuth » Please authenticate first."), out);
        assertTrue(out.contains("[Leo] RedAuth » Usage: /auth mfa"), out);
        assertTrue(out.contains("[Leo] RedAuth » You have been logged out."), out);
        assertTrue(out.contains("[Leo] at 0.0 100.0 0.0"), out);
        assertTrue(out.endsWith("[Leo] RedAuth » Please login using /login <password>\n"), out);
    }

    @Test
    void changePasswordChecksTheOldOneAndTheNewLength() {
        run("join Cleo", "Cleo /register secret1 secret1");
        String out = run("Cleo /auth changepassword wrong1 secret2", "Cleo /auth changepassword secret1 abc",
                "Cleo /auth changepassword secret1 secret2");
        assertTrue(out.contains("[Cleo] RedAuth » Wrong password."), out);
        assertTrue(out.contains("[Cleo] RedAuth » The password must be 6 to 64 characters long."), out);
        assertTrue(out.contains("[Cleo] RedAuth » Your password has been changed."), out);
        assertTrue(authManager.checkPassword(TestServer.uuid("Cleo"), "secret2"));
    }

    @Test
    void unregisterDeletesTheAccountAndLogsOut() {
        run("join Ursa", "Ursa /register secret1 secret1");
        // After the deletion the player is frozen at 0 100 0, and the account no longer exists.
        String out = run("Ursa /auth unregister wrong1", "Ursa /auth unregister secret1", "Ursa move 5 70 5");
        assertTrue(out.contains("[Ursa] RedAuth » Wrong password."), out);
        assertTrue(out.contains("[Ursa] RedAuth » Your account has been deleted."), out);
        assertTrue(out.contains("[Ursa] at 0.0 100.0 0.0"), out);
        assertFalse(authManager.isRegistered(TestServer.uuid("Ursa")));
    }
}
