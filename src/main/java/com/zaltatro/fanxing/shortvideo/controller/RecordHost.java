/*
 * Operations the recorder offers to the panels it shows and to its page. They cover both preview
 * surfaces, recording with a requested length and play speed, discarding the last segment, camera
 * focus and zoom, filter changes and swipes, beauty parameters, lyrics and accompaniment. Panels
 * implementing ISubFunc are registered through addSubFunc.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

/**
 * What the recorder offers its sub functions (panels) and its page: sub-function switching,
 * preview surfaces, timed and segment recording, camera, beauty, sticker and lyric controls.
 */
public interface RecordHost {
    void switchSubFunc(int which);

    void addSubFunc(ISubFunc subFunc);

    void setCostarView(GLSurfaceView glSurfaceView);

    void setSurfaceView(GLSurfaceView glSurfaceView);

    void beginRecord(int justRecordDuration);

    void setPlaySpeed(int playSpeed);

    void onFilterChanged(int index);

    void stopRecording();

    boolean isRecording();

    void discardLastSegment(boolean isNotified);

    void setCameraFocus(PointF in);

    void setCameraZoom(int zoomLength, float factor);

    float getCameraZoom();

    void onFilterScrolled(int filterCount, int fromIndex, int toIndex, float progress);

    void setLyricEnabled(boolean isShow);

    boolean isLyricShow();

    void openLyricSwitch();

    boolean canUseDjAudio(boolean checkDj);

    boolean setAccompanyMode(boolean isOrgAccompanyMode);

    void sendMessageWhat(int what);

    void setRecordSession(RecordSession recordSession);

    void setBeautyParam(int type, float value);

    boolean isAccompanyReady();
}
