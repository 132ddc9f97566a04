/*
 * Generates and checks six-digit TOTP codes and hashes remember tokens. A secret is a string of
 * random Base32 characters, decoded into raw key bytes for HmacSHA1, and verifyCode compares a
 * code with those of three neighbouring 30-second steps. getOtpAuthUrl builds the text placed in
 * the QR code. Remember tokens are kept only as SHA-256 hex digests and compared in constant time.
 */
package de.sysanor.redauth.managers;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * RFC 6238 time-based one-time passwords (HmacSHA1, 30-second steps, 6 digits) with Base32
 * secrets, and SHA-256 hashing of remember tokens.
 */
public class TOTPService {
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final long STEP_MILLIS = 30_000L;

    private final SecureRandom rng = new SecureRandom();

    /** A new secret: 32 Base32 characters, 160 random bits. */
    public String generateSecret() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(BASE32.charAt(rng.nextInt(32)));
        return sb.toString();
    }

    /** True if the code is the one for the current step or a step either side of it (clock drift). */
    public boolean verifyCode(String secret, int code) {
        long step = System.currentTimeMillis() / STEP_MILLIS;
        // At 95,000 ms the step is 3, so the codes for steps 2, 3 and 4 are accepted.
        for (long s = step - 1; s <= step + 1; s++) {
            if (codeAt(secret, s) == code) return true;
        }
        return false;
    }

    /** The 6-digit code for one 30-second step (Unix seconds / 30). */
    public int codeAt(String secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32Decode(secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            // HmacSHA1 yields 20 bytes; the low four bits of the last byte pick an offset from 0
            // to 15, so the four bytes read from there always fit.
            int offset = hash[hash.length - 1] & 0xf;
            // Clearing the sign bit keeps the value non-negative, and the remainder keeps its last
            // six digits; a code with leading zeros comes out smaller, as 12345 for 012345.
            return (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1_000_000;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The otpauth URL that authenticator apps read from the QR code. */
    public String getOtpAuthUrl(String issuer, String account, String secret) {
        // URLEncoder writes a space as +, turned into %20 here, and encodes the colon: issuer
        // RedAuth with account Mia gives the label RedAuth%3AMia.
        String label = URLEncoder.encode(issuer + ":" + account, StandardCharsets.UTF_8).replace("+", "%20");
        return "otpauth://totp/" + label + "?secret=" + secret
                + "&issuer=" + URLEncoder.encode(issuer, StandardCharsets.UTF_8);
    }

    /* ---------- REMEMBER TOKENS ---------- */

    public String hashForRememberToken(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares the token's hash with the stored one in constant time. */
    public boolean checkRememberToken(String plain, String storedHash) {
        // A missing token or a missing stored hash never matches.
        if (plain == null || storedHash == null) return false;
        return MessageDigest.isEqual(hashForRememberToken(plain).getBytes(StandardCharsets.UTF_8),
                storedHash.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] base32Decode(String secret) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : secret.toUpperCase().toCharArray()) {
            // Each character adds five bits; masking to 16 bits is enough because at most 12 bits
            // are ever waiting.
            buffer = (buffer << 5 | BASE32.indexOf(c)) & 0xffff;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                // Writes the top eight waiting bits, since write keeps only the low byte of the
                // int; 32 characters give 160 bits, which is 20 bytes.
                out.write(buffer >> bits);
            }
        }
        return out.toByteArray();
    }
}
