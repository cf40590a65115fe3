package com.zaltatro.moe.widget.magicIndicator;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zaltatro.moe.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class SingLinePagerIndicator extends LinePagerIndicator {

    public SingLinePagerIndicator(Context context) {
        super(context);
        setMode(2); // 精确模式
        setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3.0));
        setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 15.0));
        setRoundRadius(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3.0));
        setStartInterpolator(new AccelerateInterpolator());
        setEndInterpolator(new DecelerateInterpolator(12.0f));
        setColors(context.getResources().getColor(R.color.b_color_c33));
    }

    /**
     * colorId must be a colour resource id; it is resolved to a colour value once, at
     * construction.
     */
    public SingLinePagerIndicator(Context context, int colorId) {
        super(context);
        setMode(2); // 精确模式
        setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3.0));
        setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 15.0));
        setRoundRadius(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3.0));
        setStartInterpolator(new AccelerateInterpolator());
        setEndInterpolator(new DecelerateInterpolator(12.0f));
        setColors(context.getResources().getColor(colorId));
    }
}
