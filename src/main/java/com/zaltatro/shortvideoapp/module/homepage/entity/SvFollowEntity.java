package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * One row of the follow feed: a video of a followed user and the comment shown under it.
 */
public class SvFollowEntity implements ImageMarker {
    private OpusInfo video;
    private FocusComment comment;

    public OpusInfo getVideo() {
        return video;
    }

    public void setVideo(OpusInfo video) {
        this.video = video;
    }

    public FocusComment getComment() {
        return comment;
    }

    public void setComment(FocusComment comment) {
        this.comment = comment;
    }

    /**
     * The comment the feed shows under a video: its author, text and label (1 or 2 marks a
     * special comment), and the video's comment count.
     */
    public static class FocusComment {
        private String id;
        private long pid;
        private int user_id;
        private String user_name;
        private String user_pic;
        private String content;
        private int lable;
        private int comments;

        public String getId() {
            return id;
        }

        public long getPid() {
            return pid;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_pic() {
            return user_pic;
        }

        public String getContent() {
            return content;
        }

        public int getLable() {
            return lable;
        }

        public int getComments() {
            return comments;
        }

        public void setComments(int comments) {
            this.comments = comments;
        }
    }
}
