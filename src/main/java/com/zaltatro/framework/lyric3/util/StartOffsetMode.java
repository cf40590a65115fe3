package com.zaltatro.framework.lyric3.util;

/**
 * Where the sung cell stands in the view: in the middle, or on the second line with the cell
 * before it above.
 */
public enum StartOffsetMode {
    CENTER,
    SECOND
}
