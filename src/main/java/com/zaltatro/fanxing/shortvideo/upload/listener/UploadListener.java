package com.zaltatro.fanxing.shortvideo.upload.listener;

import android.os.Bundle;

import com.zaltatro.task.Task;

/**
 * Told about each step of a short-video publish. A state code is the step number when the step
 * starts, step | 0x8000 with its progress, and step | 0x4000 when it fails (the bundle then
 * carries "errorCode" and the "session").
 */
public interface UploadListener {

    void onStateChanged(int state, int progress, Bundle bundle);

    /** Reports a failure for the statistics: its code (a number or a text) and its level. */
    void reportError(Object errorCode, int level);

    /** False once the upload was cancelled; the upload steps then stop. */
    boolean canUpload();

    void onFirstPublish();

    void onRepublish(int publishCount);

    void onTaskStart(Task task);

    void onTaskFailed(Task task);

    void onTaskFinish(Task task);
}
