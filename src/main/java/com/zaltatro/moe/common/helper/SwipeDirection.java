/*
 * Each direction is its own bit, so several can be OR-ed into one mask.
 */
package com.zaltatro.moe.common.helper;

public @interface SwipeDirection {
    int LEFT_TO_RIGHT = 0b01;
    int RIGHT_TO_LEFT = 0b10;
    int TOP_TO_BOTTOM = 0b100;
    int BOTTOM_TO_TOP = 0b1000;
}
