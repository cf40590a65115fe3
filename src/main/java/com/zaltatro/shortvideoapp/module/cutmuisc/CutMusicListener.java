package com.zaltatro.shortvideoapp.module.cutmuisc;

/**
 * Told what the user did in the cut-music panel.
 */
public interface CutMusicListener {

    /** The part of the song from begin to end (ms) was chosen. */
    void onCutSuccess(long begin, long end);

    void onCancel();

    /** The panel was asked to show but has no view yet: the page opens one on its root view. */
    void onOpen();
}
