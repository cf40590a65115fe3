package com.zaltatro.shortvideo.media.utils.asyn;

/**
 * The outcome of an {@link ITask}, delivered on the main thread.
 */
public interface IResult<T> {

    void onSuccess(T result);

    void onFail();
}
