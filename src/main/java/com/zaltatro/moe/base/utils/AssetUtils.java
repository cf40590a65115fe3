package com.zaltatro.moe.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetUtils {
    /**
     * Copies recursively. An asset path that lists entries is treated as a directory and one that
     * lists none as a file. Returns false on any exception or a null listing.
     */
    public static boolean copyAssets(Context context, String assetDir, String dir) {
        try {
            String[] files = context.getAssets().list(assetDir);
            if (files == null) {
                return false;
            }
            if (files.length > 0) {
                File file = new File(dir + "/" + assetDir);
                file.mkdirs();
                for (String fileName : files) {
                    copyAssets(context, assetDir + "/" + fileName, dir + "/" + assetDir + "/" + fileName);
                }
                return true;
            } else {
                File file = new File(dir);
                // An existing target file is kept, not overwritten.
                if (file.exists()) {
                    return true;
                }
                InputStream inputStream;
                inputStream = context.getAssets().open(assetDir);

                File outFile = new File(dir);
                FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                int byteCount;
                byte[] buffer = new byte[1024];
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
                fileOutputStream.flush();
                inputStream.close();
                fileOutputStream.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
