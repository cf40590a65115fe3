package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer's SVGACallback (SVGAPlayer is not served by a registry): the events of
 * an SVGAImageView's animation.
 */
public interface SVGACallback {

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);

    default void onPause() {
    }
}
