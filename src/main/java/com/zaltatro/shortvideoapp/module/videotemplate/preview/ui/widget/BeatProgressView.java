/*
 * Draws an audio beat bar: a thin track along the bottom edge, tick marks with second labels at
 * beat points, and a progress line over them. setBeats supplies the beat intervals and total
 * duration, and setCurPosition turns a playback time into a fraction of the width. All sizes are
 * converted from dp once at construction, and one shared Paint is reconfigured for each shape
 * drawn.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BeatProgressView extends View {

    private int trackColor = Color.parseColor("#66FFFFFF");
    private int progressColor = Color.parseColor("#FFFFDD22");
    private int tickColor = Color.parseColor("#80000000");
    private int tickTextColor = Color.parseColor("#80FFFFFF");
    /**
     * Pixel sizes derived from dp through the application context when the view is constructed.
     */
    private int tickWidth = DisplayUtils.dip2px(AppContext.getContext(), 2f);
    private int trackHeight = DisplayUtils.dip2px(AppContext.getContext(), 3f);
    private int tickTextMargin = DisplayUtils.dip2px(AppContext.getContext(), 3f);
    private int tickTextSize = DisplayUtils.dip2px(AppContext.getContext(), 12f);
    private Paint paint;
    private List<Float> beatPositions = new ArrayList<>();
    /**
     * Total duration used as the divisor for both ticks and progress; a duration of 0 from
     * setBeats makes those ratios infinite or NaN.
     */
    private float maxDuration = 100f;
    private float progressRatio = 0;

    public BeatProgressView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public BeatProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public BeatProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * A null list is ignored and the previous beats and duration stay in place.
     */
    public void setBeats(List<Float> beatsPos, float audioDuration) {
        if (beatsPos == null) {
            return;
        }
        maxDuration = audioDuration;
        beatPositions.clear();
        beatPositions.addAll(beatsPos);
        invalidate();
    }

    public void setCurPosition(float pos) {
        // Example: pos 30 with duration 120 gives 0.25, so progress reaches a quarter of the
        // width; the ratio is not clamped, and the redraw is skipped while the view is hidden.
        progressRatio = pos / maxDuration;
        if (this.isShown()) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //底层
        paint.setColor(trackColor);
        paint.setStrokeWidth(trackHeight);
        paint.setStrokeCap(Paint.Cap.BUTT);
        // The line's centre sits half a stroke above the bottom so the stroke lies flush with the
        // bottom edge.
        canvas.drawLine(0, getHeight() - trackHeight / 2f, getWidth(), getHeight() - trackHeight / 2f, paint);

        //副点,轴
        drawBeatMarks(canvas);


        //进度条
        paint.setColor(progressColor);
        paint.setStrokeWidth(trackHeight);
        // Round caps extend half a stroke past each end of the progress line.
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(0, getHeight() - trackHeight / 2f, getWidth() * progressRatio, getHeight() - trackHeight / 2f, paint);
    }

    private void drawBeatMarks(Canvas canvas) {
        float startX = 0;
        for (Float duration : beatPositions) {

            paint.setColor(tickColor);
            // Entries are intervals added onto one another: values 2 and 3 with duration 10 on a
            // 500px view put ticks at 100 and 250.
            startX += duration / maxDuration * getWidth();//累加起始点

            canvas.drawRect(startX, getHeight() - trackHeight, startX + tickWidth, this.getHeight(), paint);

            paint.setColor(tickTextColor);
            paint.setTextSize(tickTextSize);
            // Labels show each interval's own value truncated to whole seconds, not the running
            // total.
            String ticktext = duration.intValue() + "s";
            Rect textRect = new Rect();
            // The measured width right-aligns the label so it ends at the tick's left edge.
            paint.getTextBounds(ticktext, 0, ticktext.length(), textRect);//测量文字
            int tickTextWidth = textRect.width();
            int TickTextHeight = textRect.height();
            // The baseline sits a margin above the track so labels do not overlap the ticks.
            canvas.drawText(ticktext, startX - tickTextWidth, getHeight() - trackHeight - tickTextMargin, paint);
        }
    }


}
