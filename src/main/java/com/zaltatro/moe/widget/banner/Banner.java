/*
 * Read-only holder for one banner: fields keep the snake_case key names and are exposed through
 * getters only, with no setters or constructor logic.
 */
package com.zaltatro.moe.widget.banner;

/**
 * One banner from the server: an image, a name and the click action chosen by click_type (see
 * BannerJumpUtils), with the action's target in extra.
 */
public class Banner {

    private String id;
    private String name;
    private String img_url;
    private int click_type;
    /**
     * May be null; nothing here supplies a default, so callers need to check before reading a
     * target.
     */
    private ExtraBean extra;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getClick_type() {
        return click_type;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    /**
     * Holds the target fields of every click type together. Unset numeric ids read as 0 and unset
     * strings as null, so 0 cannot be told apart from a missing id.
     */
    public static class ExtraBean {
        private String url;
        private String user_id;
        private int block_id;
        private int post_id;
        private int post_type;
        private int reply_id;
        private int block_apply_id;
        private String query;

        public String getUrl() {
            return url;
        }

        public String getUser_id() {
            return user_id;
        }

        public int getBlock_id() {
            return block_id;
        }

        public int getPost_id() {
            return post_id;
        }

        public int getPost_type() {
            return post_type;
        }

        public int getReply_id() {
            return reply_id;
        }

        public int getBlock_apply_id() {
            return block_apply_id;
        }

        public String getQuery() {
            return query;
        }
    }
}
