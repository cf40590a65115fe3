/*
 * Declares one query through which a frame reports whether it is currently active.
 */
package com.zaltatro.shortvideo.common.frame;

/**
 * 活跃状态的Frame
 */
public interface ActiveFrame {
    boolean isActive();
}
