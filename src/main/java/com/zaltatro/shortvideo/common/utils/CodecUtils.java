package com.zaltatro.shortvideo.common.utils;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The text form in which cached data is kept: the UTF-8 bytes in Base64.
 */
public class CodecUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /** Throws when data is not Base64. */
    public static byte[] decode(String data) throws IOException {
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64 data", e);
        }
    }
}
