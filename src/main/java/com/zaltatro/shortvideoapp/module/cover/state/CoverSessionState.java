/*
 * Holds the mutable values that the cover editor's presenters share: the selected clip window's
 * start and end times, whether the timeline is being scrolled, a playing flag, a selected frame
 * number and the recording session. Each field is a plain get/set pair with no checks, so a value
 * stays whatever the last writer set.
 */
package com.zaltatro.shortvideoapp.module.cover.state;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

/**
 * 封面编辑流程中的会话状态
 */
public class CoverSessionState implements CoverState {

    /**
     * Only this flag is volatile, so only its writes are guaranteed to be visible across threads.
     */
    private volatile boolean playing;
    private long startTime;
    private long endTime;
    private boolean scrolling;
    private int selectedFrame;
    private RecordSession session;

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getEndTime() {
        return this.endTime;
    }

    @Override
    public boolean isScrolling() {
        return this.scrolling;
    }

    @Override
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public void setSelectedFrame(int fIdx) {
        this.selectedFrame = fIdx;
    }

    public void setSession(RecordSession session) {
        this.session = session;
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
