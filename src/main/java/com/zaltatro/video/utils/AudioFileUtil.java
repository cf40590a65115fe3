package com.zaltatro.video.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the media code: existence checks, folder creation, copy, move and small
 * text or byte writes. Every method takes plain paths and answers false or null on failure.
 */
public class AudioFileUtil {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** A path is valid when it names an existing file with content. */
    public static boolean isValid(String path) {
        return getFileSize(path) > 0;
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * Makes the folder that holds the file at filePath. The mode is the callers' file mode; the
     * folders get the process's default permissions.
     */
    public static boolean createDir(String filePath, int mode) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File parent = new File(filePath).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /** Creates an empty file at filePath, with its folder; true when the file exists afterwards. */
    public static boolean createFile(String filePath, int mode) {
        if (!createDir(filePath, mode)) {
            return false;
        }
        File file = new File(filePath);
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static File[] listFiles(String dir, FileFilter filter) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        return new File(dir).listFiles(filter);
    }

    public static boolean copyFile(String src, String dest) {
        if (!exists(src) || !createDir(dest, 0)) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean renameFile(String src, String dest) {
        return exists(src) && !TextUtils.isEmpty(dest) && new File(src).renameTo(new File(dest));
    }

    /** Moves a file or folder, copying a file when a rename across file systems fails. */
    public static boolean moveFile(String src, String dest) {
        if (!exists(src) || !createDir(dest, 0)) {
            return false;
        }
        if (new File(src).renameTo(new File(dest))) {
            return true;
        }
        return new File(src).isFile() && copyFile(src, dest) && new File(src).delete();
    }

    public static boolean writeToFile(String path, String content, boolean append) {
        if (content == null || !createDir(path, 0)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeBytes(byte[] data, String path) {
        if (data == null || !createDir(path, 0)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String readFile(String path) {
        if (!exists(path)) {
            return null;
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
