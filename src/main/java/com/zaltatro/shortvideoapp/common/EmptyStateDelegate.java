/*
 * Drives an empty or error placeholder inside a host view. attachView looks up the root, icon,
 * title and action views and hides the block; the show methods then swap the icon and title and
 * set whether the root takes clicks. setVisible toggles the whole block and starts or stops the
 * icon when it is a frame animation, so the animation runs only while the block is visible. Every
 * method except setDefaultIcon and setAnimating uses views found in attachView, so attachView must
 * run first.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.shortvideo.R;

/**
 * desc:空状态管理类
 */
public class EmptyStateDelegate extends BaseDelegate {

    private View rootView;
    private ImageView iconView;
    private TextView titleView;
    private TextView actionView;
    /**
     * Icon used by showIcon; setDefaultIcon changes it for later calls only.
     */
    private int defaultIconRes = R.drawable.dk_pub_empty_img_empty_240x240;

    public EmptyStateDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        rootView = (View) view.findViewById(R.id.fx_common_refresh_layout);
        iconView = (ImageView) view.findViewById(R.id.fx_common_refresh_img);
        titleView = (TextView) view.findViewById(R.id.fx_common_refresh_text);
        actionView = (TextView) view.findViewById(R.id.fx_common_refresh_btn);
        setVisible(false);
    }

    public void setDefaultIcon(int res) {
        defaultIconRes = res;
    }

    public void showNetworkError() {
        // The error states make the root clickable so a click listener on it, such as a retry
        // action, can fire; showEmpty turns that off again.
        getRootView().setClickable(true);
        setIconAndText(R.drawable.sv_list_empty_anim, R.string.fx_common_loading_net_error);
    }

    public void showLoadFailed() {
        getRootView().setClickable(true);
        setIconAndText(R.drawable.dk_pub_empty_img_empty_240x240, R.string.fx_common_loading_fail);
    }

    public void showEmpty(int icon, int txt) {
        getRootView().setClickable(false);
        setIconAndText(icon, txt);
    }

    public void setVisible(boolean include) {
        rootView.setVisibility(include ? View.VISIBLE : View.GONE);
        setAnimating(include);
    }

    public View getRootView() {
        return rootView;
    }

    public void setAnimating(boolean animating) {
        if (iconView == null) {
            return;
        }
        if (animating) {
            if (iconView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) iconView.getDrawable()).start();
            }
        } else {
            if (iconView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) iconView.getDrawable()).stop();
            }
        }
    }

    /**
     * A resource id of zero or less leaves the current icon or text as it was, so showEmpty(0,
     * txt) swaps only the title.
     */
    private void setIconAndText(int icon, int text) {
        if (icon > 0) {
            iconView.setImageResource(icon);
        }
        if (text > 0) {
            titleView.setText(text);
        }
    }

    public void showIcon(int emptyResId) {
        if (emptyResId > 0) {
            showEmpty(defaultIconRes, emptyResId);
        }
    }

    public void setActionVisible(boolean visible) {
        actionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getActionView() {
        return actionView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
