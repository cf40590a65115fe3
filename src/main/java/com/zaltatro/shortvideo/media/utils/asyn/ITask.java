package com.zaltatro.shortvideo.media.utils.asyn;

/**
 * Work that {@link AsyncTask} runs off the main thread; its return value goes to the result.
 */
public interface ITask {

    Object run();
}
