// Stand-in for the SenseTime SenseAR SDK class EncryptUtils (the SDK is not served by any
// registry): AES encryption of request data, reports and the cached token, keyed by the md5 of
// the app secret, Base64 text out.
package com.sensetime.sensear.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String plainText, String secret) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(secret));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String encText, String secret) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(secret));
        return new String(cipher.doFinal(Base64.decode(encText, Base64.NO_WRAP)), "UTF-8");
    }

    private static SecretKeySpec keyOf(String secret) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(String.valueOf(secret).getBytes("UTF-8"));
        return new SecretKeySpec(key, "AES");
    }
}
