/*
 * Wraps a PopupWindow around a given content view and drops it down below a fixed anchor view. The
 * constructor stores both views and configures the window at once, so callers only build it and
 * then call show or showWithOffset. The transparent background together with focus and outside
 * touch lets a tap outside the popup close it.
 */
package com.zaltatro.moe.promise_shoot.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class FilterPopupWindow extends PopupWindow {
    private Activity activity = null;
    private View contentView = null;
    private View anchorView = null;

    public FilterPopupWindow(Activity activity, View contentView, View anchorView) {
        this.activity = activity;

        this.contentView = contentView;
        this.anchorView = anchorView;

        configure();
    }

    private void configure() {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(contentView);
        update();
    }

    public void show() {
        showAsDropDown(anchorView);
    }

    /**
     * Offsets are in pixels and are added to the normal drop-down position under the anchor.
     */
    public void showWithOffset(int xOffset, int yOffset) {
        showAsDropDown(anchorView, xOffset, yOffset);
    }
}
