/*
 * Describes one cover entry, parsed from JSON by field name, with its time window, weight, image
 * variants and a click action. getImg_url picks the image variant that matches the screen density
 * held in MyApplication. onClick reads click_type together with the ExtraBean payload to open a
 * web page, a user page, a block or a post; for blocks and posts it reports a click first.
 */
package com.zaltatro.moe.splash.entity;

import android.content.Context;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;

import java.util.Arrays;

public class CoverEntity {

    private int status;
    private String remark;
    private int click_type;
    private int weight;
    private ExtraBean extra;
    private long from_time;
    private long create_time;
    private long to_time;
    /**
     * Each element pairs a URL with a size string such as "720x1280". getImg_url compares that
     * string exactly.
     */
    private ImageInfo[] img_urls;
    private int id;

    public class ImageInfo {
        private String url;
        private String size;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getClick_type() {
        return click_type;
    }

    public void setClick_type(int click_type) {
        this.click_type = click_type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    public long getFrom_time() {
        return from_time;
    }

    public void setFrom_time(long from_time) {
        this.from_time = from_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getTo_time() {
        return to_time;
    }

    public void setTo_time(long to_time) {
        this.to_time = to_time;
    }

    public ImageInfo[] getImg_urls() {
        return img_urls;
    }

    public void setImg_urls(ImageInfo[] img_urls) {
        this.img_urls = img_urls;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Maps the density to a size label: 320 or below gives "720x1280", 321 to 480 gives
     * "1080x1920", and anything higher gives "1080x2048". For example, a dpi of 400 selects
     * "1080x1920".
     */
    public String getImg_url() {
        String size;
        int dpi = MyApplication.getInstance().PhoneDpi;
        if (dpi <= 320) {
            size = "720x1280";
        } else if (dpi <= 480) {
            size = "1080x1920";
        } else {
            size = "1080x2048";
        }


        // The first entry whose size equals the label wins. img_urls must be non-null and every
        // size it reaches must be non-null, or the loop throws NullPointerException.
        for (ImageInfo item: img_urls) {
            if (item.getSize().equals(size)) {
                return item.getUrl();
            }
        }

        // With no size match, the first variant is used. An empty array makes this index throw.
        return getImg_urls()[0].getUrl();
    }

    @Override
    public String toString() {
        return "CoverEntity{" +
               "status=" + status +
               ", remark='" + remark + '\'' +
               ", click_type=" + click_type +
               ", weight=" + weight +
               ", extra=" + extra +
               ", from_time=" + from_time +
               ", create_time=" + create_time +
               ", to_time=" + to_time +
               ", img_urls=" + Arrays.toString(img_urls) +
               ", id=" + id +
               '}';
    }

    /**
     * Only the fields for the current click_type are read: url for type 1, user_id for type 2,
     * block_id for type 3, and post_id with post_type for type 4.
     */
    public static class ExtraBean {

        private String url;
        private String user_id;

        private int post_id;
        private int post_type;

        private int block_id;

        public int getPost_type() {
            return post_type;
        }

        public void setPost_type(int post_type) {
            this.post_type = post_type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public int getBlock_id() {
            return block_id;
        }

        public void setBlock_id(int block_id) {
            this.block_id = block_id;
        }

        public int getPost_id() {
            return post_id;
        }

        public void setPost_id(int post_id) {
            this.post_id = post_id;
        }
    }


    /**
     * A click_type outside 1 to 4, including the default 0, does nothing. For types 1 to 4, extra
     * must be non-null or the first getExtra() call throws.
     */
    public void onClick(Context context) {
        switch (getClick_type()){
            case 1: //url
                H5Activity.startActivity(context, getExtra().getUrl(), "");
                break;
            case 2: //user
                MoeVisitorActivity.startActivity(context, getExtra().getUser_id());
                break;
            case 3: //block
                // The report is sent before navigating, using the block id converted to a string.
                ShareTracker.reportQzClick("13", String.valueOf(getExtra().getBlock_id()));
                AppNavigator.openBlock(context, "", getExtra().getBlock_id(), "", (SourcePath)null);
                break;
            case 4: //post
                // As with blocks, the report goes out first. openPost receives both the id and the
                // post_type from the same extra.
                ShareTracker.reportTzClick("12", String.valueOf(getExtra().getPost_id()));
                AppNavigator.openPost(context, getExtra().getPost_id(), null, getExtra().getPost_type(), null);
                break;
        }
    }
}
