package com.zaltatro.shortvideoapp.module.homepage.task;

/**
 * An action the follow list's loader runs once it has put a first-page result aside, so the
 * holder can apply it when it is ready.
 */
public interface DeferredAction extends Runnable {
}
