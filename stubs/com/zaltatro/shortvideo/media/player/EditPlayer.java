/*
 * Stand-in: the native edit player engine (decoding, effects and rendering) is not rebuilt here.
 * This plain class only keeps the play state and position that its callers set, so the project's
 * listeners can be handed a player and run.
 */
package com.zaltatro.shortvideo.media.player;

public class EditPlayer {

    private boolean playing;
    private int positionMs;

    public void start() {
        playing = true;
    }

    public void seekTo(int positionMs) {
        this.positionMs = Math.max(0, positionMs);
    }
}
