package com.zaltatro.common.request.task;

/**
 * A request under way, as the players keep them by key.
 */
public interface RequestTask {
}
