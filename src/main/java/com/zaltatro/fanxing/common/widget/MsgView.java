/*
 * A TextView that can paint a small filled dot near its top-right corner, over the text, while
 * showDot is true. The paint, the dot size and the offsets are set up only in the two-argument
 * constructor.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;

/**
 * 小红点
 *
 */
public class MsgView extends TextView {
    private boolean showDot = false;
    private Paint paint;
    private int radius;
    private int dotTextSize = 8;
    private int offsetX;
    private int offsetY;

    public MsgView(Context context) {
        super(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 红色小圆点
        paint = new Paint();
        paint.setAntiAlias(true);        //抗锯齿
        paint.setColor(Color.RED);
        // The text size is 8 scaled pixels, multiplied by the scaled density to get pixels.
        paint.setTextSize(dotTextSize * getResources().getDisplayMetrics().scaledDensity);

        offsetX = DisplayUtils.dip2px(getContext(), 4.0F);
        offsetY = DisplayUtils.dip2px(getContext(), 3.0F);
        radius =  DisplayUtils.dip2px(getContext(), 3.0F);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {

            int w = getWidth();

            // The dot's centre sits offsetX pixels in from the right edge and offsetY pixels down
            // from the top.
            int x = w - offsetX;

            int y = offsetY;

            canvas.drawCircle(x, y, radius, paint);
        }
    }

    /**
     * Reports a fixed top padding of 2 pixels to anything that asks through this method, whatever
     * padding was actually set.
     */
    @Override
    public int getPaddingTop(){
        return 2;
    }
}
