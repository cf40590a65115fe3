/*
 * Copies an asset file or a whole asset directory tree to the filesystem by recursion. For a
 * directory, it creates dir/assetDir and calls itself for each child. Subdirectories keep the same
 * base dir, while files get their full destination path. For a file, dir is the destination file
 * itself: an existing file there is kept, otherwise the asset is streamed out in 1 KB chunks. The
 * result is true only if every copy succeeded.
 */
package com.zaltatro.moe.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetUtils {
    public static boolean copyAssets(Context context, String assetDir, String dir) {
        try {
            String[] files = context.getAssets().list(assetDir);
            if (files == null) {
                return false;
            }
            if (files.length > 0) {
                File file = new File(dir + "/" + assetDir);
                file.mkdirs();
                boolean result = true;
                for (String fileName : files) {
                    String childAsset = assetDir + "/" + fileName;
                    String[] children = context.getAssets().list(childAsset);
                    // With dir /out, the file a/b.txt is sent to /out/a/b.txt. The subfolder a/c
                    // keeps /out and creates /out/a/c itself on the next call.
                    String target = children != null && children.length > 0 ? dir : dir + "/" + childAsset;
                    // The recursive call comes first, so every child is still copied after an
                    // earlier failure.
                    result = copyAssets(context, childAsset, target) && result;
                }
                return result;
            } else {
                File file = new File(dir);
                if (file.exists()) {
                    return true;
                }
                InputStream inputStream;
                // An asset name that is neither a listed directory nor a file makes open throw,
                // which ends in the catch and returns false.
                inputStream = context.getAssets().open(assetDir);
                try {
                    File outFile = new File(dir);
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    try {
                        int byteCount;
                        byte[] buffer = new byte[1024];
                        while ((byteCount = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, byteCount);
                        }
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
