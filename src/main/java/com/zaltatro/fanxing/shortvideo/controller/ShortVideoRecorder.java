/*
 * Declares the recorder contract that the controller panels work against: each BaseController gets
 * one through its constructor and reaches it through getOwner. It merges the BaseRecorder,
 * RecordHost, TimeLimitController and PlayerListener contracts. It adds session, segment, preview,
 * camera, beauty, AR material, voice-change and sub-function operations. It holds no state or code
 * itself, so every behavior comes from its implementation.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.STBeautyBodyCallback;
import com.zaltatro.video.player.listener.PlayerListener;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialRender;

public interface ShortVideoRecorder extends BaseRecorder, RecordHost, TimeLimitController,
		PlayerListener {

	/**
	 * The current ISubFunc, the lifecycle interface that BaseController implements with empty
	 * callbacks, so a panel is assignable here.
	 */
	ISubFunc getSubFunc();

	void setSubFunc(ISubFunc subFunc);

	FilterController getFilterController();

	RecordSession getSession();

	void setSession(RecordSession session);

	void release();

	Context getContext();

	void endRunningSegment();

	void startPreview();
	
	RecordFileSegment addReversedSegment();

	float getRecordProgress();

	long getPlayDurationMs();

	long getElapsedTime();

	void pauseRecording(boolean bySystem);

	boolean isReady();

	boolean closeSubFuncIfOpen();

	boolean isArAccessible();

	boolean hasDJSource();

	boolean isPreviewing();

	void mergeSegments();

	/**
	 * Takes a GLSurfaceView from the UI, and unbindPreview takes the same type to detach it.
	 */
	void bindPreview(GLSurfaceView preview);

	void unbindPreview(GLSurfaceView preview);

	boolean isRecordingInProgress();

	boolean isAccompanyMode();

	void setVoiceChange(int type, float pitch);

	void updateVoiceChange(int type, float pitch);

	void setRecordType(int type);

	boolean setTorch(boolean on);

	boolean canRecordMore();

	boolean setAudioEnabled(boolean enable);

	void setZoom(int progress);

	void setFocusPoint(PointF point);

	void setPreviewType(int type);

	void setBeautyOn(boolean on);

	void setSubFuncType(int type);

	void setBeautyLevel(int progress);

	void setBeautyBodyCallback(STBeautyBodyCallback cb);

	int getSubFuncType();

	void setMaterial(SenseArMaterial material);

	/**
	 * The type is the nested SenseArParamType of the SenseAR render library, paired with a float
	 * value.
	 */
	void setMaterialParam(SenseArMaterialRender.SenseArParamType type, float value);

	/** Starts a segment after a countdown of the given length. */
	void startCountDown(int durationMs);

	/** Turns the DJ sound on or off; false when the session cannot use it. */
	boolean setDJAudioEnabled(boolean enabled);

	/** Shows or hides the bar of recorded segments. */
	void setSegmentViewVisibility(int visibility);
}
