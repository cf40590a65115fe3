package com.zaltatro.fanxing.share.menu.item;

import android.app.Activity;

import com.zaltatro.shortvideo.core.share.ShareTarget;

/**
 * Base of the share panel entries: keeps the activity the share starts from.
 */
public abstract class BaseShareItem implements ShareTarget {

    protected final Activity activity;

    public BaseShareItem(Activity activity) {
        this.activity = activity;
    }
}
