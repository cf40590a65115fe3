/*
 * Builds the share link for a topic page from a fixed base address plus the topic id. When the
 * user is logged in, the user's two ids are added. The share result hooks have empty bodies, so
 * sharing here does nothing beyond what the parent dialog delegate does.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareAbstractDialogDelegate;

public class TopicShareDelegate extends ShareAbstractDialogDelegate {

    /**
     * Must be set before the link is built. Otherwise StringBuilder appends the text "null" as the
     * topic id.
     */
    private String topicId;

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public TopicShareDelegate(Activity activity) {
        super(activity);
    }

    @Override
    protected String buildShareUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://m.share.example/staticPub/rmobile/shortVideo/views/index.html");
        sb.append("?");
        sb.append("pageType=");
        sb.append(1);
        sb.append("&topicId=");
        sb.append(topicId);
        sb.append("&fromType=duanku");
        int length = sb.length();
        // The builder already holds the base address here, so the length check always passes and
        // only login decides whether user ids are added.
        if (length > 0 && UserInfoManager.isLogin()) {
            sb.append("&fxid=");
            sb.append(UserInfoManager.getUserId());
            sb.append("&kugouId=");
            sb.append(UserInfoManager.getKugouId());
        }
        return sb.toString();
    }

    @Override
    protected void onShareLocal(ShareTarget shareTarget) {

    }

    @Override
    protected void onShareCapture(ShareTarget shareTarget) {

    }

    @Override
    protected void onShareExternal(ShareTarget shareTarget) {

    }

    @Override
    protected void onShareResult(int type, boolean success) {

    }
}
