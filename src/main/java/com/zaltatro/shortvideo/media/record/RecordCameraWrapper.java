/*
 * Forwards each camera call to a RecordCameraManager built in the constructor from the activity
 * and the effect wrapper, with a null check before every call.
 */
package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.PointF;
import android.hardware.Camera;

public class RecordCameraWrapper {
    private final String TAG = "RecordCameraWrapper";
    private RecordCameraManager mRecordCameraManager;

    /**
     * Creating the manager does not open a camera; that waits for open with a preview size.
     */
    public RecordCameraWrapper(Activity activity, RecordEffectWrapper mvCameraRecoder) {
        mRecordCameraManager = new RecordCameraManager(activity, mvCameraRecoder);
    }

    public void open(int previewWidth, int previewHeight) {
        if(mRecordCameraManager != null)
            mRecordCameraManager.open(previewWidth, previewHeight);
    }

    public void release() {
        if(mRecordCameraManager != null)
            mRecordCameraManager.release();
    }

    public void startPreview() {
        if(mRecordCameraManager != null)
            mRecordCameraManager.startPreview();
    }

    public int getCurrentCameraId() {
        if(mRecordCameraManager != null)
            return mRecordCameraManager.getCurrentCameraId();
        // -1, null and 0 are the fallbacks returned when no manager exists, although the
        // constructor always creates one.
        return -1;
    }

    public int getCameraFacing() {
        if(mRecordCameraManager != null)
            return mRecordCameraManager.getCameraFacing();
        return -1;
    }

    public Camera getCamera() {
        if(mRecordCameraManager != null)
            return mRecordCameraManager.getCamera();
        return null;
    }

    public void switchCamera(boolean beauty) {
        if(mRecordCameraManager != null)
            mRecordCameraManager.switchCamera(beauty);
    }

    public void setCameraFocus(PointF focusPoint, int viewWidth, int viewHeight) {
        if(mRecordCameraManager != null)
            mRecordCameraManager.setCameraFocus(focusPoint, viewWidth, viewHeight);
    }

    //设置相机zoom的值
    public void setCameraZoom(int maxZoom, float zoomValue) {
        if(mRecordCameraManager != null)
            mRecordCameraManager.setCameraZoom(maxZoom, zoomValue);
    }

    public float getCameraZoom() {
        if(mRecordCameraManager != null)
            return mRecordCameraManager.getCameraZoom();
        return 0;
    }
}
