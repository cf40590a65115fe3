package com.zaltatro.shortvideo.media.record.utils;

import java.io.File;

/**
 * File helpers of the recorder.
 */
public class FileUtils {

    /** Makes the folder when it is missing and returns its path ending with a separator. */
    public static String buildDirPath(String dirPath) {
        if (dirPath == null) {
            return null;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    }
}
