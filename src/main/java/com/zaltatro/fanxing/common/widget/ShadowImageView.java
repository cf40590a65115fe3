/*
 * An ImageView with two overlays, chosen by the downed flag. When not downed, it darkens the image
 * with a half-transparent black pie that shrinks as progress rises, revealing the image clockwise
 * from the top. When downed and selected, it draws a thin ring inside the edge instead. When
 * downed and not selected, it draws nothing extra. Each setter stores its value and invalidates.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.shortvideoapp.R;

public class ShadowImageView extends ImageView {

    Context context;
    Paint shadowPaint ;
    private Paint ringPaint;
    int startAngle = 0;
    int sweepAngle = 360;
    boolean downed = false;
    boolean selected = false;
    Rect bounds = new Rect();
    RectF arcRect = new RectF();

    public ShadowImageView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    /**
     * Progress is a percentage. A value of 25 gives startAngle 90 and sweepAngle 270, so the
     * quarter from the top to the right is clear. A value of 0 shades the whole circle, and 100
     * leaves a sweep of 0.
     */
    public void setProgess(int progess){
        startAngle = (int)((progess/100.0f)*360);
        sweepAngle = 360 - startAngle;
        invalidate();
    }

    public void setIsSelect(boolean isSelect){
        this.selected = isSelect;
        invalidate();
    }

    public void setIsDowned(boolean isDowned){
        this.downed = isDowned;
        invalidate();
    }

    private void initPaints() {

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.BLACK);
        // Alpha 127 out of 255 gives a roughly half-transparent shade.
        shadowPaint.setAlpha(127);
        shadowPaint.setAntiAlias(true);

        ringPaint = new Paint();
        int color = context.getResources().getColor(R.color.fx_lsp_lyric_color);
        ringPaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
    }

    public static int  dpToPx(Context context, float dp)
    {
        // Adds 0.5 before the int cast to round to the nearest pixel: 2 dp at density 1.75 gives
        // 3.5 + 0.5 = 4.0, so 4 pixels rather than 3.
        return (int)(dp*context.getResources().getDisplayMetrics().density + 0.5F);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.downed){
            canvas.save();
            canvas.getClipBounds(bounds);
            // Rotating by -90 about the centre moves angle 0 from the right side to the top, so
            // the arc starts at twelve o'clock.
            canvas.rotate(-90,bounds.centerX(),bounds.centerY());
            int diff = dpToPx(context,2.0f);
            // Insets the pie by 2 dp on every side.
            bounds.set(bounds.left + diff, bounds.top + diff, bounds.right - diff, bounds.bottom - diff);
            arcRect.set(bounds);
            // With useCenter true, the arc closes through the centre and forms a filled wedge.
            canvas.drawArc(arcRect,startAngle,sweepAngle,true,shadowPaint);
            canvas.restore();
        }else{
            if (selected){
                canvas.getClipBounds(bounds);
                int diff = dpToPx(context,2.0f);
                //半径：区域高度的一半减去边距
                int raidus = (int)((bounds.bottom - bounds.top)/2.0f) - diff ;
                // The ring's stroke is as wide as the inset.
                ringPaint.setStrokeWidth(diff);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), raidus, ringPaint);
            }
        }
    }
}
