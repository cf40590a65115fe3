package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

/**
 * Steps of a multi-show (performing together with other videos) recording that the recorder
 * passes to the parts showing the other videos. Each part takes the steps it needs.
 */
public interface MultiShowLifecycle {

    default void onStartRecording() {
    }

    default void onStopRecording() {
    }

    default void onRecordingProgress(long curRecordTime) {
    }

    /** A recorded piece was removed; duration is what is still recorded (ms). */
    default void onDeleteRecordPcs(long duration) {
    }

    /** The step of the flow (or the position) the video should show. */
    default void notifyState(int state) {
    }

    /** The item came into view in the list. */
    default void onItemShow() {
    }

    /** The item left the view of the list. */
    default void onItemHide() {
    }

    /** The recorded length the item should follow (ms). */
    default void setDuration(long duration) {
    }
}
