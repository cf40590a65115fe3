package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * A user's home page as the server sends it: who the user is, the status flags (1 set, 0 not)
 * and the counts, the counts already formatted for display.
 */
public class SVMineHomeEntity implements ImageMarker {
    public long kugou_id;
    public long user_id;
    public String nick_name;
    public String img;
    public String sex;
    public String sign;
    public String location;
    /** 1 when the viewer follows this user. */
    public int focus_status;
    public int kugou_status;
    public int star_status;
    public int super_status;
    public int tme_status;
    public String fans;
    public String follows;
    public String likes;
    public String comments;
    public String opus;
    public String favorite;
    /** How many of the opuses are costar (attached) videos. */
    public int attach;

    /** Whether the user is a verified singer. */
    public boolean isSingerStatus() {
        return kugou_status == 1;
    }
}
