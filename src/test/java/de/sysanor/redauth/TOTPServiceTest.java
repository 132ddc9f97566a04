/*
 * Checks TOTPService against two RFC 6238 SHA-1 values and against the clock drift that verifyCode
 * allows.
 */
package de.sysanor.redauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sysanor.redauth.managers.TOTPService;

import org.junit.jupiter.api.Test;

class TOTPServiceTest {
    /** The RFC 6238 SHA-1 seed "12345678901234567890" in Base32. */
    private static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    private final TOTPService totp = new TOTPService();

    @Test
    void codesMatchTheRfc6238TestVectors() {
        // codeAt takes 30-second step counts: 59 s is step 1 and 1111111109 s is step 37037036;
        // the int 81804 stands for the code 081804.
        assertEquals(287082, totp.codeAt(RFC_SECRET, 59 / 30));
        assertEquals(81804, totp.codeAt(RFC_SECRET, 1111111109L / 30));
    }

    @Test
    void verifyAcceptsOneStepOfDriftButNotTwo() {
        String secret = totp.generateSecret();
        long step = System.currentTimeMillis() / 30_000;
        assertTrue(totp.verifyCode(secret, totp.codeAt(secret, step + 1)));
        // If the clock rolls over during the test, this code is still two steps ahead, a gap that
        // the test name says must fail too.
        assertFalse(totp.verifyCode(secret, totp.codeAt(secret, step + 3)));
    }
}
