/*
 * Fills the whole view with a vertical three-colour gradient once setColors has been called, and
 * draws nothing before that.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.fanxing.common.color.ColorUtil;
import com.zaltatro.fanxing.core.common.logger.Logger;

public class GradientView extends View {

    LinearGradient gradient;

    /**
     * Stored for reference only; drawing uses the gradient built in setColors.
     */
    private int startColor = Color.parseColor("#00000000");
    private int endColor = Color.parseColor("#00000000");
    private int middleColor = Color.parseColor("#00000000");
    Paint paint = new Paint();

    public GradientView(Context context) {
        super(context);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The gradient spans the height at call time, so a call before layout (height 0) gives a
     * degenerate gradient, and later size changes do not rebuild it. positions may be null to
     * spread the colours evenly; otherwise it must hold three entries, or LinearGradient throws.
     */
    public void setColors(int colorStart, int colorM, int colorEnd, float[] positions) {
        startColor = colorStart;
        middleColor = colorM;
        endColor = colorEnd;
        int width = getWidth();
        int height = getHeight();
//渐变
        Logger.debug("colorStart = " + ColorUtil.toHexString(colorStart) + "colorM =" + ColorUtil.toHexString(colorM) + " colorEnd = " + ColorUtil.toHexString(colorEnd));
        // CLAMP repeats the end colours beyond the gradient's range.
        gradient = new LinearGradient(0, 0, 0, height, new int[]{colorStart, colorM, colorEnd}, positions, Shader.TileMode.CLAMP);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = this.getHeight();
        int width = this.getWidth();
        // Null until setColors runs, so a fresh view stays empty.
        if (gradient != null) {
            paint.setShader(gradient);
            canvas.drawRect(0, 0, width, height, paint);
        }
    }
}
