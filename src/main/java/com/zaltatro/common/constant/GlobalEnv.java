package com.zaltatro.common.constant;

/**
 * File name suffixes that the file helpers sort paths by: still pictures (bn, bo, bp) and the
 * pictures that may be shown as animations (bp, bq, br).
 */
public class GlobalEnv {
    public static final String bn = ".jpg";
    public static final String bo = ".jpeg";
    public static final String bp = ".png";
    public static final String bq = ".gif";
    public static final String br = ".webp";
}
