package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

/**
 * Posted by a material preview's video when it seeks; seek is the background track position in
 * ms.
 */
public class MaterialPreviewAudioSeekEvent {
    public final int seek;

    public MaterialPreviewAudioSeekEvent(int seek) {
        this.seek = seek;
    }
}
