/*
 * Turns numeric share types into share items bound to one activity, making a fresh item on every
 * request. A list request keeps the order of the types asked for, and the default panel goes
 * through the same path with a fixed order. isAvailable lets callers check that the activity can
 * still show a panel.
 */
package com.zaltatro.fanxing.common.share;

import android.app.Activity;

import com.zaltatro.fanxing.share.item.CopyLinkShareItem;
import com.zaltatro.fanxing.share.item.LinkShareItem;
import com.zaltatro.fanxing.share.item.PlatformShareItem;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.module.player.entity.PicShareMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets of one activity: 1 QQ, 2 QQ zone, 3 WeChat friends, 4 WeChat moments,
 * 5 Weibo, 10 copy link, 11 picture share, 12 save the video.
 */
public class ActivityShareManager implements ShareManager {

    /** The default panel: the five apps, the link, then saving the video. */
    private static final int[] ALL_TYPES = {3, 4, 1, 2, 5, 10, 12};

    private final Activity activity;

    public ActivityShareManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public List<ShareTarget> getShareTargets(int... types) {
        List<ShareTarget> targets = new ArrayList<>();
        // A null array gives an empty list, and unknown types are dropped, so getShareTargets(3,
        // 7, 10) yields two targets: WeChat friends, then copy link.
        if (types != null) {
            for (int type : types) {
                ShareTarget target = getShareTarget(type);
                if (target != null) {
                    targets.add(target);
                }
            }
        }
        return targets;
    }

    @Override
    public List<ShareTarget> getAllShareTargets() {
        return getShareTargets(ALL_TYPES);
    }

    @Override
    public ShareTarget getShareTarget(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // The five app types share one item class and pass the type through unchanged.
                return new PlatformShareItem(activity, type);
            case 10:
                return new CopyLinkShareItem(activity);
            case 11:
                return new PicShareMenuItem(activity);
            case 12:
                return new LinkShareItem(activity);
            default:
                return null;
        }
    }

    @Override
    public boolean isAvailable() {
        // False once the activity is finishing, so no panel is built for a closing screen.
        return activity != null && !activity.isFinishing();
    }
}
