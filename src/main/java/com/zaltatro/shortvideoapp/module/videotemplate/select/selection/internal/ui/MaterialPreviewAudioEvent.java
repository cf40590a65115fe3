package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

/**
 * Posted by a material preview's video when it starts or stops, so that the background track
 * follows it.
 */
public class MaterialPreviewAudioEvent {
    public final boolean isPlay;

    public MaterialPreviewAudioEvent(boolean isPlay) {
        this.isPlay = isPlay;
    }
}
