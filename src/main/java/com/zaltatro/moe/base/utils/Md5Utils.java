/*
 * Computes MD5 digests of strings, files and input streams as 32-character hex strings, lowercase
 * unless md5UpperCase is used. Each of the 16 digest bytes becomes two characters from HEX_DIGITS,
 * high nibble first. md5Hex, md5OfFile and md5OfStream return null instead of throwing when
 * hashing fails.
 */
package com.zaltatro.moe.base.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

    public final static String md5UpperCase(String s) {
        return md5Hex(s).toUpperCase();
    }

    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final String md5Hex(String s) {
        try {
            // getBytes() uses the platform default charset, so the same text can hash differently
            // where that charset differs; a null s throws here and ends as a null result.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // byte0 is sign-extended to int, and the mask keeps only the four bits shifted
                // down: byte -1 (0xFF) gives index 15 twice, i.e. "ff".
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取得文件的MD5值
     * @param file
     * @return 出错时返回null
     */
    public static String md5OfFile(File file){
        try{
            FileInputStream fis = null;
            fis =  new FileInputStream(file);
            // md5OfStream closes its BufferedInputStream, which also closes fis, so this close
            // repeats it.
            String ret  = md5OfStream(fis);
            fis.close();
            return ret;
        }catch (Exception e){
        }
        return null;
    }
    /**
     * 取得指定输入流的MD5值
     * @param   stream 指定的InputStream
     * @return  若发生IOException等则返回null
     */
    public static String md5OfStream(InputStream stream){
        BufferedInputStream bis = null;
        byte[] buffer = new byte[1024];
        try {
            bis = new BufferedInputStream(stream, 8192);
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            int length;
            // Reads 1024-byte chunks until read returns -1; closing bis also closes the caller's
            // stream.
            while ((length = bis.read(buffer)) > 0)
                messagedigest.update(buffer, 0, length);
            bis.close();
            return toHexString(messagedigest.digest());
        } catch (Exception e) {
            if (null != bis)
                try {
                    bis.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same encoding as the loop in md5Hex, but masks the high nibble before shifting.
     */
    private static String toHexString(byte abyte0[]) {
        StringBuilder stringbuilder = new StringBuilder(abyte0.length * 2);
        for (int i = 0; i < abyte0.length; i++) {
            stringbuilder.append(HEX_DIGITS[(abyte0[i] & 0xf0) >>> 4]);
            stringbuilder.append(HEX_DIGITS[abyte0[i] & 0xf]);
        }
        return stringbuilder.toString();
    }
}
