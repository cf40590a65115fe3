package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * The user's real-name check state: the result code and the token of the face check.
 */
public class PlayStatusEntity implements ImageMarker {
    private int authenResult;
    private String authenToken;

    public int getAuthenResult() {
        return authenResult;
    }

    public String getAuthenToken() {
        return authenToken;
    }
}
