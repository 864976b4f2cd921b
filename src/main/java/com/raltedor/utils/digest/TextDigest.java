/*
 * Hashes text with MD5 and hex-encodes the 16 bytes, always 32 characters since every byte keeps
 * its leading zero.
 */
package com.raltedor.utils.digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text as 32 lower-case hex digits. The first step of the request sign; the
 * stand-in server computes signs with this same class. Plain Java, no Android classes.
 */
public final class TextDigest {

    private TextDigest() {
    }

    /** The MD5 hex of the text's UTF-8 bytes. */
    public static String digest(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte x : digest) {
                // High nibble then low nibble; masking with 0xf removes the sign of negative
                // bytes, so 0x0a gives "0a" and -16 gives "f0".
                hex.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped unchecked so callers need not catch it; every Java platform must provide
            // MD5.
            throw new IllegalStateException(e);
        }
    }
}
