package com.zaltatro.framework.lyric;

/**
 * What LyricManager.loadLyric read from a lyric file: the timed rows, or null when the file held
 * none that could be read.
 */
public class LyricInfo {
    public LyricData lyricData;
}
