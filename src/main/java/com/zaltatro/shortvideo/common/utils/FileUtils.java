package com.zaltatro.shortvideo.common.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file helpers working on paths.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes the file; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** The part after the last '/', or the whole text when there is none. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /** Size in bytes, 0 when the file does not exist. */
    public static long getFileSize(String path) {
        return exists(path) ? new File(path).length() : 0L;
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        if (!exists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's text in the given charset, or null when it cannot be read. */
    public static String readString(String path, String charset) {
        byte[] bytes = readBytes(path);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charset);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text (UTF-8) to the file, making its folder; false when that fails. */
    public static boolean writeString(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
