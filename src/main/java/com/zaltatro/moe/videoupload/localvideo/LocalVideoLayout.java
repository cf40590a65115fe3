package com.zaltatro.moe.videoupload.localvideo;

/**
 * Layout of the local video grid: the width in pixels that the grid spans, set by
 * LocalVideoListActivity before it builds the adapter.
 */
class LocalVideoLayout {
    /** Number of columns of the grid. */
    static final int SPAN_COUNT = 4;
    static int width;
}
