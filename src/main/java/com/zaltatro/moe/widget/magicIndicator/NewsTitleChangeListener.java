package com.zaltatro.moe.widget.magicIndicator;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.zaltatro.moe.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * Title of a news tab with a count badge: the selected title is full size in the selected colour,
 * the others shrink to minScale in the normal colour, and a swipe scales them in between. The
 * badge follows the title's scale.
 */
public class NewsTitleChangeListener implements CommonPagerTitleView.OnPagerTitleChangeListener {

    private final TextView titleText;
    private final TextView newsNumView;
    private final float minScale;
    private final int normalColor;
    private final int selectedColor;

    public NewsTitleChangeListener(Context context, TextView titleText, TextView newsNumView, float minScale) {
        this.titleText = titleText;
        this.newsNumView = newsNumView;
        this.minScale = minScale;
        this.normalColor = ContextCompat.getColor(context, R.color.b_color_t2);
        this.selectedColor = ContextCompat.getColor(context, R.color.b_color_t1);
    }

    private void scale(float scale) {
        titleText.setScaleX(scale);
        titleText.setScaleY(scale);
        if (newsNumView != null) {
            newsNumView.setScaleX(scale);
            newsNumView.setScaleY(scale);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        titleText.setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleText.setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        scale(1f + (minScale - 1f) * leavePercent);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        scale(minScale + (1f - minScale) * enterPercent);
    }
}
