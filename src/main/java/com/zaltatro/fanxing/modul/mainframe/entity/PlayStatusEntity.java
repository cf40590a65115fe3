package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * The user's real-name check state: the result code and the token of the face check.
 */
public class PlayStatusEntity implements ImageMarker {
    private int authenResult;
    private String authenToken;
    /** The server's text for a result it gives no other handling. */
    private String authenMsg;

    public int getAuthenResult() {
        return authenResult;
    }

    public String getAuthenToken() {
        return authenToken;
    }

    public String getAuthenMsg() {
        return authenMsg;
    }
}
