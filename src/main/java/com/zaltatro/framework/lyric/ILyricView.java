package com.zaltatro.framework.lyric;

/**
 * A view that LyricManager drives: it gets the lyric, the playback time, and calls to redraw.
 */
public interface ILyricView {

    /**
     * The lyric to show; null shows none. May be called off the main thread.
     */
    void setLyricData(LyricData lyricData);

    /**
     * Called after the shared LyricData has been moved to the playback time, in ms. Views that
     * follow the time on their own redraw here; the others wait for refresh().
     */
    void syncLyric(long time);

    void refresh();

    /**
     * The row was found afresh (after a seek): the next refresh redraws the whole view.
     */
    void resetRowIndex();

    void release();
}
