package com.zaltatro.framework.pitch;

import com.zaltatro.fanxing.core.modul.liveroom.entity.StandardPitchEntity;

import java.util.List;

/**
 * A view that draws the standard pitches of a song against the singer's real pitch; PitchView
 * is the one there is.
 */
public interface IPitchView {

    void setEventHandler(PitchView.PitchEventHandler pitchEvenHandler);

    void addStandardPitches(List<StandardPitchEntity> pitches, boolean notifyStartScore);

    void cleanStandardPitches();

    /** The singer's pitch at the given song progress (ms). */
    void setRealPitch(long romteProgress, int realPitch);

    void start(long romteProgress);

    void pause(boolean freezeOnPaused);

    boolean isStart();

    void resume(boolean needReset);

    void stop();

    void setHasNotifyStartScore(boolean isNotified);

    boolean isHasNotifyStartScore();

    String getHostName();
}
