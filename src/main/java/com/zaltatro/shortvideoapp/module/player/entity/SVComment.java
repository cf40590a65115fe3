package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;

import java.util.List;

/**
 * A comment on a video, as the server sends it; special_child_id is the video's id and pid the
 * comment replied to.
 */
public class SVComment implements ImageMarker {
    public String id;
    public long pid;
    public String special_child_id;
    public int user_id;
    public String user_name;
    public String user_pic;
    public String content;
    public String addtime;
    public String video_cover;
    public ShortVideo shortvideo;
    /** The users named in content, parsed from shortvideo.at. */
    public List<AtUserEntity> mAtUserList;

    /** What the comment carries about its video. */
    public static class ShortVideo {
        /** The JSON list of the users named with "@". */
        public String at;
    }
}
