package com.zaltatro.svmontage.upload.event;

/**
 * Posted while a material uploads: the progress, 0 to 100, of the upload with the local id.
 */
public class UploadProgressEvent {
    public final String localId;
    public final int progress;

    public UploadProgressEvent(String localId, int progress) {
        this.localId = localId;
        this.progress = progress;
    }
}
