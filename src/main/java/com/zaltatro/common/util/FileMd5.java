/*
 * Computes lowercase hex MD5 digests of files or streams through a lazily created shared instance.
 * getFileMd5 opens the file, clears the cancelled flag and delegates to getStreamMd5, which hashes
 * the data in chunks and returns "" once the flag is set. Failures give null instead of throwing.
 * The flag is static, so every caller and thread shares it.
 */
package com.zaltatro.common.util;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5 {

    private static FileMd5 instance = null;

    /**
     * synchronized, so concurrent first calls cannot create two instances.
     */
    public synchronized static FileMd5 getInstance() {
        if (instance == null) {
            instance = new FileMd5();
        }
        return instance;
    }

    public String getFileMd5(File file) {
        InputStream inputStream = null;
        String md5 = null;
        try {
            inputStream = new FileInputStream(file);
            // Cleared for each file, so a flag left set by an earlier hash does not cut this one
            // short.
            cancelled = false;
            md5 = getStreamMd5(inputStream);
            // getStreamMd5 already closed this stream through its buffered wrapper, and closing a
            // closed stream has no effect.
            inputStream.close();
        } catch (Exception e) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
            }
            // Open failures, such as a missing file, return null; an empty file still gets a full
            // 32-character digest.
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
            }
        }

        return md5;
    }

    public String getStreamMd5(InputStream in) {
        byte[] buffer = new byte[1024];
        int len;
        BufferedInputStream bin = null;
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            bin = new BufferedInputStream(in, 8192);
            // read returns -1 at end of stream, which ends the loop; each read pulls up to 1024
            // bytes from the 8192-byte buffer.
            while ((len = bin.read(buffer)) > 0) {
                if (isCancelled()) {
                    // "" marks a cancelled hash, distinct from the null that marks a failure.
                    return "";
                }
                digest.update(buffer, 0, len);
            }
            bin.close();
            byte[] bytes = digest.digest();
            md5 = toHexString(bytes);

        } catch (Exception e) {
            try {
                if (bin != null) {
                    bin.close();
                }
            } catch (Exception e1) {
                if (KGLog.isDebug()) {
                    KGLog.d("test", e1.toString());
                }
            }
            if (KGLog.isDebug()) {
                KGLog.d("test", e.toString());
            }
        }
        // Still null if anything above threw, including an unavailable MD5 algorithm.
        return md5;
    }

    private static boolean cancelled = false;

    public boolean isCancelled() {
        return cancelled;
    }

    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    /**
     * Turns each byte into two lowercase hex digits, high nibble first. The masks stop signed
     * bytes from giving negative indexes: byte -89 (0xA7) gives 0xA0>>>4=10, 'a', then 7, '7', so
     * "a7". A 16-byte MD5 gives 32 characters.
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

}
