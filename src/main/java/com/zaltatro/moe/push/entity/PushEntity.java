/*
 * Holds one push message's payload as a serializable bean and turns a tap on that message into
 * navigation. onClick switches on click_type and opens the matching screen using url, user_id,
 * block_id, post_id, post_type or train_id. Some cases report a click to a tracker first; any code
 * outside the handled set does nothing. MediaBean is a nested value with its own type and url.
 * Because both classes are Serializable, their serialVersionUID values must stay fixed for
 * serialized instances to read back.
 */
package com.zaltatro.moe.push.entity;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.analytics.UserTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.news.ui.ChatDetailActivity;
import com.zaltatro.moe.plan.ui.MyJoinPlanActivity;
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity;
import com.zaltatro.moe.utils.UriRouter;

import java.io.Serializable;

public class PushEntity implements Serializable {

    public static final String KEY_PUSH_ENTITY = "PUSH_ENTITY";

    /**
     * Changing this id makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 3307751307726364785L;

    /**
     * url, type and user_id start as empty strings; train_id, title and media start as null, and
     * onClick guards against null only for train_id.
     */
    private String url = "";                //跳转url
    private String type = "";
    /**
     * onClick also handles codes 8, 11, 12, 113, 115 and 118; 0 and any other unlisted code fall
     * through the switch with no action.
     */
    private int click_type;                //点击行为,0代表无操作，1跳转外链，2用户信息页，3圈子页，4帖子页
    private String user_id = "";
    /**
     * block_id and post_id default to 0 and are passed to navigation without a range check.
     */
    private int block_id;
    private int post_id;
    private MediaBean media;
    private String train_id;
    private int post_type;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrain_id() {
        return train_id;
    }

    public void setTrain_id(String train_id) {
        this.train_id = train_id;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getClick_type() {
        return click_type;
    }

    public void setClick_type(int click_type) {
        this.click_type = click_type;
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

    public MediaBean getMedia() {
        return media;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    @Override
    public String toString() {
        // Covers url, type, click_type, user_id, block_id, post_id and media; media prints through
        // MediaBean.toString, or as "null" when unset.
        StringBuilder builder = new StringBuilder();
        builder.append("PushEntity{");
        builder.append("url='").append(url).append('\'');
        builder.append(", type='").append(type).append('\'');
        builder.append(", click_type=").append(click_type);
        builder.append(", user_id='").append(user_id).append('\'');
        builder.append(", block_id='").append(block_id).append('\'');
        builder.append(", post_id='").append(post_id).append('\'');
        builder.append(", media=").append(media);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Nested payload with a type and url; its serialVersionUID is kept separately from the outer
     * class's.
     */
    public static class MediaBean implements Serializable {

        private static final long serialVersionUID = 8459855941047582987L;

        private String type;
        private String url;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("MediaBean{");
            sb.append("type='").append(type).append('\'');
            sb.append(", url='").append(url).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * The Context must be able to start activities. Each case opens at most one screen; in cases
     * 3, 4 and 113 the tracker call runs before navigation.
     */
    public void onClick(Context context) {
        switch (getClick_type()) {
            case 1:
                H5Activity.startActivity(context, getUrl(), "");
                break;
            case 118:
                // user_id is stored as a string and parsed here with 0 as the default; only a
                // positive result opens the chat.
                int userId = NumberUtils.parseIntOrDefault(user_id, 0);
                if (userId > 0) {
                    ChatDetailActivity.StartActivity(context, userId);
                }
                break;
            case 2:
                // Passes user_id as the raw string, without the parsing done in case 118.
                MoeVisitorActivity.startActivity(context, getUser_id());
                break;
            case 3:
                // The block id goes to the tracker as a string, e.g. 42 becomes "42".
                ShareTracker.reportQzClick("12", String.valueOf(getBlock_id()));
                AppNavigator.openCircleInfoList(context, "", getBlock_id(), "", (SourcePath) null);
                break;
            case 11:
                // Cases 8, 11 and 12 do nothing when train_id is null or empty.
                if (!TextUtils.isEmpty(getTrain_id())) {
                    AppNavigator.openWishPhotoDetail(context, getTrain_id(), "\u63a8\u9001");
                }
                break;
            case 12:
                if (!TextUtils.isEmpty(getTrain_id())) {
                    // Opens with the fixed arguments 0 and 1; train_id is only checked here and is
                    // not passed on.
                    MyJoinPlanActivity.Companion.startAt(context, 0, 1, "\u63a8\u9001");
                }
                break;
            case 4:
                ShareTracker.reportTzClick("11", String.valueOf(getPost_id()));
                // Passes post_id and post_type, with null for the other two arguments.
                AppNavigator.openPostDetailTracked(context, getPost_id(), null, getPost_type(), null);
                break;
            case 8:
                if (!TextUtils.isEmpty(getTrain_id())) {
                    PlanPickDetailActivity.Companion.toStartActivity(context, getTrain_id(), "\u63a8\u9001");
                }
                break;
            case 113:
                UserTracker.reportUserTypeDetail("\u63a8\u9001");
                UriRouter.launchSinaMoveIfEnabled(context);
                break;
            case 115:
                AppNavigator.openWalletPage(context);
                break;
        }
    }
}
