package com.zaltatro.upload.listener;

import com.zaltatro.upload.model.BaseUpload;

/**
 * Events of an upload, from its queueing to its end. The engines report success as well; a
 * listener that does not need it leaves it out.
 */
public interface UploadListener {

    void onEnqueue(BaseUpload upload);

    void onStart(BaseUpload upload);

    void onProgress(BaseUpload upload, float progress, float speed);

    void onError(BaseUpload upload, boolean isContinue, String msg, int errCode);

    void onPause(BaseUpload upload);

    void onFinish(BaseUpload upload);

    void onRemove(BaseUpload upload);

    void onCancel(BaseUpload upload);

    default void onSuccess(BaseUpload upload) {
    }
}
