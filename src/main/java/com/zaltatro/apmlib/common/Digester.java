/*
 * Turns text or bytes into their MD5 hash as 32 lowercase hex digits; text is encoded as UTF-8
 * first, and null text is hashed as no bytes.
 */
package com.zaltatro.apmlib.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex strings.
 */
public class Digester {

    public static String digest(String text) {
        return digest(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    public static String digest(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte gives two digits, high half first; the 0xf mask drops the sign bits
                // that b >> 4 keeps, so byte 0xA5 gives "a5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
