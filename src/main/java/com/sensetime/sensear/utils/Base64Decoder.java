/*
 * Decodes Base64 text into a String using the platform default charset; null input or malformed
 * Base64 yields null.
 */
package com.sensetime.sensear.utils;

import android.util.Base64;

public class Base64Decoder {
    public static String decodeBase64(String encData) {
        if (encData == null) return null;
        String decData = null;
        try {
            byte[] bytes = Base64.decode(encData, Base64.NO_WRAP);
            decData = new String(bytes);
        } catch (Exception e) {
        }
        return decData;
    }
}
