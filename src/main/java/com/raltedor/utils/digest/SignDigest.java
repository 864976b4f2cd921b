/*
 * Hashes the MD5 hex string with SHA-256 and writes the 32 digest bytes as lower-case hex.
 */
package com.raltedor.utils.digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The second step of the request sign: turns the MD5 hex from {@link TextDigest#digest} into the {@code sign}
 * value, the SHA-256 of its UTF-8 bytes as 64 lower-case hex digits. The stand-in server computes
 * signs with this same class. Plain Java, no Android classes.
 */
public final class SignDigest {

    private SignDigest() {
    }

    public static String digest(String md5Hex) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(md5Hex.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte x : digest) {
            // Each byte gives two digits, high nibble first; & 0xf drops sign extension, so byte
            // -1 becomes "ff" and 0x05 becomes "05".
            hex.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return hex.toString();
    }
}
