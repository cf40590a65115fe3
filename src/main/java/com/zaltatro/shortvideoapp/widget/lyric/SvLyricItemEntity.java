package com.zaltatro.shortvideoapp.widget.lyric;

/**
 * One lyric row of the music cut list: its text and the time span it is sung in.
 */
public class SvLyricItemEntity {
    /** The row's words. */
    public String mRowLyric;
    /** When the row starts, in ms. */
    public long mRowStartMs;
    /** When the row ends, in ms. */
    public long mRowEndMs;
}
