/*
 * Static file helpers for copying streams, sizing and deleting directory trees, taking the name
 * from a slash-separated path, and creating directories. copyStream alone declares IOException;
 * the other helpers report their result through return values.
 */
package com.sensetime.sensear.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies in 1 KB chunks until end of stream and returns the byte count. Neither stream is
     * closed, so the caller owns both.
     */
    public static int copyStream(InputStream inputstream, OutputStream outputstream)
            throws IOException {
        byte buf[] = new byte[1024];
        int size = 0, len = 0;
        while ((len = inputstream.read(buf)) != -1) {
            size += len;
            outputstream.write(buf, 0, len);
        }
        return size;
    }

    public static long getFileSize(File f)   //取得文件夹大小
    {
        long size = 0;

        if (f.isFile()) {
            return f.length();
        }

        // This is null when the path does not exist or cannot be listed, and then the size is 0.
        File flist[] = f.listFiles();
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }

        return size;
    }

    /**
     * Returns the text after the last slash: a/b.png gives b.png, and a path ending in / gives an
     * empty string. Input without a slash, null or empty input comes back unchanged.
     */
    public static String getFileName(String pathandname) {

        if ((pathandname != null) && pathandname.length() > 0) {
            int i = pathandname.lastIndexOf('/');

            if ((i > -1) && (i < pathandname.length())) {
                return pathandname.substring(i + 1);
            }
        }
        return pathandname;
    }

    public static boolean deleteRecursively(File del) {
        if (del.exists()) {
            File files[] = del.listFiles();
            if (files == null) {
                return del.delete();
            }
            // The results of deleting children are ignored. The final delete of del returns false
            // if anything is left inside it, or if del never existed.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return del.delete();
    }

    /**
     * 创建目录
     *
     * @param dir 目录路径
     * @return 是否创建成功
     */
    public static boolean createDirectory(String dir) {
        File file = new File(dir);
        // An existing path counts as success even when it is a regular file.
        if (!file.exists()) {
            if (file.mkdirs()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
}
