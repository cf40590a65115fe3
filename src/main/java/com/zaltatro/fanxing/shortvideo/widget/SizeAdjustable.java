package com.zaltatro.fanxing.shortvideo.widget;

/** A view that sizes itself to a video: from its origin type, or from a width and height. */
public interface SizeAdjustable {
    void setOrigin(int origin);

    void setSize(int width, int height);
}
