/*
 * Opens and configures the legacy android.hardware.Camera for recording and feeds its preview into
 * a RecordEffectWrapper. A caller first calls open with a preview size and then startPreview. open
 * picks a supported size, sets focus, format, frame rate, stabilization and white balance, queues
 * callback buffers, and hands the wrapper's SurfaceTexture and renderer to the camera as its
 * preview target and frame callback. switchCamera tears down the beauty render and the camera,
 * moves to the next camera id and reopens. Focus and zoom methods change parameters on the open
 * camera, and mCameraLock serializes opening, releasing, switching and starting the preview.
 */
package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.ArrayList;
import java.util.List;

public class RecordCameraManager
{
    private final String TAG = "RecordCameraManager";
    /**
     * Marks a preview dimension that open has not yet set; the private open refuses to run while
     * either dimension still holds it.
     */
    private final int    CAMERA_NO_SIZE = -1;

    private int                 mCurrentCameraId   = 0;
    private Camera              mCamera            = null;
    private RecordEffectWrapper mRecordEffectWrapper  = null;
    private Activity            mActivity          = null;
    /**
     * Stays -1 until open receives positive sizes, and may be replaced by a supported size with
     * the same aspect ratio while the camera is opened.
     */
    private int mPreviewWidth                      = -1;
    private int mPreviewHeight                     = -1;
    /**
     * Taken by open, startPreview, release, switchCamera, getCameraFacing and setCameraFocus; Java
     * monitors are reentrant, so switchCamera can call release and startPreview while it already
     * holds the lock.
     */
    private Object mCameraLock = new Object();
    /**
     * Last zoom fraction in 0..1 that setCameraZoom applied, 0 until one succeeds.
     */
    private float mCameraZoomParam = 0;

    public RecordCameraManager(Activity activity, RecordEffectWrapper mvCameraRecoder)
    {
        // The starting camera id comes from CameraHelperTool rather than being fixed at 0.
        mCurrentCameraId = CameraHelperTool.getCameraID();
        mActivity = activity;
        mRecordEffectWrapper = mvCameraRecoder;
        Log.i(TAG, "RecordCameraManager construct is ok");
    }

    public void open(int previewWidth, int previewHeight)
    {
        // Non-positive sizes leave both the stored size and the camera untouched.
        if (previewWidth <= 0 || previewHeight <= 0)
        {
            return;
        }
        // Stored before opening because the private open reads these fields, not its arguments.
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        synchronized (mCameraLock)
        {
            open(mActivity, mCurrentCameraId);
        }
        Log.i(TAG, "open previewWidth=" + previewWidth + " previewHeight=" + previewHeight);
    }

    public void startPreview()
    {
        synchronized (mCameraLock)
        {
            if(mCamera == null)
            {
                Log.e(TAG, "startPreview, mCamera is null, should open first");
                return;
            }
            // A failure here is only logged, and the camera stays open.
            try
            {
                mCamera.startPreview();
                Log.i(TAG, "startPreview success");
            }
            catch (Throwable ex)
            {
                Log.e(TAG, "startPreview fail");
            }
        }

    }

    public void release()
    {
        synchronized (mCameraLock)
        {
            if (null != mCamera)
            {
                try
                {
                    // The frame callback is detached before stopping so the renderer gets no
                    // frames from a camera that is being released. If any step throws, mCamera is
                    // not cleared and only a log line is written.
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    Log.i(TAG, "release success");
                }
                catch (Throwable ex)
                {
                    Log.i(TAG, "release fail");
                }
            }
        }
    }

    public void switchCamera(boolean beauty)
    {
        Log.i(TAG, "switchCamera camera");
        synchronized (mCameraLock)
        {
            // The beauty render is released before the old camera, and it is recreated after the
            // release but before the new camera opens.
            if(mRecordEffectWrapper != null) {
                mRecordEffectWrapper.releaseBeautyRender();
            }
            release();
            if(mRecordEffectWrapper != null) {
                mRecordEffectWrapper.createBeautyRender(beauty);
            }
            // Cycles through the ids: with two cameras, 0 becomes 1 and 1 becomes 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % CameraHelperTool.getNumberOfCameras();
            // Reopens with the size kept from the last open, which may already be the fallback
            // size chosen then.
            open(mActivity, mCurrentCameraId);
            startPreview();
        }
    }

    public int getCameraFacing()
    {
        synchronized (mCameraLock)
        {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Facing comes from the static camera info, so no open camera is needed.
            Camera.getCameraInfo(mCurrentCameraId, cameraInfo);
            return cameraInfo.facing;
        }
    }

    public int getCurrentCameraId() {
        return mCurrentCameraId;
    }

    private void open(Activity activity, int cameraId)
    {
        Log.i(TAG, "RecordCameraManager open in");
        // Returns without doing anything while the public open has not stored valid sizes, for
        // example when switchCamera runs first.
        if (CAMERA_NO_SIZE == mPreviewWidth || CAMERA_NO_SIZE == mPreviewHeight)
        {
            return;
        }
        try
        {
            if (mCamera != null)
                release();

            // getCameraInstance returns null when opening fails, which skips all configuration and
            // leaves mCamera null.
            mCamera = getCameraInstance(cameraId);
            if (mCamera != null)
            {
                Camera.Parameters params = mCamera.getParameters();
                List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
                boolean isSupport = supportedPreviewSizes.contains(mCamera.new Size(mPreviewWidth, mPreviewHeight));
                if(!isSupport) {
                    // fall back to the first supported size with the same aspect ratio
                    for(Camera.Size size : supportedPreviewSizes) {
                        // Cross-multiplying compares aspect ratios without division: a requested
                        // 1280x720 matches 1920x1080 because 1920*720 and 1080*1280 are both
                        // 1382400. If nothing matches, the requested size is kept.
                        if(size.width * mPreviewHeight == size.height * mPreviewWidth) {
                            mPreviewWidth = size.width;
                            mPreviewHeight = size.height;
                            break;
                        }
                    }
                }
                params.setPreviewSize(mPreviewWidth, mPreviewHeight);
                List<String> focusModes = params.getSupportedFocusModes();
                // Continuous video focus is preferred and plain auto focus is the fallback;
                // otherwise the camera keeps its default mode.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    Log.i(TAG, "camera param set focus mode FOCUS_MODE_CONTINUOUS_VIDEO");
                }
                else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    Log.i(TAG, "camera param set focus mode FOCUS_MODE_AUTO");
                }

                List<Integer> previewFormats = params.getSupportedPreviewFormats();
                if (previewFormats != null
                        && previewFormats.contains(ImageFormat.NV21))
                {
                    params.setPreviewFormat(ImageFormat.NV21);
                    Log.i(TAG, "camera param set preview format NV21");
                }

                List fpsList = params.getSupportedPreviewFpsRange();
                if(fpsList != null) {
                    for (int i = 0; i < fpsList.size(); i++) {
                        int[] tmp = (int[]) fpsList.get(i);
                        // Ranges are in frames per second times 1000, so this takes the first
                        // range that contains 25 fps, such as 15000 to 30000.
                        if (tmp[0] <= 25000 && tmp[1] >= 25000) {
                            params.setPreviewFpsRange(tmp[0], tmp[1]);
                            Log.i(TAG, "FpsRange " + tmp[0] + " to " + tmp[1]);
                            break;
                        }
                    }
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    if (params.isVideoStabilizationSupported()) {
                        params.setVideoStabilization(true);
                        Log.i(TAG, "camera param set video stabilization");
                    }
                }

                if (params.isAutoWhiteBalanceLockSupported())
                {
                    params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                    Log.i(TAG, "camera param set whilte balance");
                }

                // All the settings go in one setParameters call, and any throw inside open reaches
                // the catch below, which releases the camera.
                mCamera.setParameters(params);

                // set buffer callback
                final int PREVIEW_BUFFER_COUNT = 3;

                // Parameters are read back so the buffers are sized for the preview size the
                // camera actually accepted.
                params = mCamera.getParameters();
                Camera.Size size = params.getPreviewSize();

                // NV21 frame: 3/2 bytes per pixel, dimensions aligned to 16
                int imageBufferSize = (((size.width + 15) / 16) * 16)
                        * (((size.height + 15) / 16) * 16) * 3 / 2;
                // Example: 1920x1080 aligns to 1920x1088, which gives 1920*1088*3/2 = 3133440
                // bytes per buffer. With setPreviewCallbackWithBuffer, frames are delivered only
                // while a queued buffer is free.
                for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++)
                {
                    mCamera.addCallbackBuffer(new byte[imageBufferSize]);
                }

                int orientation = CameraHelperTool.getCameraDisplayOrientation(activity, mCurrentCameraId);
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                CameraHelperTool.getCameraInfo(mCurrentCameraId, cameraInfo);
                // degree is used only as a flag: 1 for a front camera and 0 otherwise.
                int degree = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT?1:0;
                int rotation = orientation;

                // The wrapper's SurfaceTexture receives the preview image, and its renderer
                // receives the byte frames through the buffers queued above.
                mCamera.setPreviewTexture(mRecordEffectWrapper.getSurfaceTexture());
                mCamera.setPreviewCallbackWithBuffer(mRecordEffectWrapper.getRender());
                // A front camera preview is mirrored, so its rotation is counted the other way: 90
                // becomes 270, and 0 stays 0.
                mCamera.setDisplayOrientation(degree != 0?(360 - rotation) % 360:rotation);
                mRecordEffectWrapper.init(960, 540, size.width, size.height, mCurrentCameraId, rotation, degree != 0);
                Log.i(TAG, "RecordCameraManager open is ok");
            }
        }
        catch (Throwable ex)
        {
            // A failure anywhere in configuration releases the camera, so a half-configured
            // instance is not left open.
            Log.e(TAG, "open error!");
            release();
        }

    }

    private Camera getCameraInstance(int id)
    {
        Camera c = null;
        try
        {
            // Open failures are swallowed and turned into a null return.
            c = CameraHelperTool.openCamera(id);
        }
        catch (Exception e)
        {
            // Camera is not available
            e.printStackTrace();
        }
        return c;
    }

    public Camera getCamera()
    {
        return mCamera;
    }

    public void setCameraFocus(PointF focusPoint, int viewWidth, int viewHeight)
    {
        // Focus and metering areas need API 14; the version and null checks run before the lock is
        // taken.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mCamera != null && focusPoint != null) {
            try {
                synchronized (mCameraLock) {
                    Camera.Parameters params = mCamera.getParameters();
                    ArrayList<Camera.Area> focusAndMeteringAreas = CameraHelperTool.getFocusAndMeteringAreas(focusPoint.x, focusPoint.y, viewWidth, viewHeight, getCameraFacing(), 150);
                    if (focusAndMeteringAreas == null) {
                        Log.e(TAG, "CameraHelperTool.getFocusAndMeteringAreas return null");
                        return;
                    }
                    // Any focus pass that is still running is cancelled before the new areas are
                    // applied.
                    mCamera.cancelAutoFocus();
                    if (params.getMaxNumFocusAreas() > 0) {
                        params.setFocusAreas(focusAndMeteringAreas);
                        Log.i(TAG, "setCameraFocus setFocusAreas");
                    }

                    if (params.getMaxNumMeteringAreas() > 0) {
                        params.setMeteringAreas(focusAndMeteringAreas);
                        Log.i(TAG, "setCameraFocus setMeteringAreas");
                    }

                    // Auto mode replaces the continuous mode set in open, so the autoFocus call
                    // below runs one pass on the new areas. The mode stays auto until the camera
                    // is reopened.
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    mCamera.setParameters(params);
                    autoFocus();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "setCameraFocus crash");
            }
        } else {
            Log.e(TAG, "setCameraFocus error, Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT + " mCamera=" + mCamera);
        }
    }

    private void autoFocus()
    {
        // The result is only logged; the callback changes no state.
        mCamera.autoFocus(new Camera.AutoFocusCallback()
        {
            public void onAutoFocus(boolean success, Camera camera)
            {
                String textHint = "自动对焦" + (success ? "成功" : "失败");
                Log.i(TAG, textHint);
            }
        });
    }

    public int getZoom()
    {
        // Returns 1 when no camera is open; otherwise it returns the camera's current zoom index.
        int zoom = 1;
        if (null != mCamera)
        {
            zoom = mCamera.getParameters().getZoom();
        }
        Log.i(TAG, "getZoom zoom=" + zoom);
        return zoom;
    }

    public int getMaxZoom()
    {
        // Returns 1 when no camera is open; otherwise it returns the highest zoom index.
        int max = 1;
        if (null != mCamera)
        {
            max = mCamera.getParameters().getMaxZoom();
        }
        Log.i(TAG, "getMaxZoom maxZoom=" + max);

        return max;
    }

    public void setZoom(int value)
    {
        if (null != mCamera)
        {
            Camera.Parameters params = mCamera.getParameters();
            // value is a zoom index from 0 to getMaxZoom, not a ratio.
            params.setZoom(value);
            mCamera.setParameters(params);
            Log.i(TAG, "setZoom zoom=" + value);
        }
    }

    //设置相机zoom的值
    public void setCameraZoom(int maxZoom, float zoomValue) {
        // zoomValue must lie in 0..1, and maxZoom must be positive or -1, where -1 means no cap
        // below the camera's own largest ratio.
        if(zoomValue < 0 || zoomValue > 1 || (maxZoom <= 0 && maxZoom != -1)) {
            SVLog.e(TAG, "setCameraZoom param error maxZoom=" + maxZoom + " zoomValue=" + zoomValue);
            return;
        }
        if(mCamera != null) {
            try {
                Camera.Parameters p = mCamera.getParameters();
                if(!p.isZoomSupported()) {
                    SVLog.e(TAG, "setCameraZoom camera not support zoom");
                    return;
                }
                List<Integer> ratios = p.getZoomRatios();
                if(ratios != null && ratios.size() > 0) {
                    // Zoom ratios are ascending percentages, where 100 means 1x, so the last entry
                    // is the camera's largest ratio.
                    int currentMaxZoom = ratios.get(ratios.size()-1);
                    if(maxZoom != -1 && currentMaxZoom > maxZoom) {
                        currentMaxZoom = maxZoom;
                    }
                    //根据实际最大zoom比例，计算允许设置的zoom档位
                    int minRatio = ratios.get(0);
                    int cameraMaxRatio = ratios.get(ratios.size()-1);
                    // A camera whose ratios are all equal gets index 0 instead of a division by
                    // zero. Math.max stops a cap below the smallest ratio from giving a negative
                    // index, for example maxZoom 50 when the ratios start at 100.
                    int currentMaxIndex = cameraMaxRatio > minRatio ? Math.max(0, (currentMaxZoom - minRatio) * (ratios.size()-1) / (cameraMaxRatio - minRatio)) : 0;
                    // Example: 31 ratios from 100 to 400 with maxZoom 200 give a max index of
                    // (200-100)*30/(400-100) = 10. A zoomValue of 0.5 then gives index 5. This
                    // mapping treats the ratios as evenly spaced.
                    int currentIndex = (int)(currentMaxIndex * zoomValue);
                    // The cast truncates, so a maximum index of 10 with a zoomValue of 0.99 gives
                    // 9.
                    p.setZoom(currentIndex);
                    mCamera.setParameters(p);
                    // Stored only after setParameters has succeeded.
                    mCameraZoomParam = zoomValue;
                    SVLog.i(TAG, "cameraMaxZoom=" + ratios.get(ratios.size()-1) + " currentMaxZoom=" + currentMaxZoom + " cameraMaxIndex=" + (ratios.size()-1) +
                        " currentMaxIndex=" + currentMaxIndex +
                        " zoomValue=" + zoomValue + " currentIndex=" + currentIndex);
                } else {
                    SVLog.e(TAG, "setCameraZoom param error ratios" + (ratios == null?"=null":" size=" + ratios.size()));
                }
            }
            catch (Throwable ex) {
                Log.e(TAG, "setCameraZoom error!");
            }
        }
    }
    /**
     * Returns the stored fraction, not a value read from the camera.
     */
    public float getCameraZoom() {
        return mCameraZoomParam;
    }
}
