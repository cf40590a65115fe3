/*
 * Gives empty bodies for the UploadListener callbacks, so it can be passed wherever a listener is
 * required and a subclass overrides only the events it needs. onSuccess is not overridden here and
 * keeps whatever UploadListener defines for it.
 */
package com.zaltatro.upload.listener;

import com.zaltatro.upload.model.BaseUpload;

/**
 * 上传结果回调，用于拿到相应的事件
 */
public class EmptyUploadListener implements UploadListener {


    @Override
    public void onEnqueue(BaseUpload upload) {

    }

    @Override
    public void onStart(BaseUpload upload) {
    }

    @Override
    public void onProgress(BaseUpload upload, float progress, float speed) {
    }

    @Override
    public void onError(BaseUpload upload, boolean isContinue, String msg, int errCode) {
    }

    @Override
    public void onPause(BaseUpload upload) {
    }

    @Override
    public void onFinish(BaseUpload upload) {
    }

    @Override
    public void onRemove(BaseUpload upload) {

    }

    @Override
    public void onCancel(BaseUpload upload) {
    }
}
