/*
 * Keeps a static encode mode that starts at -1 and defines Flag, an immutable holder of one
 * boolean.
 */
package com.zaltatro.video.helper;

/**
 * 编码方式，-1为未获取到配置，1软编，2硬编
 */
public class EncodeModeState {
    private static int mode = -1;

    /**
     * 真为硬编
     */
    public static class Flag {

        public final boolean value;

        public Flag(boolean isHard) {
            value = isHard;
        }
    }
}
