/*
 * Abstract base that keeps one BaseUpload for its subclasses to work on.
 */
package com.zaltatro.upload.model;

public abstract class UploadHolder {
    protected BaseUpload upload;

    public UploadHolder(BaseUpload upload) {
        this.upload = upload;
    }
}
