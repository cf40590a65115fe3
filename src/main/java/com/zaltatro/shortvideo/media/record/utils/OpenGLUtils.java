package com.zaltatro.shortvideo.media.record.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zaltatro.shortvideo.media.common.TextureInfo;

/**
 * Texture helpers of the GL renders. Every method must run on a thread with a current GL context.
 */
public class OpenGLUtils {

    /** Creates one texture of target with linear filtering and edges clamped. */
    public static int createTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        setUp(target, ids[0]);
        return ids[0];
    }

    /** Creates count textures of target, each allotted width × height RGBA. */
    public static int[] createTextures(int target, int width, int height, int count) {
        int[] ids = new int[count];
        GLES20.glGenTextures(count, ids, 0);
        for (int id : ids) {
            setUp(target, id);
            GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
        }
        return ids;
    }

    /** Fills textureIds with new 2D textures of width × height RGBA. */
    public static void initEffectTexture(int width, int height, int[] textureIds) {
        int[] ids = createTextures(GLES20.GL_TEXTURE_2D, width, height, textureIds.length);
        System.arraycopy(ids, 0, textureIds, 0, ids.length);
    }

    /** A texture for the camera's SurfaceTexture. */
    public static int getExternalOESTextureID() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Loads the image file into a new 2D texture, shrunk by a power of two while it is more than
     * twice the target size, and puts its id and size into info. The id is 0 when the file can't
     * be decoded.
     */
    public static void loadTexture(String path, TextureInfo info, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (targetWidth > 0 && targetHeight > 0
                && options.outWidth / (sample * 2) >= targetWidth
                && options.outHeight / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            info.mTextureID = 0;
            return;
        }
        info.mTextureID = createTexture(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        info.mTextureWidth = bitmap.getWidth();
        info.mTextureHeight = bitmap.getHeight();
        bitmap.recycle();
    }

    public static void deleteTexture(int textureId) {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    private static void setUp(int target, int id) {
        GLES20.glBindTexture(target, id);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
