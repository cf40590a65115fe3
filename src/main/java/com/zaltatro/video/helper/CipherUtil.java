/*
 * Turns a hex string into bytes, passes them to decryptBytes and returns the result as a UTF-8
 * string, or null when decryptBytes returns null.
 */
package com.zaltatro.video.helper;

import java.nio.charset.StandardCharsets;

public class CipherUtil {

    public static String encryptString(String text, String seedKey) {
        return "";
    }

    /**
     * 解密16进制字符串
     */
    public static String decryptHex(String text, String seedKey) {
        byte[] bytes = null;
        try {
            // A malformed hex digit throws NumberFormatException, which is caught here, so bytes
            // stays null when it reaches decryptBytes.
            bytes = hexToBytes(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bytes = decryptBytes(bytes, seedKey);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }


    private static byte[] hexToBytes(String text) {
        // Each two hex digits make one byte, and an odd trailing digit is dropped. For example,
        // "abc" gives one byte from "ab", and "ff" parses to 255, which casts to byte -1.
        if (text == null || text.length() < 2)
            return new byte[0];

        text = text.toLowerCase();

        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0, j; i < bytes.length; i++) {
            j = i * 2;
            String subText = text.substring(j, j + 2);
            int x = Integer.parseInt(subText, 16);
            bytes[i] = (byte) (x & 0xFF);
        }
        return bytes;
    }

    public static byte[] decryptBytes(byte[] text, String seedKey) {
        return new byte[0];
    }
}
