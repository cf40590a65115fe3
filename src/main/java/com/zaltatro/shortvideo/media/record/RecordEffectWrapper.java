/*
 * Owns one MVCameraRender created in the constructor and passes each call to it after a null
 * check. RecordCameraManager uses getSurfaceTexture as the camera's preview target, getRender as
 * its buffered frame callback, and init to hand over the sizes, camera id and rotation. It also
 * calls releaseBeautyRender and createBeautyRender around a camera switch. The remaining methods
 * forward filter, beauty, sticker, co-star and lifecycle calls unchanged.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.zaltatro.shortvideo.media.filter.costar.CostarDataCallback;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialRender;

public class RecordEffectWrapper {
    private final String TAG = "RecordEffectWrapper";

    /**
     * Final and assigned from new in the constructor, so it is non-null on every constructed
     * instance.
     */
    private final MVCameraRender mRenderer;

    public RecordEffectWrapper(Context context, MVController controller, GLSurfaceView glSurfaceView, boolean beauty) {
        mRenderer = new MVCameraRender(context, controller, glSurfaceView, beauty);
        Log.d(TAG, "RecordEffectWrapper construct is ok");
    }

    public void init(int imageWidth, int imageHeight, int previewWidth, int previewHeight, int cameraId, int cameraRotation, boolean frontCamera) {
        if(mRenderer == null)
            return;
        // A negative size or rotation drops the whole call, so no setter runs and the renderer
        // keeps its earlier values; zero is accepted, and cameraId is not checked.
        if(imageWidth < 0 || imageHeight < 0 || previewWidth < 0 || previewHeight < 0 || cameraRotation < 0)
            return;
        mRenderer.setImageSize(imageWidth, imageHeight);
        mRenderer.setPreviewSize(previewWidth, previewHeight);
        mRenderer.setCurrentCameraId(cameraId);
        mRenderer.setRotation(cameraRotation, frontCamera);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mRenderer != null?mRenderer.getSurfaceTexture():null;
    }


    /**
     * Passed to Camera.setPreviewCallbackWithBuffer, so MVCameraRender has to implement
     * Camera.PreviewCallback.
     */
    public MVCameraRender getRender() {
        return mRenderer;
    }

    public void setCostarCallback(CostarDataCallback callback) {
        if(mRenderer != null) {
            mRenderer.setCostarCallback(callback);
        }
    }

    public void setBeautyBodyRender(STBeautyBodyCallback render) {
        if(mRenderer != null) {
            mRenderer.setBeautyBodyCallback(render);
        }
    }

    public void setBeautyRenderLifecycle(ISTBeautyRenderLifecycle render) {
        if(mRenderer != null) {
            mRenderer.setBeautyRenderLifecycle(render);
        }
    }

    public void setFilterStyle(String path) {
        if(mRenderer != null) {
            mRenderer.setFilterStyle(path);
        }
    }

    public void enableFilter(boolean enable) {
        if(mRenderer != null) {
            mRenderer.enableFilter(enable);
        }
    }

    public void setFilterStrength(float value) {
        if(mRenderer != null) {
            mRenderer.setFilterStrength(value);
        }
    }

    public void setEffectParams(SenseArMaterialRender.SenseArParamType param, float value) {
        if(mRenderer != null) {
            mRenderer.setEffectParams(param, value);
        }
    }

    public void setBeautyParam(int index, float value) {
        if(mRenderer != null) {
            mRenderer.setBeautyParam(index, value); 
        }
    }

    public void startShowSticker(SenseArMaterial material, SenseArMaterialRender.SetMaterialCallback cb) {
        if(mRenderer != null) {
            mRenderer.startShowSticker(material, cb);
        }
    }

    public void resume() {
        if(mRenderer != null) {
            mRenderer.onResume();
        }
    }

    public void pause() {
        if(mRenderer != null) {
            mRenderer.onPause();
        }
    }

    public void destroy() {
        if(mRenderer != null) {
            mRenderer.onDestroy();
        }
    }

    public void filterSwitch(String key1, float strength1, String key2, float stength2, float position) {
        if(mRenderer != null) {
            mRenderer.filterSwitch(key1, strength1, key2, stength2, position);
        }
    }

    /**
     * RecordCameraManager.switchCamera calls this after the old camera is released and before the
     * new one is opened.
     */
    public void createBeautyRender(boolean createBeauty) {
        if(mRenderer != null) {
            mRenderer.createBeautyRender(createBeauty);
        }
    }

    /**
     * RecordCameraManager.switchCamera calls this before it releases the camera.
     */
    public void releaseBeautyRender() {
        if(mRenderer != null) {
            mRenderer.releaseBeautyRender();
        }
    }
}
