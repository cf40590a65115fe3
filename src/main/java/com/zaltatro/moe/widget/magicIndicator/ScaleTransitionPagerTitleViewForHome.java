/*
 * A colour-transition title that scales between mMinScale and full size, like
 * ScaleTransitionPagerTitleView, but with a pivot that depends on scroll direction. When scrolling
 * left to right, an entering title pivots at its bottom-right corner and a leaving one at its
 * bottom-left corner; right to left swaps them. Before the first enter or leave call, the view
 * keeps Android's default pivot at its centre.
 */
package com.zaltatro.moe.widget.magicIndicator;

import android.content.Context;
import android.util.AttributeSet;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleTransitionPagerTitleViewForHome extends ColorTransitionPagerTitleView {

    public ScaleTransitionPagerTitleViewForHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTransitionPagerTitleViewForHome(Context context) {
        super(context);
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // With mMinScale 0.7 and enterPercent 0.5, the scale is 0.85.
        float scale = mMinScale + (1.0f - mMinScale) * enterPercent;
        if (leftToRight) {
            setPivotX(getWidth());
            setPivotY(getHeight());
        } else {
            setPivotX(0);
            setPivotY(getHeight());
        }
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Shrinks from 1 at leavePercent 0 to mMinScale at leavePercent 1.
        float scale = 1.0f + (mMinScale - 1.0f) * leavePercent;
        if (leftToRight) {
            setPivotX(0);
            setPivotY(getHeight());
        } else {
            setPivotX(getWidth());
            setPivotY(getHeight());
        }
        setScaleX(scale);
        setScaleY(scale);
    }
}
