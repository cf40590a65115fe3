package com.zaltatro.fanxing.core.protocol;

/**
 * A ResponseHandler that passes every result on to another handler, keeping the time and the
 * from-cache flag of the result. Subclasses step in between, e.g. to add a cache.
 */
public class BaseResponseHandler extends FxProtocolClient.ResponseHandler {

    private final FxProtocolClient.ResponseHandler handler;

    private boolean success;

    public BaseResponseHandler(FxProtocolClient.ResponseHandler handler) {
        this.handler = handler;
    }

    /**
     * Whether the request's own result was a success.
     */
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void onSuccess(String response) {
        success = true;
        if (handler != null) {
            handler.deliver(response, getStartTime(), isFromCache());
        }
    }

    @Override
    public void onFail(Integer code, String msg) {
        success = false;
        if (handler != null) {
            handler.setResult(code, getErrorCode(), msg, error, isFromCache());
        }
    }

    @Override
    public void onNetworkError() {
        if (handler != null) {
            handler.onNetworkError();
        }
    }

    @Override
    public void onComplete() {
        if (handler != null) {
            handler.onComplete();
        }
    }

    /**
     * Passes on content that did not come from the network, marked as from the cache.
     */
    protected void notifySuccess(String content) {
        if (handler != null) {
            handler.deliver(content, System.currentTimeMillis(), true);
        }
    }

    protected void postToMain(Runnable runnable) {
        ProtocolExecutor.mainHandler.post(runnable);
    }
}
