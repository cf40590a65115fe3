package com.zaltatro.moe.activity.choiceimage;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The grid's item animator. Selecting an image rebinds its cell, and that change is not animated,
 * so the thumbnail does not flash.
 */
public class ImageGridItemAnimator extends DefaultItemAnimator {

    public ImageGridItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
