/*
 * Renders the camera preview through a chain of GL passes and passes the result on for display,
 * recording and analysis. Camera byte frames go to a CameraPreviewCallback and trigger
 * requestRender, since the view only draws when dirty. Each draw latches the camera image from an
 * external OES texture and runs it through the material (sticker and filter) renderer. When
 * enabled, the beauty/body renderer runs next. The frame is then drawn to screen, optionally read
 * back as a small RGBA image for the costar callback, and handed to MVController with a transform
 * matrix and timestamp. Public setters run on the caller's thread, and GL work they need is posted
 * to the GL thread with queueEvent.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.Log;

import com.zaltatro.shortvideo.media.api.record.utils.SensetimeJniUtils;
import com.zaltatro.shortvideo.media.filter.ImageInputRender;
import com.zaltatro.shortvideo.media.filter.costar.CostarDataCallback;
import com.zaltatro.shortvideo.media.filter.costar.CostarTextureProcessRender;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.record.utils.STBeautyBodyRender;
import com.zaltatro.shortvideo.media.record.utils.STMaterialRender;
import com.zaltatro.shortvideo.media.record.utils.TextureRotationUtil;
import com.sensetime.sensear.SenseArInputPara;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MVCameraRender implements Camera.PreviewCallback, SensorEventListener, GLSurfaceView.Renderer {
  private final String TAG = "MVCameraRender";

  private Context mContext;
  private MVController mController;
  private SensorManager mSensorManager;
  private Sensor mRotation;
  /**
   * Holds -1 while no OES texture exists. onSurfaceCreated creates it only at -1, and
   * deleteTextures resets it, so it is recreated after a pause.
   */
  protected int mTextureId = -1;
  private SurfaceTexture mSurfaceTexture = null;
  private GLSurfaceView mGLSurfaceView;
  /**
   * Built once from the first processed texture id and used only to read a transform matrix for
   * the controller. It is released on pause.
   */
  private SurfaceTexture mEncoderTexture = null;

  /**
   * The costar readback size is fixed, so its buffer is 240 * 320 * 4 = 307200 bytes of RGBA.
   */
  private final int mCostarImageWidth = 240;
  private final int mCostarImageHeight = 320;
  private ByteBuffer mCostarRGBABuffer;


  private CostarDataCallback mCostarDataCallback = null;
  private STBeautyBodyCallback mBeautyBodyCallback = null;

  private STMaterialRender mSTMaterialRender = null;            // 贴纸 & 滤镜
  /**
   * Public methods may null this while the GL thread draws. onDrawFrame reads it once into a
   * local, so a release cannot null it between the check and the call.
   */
  private volatile STBeautyBodyRender mSTBeautyBodyRender = null;      // 美颜 & 美型
  private ISTBeautyRenderLifecycle mLifecycle;

  /**
   * Holds the CUBE quad scaled by adjustImageDisplaySize, and is rewritten whenever the surface or
   * image size changes.
   */
  protected FloatBuffer mVertexBuffer = null;

  private ImageInputRender mImageInputRender = null;
  private CostarTextureProcessRender mCostarTextureProcessRender = null;

  CameraPreviewCallback mPreviewCallback;

  /**
   * Keeps only the latest rotation-vector event and stays null until the sensor first reports.
   */
  private SensorEvent mSensorEvent;
  /**
   * Set by onSurfaceChanged and onResume. onPause reads it to decide whether GL cleanup must be
   * queued.
   */
  private boolean mInitialized = false;
  /**
   * Stored swapped relative to the arguments of setImageSize.
   */
  private int mImageWidth;
  private int mImageHeight;

  private int mSurfaceWidth;
  private int mSurfaceHeight;

  private int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
  private boolean mFlipHorizontal;
  /**
   * Camera orientation in degrees, given to the sub-renderers when the surface is created.
   */
  private int mDegress;

  private int mFrameCount = 0;
  private long mStartTime = -1;

  /**
   * Only when both the callback and the view are set is the buffer returned to the camera for
   * reuse and a draw requested, so preview frames drive the render rate.
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (mPreviewCallback != null && mGLSurfaceView != null) {
      mPreviewCallback.onPreviewFrame(data);
      camera.addCallbackBuffer(data);

      mGLSurfaceView.requestRender();
    }
  }

  /**
   * Left empty because drawing is triggered from onPreviewFrame rather than from texture
   * availability.
   */
  private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }
  };

  public MVCameraRender(Context context, MVController controller, GLSurfaceView glSurfaceView, boolean enableBeauty) {
    mController = controller;
    mContext = context;
    mGLSurfaceView = glSurfaceView;
    // GLSurfaceView requires the client version to be set before setRenderer, and setRenderMode
    // only after it.
    mGLSurfaceView.setEGLContextClientVersion(2);
    mGLSurfaceView.setRenderer(this);
    mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    // Four bytes per float in native order, as GL reads vertex data directly from this direct
    // buffer.
    mVertexBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    mVertexBuffer.put(TextureRotationUtil.CUBE).position(0);

    Log.d("SenseTime", "MVCameraRender before new STMaterialRender");
    if (mSTMaterialRender == null) {
      mSTMaterialRender = new STMaterialRender(mContext, mGLSurfaceView);
      // The preview callback must exist before initBeautyRender, which registers the beauty
      // renderer as one of its observers.
      mPreviewCallback = new CameraPreviewCallback();
      mSTMaterialRender.setPreviewCallback(mPreviewCallback);
    }

    initBeautyRender(enableBeauty);

    if (mImageInputRender == null) {
      mImageInputRender = new ImageInputRender();
    }

    if (mCostarTextureProcessRender == null) {
      mCostarTextureProcessRender = new CostarTextureProcessRender();
    }
    Log.d("SenseTime", "MVCameraRender construct is ok thread: " + android.os.Process.myTid());

    // mRotation stays null if the device has no rotation-vector sensor. Registration waits for
    // onResume.
    mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    if (mSensorManager != null) {
      mRotation = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }
  }

  /**
   * Does nothing when beauty is disabled or a renderer already exists. A callback kept from an
   * earlier renderer is applied to the new one.
   */
  private void initBeautyRender(boolean enableBeauty) {
    if (enableBeauty == false) {
      return;
    }
    if (mSTBeautyBodyRender == null) {
      mSTBeautyBodyRender = new STBeautyBodyRender(mContext, mGLSurfaceView);
      mSTBeautyBodyRender.setPreviewCallback(mPreviewCallback);
      mPreviewCallback.addObserver(mSTBeautyBodyRender);
      if (mBeautyBodyCallback != null) {
        setBeautyBodyCallback(mBeautyBodyCallback);
      }
    }
  }

  public void setCostarCallback(CostarDataCallback costarDataCallback) {
    mCostarDataCallback = costarDataCallback;
  }

  /**
   * Without a beauty renderer the callback is dropped and not stored, so it is not applied when a
   * renderer is created later.
   */
  public void setBeautyBodyCallback(STBeautyBodyCallback beautyBodyCallback) {
    if (mSTBeautyBodyRender == null) {
      // 取消设置beauty回调
      return;
    }
    mBeautyBodyCallback = beautyBodyCallback;
    mSTBeautyBodyRender.setBeautyBodyCallback(beautyBodyCallback);
  }

  public void setBeautyRenderLifecycle(ISTBeautyRenderLifecycle lifecycle) {
    mLifecycle = lifecycle;
  }

  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
    mSensorEvent = sensorEvent;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {

  }

  /**
   * Runs on the GL thread. The texture and SurfaceTexture are built only if absent, and the
   * sub-renderers get the current mDegress, so setRotation should come first.
   */
  @Override
  public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
    SVLog.d(TAG, "onSurfaceCreated: " + (Looper.myLooper() == Looper.getMainLooper()));
    if (mController != null) {
      mController.setDisplayRecordVideo();
    }
    // Native libraries are loaded before any sub-renderer touches its GL resources below.
    SensetimeJniUtils.loadLibrarys();

    GLES20.glEnable(GLES20.GL_DITHER);
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);

    if (mTextureId == -1) {
      mTextureId = OpenGLUtils.getExternalOESTextureID();
    }

    if (mSurfaceTexture == null) {
      mSurfaceTexture = new SurfaceTexture(mTextureId);
      mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
    }

    if (mImageInputRender != null) {
      mImageInputRender.init();
    }

    if (mCostarTextureProcessRender != null) {
      mCostarTextureProcessRender.initGLResource(mCostarImageWidth, mCostarImageHeight);
    }

    if (mSTMaterialRender != null) {
      mSTMaterialRender.onSurfaceCreated(gl10, eglConfig, mDegress);
    }

    if (mSTBeautyBodyRender != null) {
      mSTBeautyBodyRender.onSurfaceCreated(gl10, eglConfig, mDegress);
    }

    if (mController != null) {
      mController.onSurfaceCreated();
    }

    Log.d("SenseTime", "onSurfaceCreated is ok, thread=" + android.os.Process.myTid());
  }

  @Override
  public void onSurfaceChanged(GL10 gl10, int width, int height) {
    SVLog.d(TAG, "onSurfaceChanged: " + (Looper.myLooper() == Looper.getMainLooper()));
    // Records the surface size and recomputes the display quad before the sub-renderers see the
    // new size.
    adjustViewPort(width, height);

    mInitialized = true;

    if (mSTMaterialRender != null) {
      mSTMaterialRender.onSurfaceChanged(gl10, width, height);
    }

    if (mSTBeautyBodyRender != null) {
      mSTBeautyBodyRender.onSurfaceChanged(gl10, width, height);
    }

    if (mController != null) {
      mController.onSurfaceChanged();
    }

    Log.d("SenseTime", "onSurfaceChanged is ok, thread=" + android.os.Process.myTid());
  }

  @Override
  public void onDrawFrame(GL10 gl10) {
      // Frame rate is averaged from the first frame and logged every 60 frames, for example 60
      // frames over 2000 ms gives 60 * 1000 / 2000 = 30.
      mFrameCount++;
      if (mStartTime == -1) {
          mStartTime = System.currentTimeMillis();
      } else {
          if (mFrameCount % 60 == 0) {
              double usedTime = (double) (System.currentTimeMillis() - mStartTime);
              double frameRate = (double) mFrameCount * 1.0 * 1000.0 / usedTime;
              Log.e("MVCameraRender", "frameRate:" + frameRate);
          }
      }

    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

      long timestamp = 0L;
      if (null != mSurfaceTexture) {
          // Latches the newest camera image into mTextureId. The timestamp (nanoseconds) goes to
          // the controller with the frame and stays 0 if the texture was released.
          mSurfaceTexture.updateTexImage();
          timestamp = mSurfaceTexture != null ? mSurfaceTexture.getTimestamp() : 0L;
      }

      SenseArInputPara paraInput = null;
    // The sensor parameter is built only when the active material asks for a camera quaternion and
    // a sensor event has arrived. It also flags whether the front camera is in use.
    if (mSTMaterialRender.getNeededSensorParaType() == SenseArMaterialRender.STMobileSensorParaType.CAMERA_QUATERNION && mSensorEvent != null) {
      paraInput = new SenseArInputPara(mSensorEvent.values, mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
    }

    // Each pass returns the texture id holding its output, which becomes the input of the next
    // pass.
    int texture = mSTMaterialRender.onDrawToTexture(mTextureId, mImageWidth, mImageHeight, mCameraID, mFlipHorizontal, paraInput);

    STBeautyBodyRender beautyRender = mSTBeautyBodyRender;
    if (beautyRender != null) {
      texture = beautyRender.onDrawToTexture(texture, mImageWidth, mImageHeight, null, mCameraID, mFlipHorizontal);
    }

    // Draws the processed texture to the full surface size set in onSurfaceChanged.
    mImageInputRender.onDrawFrame(texture, mSurfaceWidth, mSurfaceHeight);

    if (mCostarDataCallback != null) {
      // The readback buffer is allocated on first use and reused every frame, so the callback
      // receives the same buffer each time.
      if (mCostarRGBABuffer == null) {
          mCostarRGBABuffer = ByteBuffer.allocate(mCostarImageWidth * mCostarImageHeight * 4);
      }
      mCostarTextureProcessRender.onDrawToTexture(texture, null, null, mCostarRGBABuffer);
        mCostarDataCallback.onCostarData(mCostarRGBABuffer, mCostarImageWidth, mCostarImageHeight);
    }

      if (mEncoderTexture == null && texture != -1) {
          mEncoderTexture = new SurfaceTexture(texture);
      }
      if (mController != null && texture != -1) {
          // The matrix stays all zeros if no encoder texture exists.
          float matrix[] = new float[16];
          if (mEncoderTexture != null) {
              mEncoderTexture.getTransformMatrix(matrix);
          }
          // Blocks until all GL commands finish, so the texture is fully rendered before the
          // controller consumes it.
          GLES20.glFinish();
        mController.disponseCameraData(texture, matrix, timestamp);
      }

    if (mController != null) {
      mController.onDrawFrame();
    }
  }

  public SurfaceTexture getSurfaceTexture() {
    Log.d("SenseTime", "mSurfaceTexture2 is " + mSurfaceTexture);
    return mSurfaceTexture;
  }

  /**
   * Width and height are swapped for display, e.g. 1280x720 gives mImageWidth 720 and mImageHeight
   * 1280. The preview callback and beauty renderer receive the unswapped values.
   */
  public void setImageSize(int width, int height) {
    mImageWidth = height;
    mImageHeight = width;
    mPreviewCallback.setOutputSize(width, height);

    if (mSTBeautyBodyRender != null) {
      mSTBeautyBodyRender.setImageSize(width, height);
    }
    adjustImageDisplaySize();
    Log.d("SenseTime", "MVCameraRender setOutputSize " + width + "  " + height);
  }

  /**
   * Orientation reaches the running sub-renderers now, and mDegress is kept for the next
   * onSurfaceCreated.
   */
  public void setRotation(int degrees, boolean flipHorizontal) {
    mDegress = degrees;
    mFlipHorizontal = flipHorizontal;

    if (mSTMaterialRender != null) {
      mSTMaterialRender.setCameraOrientation(degrees);
    }
    if (mSTBeautyBodyRender != null) {
      mSTBeautyBodyRender.setCameraOrientation(degrees);
    }
    mPreviewCallback.setRotation(flipHorizontal);
    Log.d("SenseTime", "MVCameraRender setRotation degrees " + degrees + " flipHorizontal " + flipHorizontal);
  }

  public void setCurrentCameraId(int cameraId) {
    mCameraID = cameraId;
  }

  /**
   * Called only from onSurfaceChanged on the GL thread, where glViewport is valid.
   */
  private void adjustViewPort(int width, int height) {
    mSurfaceWidth = width;
    mSurfaceHeight = height;
    GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
    adjustImageDisplaySize();
  }

  /**
   * Scales the image to fit inside the surface with one factor. For a 1080x2160 surface and a
   * 720x1280 image, the ratios are 1.5 and 1.6875, the min is 1.5, the image becomes 1080x1920,
   * and the ratios are 1 and 0.889. CUBE x values are divided by ratioHeight and y values by
   * ratioWidth. While the image size is still 0, the rounds give 0 and the coordinates become
   * infinite without an exception.
   */
  private void adjustImageDisplaySize() {
    float width = mSurfaceWidth;
    float height = mSurfaceHeight;

    float ratio1 = width / mImageWidth;
    float ratio2 = height / mImageHeight;
    float ratioMax = Math.min(ratio1, ratio2);

    int imageWidthNew = Math.round(mImageWidth * ratioMax);
    int imageHeightNew = Math.round(mImageHeight * ratioMax);

    float ratioWidth = imageWidthNew / width;
    float ratioHeight = imageHeightNew / height;

    float[] textureCords = new float[]{
            TextureRotationUtil.CUBE[0] / ratioHeight, TextureRotationUtil.CUBE[1] / ratioWidth,
            TextureRotationUtil.CUBE[2] / ratioHeight, TextureRotationUtil.CUBE[3] / ratioWidth,
            TextureRotationUtil.CUBE[4] / ratioHeight, TextureRotationUtil.CUBE[5] / ratioWidth,
            TextureRotationUtil.CUBE[6] / ratioHeight, TextureRotationUtil.CUBE[7] / ratioWidth,
    };

    mVertexBuffer.clear();
    mVertexBuffer.put(textureCords).position(0);
  }

  /**
   * Sensor updates resume at game rate. Sub-renderer resume is queued onto the GL thread.
   */
  public void onResume() {
    if (mSensorManager != null) {
      mSensorManager.registerListener(this, mRotation, SensorManager.SENSOR_DELAY_GAME);
    }
    mInitialized = true;
    if (mGLSurfaceView != null) {
      mGLSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          if (mSTMaterialRender != null) {
            mSTMaterialRender.onResume();
            Log.d("MVCameraRender", "MVCameraRender resume is Ok");
          }

          if (mSTBeautyBodyRender != null) {
            mSTBeautyBodyRender.onResume();
            Log.d("MVCameraRender", "MVCameraRender resume is Ok");
          }
        }
      });
    }
  }

  /**
   * Cleanup is queued for the GL thread, but mInitialized is cleared at once, so a second pause
   * before resume queues nothing.
   */
  public void onPause() {
    if (mSensorManager != null) {
      mSensorManager.unregisterListener(this);
    }
    if (mInitialized && mGLSurfaceView != null) {
      Log.d("SenseTime", "MVCameraRender onPause");
      mGLSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
          }

          if (mEncoderTexture != null) {
            mEncoderTexture.release();
            mEncoderTexture = null;
          }

          if (mCostarTextureProcessRender != null) {
            mCostarTextureProcessRender.destroyGLResource();
          }

          if (mSTMaterialRender != null) {
            mSTMaterialRender.onPause();
          }

          if (mSTBeautyBodyRender != null) {
            mSTBeautyBodyRender.onPause();
          }

          // deleteTextures queues yet another event, so the OES texture is deleted in a later GL
          // event than the releases above.
          deleteTextures();
        }
      });
    }
    mInitialized = false;
  }

  /**
   * Unlike the other teardown here, the material renderer is destroyed on the calling thread, not
   * through queueEvent.
   */
  public void onDestroy() {
    if (mSTMaterialRender != null) {
      mSTMaterialRender.onDestroy();
    }
    releaseBeautyRender();

    if (mVertexBuffer != null) {
      mVertexBuffer.clear();
    }

    if (mCostarRGBABuffer != null) {
      mCostarRGBABuffer = null;
    }

    if (mPreviewCallback != null) {
      // All observers are removed before quitting the callback, then the reference is dropped so
      // later setters on it would fail.
      mPreviewCallback.deleteObservers();
      mPreviewCallback.quit();
      mPreviewCallback = null;
    }

    mLifecycle = null;
  }

  /**
   * No-op at -1. Otherwise deletion runs on the GL thread, which owns the texture.
   */
  protected void deleteTextures() {
    if (mTextureId != -1) {
      mGLSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          GLES20.glDeleteTextures(1, new int[]{
              mTextureId
          }, 0);
          mTextureId = -1;
        }
      });
    }
  }

  public void filterSwitch(String start, float startScale, String end, float endScale, float ratio) {
    if (mSTMaterialRender != null) {
      mSTMaterialRender.filterSwitch(start, startScale, end, endScale, ratio);
    }
  }

  public void setPreviewSize(int width, int height) {
    mPreviewCallback.setInputSize(width, height);
  }

  /**
   * May create the renderer, then resumes it on the GL thread. The lifecycle listener is told the
   * requested flag even if no renderer was created.
   */
  public void createBeautyRender(boolean enableBeauty) {
    initBeautyRender(enableBeauty);
    if (mGLSurfaceView != null) {
      mGLSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          if (mSTBeautyBodyRender != null) {
            mSTBeautyBodyRender.onResume();
          }
        }
      });
    }

    if (mLifecycle != null) {
      mLifecycle.onCreateBeautyRender(enableBeauty);
    }
  }

  /**
   * The field is nulled first so the next onDrawFrame skips the pass. Pause and destroy run on the
   * GL thread when a view exists, otherwise directly on the caller's thread.
   */
  public void releaseBeautyRender() {
    final STBeautyBodyRender beautyRender = mSTBeautyBodyRender;
    mSTBeautyBodyRender = null;
    if (beautyRender != null) {
      Runnable release = new Runnable() {
        @Override
        public void run() {
          beautyRender.onPause();
          beautyRender.onDestroy();
        }
      };
      if (mGLSurfaceView != null) {
        mGLSurfaceView.queueEvent(release);
      } else {
        release.run();
      }
    }

    if (mPreviewCallback != null) {
      // deleteObservers removes every observer of the preview callback, not only the beauty
      // renderer.
      mPreviewCallback.deleteObservers();
    }

    if (mLifecycle != null) {
      mLifecycle.onReleaseBeautyRender();
    }
  }

  public void setFilterStyle(String style) {
    if (mSTMaterialRender != null) {
      mSTMaterialRender.setFilterStyle(style);
    }
  }

  public void enableFilter(boolean enable) {
    if (mSTMaterialRender != null) {
      mSTMaterialRender.enableFilter(enable);
    }
  }

  public void setFilterStrength(float strength) {
    if (mSTMaterialRender != null) {
      mSTMaterialRender.setFilterStrength(strength);
    }
  }

  /**
   * An out-of-range value is only logged and is still applied on the GL thread.
   */
  public void setEffectParams(final SenseArMaterialRender.SenseArParamType paramType, final float value) {
    if (value < 0 || value > 1) {
      Log.e(TAG, "value:" + value + " error");
    }
    if (mGLSurfaceView != null) {
      mGLSurfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          if (mSTMaterialRender != null) {
            mSTMaterialRender.setEffectParams(paramType, value);
          }
        }
      });
    }
  }

      /**
       * Runs on the caller's thread, unlike setEffectParams.
       */
      public void startShowSticker(SenseArMaterial arMaterial, SenseArMaterialRender.SetMaterialCallback setMaterialCallback) {
          SVLog.d(TAG, "startShowSticker :" + arMaterial);
          if (mSTMaterialRender != null) {
              mSTMaterialRender.setMaterial(arMaterial, setMaterialCallback);
          }
      }

  public void setBeautyParam(int paramType, float value) {
    if (mSTBeautyBodyRender == null) {
      return;
    }
    // Only types 0 to 6 inclusive are forwarded. Others are silently ignored.
    if (paramType < 0 || paramType > 6) {
      return;
    }

    mSTBeautyBodyRender.setBeautyParam(paramType, value);
  }
}
