package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

/**
 * One page of the likes a user's videos received, as the server sends it.
 */
public class SVMineLikeListEntity implements ImageMarker {
    public boolean hasNext;
    public List<SVMineLikeEntity> list;

    /** One like: who liked which video, and when (in seconds). */
    public static class SVMineLikeEntity implements ImageMarker {
        public int kugou_id;
        public String nick_name;
        public String img;
        public String video_id;
        public String title;
        public String cover;
        public long time;
    }
}
