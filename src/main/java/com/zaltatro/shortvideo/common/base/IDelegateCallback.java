package com.zaltatro.shortvideo.common.base;

/**
 * Marks a delegate that its host may call back on a message or event.
 */
public interface IDelegateCallback {
}
