package com.zaltatro.fanxing.shortvideo.async;

/**
 * Work that {@link AsyncTaskRunner} runs off the main thread.
 */
public interface AsyncTask<T> {

    T doInBackground();
}
