package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.event;

/**
 * Posted (sticky) when the material selection closes; type 2 means materials were chosen.
 */
public class BeatReportEvent {
    public int type;
}
