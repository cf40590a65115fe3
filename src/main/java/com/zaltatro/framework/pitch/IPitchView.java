package com.zaltatro.framework.pitch;

/**
 * A view that draws the standard pitches of a song against the singer's real pitch; PitchView
 * is the one there is.
 */
public interface IPitchView {
}
