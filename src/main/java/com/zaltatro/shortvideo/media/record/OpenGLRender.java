/*
 * Renders each incoming YUV frame with optional style filtering. VideoEffect first uploads the
 * frame into texture 0. When filtering is on and filterSwitch has been called, SenseArFilter
 * writes the styled result into texture 1. If a second style is set, it also writes into texture
 * 2, and TextureDivideRender joins the two at a split point. ImageInputRender then draws the
 * chosen texture at the viewport size. setVideoDimension and initGL must run before the first
 * render, which creates the textures from the stored input size; releaseGL frees everything and
 * nulls the helpers.
 */
package com.zaltatro.shortvideo.media.record;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.filter.ImageInputRender;
import com.zaltatro.shortvideo.media.record.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.gles.TextureDivideRender;
import com.zaltatro.shortvideo.media.record.utils.TextureRotationUtil;
import com.sensetime.sensear.SenseArFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OpenGLRender {

	public static String TAG = OpenGLRender.class.getSimpleName();

	private SenseArFilter mSenseArFilter = new SenseArFilter();

	// filter
	private String mFilterStyle = null;
	/**
	 * Style and strength last pushed to the SenseAR instance; render compares the requested values
	 * against these and only calls setStyle or setParam when they differ.
	 */
	private String mCurrentFilterStyle = null;
	
	private float mFilterStrength = 1.0f;
	private float mCurrentFilterStrength = 1.0f;

	private String mFilterStyleSecond = null;
	
	private float mFilterStrengthSecond = 1.0f;
	
	private boolean mNeedFilter = true;
	/**
	 * Set only by filterSwitch, so styles set through setFilterStyle are not applied until
	 * filterSwitch has been called once.
	 */
	private boolean mParamIsSet = false;
	

	private FloatBuffer mVertexBuffer = null;
	private ImageInputRender mImageInputRender = null;
	private TextureDivideRender mTextureDivideRender = new TextureDivideRender();


	VideoEffect mVideoEffect = new VideoEffect();
	
	private int mPosX;
	private int mPosY;
	private int mInputWidth;
	private int mInputHeight;
	private int mOutputWidth;
	private int mOutputHeight;

    private int[] mFilterTextureId; //0:input   1:first  2:second  


	public OpenGLRender() {
		mImageInputRender = new ImageInputRender();

		// Direct, native-order storage at 4 bytes per float; the position is reset to 0 so the
		// vertices are read from the start.
		mVertexBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();

		((Buffer) mVertexBuffer.put(TextureRotationUtil.CUBE)).position(0);
	}

	public void setVideoDimension(int width, int height) {
		mInputWidth = width;
		mInputHeight = height;
	}
	
	public void initGL() {
		
		//SenseAR
		if (mSenseArFilter.createInstance()==0) {
			mSenseArFilter.setStyle(mCurrentFilterStyle);
			mSenseArFilter.setParam(0, mCurrentFilterStrength);
		}
		
		mImageInputRender.init();

        mVideoEffect.initGL();
        
		if (mTextureDivideRender != null && !mTextureDivideRender.isInitialized()) {
			mTextureDivideRender.init();
			mTextureDivideRender.setDividePercent(0.50f);
		}
        
		SVLog.d(TAG, "initGL");
	}

	public void releaseGL() {
        if (mVideoEffect != null) {
            mVideoEffect.destroy();
            mVideoEffect = null;
        }
        
		if (mSenseArFilter != null) {
			mSenseArFilter.destroyInstance();
			mSenseArFilter = null;
		}
		if (mTextureDivideRender != null) {
			mTextureDivideRender.destroy();
			mTextureDivideRender = null;
		}

		if (mImageInputRender != null) {
			mImageInputRender.destroy();
			mImageInputRender = null;
		}

		if (mFilterTextureId != null) {
			GLES20.glDeleteTextures(mFilterTextureId.length, mFilterTextureId, 0);
			mFilterTextureId = null;
		}

		SVLog.d(TAG, "releaseGL");
	}

	/**
	 * Clearing the second style returns render to single-filter output.
	 */
	public void setFilterStyle(String filterStyle) {
		mFilterStyle = filterStyle;
		mFilterStyleSecond = null;
	}
	
	public void setFilterStrength(float strength) {
		mFilterStrength = strength;
	}

	public void filterSwitch(String firstPath, float firstStrength,
			String secondPath, float secondStrength, float centerValue) {
		// SenseAR
		mFilterStyle = firstPath;
		// Strengths and the split value outside 0 to 1 are ignored and the previous values kept.
		// Paths are always taken, and a null second path means a single filter.
		if (firstStrength >= 0 && firstStrength <= 1.0f) {
			mFilterStrength = firstStrength;
		}

		mFilterStyleSecond = secondPath;
		if (secondStrength >= 0 && secondStrength <= 1.0f) {
			mFilterStrengthSecond = secondStrength;
		}

		if (mTextureDivideRender != null) {
			if (centerValue >= 0 && centerValue <= 1.0f) {
				mTextureDivideRender.setDividePercent(centerValue);
			}
		}
		
		mParamIsSet = true;
		
		SVLog.d(TAG, "filterSwitch firstPath=" + firstPath + " firstStrength="
				+ firstStrength + " secondPath=" + secondPath
				+ " secondStrength=" + secondStrength + " slideValue="
				+ centerValue);
	}
	
	public void enableFilter(boolean enable){
		mNeedFilter = enable;
	}

    public void setEffectEnable(boolean enable) {
        mVideoEffect.setEffectEnable(enable);
    }

    public void setEffectType(int type) {
        mVideoEffect.setEffectType(type);
    }

	public void render(byte[] yuvBuffer, int width, int height, int step, int fmt, long timestamp_ms) {
		// Textures are made once, sized from setVideoDimension; a later size change does not
		// recreate them.
		if (mFilterTextureId == null) {
            mFilterTextureId = OpenGLUtils.createTextures(GLES20.GL_TEXTURE_2D, mInputWidth, mInputHeight, 3);

			mTextureDivideRender.onOutputSizeChanged(width, height);
			mTextureDivideRender.initCameraFrameBuffer(mInputWidth, mInputHeight);

		}
        mVideoEffect.render(yuvBuffer, 0, timestamp_ms, width, height, step, fmt, mFilterTextureId[0], null);

        // Starts as the unfiltered frame, so any filter error still shows the plain image.
        int textureOfDraw = mFilterTextureId[0];
        
		if (mNeedFilter && mParamIsSet) {

			if (mCurrentFilterStrength != mFilterStrength) {
				mSenseArFilter.setParam(0, mFilterStrength);
				mCurrentFilterStrength = mFilterStrength;
			}

			if (mCurrentFilterStyle != mFilterStyle) {
				mSenseArFilter.setStyle(mFilterStyle);
				mCurrentFilterStyle = mFilterStyle;
			}
			
	        int result = mSenseArFilter.processTexture(textureOfDraw, mInputWidth, mInputHeight, mFilterTextureId[1]);

			if (mFilterStyleSecond != null) {
				// The second pass filters the same input texture. Afterwards the first style and
				// strength are put back, so the tracked current values stay true for the next
				// frame.
				mSenseArFilter.setParam(0, mFilterStrengthSecond);
				mSenseArFilter.setStyle(mFilterStyleSecond);
				int result2 = mSenseArFilter.processTexture(textureOfDraw, mInputWidth, mInputHeight, mFilterTextureId[2]);
				mSenseArFilter.setParam(0, mFilterStrength);
				mSenseArFilter.setStyle(mCurrentFilterStyle);
	
				// Only the second pass's result decides the split view; on error, the unfiltered
				// texture 0 is drawn.
				if(result2 == 0){
					textureOfDraw = mTextureDivideRender.onDrawToTexture(mFilterTextureId[1], mFilterTextureId[2]);
				}
				else{
					SVLog.e(TAG, "filter second process error:" + mFilterStyleSecond);
				}
			}
			else {
		        if(result == 0){
		            textureOfDraw = mFilterTextureId[1];
		        }
		        else {
	                SVLog.e(TAG, "filter process error:" + mFilterStyle);
	            }
			}
		}


		// Drawn at the width and height given to setViewPort.
		mImageInputRender.onDrawFrame(textureOfDraw, mOutputWidth, mOutputHeight);
	}

	public void setViewPort(int x, int y, int w , int h) {
		mPosX = x;
		mPosY = y;
		mOutputWidth = w;
		mOutputHeight = h;
	}
}
