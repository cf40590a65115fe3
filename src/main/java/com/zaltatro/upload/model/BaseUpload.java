/*
 * Mutable record of one upload task: its id, file and server details, chunk position, byte
 * progress and one status value. The status constants are distinct bit values, but each setter
 * assigns exactly one of them, and resetUpload stores 0, which matches none of them.
 */
package com.zaltatro.upload.model;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * 一条上传记录
 */
public class BaseUpload implements ImageMarker {
    /**
     * Listener lookups and queue searches are keyed by this value, and UploadManager resets a task
     * whose id is 0 instead of starting it.
     */
    public long uploadId;
    public String link;
    public String path;
    public String fileName;
    public String auth;
    public String host;
    // 当前上传的块index
    public int step;
    public String extendName;
    // 文件大小
    public long size;
    // 当前上传进度
    public long currentSize;
    // 是否分块上传
    public boolean isChunkUpload = false;
    // 是否支持并发
    public boolean isConcurrent = true;

    public boolean isCancelUpload = false;

    public boolean isNetRetry = false;

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESS = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_DELETE = 32;
    public static final int STATUS_CHECK = 64;
    private int uploadStatus;

    public int getUploadStatus(){
        return uploadStatus;
    }

    public void successUpload() {
        uploadStatus = STATUS_SUCCESS;
        // Success and failure both set currentSize to size, so progress reads as complete either
        // way.
        currentSize = size;
    }

    public void failedUpload() {
        uploadStatus = STATUS_FAILED;
        currentSize = size;
    }

    public void pauseUpload() {
        uploadStatus = STATUS_PAUSED;
    }

    public void pendingUpload() {
        uploadStatus = STATUS_PENDING;
    }

    public void runUpload() {
        uploadStatus = STATUS_RUNNING;
    }

    /**
     * The int offset is widened into the long currentSize, and the task is also marked running.
     */
    public void offsetUpload(int size) {
        uploadStatus = STATUS_RUNNING;
        currentSize = size;
    }

    /**
     * size and the other fields are kept; with isDeleteTask true the id is also cleared to 0.
     */
    public void resetUpload(boolean isDeleteTask) {
        if (isDeleteTask) {
            uploadId = 0;
        }
        currentSize = 0;
        uploadStatus = 0;
    }

    public boolean isFailed() {
        return uploadStatus == STATUS_FAILED;
    }

    public void deleteUpload(){
        uploadStatus = STATUS_DELETE;
    }

    public void checkUpload(){
        uploadStatus = STATUS_CHECK;
    }
}
