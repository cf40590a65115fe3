/*
 * A colour-transition title that also scales between mMinScale and full size as it enters or
 * leaves selection. mMinScale comes from the superclass, set through setMinScale. The pivot is
 * placed at the bottom centre after every layout, so scaling keeps the text's bottom edge fixed
 * and shrinks it toward its centre.
 */
package com.zaltatro.moe.widget.magicIndicator;

import android.content.Context;
import android.util.AttributeSet;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    public ScaleTransitionPagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on each layout so the pivot follows any change in the view's size.
        setPivotX(getWidth() / 2.0f);
        setPivotY(getHeight() * 1.0f);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Scale runs from mMinScale at 0 up to 1 at full entry. With mMinScale at 0.8 and enterPercent 0.5, the
        // scale is 0.9.
        float scale = mMinScale + (1.0f - mMinScale) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirror of entering: 1 at 0, down to mMinScale when fully left.
        float scale = 1.0f + (mMinScale - 1.0f) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
    }
}
