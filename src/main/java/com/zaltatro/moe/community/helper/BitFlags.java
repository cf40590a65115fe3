/*
 * Treats the top two bits of an int as one flag: sets both, clears both while keeping the lower 30
 * bits, and reports the flag present only when both are set.
 */
package com.zaltatro.moe.community.helper;

public class BitFlags {

    /**
     * 判断是否含flag
     *
     * @return 返回true 表示包含flag值 false表示不含
     */
    public static boolean hasFlag(int argument) {
        return (argument & (3 << 30)) == (1 << 31) + (1 << 30);
    }

    /**
     * 设置成flag值
     */
    public static int setFlag(int argument) {
        return argument | (3 << 30);
    }

    /**
     * 去除掉flag值
     */
    public static int stripFlag(int argument) {
        return argument & (~(3 << 30));
    }
}
