package com.zaltatro.video.route.module.shortvideo;

/**
 * One download task and where it stands. States: 1 finished, 2 started, 3 cancelled, 4 failed,
 * 5 downloading, 6 a task for the key is already running. File status 2 means the target file
 * was already there, so nothing was fetched.
 */
public class DownloadItem {
    private final String key;
    private final String filePath;
    private final int type;
    private volatile int state;
    private volatile int fileStatus;
    private volatile int errorCode;
    private volatile long downloadedSize;
    private volatile long totalSize;

    public DownloadItem(String key, String filePath, int type) {
        this.key = key;
        this.filePath = filePath;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
