package com.zaltatro.shortvideo.media.utils.asyn;

/**
 * The owner of a task; its result is dropped once the host is no longer alive.
 */
public interface ITaskHost {

    boolean isAlive();
}
