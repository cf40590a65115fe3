/*
 * Draws a drawable around the current tab title and slides it toward the next title as the pager
 * scrolls. onPositionDataProvide stores the titles' position data. onPageScrolled reads that data
 * and interpolates the left edge with endInterpolator and the right edge with startInterpolator.
 * It writes the result into the shared bounds rect, hands the rect to the drawable and
 * invalidates. onDraw then paints the drawable inside those bounds. Nothing is drawn until
 * setDrawable has supplied a drawable, and its bounds change only on a scroll callback that has
 * position data.
 */
package com.zaltatro.moe.widget.magicIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class DrawableWrapPagerIndicator extends View implements IPagerIndicator {

    /**
     * Pixels added above the title's content top and below its content bottom; 2dp unless a caller
     * changes it.
     */
    private int verticalPadding;
    /**
     * Pixels added left of the content left and right of the content right; 10dp unless a caller
     * changes it.
     */
    private int horizontalPadding;
    /**
     * Shapes how the right edge follows positionOffset; the setters replace null with a linear
     * interpolator, so this is never null.
     */
    private Interpolator startInterpolator;
    /**
     * Shapes how the left edge follows positionOffset; also never null, for the same reason.
     */
    private Interpolator endInterpolator;
    private List<net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData> positionDataList;
    private Drawable drawable;
    /**
     * One rect reused on every scroll frame and passed to the drawable, rather than a new one per
     * callback.
     */
    private Rect bounds;


    public DrawableWrapPagerIndicator(Context context) {
        super(context);
        startInterpolator = new LinearInterpolator();
        endInterpolator = new LinearInterpolator();
        bounds = new Rect();
        initPadding(context);
    }

    /**
     * Converts 2dp and 10dp into pixels for this context's screen density.
     */
    private void initPadding(Context context) {
        verticalPadding = net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 2.0);
        horizontalPadding = net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 10.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawable draws wherever onPageScrolled last placed it; before the first scroll with
        // position data, it keeps the bounds it already had.
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    /**
     * Intentionally empty: the drawable's position is driven only by onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without position data there is nothing to measure against, so bounds and drawing stay
        // unchanged.
        if (positionDataList == null || positionDataList.isEmpty()) {
            return;
        }
        net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData current = net.lucode.hackware.magicindicator.FragmentContainerHelper.getImitativePositionData(positionDataList, position);
        net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData next = net.lucode.hackware.magicindicator.FragmentContainerHelper.getImitativePositionData(positionDataList, position + 1);


        // The left edge moves from current.mContentLeft toward next.mContentLeft by the end interpolator. For example,
        // current.mContentLeft 100, next.mContentLeft 200, padding 10 and linear offset 0.5 give 100 - 10 + 50 = 140.
        // The int cast truncates.
        int leftX = (int) (current.mContentLeft - horizontalPadding + (next.mContentLeft - current.mContentLeft) * endInterpolator.getInterpolation(positionOffset));
        // Top and bottom come only from the current title, so only the horizontal edges animate
        // during a scroll.
        int topY = current.mContentTop - verticalPadding;
        // Right edge, for example: current right 180, next right 300, padding 10 and interpolated
        // offset 0.5 give 180 + 10 + 60 = 250.
        int rightX = (int) (current.mContentRight + horizontalPadding + (next.mContentRight - current.mContentRight) * startInterpolator.getInterpolation(positionOffset));
        int bottomY = current.mContentBottom + verticalPadding;
        bounds.left = leftX;
        bounds.top = topY;
        bounds.right = rightX;
        bounds.bottom = bottomY;
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
        // Requests a redraw even when no drawable is set, in which case onDraw paints nothing.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPositionDataProvide(List<net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData> dataList) {
        // Kept as given; onPageScrolled reads it on each scroll callback.
        positionDataList = dataList;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    /**
     * Takes effect at the next onPageScrolled; it does not redraw by itself.
     */
    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    /**
     * A null argument falls back to linear, so onPageScrolled can always call getInterpolation.
     */
    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        if (this.startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
        if (this.endInterpolator == null) {
            this.endInterpolator = new LinearInterpolator();
        }
    }

    /**
     * The new drawable gets bounds only at the next scroll callback, and no redraw is requested
     * here.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return  drawable;
    }


}
