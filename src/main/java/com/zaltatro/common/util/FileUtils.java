/*
 * File-copy helpers plus two checks on how a path ends. copyFile opens the source and delegates to
 * copyStream, which replaces the target, writes it and forces it to storage. Both report failure
 * by returning false instead of throwing.
 */
package com.zaltatro.common.util;

import android.text.TextUtils;

import com.zaltatro.common.constant.GlobalEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static boolean copyFile(File source, File target) {
        try {
            InputStream inStream = new FileInputStream(source);
            try {
                return copyStream(inStream, target);
            } finally {
                inStream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyStream(InputStream inStream, File target) {
        try {
            if (target.exists()) {
                // Any existing target is removed first; after a failed copy, a partial target can
                // remain.
                target.delete();
            }
            FileOutputStream outStream = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inStream.read(buffer);
                    if (read < 0) {
                        // Only end of stream (-1) ends the copy; a read of 0 simply loops again.
                        return true;
                    }
                    outStream.write(buffer, 0, read);
                }
            } finally {
                outStream.flush();
                try {
                    // fsync makes the copied bytes durable before true is returned. A sync failure
                    // is tolerated because the data has already been flushed.
                    outStream.getFD().sync();
                } catch (IOException e) {
                    // Ignored
                }
                outStream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only for a non-empty path ending in GlobalEnv.bn, bo or bp; null or empty gives false.
     */
    public static boolean hasSuffixGroupA(String filepath) {
        return !TextUtils.isEmpty(filepath) &&
                (filepath.endsWith(GlobalEnv.bn) ||
                        filepath.endsWith(GlobalEnv.bo) ||
                        filepath.endsWith(GlobalEnv.bp));
    }

    /**
     * Same check over GlobalEnv.bp, bq and br; bp belongs to both groups.
     */
    public static boolean hasSuffixGroupB(String filepath) {
        return !TextUtils.isEmpty(filepath) &&
                (filepath.endsWith(GlobalEnv.bp) ||
                        filepath.endsWith(GlobalEnv.bq) ||
                        filepath.endsWith(GlobalEnv.br));
    }
}
