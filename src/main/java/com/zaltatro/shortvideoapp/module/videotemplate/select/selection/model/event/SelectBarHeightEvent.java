package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.event;

/**
 * Posted when the selection bar of the material page takes a new height (in dp); 0 when it goes.
 */
public class SelectBarHeightEvent {
    public final int height;

    public SelectBarHeightEvent(int height) {
        this.height = height;
    }
}
