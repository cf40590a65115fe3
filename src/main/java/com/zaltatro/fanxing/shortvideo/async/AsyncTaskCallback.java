package com.zaltatro.fanxing.shortvideo.async;

/**
 * Told on the main thread how an {@link AsyncTask} ended.
 */
public interface AsyncTaskCallback<T> {

    void onSuccess(T result);

    /** The task threw. */
    void onFailure();
}
