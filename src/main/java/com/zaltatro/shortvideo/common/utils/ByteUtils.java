package com.zaltatro.shortvideo.common.utils;

/**
 * Conversions between hex text and bytes.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** The bytes written as hex digits in text (two a byte, either case); a trailing odd digit is dropped. */
    public static byte[] toBytes(String text) {
        String hex = text.trim();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
