/*
 * Builds a fixed tree of working folders under the app's internal cache directory and gives out
 * folder and file paths inside it. As an enum singleton, all paths are fixed once when INSTANCE is
 * first used. Most getters call checkFolder before returning, so a folder deleted at runtime is
 * created again. getDraftDir() and getCacheDir() return their path without that check.
 * getSDCardPath stands apart and looks for an SD card mount point in /proc/mounts.
 */
package com.zaltatro.moe.videoupload.util;

import android.os.Environment;

import com.zaltatro.moe.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public enum FolderManager {
    INSTANCE;

    private final String APP_DIR;
    private final String DOWNLOAD_DIR;//下载路径
    private final String CACHE_DIR;
    private final String CACHE_IMAGE_DIR;//缓存图片文件
    private final String CACHE_TEMP_DIR;//缓存临时文件
    private final String CACHE_DATA_DIR;//缓存数据文件
    private final String DRAFT_DIR;//草稿路径

    public final String CAMERA_DIR;//最终上传视频存储路径
    public final String IMAGE_UCROP_DIR; //图片剪裁的路径
    public final String BIG_IMAGE_DIR;
    public final String WEIBO_IMAGE_DIR;

    FolderManager() {

        // Every other folder hangs off this root, so changing it moves the whole tree.
        APP_DIR = MyApplication.getContext().getCacheDir() + "/casama";
        DOWNLOAD_DIR = APP_DIR + "/download";
        CACHE_DIR = APP_DIR + "/.cache";
        CACHE_IMAGE_DIR = CACHE_DIR + "/image";
        CACHE_DATA_DIR = CACHE_DIR + "/data";
        CACHE_TEMP_DIR = CACHE_DIR + "/temp";
        IMAGE_UCROP_DIR = CACHE_DIR + "/ucrop";
        BIG_IMAGE_DIR = APP_DIR + "/.BigImgCache";
        WEIBO_IMAGE_DIR = APP_DIR + "/.WeiBoImgCache";
        CAMERA_DIR = APP_DIR + "/.cameraCache";
        DRAFT_DIR = APP_DIR + "/draft";

        // Folders are created up front only when external storage reports mounted; otherwise they
        // are created by the getters as they are asked for.
        if (isSDCardEnable()) {
            checkFolder(CACHE_IMAGE_DIR);
            checkFolder(CACHE_TEMP_DIR);
            checkFolder(CACHE_DATA_DIR);
            checkFolder(CACHE_DIR);
            checkFolder(DOWNLOAD_DIR);
            checkFolder(APP_DIR);
            checkFolder(CAMERA_DIR);
            checkFolder(DRAFT_DIR);
            checkFolder(IMAGE_UCROP_DIR);
            checkFolder(BIG_IMAGE_DIR);
            checkFolder(WEIBO_IMAGE_DIR);
        }
    }

    /**
     * 检查文件夹是否存在,不存在,就新建
     */
    private void checkFolder(String path) {
        // mkdirs also makes missing parents, so the creation order above does not matter; its
        // result is ignored, and callers get the path even when creation failed.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static FolderManager getManager() {
        return INSTANCE;
    }

    public String getDraftDir() {
        return DRAFT_DIR;
    }

    public String getDraftDir(String draftName) {
        // Each draft gets its own subfolder, created on demand, such as draft/abc for the name
        // abc.
        String dir = DRAFT_DIR + File.separator + draftName;
        checkFolder(dir);
        return dir;
    }

    public String getAppDir() {
        checkFolder(APP_DIR);
        return APP_DIR;
    }

    public String getDownloadDir() {
        checkFolder(DOWNLOAD_DIR);
        return DOWNLOAD_DIR;
    }


    public String getImageUcropDir() {
        checkFolder(IMAGE_UCROP_DIR);
        return IMAGE_UCROP_DIR;
    }

    public String getBigImageDir() {
        checkFolder(BIG_IMAGE_DIR);
        return BIG_IMAGE_DIR;
    }

    public String getWeiBoImageDir() {
        checkFolder(WEIBO_IMAGE_DIR);
        return WEIBO_IMAGE_DIR;
    }

    public String getCameraDir() {
        checkFolder(CAMERA_DIR);
        return CAMERA_DIR;
    }

    public String getFinalOutVideo() {
        // Fixed file names, so every caller of this and the next few getters shares one path per
        // file inside the camera folder.
        return getCameraDir() + File.separator + ".final_out.mp4";
    }

    public String getUploadCover() {
        return getCameraDir() + File.separator + ".final_cover.jpg";
    }

    public String getShowCover(){
        return getCameraDir() + File.separator + ".show_cover.jpg";
    }

    public String getCutOutVideo() {
        return getCameraDir() + File.separator + ".cut_out.mp4";
    }

    public String getCacheDir() {
        return CACHE_DIR;
    }

    public String getCacheImageDir() {
        checkFolder(CACHE_IMAGE_DIR);
        return CACHE_IMAGE_DIR;
    }

    public String getCacheTempDir() {
        checkFolder(CACHE_TEMP_DIR);
        return CACHE_TEMP_DIR;
    }

    public String getCacheDataDir() {
        checkFolder(CACHE_DATA_DIR);
        return CACHE_DATA_DIR;
    }

    public String getDownloadFilePath(String fileName) {
        return getDownloadDir() + File.separator + fileName;
    }

    public String getCacheImageFilePath(String fileName) {
        return getCacheImageDir() + File.separator + fileName;
    }

    public String getCacheTempFilePath(String fileName) {
        return getCacheTempDir() + File.separator + fileName;
    }

    public String getCacheDataFilePath(String fileName) {
        return getCacheDataDir() + File.separator + fileName;
    }

    public String getCameraFilePath(String fileName) {
        return getCameraDir() + File.separator + fileName;
    }

    public File getDownloadFile(String fileName) {
        return new File(getDownloadFilePath(fileName));
    }

    public File getCacheImageFile(String fileName) {
        return new File(getCacheImageFilePath(fileName));
    }

    public File getCacheTempFile(String fileName) {
        return new File(getCacheTempFilePath(fileName));
    }

    public File getCacheDataFile(String fileName) {
        return new File(getCacheDataFilePath(fileName));
    }

    public File getCameraFile(String fileName) {
        return new File(getCameraFilePath(fileName));
    }

    public String getSDCardPath() {
        // 1.首先判断是否挂载sdcard
        if (!isSDCardEnable()) {
            // When storage is not mounted this message string comes back in place of a path.
            return "sdcard unable!";
        }
        // 2.先分析/proc/mounts文件，找到后缀名为.android_secure的目录，那个就是sdcard
        Runtime runtime = Runtime.getRuntime();
        BufferedReader bufferedReader = null;
        try {
            Process process = runtime.exec("cat /proc/mounts");
            InputStream is = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(is)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("sdcard")) {
                    // A line like /dev/block/vold/179:1 /mnt/sdcard/.android_secure vfat rw 0 0
                    // splits into at least five fields, and the second, minus /.android_secure,
                    // gives /mnt/sdcard.
                    if (line.contains(".android_secure")) {
                        String[] arr = line.split(" ");
                        if (arr.length >= 5) {
                            return arr[1].replace("/.android_secure", "");
                        }
                    }
                }

                // waitFor blocks until cat has exited; an exit value of 1 stops the reading early,
                // while other outcomes let the remaining buffered lines be checked.
                if (process.waitFor() != 0 && process.exitValue() == 1) {
                    break;
                }

            }
        } catch (Exception e) {
            // Any failure falls through to the Environment fallback below.
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 3.获取失败则使用环境变量
        return android.os.Environment.getExternalStorageDirectory().getPath();
    }

    public boolean isSDCardEnable() {
        // True only for the MEDIA_MOUNTED state, so read-only storage counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
