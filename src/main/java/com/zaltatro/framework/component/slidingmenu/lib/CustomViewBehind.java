package com.zaltatro.framework.component.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The layer behind a sliding menu's content: it holds the menu view (mContent, and an optional
 * mSecondaryContent) and follows the content as it scrolls.
 */
public class CustomViewBehind extends ViewGroup {

    protected View mContent;
    protected View mSecondaryContent;
    /**
     * How much of the content stays visible when the menu is open, in px.
     */
    protected int mWidthOffset;

    public CustomViewBehind(Context context) {
        this(context, null);
    }

    public CustomViewBehind(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(mContent);
    }

    /**
     * Moves this layer with the content, which has scrolled to x, y.
     */
    public void scrollBehindTo(View content, int x, int y) {
        scrollTo(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContent != null) {
            mContent.layout(0, 0, r - l - mWidthOffset, b - t);
        }
        if (mSecondaryContent != null) {
            mSecondaryContent.layout(0, 0, r - l - mWidthOffset, b - t);
        }
    }
}
