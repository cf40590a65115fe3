/*
 * Keeps one user's offline messages for each kind and turns the whole object into JSON through
 * Gson in toString. Every getter creates its kind on first use and keeps it, so callers never
 * receive null.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import com.google.gson.Gson;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * The message center's saved state for one user: the offline messages of each kind. The server
 * sends it in this form and it is stored locally as its JSON text (toString).
 */
public class SVMsgSaveEntity implements ImageMarker {
    /**
     * Written into the JSON along with the message kinds.
     */
    public long kugouId;
    /**
     * A kind stays null until its getter runs or it arrives from JSON. Gson by default leaves null
     * fields out, so such a kind is missing from the saved text.
     */
    private SVOfflineMsgEntity likes;
    private SVOfflineMsgEntity comments;
    private SVOfflineMsgEntity focus;
    private SVOfflineMsgEntity costar;
    private SVOfflineMsgEntity zhushou;
    private SVOfflineMsgEntity atme;

    public SVMsgSaveEntity(long kugouId) {
        this.kugouId = kugouId;
    }

    public SVOfflineMsgEntity getLikes() {
        if (likes == null) {
            // After the first call this kind is serialized even when it is empty, with count 0.
            likes = new SVOfflineMsgEntity();
        }
        return likes;
    }

    public SVOfflineMsgEntity getComments() {
        if (comments == null) {
            comments = new SVOfflineMsgEntity();
        }
        return comments;
    }

    public SVOfflineMsgEntity getFocus() {
        if (focus == null) {
            focus = new SVOfflineMsgEntity();
        }
        return focus;
    }

    public SVOfflineMsgEntity getCostar() {
        if (costar == null) {
            costar = new SVOfflineMsgEntity();
        }
        return costar;
    }

    public SVOfflineMsgEntity getZhushou() {
        if (zhushou == null) {
            zhushou = new SVOfflineMsgEntity();
        }
        return zhushou;
    }

    public SVOfflineMsgEntity getAtme() {
        if (atme == null) {
            atme = new SVOfflineMsgEntity();
        }
        return atme;
    }

    @Override
    public String toString() {
        // Each call makes a new Gson, and the result contains the fields at the time of the call.
        return new Gson().toJson(this);
    }
}
