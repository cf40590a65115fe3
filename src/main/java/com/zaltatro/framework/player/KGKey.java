/*
 * Bridges to a native key library and does DES string ciphering in Java. getAA and getBB forward
 * to native methods only once KeyLibLoader reports the library loaded, and turn a missing library
 * or any Throwable into "". The VIP, PAY and avatar helpers share the private encrypt and decrypt,
 * which run DES/CBC with PKCS5 padding on the IV and key arrays held here. Ciphertext travels as
 * upper-case hex, produced by byteToHexString and read back by hexStringTobyte.
 */
package com.zaltatro.framework.player;

import com.veltelin.KeyLibLoader;
import com.zaltatro.framework.component.debug.KGLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KGKey {

    /**
     * One IV and key pair per purpose; each array is 8 bytes, the block and key size DES takes.
     */
    private static byte mAvatarIv[] = {0, 0, 0, 0, 0, 0, 0, 0};

    private static byte mAvatarKey[] = {0, 0, 0, 0, 0, 0, 0, 0};
    private static byte mVIPIv[] = {0, 0, 0, 0, 0, 0, 0, 0};
    private static byte mVIPKey[] = {0, 0, 0, 0, 0, 0, 0, 0};
    private static byte mPAYIv[] = {0, 0, 0, 0, 0, 0, 0, 0};
    private static byte mPAYKey[] = {0, 0, 0, 0, 0, 0, 0, 0};
    //解析接口函数，
    public static String getAA(String string, String string2, String string4, String string5,
                               String string6, String string7, String string8, String appkey) {
        if (!KeyLibLoader.isLibLoaded())
            return "";
        try {
            // Any Throwable from the native call, including an UnsatisfiedLinkError, ends as "",
            // with a stack trace only when KGLog.isDebug() is true.
            return KGKey.getA(string, string2, string4, string5, string6, string7, string8, appkey);
        } catch (Throwable e) {
            if (KGLog.isDebug())
                e.printStackTrace();
            return "";
        }
    }

    public static String getBB(String string, String string3, String string4, String string5,
                               String string6, String string7) {
        if (!KeyLibLoader.isLibLoaded())
            return "";
        try {
            // Unlike getAA, failures here are swallowed without any logging.
            return KGKey.getB(string, string3, string4, string5, string6, string7);
        } catch (Throwable e) {
            return "";
        }
    }

    private static native String getA(String str0, String str1, String str3, String str4, String str5, String str6, String str7, String str8);

    private static native String getB(String str0, String str1, String str2, String str3, String str4, String str5);

    // 在java中解密头像数据
    public static String decryptAvatarInJava(String str) {
        return decrypt(str, mAvatarIv, mAvatarKey);
    }

    public static String decryptVIP(String str) {
        return decrypt(str, mVIPIv, mVIPKey);
    }

    // 给VIP参数加密
    public static String encryptVIP(String sString) {
        return encrypt(sString, mVIPIv, mVIPKey);
    }

    // 给PAY参数解密
    public static String decryptPAY(String str) {
        return decrypt(str, mPAYIv, mPAYKey);
    }

    // 给PAY参数加密
    public static String encryptPAY(String sString) {
        return encrypt(sString, mPAYIv, mPAYKey);
    }

    private static String decrypt(String str, byte[] iv, byte[] key) {
        String s = "";
        try {
            // str must be hex of even length, or an odd trailing digit is dropped. A non-hex pair
            // or a null str throws, and the catch below turns that into "".
            byte[] byteMi = hexStringTobyte(str);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] decryptedData = cipher.doFinal(byteMi);

            // Decodes with the platform default charset, which is UTF-8 on Android, matching the
            // UTF-8 encoding used in encrypt.
            s = new String(decryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    private static String encrypt(String sString, byte[] iv, byte[] key) {
        String result = "";
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            // Any failure, including a null input, returns "" with no logging, whereas decrypt
            // prints the trace.
            byte[] encData = cipher.doFinal(sString.getBytes("UTF-8"));
            result = byteToHexString(encData);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    private static native String decryptAvatar(String paramString);

    // 调用jni加密
    public static String encryptString(String str) {
        String s = "";
        if (KeyLibLoader.isLibLoaded()) {
            // Without the loaded library no native call is made and "" is returned.
            s = native_encryptString(str);
        }
        return s;
    }

    private static native String native_encryptString(String paramString);

    // 将16进制的字符串变成byte[]
    public static byte[] hexStringTobyte(String strHex) {
        byte[] bRet = new byte[strHex.length() / 2];
        for (int i = 0; i < bRet.length; i++) {
            // Each two hex chars become one byte; "7F" gives 127, and "FF" gives 255, which the
            // cast stores as -1.
            bRet[i] = (byte) Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
        }
        return bRet;
    }

    // 将byte[]变成16进制的字符串
    public static String byteToHexString(byte[] bByte) {
        String key = null;
        StringBuffer sb = null;
        int tmp = 0;
        if (bByte == null)
            return null;
        sb = new StringBuffer();
        for (int i = 0; i < bByte.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes 255 and prints
            // "ff". Single digits get a leading zero so every byte takes two chars, and the result
            // is upper-cased; for example {-1, 10} becomes "FF0A".
            tmp = bByte[i] & 0xFF;
            String str = Integer.toHexString(tmp);
            str = str.length() < 2 ? "0" + str : str;
            sb.append(str);
        }
        key = sb.toString();
        return key.toUpperCase();
    }

}
