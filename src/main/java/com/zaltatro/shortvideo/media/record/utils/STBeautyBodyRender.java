/*
 * Runs body beautification for a camera preview. Frames arrive through update(), are copied into a
 * shared buffer under mImageDataLock and handed to a worker thread, where the wrapper runs body
 * detection and the body count callback is throttled. On the GL thread, onDrawToTexture passes the
 * camera texture and the latest detection through the wrapper's beautify pass. It returns either
 * the beautified texture or the input texture unchanged. mInitialized gates both paths until the
 * detector exists, and onPause/onResume release and re-create the beautify instance and GL
 * textures.
 */
package com.zaltatro.shortvideo.media.record.utils;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.CameraPreviewCallback;
import com.zaltatro.shortvideo.media.record.STBeautyBodyCallback;
import com.sensetime.stmobile.model.STHumanAction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class STBeautyBodyRender implements Observer {

    private static final int MESSAGE_PROCESS_IMAGE = 100;

    private String TAG = STBeautyBodyRender.class.getSimpleName();
    private int[] mBeautifyTextureId;
    private long mStartTime;
    private int mImageWidth;
    private int mImageHeight;
    private int mOrientation = 0;
    private int mCameraID = 0;
    /**
     * Guards mImageData between update() copying a frame in and the worker thread reading it for
     * detection.
     */
    private Object mImageDataLock = new Object();
    private boolean mShowOriginal = false;
    private boolean mNeedBodyBeautify = true;
    private int[] mTextureOutId;
    private FloatBuffer mTextureBuffer;
    private Context mContext;

    private AtomicBoolean mInitialized = new AtomicBoolean(false);
    private AtomicBoolean mIsPaused = new AtomicBoolean(false);

    private STBeautyBodyCallback mBeautyBodyCallback;
    private CameraPreviewCallback mPreviewCallback;
    private Handler mProcessHandler;
    private HandlerThread mHandlerThread;
    private byte[] mImageData;
    /**
     * Time of the last body count callback, used to throttle it to one call per 500 ms.
     */
    private long mLastBeautyBodyCountChangedTime = 0;

    private STMobileSDKWrapper mWrapper;
    private GLSurfaceView mGlSurfaceView;

    public STBeautyBodyRender(Context context, GLSurfaceView glSurfaceView) {
        mGlSurfaceView = glSurfaceView;
        mContext = context;

        mTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

        mWrapper = STMobileSDKWrapper.newInstance();

        initHumanAction();
    }

    private void initHumanAction() {
        mHandlerThread = new HandlerThread("ProcessImageThread");
        mHandlerThread.start();
        mProcessHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Frames are dropped when the detector is not yet created, rendering is paused, or
                // onPause has released the image buffer.
                if (msg.what == MESSAGE_PROCESS_IMAGE
                        && mInitialized.get()
                        && !mIsPaused.get()
                        && mImageData != null) {
                    // Holding the lock during detection stops update() from overwriting the frame
                    // mid-read; the buffer is re-read inside because onPause may null it.
                    synchronized (mImageDataLock) {
                        final byte[] imageData = mImageData;
                        if (imageData != null) {
                            mWrapper.processImageData(imageData, getHumanActionOrientation(), mImageWidth, mImageHeight, mPreviewCallback.isMirror());
                        }
                    }

                    long currentTimeMills = System.currentTimeMillis();
                    long duration = currentTimeMills - mLastBeautyBodyCountChangedTime;
                    // With the last call at t=1000 ms, a frame at 1400 ms is skipped and one at
                    // 1500 ms reports. The timestamp advances even when no detection result is
                    // available.
                    if (mBeautyBodyCallback != null && duration >= 500) {
                        STHumanAction humanAction = mWrapper.getHumanAction();
                        if (humanAction != null) {
                            mBeautyBodyCallback.onBodyCountChange(humanAction.bodyCount);
                        }
                        mLastBeautyBodyCountChangedTime = currentTimeMills;
                    }
                }
            }
        };

        // Posted from the constructor, before update() can send any frame message, so on this
        // single-threaded queue the detector is created before the first detection runs.
        mProcessHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mInitialized.get()) {
                    mWrapper.createHumanAction(mContext);
                    mInitialized.getAndSet(true);
                }
            }
        });
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config, int orientation) {
        SVLog.i(TAG, "onSurfaceCreated");
        if (mIsPaused.get()) {
            return;
        }

        mOrientation = orientation;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        SVLog.i(TAG, "onSurfaceChanged");
        if (mIsPaused.get()) {
            return;
        }

        mStartTime = System.currentTimeMillis();
    }

    public void setCameraOrientation(int orientation) {
        mOrientation = orientation;
    }

    private void setCameraID(int cameraID) {
        if (this.mCameraID == cameraID) {
            return;
        }

        this.mCameraID = cameraID;
    }

    public void setShowOriginal(boolean showOriginal) {
        mShowOriginal = showOriginal;
    }

    /**
     * Parameters come height first. Allocates 4 bytes per pixel, so 720x1280 gives 3,686,400
     * bytes. Frames are only accepted once this has run, and it must run again after onPause nulls
     * the buffer.
     */
    public void setImageSize(int height, int width) {
        mImageWidth = width;
        mImageHeight = height;

        synchronized (mImageDataLock) {
            mImageData = new byte[mImageWidth * mImageHeight * 4];
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (mImageData != null) {
            synchronized (mImageDataLock) {
                final byte[] data = mPreviewCallback.getScaleData();
                // The scaled preview frame must be no longer than the buffer, or System.arraycopy
                // throws.
                System.arraycopy(data, 0, mImageData, 0, data.length);
            }
            // Dropping any queued request before sending a new one means detection only processes
            // the newest frame.
            mProcessHandler.removeMessages(MESSAGE_PROCESS_IMAGE);
            mProcessHandler.sendEmptyMessage(MESSAGE_PROCESS_IMAGE);
        }
    }

    /**
     * Calls GLES20, so it must run on the GL thread. Returns textureId untouched while paused or
     * before the detector exists. Otherwise it returns the beautified texture when the wrapper
     * reports 0, and the input texture on any other result.
     */
    public int onDrawToTexture(int textureId, int w, int h, byte[] yuvData, int cameraID, boolean mirror) {
        if (mIsPaused.get() || !mInitialized.get()) {
            return textureId;
        }

        setCameraID(cameraID);

        mStartTime = System.currentTimeMillis();

        // Textures are created lazily at the size from setImageSize, and re-created after
        // deleteInternalTextures nulls them on pause.
        if (mBeautifyTextureId == null) {
            mBeautifyTextureId = new int[1];
            OpenGLUtils.initEffectTexture(mImageWidth, mImageHeight, mBeautifyTextureId);
        }
        if (mTextureOutId == null) {
            mTextureOutId = new int[1];
            OpenGLUtils.initEffectTexture(mImageWidth, mImageHeight, mTextureOutId);
        }

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (!mShowOriginal && mNeedBodyBeautify) {
            int effectOrientation = getCurrentOrientation();

            long start = System.currentTimeMillis();
            int effect = mWrapper.processTexture(textureId, mBeautifyTextureId[0], mImageWidth, mImageHeight, effectOrientation);
            if (effect == 0) {
                textureId = mBeautifyTextureId[0];
            }

            long end = System.currentTimeMillis();
        }

        GLES20.glFlush();

        return textureId;
    }

    /**
     * Re-creates the beautify instance that onPause destroyed through reset(); initBeauty does
     * nothing if one still exists.
     */
    public void onResume() {
        SVLog.i(TAG, "resume");
        mWrapper.initBeauty();
        mIsPaused.getAndSet(false);
    }

    public void onPause() {
        SVLog.i(TAG, "onPause");
        mIsPaused.getAndSet(true);
        // Nulling the buffer makes update() and the worker skip frames until setImageSize
        // allocates a new one.
        mImageData = null;

        if (mInitialized.get() && mGlSurfaceView != null) {
            // GL textures and native beautify state must be released on the GL thread, so the work
            // is queued there.
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mWrapper.reset();
                    deleteTextures();
                }
            });
        }
    }

    /**
     * Clears pending frame messages and stops the worker looper before destroying the detector;
     * getAndSet makes the destroy happen at most once.
     */
    public void onDestroy() {
        mProcessHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();

        if (mInitialized.getAndSet(false)) {
            mWrapper.destory();
        }
    }

    protected void deleteTextures() {
        SVLog.i(TAG, "delete textures");
        deleteInternalTextures();
    }

    private void deleteInternalTextures() {
        if (mBeautifyTextureId != null) {
            GLES20.glDeleteTextures(1, mBeautifyTextureId, 0);
            mBeautifyTextureId = null;
        }
        if (mTextureOutId != null) {
            GLES20.glDeleteTextures(1, mTextureOutId, 0);
            mTextureOutId = null;
        }
    }

    /**
     * Maps the accelerometer direction to the detector's orientation code, with one table for
     * mCameraID 1 and another for every other ID. With direction 0, mCameraID 1 gives 1 and any
     * other ID gives 3. Directions outside 0..3 yield 0.
     */
    private int getHumanActionOrientation() {
        int isBackCamera = mCameraID == 1 ? 0 : 1;
        int deviceOrientation = Accelerometer.getDirection();
        int orientation = 0;
        if (isBackCamera == 0) {
            // 前置摄像头
            switch (deviceOrientation) {
                case 0:
                    orientation = 1;
                    break;
                case 1:
                    orientation = 0;
                    break;
                case 2:
                    orientation = 3;
                    break;
                case 3:
                    orientation = 2;
                    break;
            }
        } else {
            // 后置摄像头
            switch (deviceOrientation) {
                case 0:
                    orientation = 3;
                    break;
                case 1:
                    orientation = 0;
                    break;
                case 2:
                    orientation = 1;
                    break;
                case 3:
                    orientation = 2;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Shifts the direction down by one, wrapping 0 to 3 through XOR. Direction 0 gives -1, then 0
     * ^ 3 = 3; direction 2 gives 1.
     */
    private int getCurrentOrientation() {
        int direction = Accelerometer.getDirection();
        int dir = direction - 1;
        if (dir < 0) {
            dir = direction ^ 3;
        }
        return dir;
    }

    /**
     * Queued onto the GL thread so parameter changes happen on the same thread that calls
     * processTexture.
     */
    public void setBeautyParam(final int index, final float value) {
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mWrapper.setBeautyParam(index, value);
            }
        });
    }

    public void setPreviewCallback(CameraPreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
    }

    public void setBeautyBodyCallback(STBeautyBodyCallback beautyBodyCallback) {
        mBeautyBodyCallback = beautyBodyCallback;
    }
}
