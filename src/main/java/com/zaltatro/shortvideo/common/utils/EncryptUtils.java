package com.zaltatro.shortvideo.common.utils;

import com.zaltatro.fanxing.core.common.utils.CryptoUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of locally stored values under the app's own key: the same text always gives the
 * same hex text, which decrypt turns back into the text's bytes.
 */
public final class EncryptUtils {

    private static final String KEY = "shortvideo_local_store";

    private EncryptUtils() {
    }

    /** The text encrypted (AES under the MD5 of the app key) as lower-case hex; "" on failure. */
    public static String encrypt(String text) {
        return CryptoUtils.encrypt(text, KEY);
    }

    /** The UTF-8 bytes of the text that encrypt gave as hex. */
    public static byte[] decrypt(String hex) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return cipher.doFinal(ByteUtils.toBytes(hex));
    }
}
