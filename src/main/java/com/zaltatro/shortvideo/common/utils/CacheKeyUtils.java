/*
 * Each md5 overload feeds bytes into a fresh MessageDigest from newDigest and formats the 16-byte
 * result with toHex. The text form hashes UTF-8 bytes and treats null as empty text. The file form
 * streams the content in 8 KB blocks.
 */
package com.zaltatro.shortvideo.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 keys: 32 lower-case hex digits of a text (UTF-8), of bytes, or of a file's content.
 */
public final class CacheKeyUtils {

    private CacheKeyUtils() {
    }

    public static String md5(String text) {
        return md5((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] bytes) {
        MessageDigest digest = newDigest();
        digest.update(bytes);
        return toHex(digest.digest());
    }

    /** The MD5 of the file's content, or "" when it cannot be read. */
    public static String md5(File file) {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any read error, including a missing file, gives "" instead of a partial hash, so
            // callers must check for it.
            return "";
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble comes first, then the low one, each as a lower-case digit; for
            // example, byte 0xAF (-81) gives 'a' then 'f', and the 0xF mask undoes sign extension.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
