package com.zaltatro.upload.model;

/**
 * Carries out the uploads of a queue: starts them, ends them and stops them.
 */
public interface UploadOwner {

    /** Runs the upload; called on a worker thread. */
    void startUpload(BaseUpload upload);

    void finishUpload(BaseUpload upload);

    /** Asks a running upload to stop at its next check. */
    void cancelUpload(BaseUpload upload);
}
