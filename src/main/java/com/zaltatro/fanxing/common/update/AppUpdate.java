package com.zaltatro.fanxing.common.update;

/**
 * A newer version offered by the update check: its version code, whether it must be installed,
 * where the installer is and what is new.
 */
public class AppUpdate {
    public int newVersion;
    /** 1 means the update cannot be skipped. */
    public int forceUpdate;
    public String setupFile;
    public String description;
}
