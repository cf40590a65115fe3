package com.zaltatro.upload.model;

/** How an upload request ended; the message is the error text of a failure. */
public interface UploadOutcome {
    boolean isSuccess();

    int getErrorCode();

    String getMessage();
}
