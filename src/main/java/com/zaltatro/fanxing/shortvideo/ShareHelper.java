package com.zaltatro.fanxing.shortvideo;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.share.ShareInfoBuilder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.share.ShareTarget;

/**
 * Shares one published video: the caller sets title, text, link, cover and mix tag, then
 * prepare() builds the share data that share(target) hands to the chosen target.
 */
public class ShareHelper {

    /** The Bundle key of the mix tag; the other keys are ShareInfoBuilder's. */
    private static final String KEY_MIX_AUDIO_TAG = "mix_audio_tag";

    private Activity activity;
    private ShareManager shareManager;
    private String title;
    private String content;
    private String shareUrl;
    private String imageUrl;
    private String mixAudioTag;
    private Bundle shareArgs;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        this.shareManager = AppContext.getShareManager(activity);
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMixAudioTag(String mixAudioTag) {
        this.mixAudioTag = mixAudioTag;
    }

    /** Builds the share data from what is set now; later setters need another prepare(). */
    public void prepare() {
        shareArgs = ShareInfoBuilder.create()
                .setTitle(title)
                .setContent(content)
                .setUrl(shareUrl)
                .setImageUrl(imageUrl)
                .build();
        if (mixAudioTag != null) {
            shareArgs.putString(KEY_MIX_AUDIO_TAG, mixAudioTag);
        }
    }

    /** Shares the prepared data through the target; nothing happens once destroyed. */
    public void share(ShareTarget target) {
        if (activity == null) {
            return;
        }
        if (shareArgs == null) {
            prepare();
        }
        target.onItemClick(new Bundle(shareArgs));
    }

    public void onDestroy() {
        activity = null;
        shareArgs = null;
    }
}
