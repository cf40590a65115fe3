package com.zaltatro.shortvideoapp.module.cutmuisc;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * The cut-music panel of the record page: picks the part of the session's song that the
 * recording uses, as long as the record limit. The chosen start is kept here; the view is
 * {@link CutMusicPanel}'s.
 */
public abstract class CutMusicDelegate extends BaseDelegate {

    protected final RecordSession session;
    private final boolean lyricMode;
    protected AudioEntity audio;
    protected int maxDuration;
    protected CutMusicListener cutListener;
    protected long startMs;
    private boolean attached;

    public static CutMusicDelegate create(Activity activity, RecordSession session) {
        return create(activity, session, session != null && session.hasLyricMode());
    }

    public static CutMusicDelegate create(Activity activity, RecordSession session, boolean lyricMode) {
        return new CutMusicPanel(activity, session, lyricMode);
    }

    protected CutMusicDelegate(Activity activity, RecordSession session, boolean lyricMode) {
        super(activity);
        this.session = session;
        this.lyricMode = lyricMode;
        if (session != null) {
            audio = session.getAudioEntity();
            startMs = Math.max(0, session.getStartMls());
        }
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        attached = true;
    }

    /** Whether the panel was made for a song with lyrics. */
    public boolean isLyricMode() {
        return lyricMode;
    }

    public void setAudio(AudioEntity audio) {
        if (this.audio != audio) {
            this.audio = audio;
            startMs = 0;
        }
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = Math.max(0, maxDuration);
        setStartMs(startMs);
    }

    public void setCutListener(CutMusicListener cutListener) {
        this.cutListener = cutListener;
    }

    /** The song's length (ms), 0 when unknown. */
    public long getSongDuration() {
        return audio != null ? Math.max(0, audio.playDurationMs) : 0;
    }

    /** The latest start that still leaves a whole record limit of song. */
    public long getMaxStartMs() {
        return Math.max(0, getSongDuration() - maxDuration);
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        long end = startMs + maxDuration;
        long song = getSongDuration();
        return song > 0 ? Math.min(end, song) : end;
    }

    /** Moves the start, kept between 0 and {@link #getMaxStartMs()}. */
    public void setStartMs(long ms) {
        startMs = Math.max(0, Math.min(ms, getMaxStartMs()));
    }

    /** Takes the song and start from the session again and redraws. */
    public void refresh() {
        if (session != null) {
            if (session.getAudioEntity() != null) {
                setAudio(session.getAudioEntity());
            }
            setStartMs(session.getStartMls());
        }
        updateView();
    }

    /** Hands the chosen part to the listener and closes the panel. */
    public void confirm() {
        hide();
        if (cutListener != null) {
            cutListener.onCutSuccess(startMs, getEndMs());
        }
    }

    public void cancel() {
        hide();
        if (cutListener != null) {
            cutListener.onCancel();
        }
    }

    public void hide() {
        onHiddenChanged(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !attached) {
            // Never attached to a view: the page opens a panel on its root view.
            if (cutListener != null) {
                cutListener.onOpen();
            }
            return;
        }
        if (!hidden) {
            updateView();
        }
        setViewVisible(!hidden);
    }

    protected abstract void updateView();

    protected abstract void setViewVisible(boolean visible);
}
