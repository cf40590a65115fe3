// Stand-in for the MagicIndicator library (net.lucode.hackware): ColorTransitionPagerTitleView,
// a SimplePagerTitleView whose colour blends between normal and selected as the pager moves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.AttributeSet;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    public ColorTransitionPagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent, mNormalColor, mSelectedColor));
    }

    /** The colour follows onEnter and onLeave instead; size and weight still follow the state. */
    @Override
    public void onSelected(int index, int totalCount) {
        applySelectedStyle(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        applySelectedStyle(false);
    }
}
