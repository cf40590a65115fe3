/*
 * Draws playback progress as a row of thin rounded vertical bars whose heights repeat a five-step
 * pattern, with a taller playhead bar at the current position. Bars up to the playhead take the
 * played color, and the rest take the unplayed color. Sizes come from the view's pixel size in
 * updateLayout. That runs on the first global layout and again on each measure or window focus
 * gain while no more than one bar fits.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ColorUtils;
import com.zaltatro.moe.base.utils.DimenUtils;

import java.util.LinkedList;

public class RecordPlayBar extends View {
    private final String tag = "RecordPlayBar";
    private Paint paint;
    private RectF barRect = new RectF();
    private int playedColor;
    private int unplayedColor;
    private int barHeightUnits = 18;
    private float barHalfHeight;
    private float dotWidth;
    private float playedX;
    private float spacing;
    private float playedEdge;
    private int barCount;
    private LinkedList<Integer> barHeights = new LinkedList<>();
    private float spacingRatio = 1.9f;

    private int progress;
    private int max;

    public interface RecordPlayBarListener {

    }

    private RecordPlayBarListener listener;

    public void setListener(RecordPlayBarListener listener) {
        this.listener = listener;
    }

    public RecordPlayBar(Context context) {
        super(context);
        init();
    }

    public RecordPlayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordPlayBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Neither setter invalidates the view, so callers must request a redraw after changing
     * progress or max.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
    }

    public synchronized void setMax(int max) {
        this.max = max;
    }

    public int getMax(){
        return this.max;
    }

    private void init() {
        playedColor = ColorUtils.withAlpha(Color.parseColor("#6C95FF"), 0.7f);
        unplayedColor = ColorUtils.withAlpha(SkinManager.getInstance().getColor(R.color.b_color_c4), 0.7f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        dotWidth = DimenUtils.dpToPx(getContext(), 1.0f);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so this path runs only once, with the first real
                // size.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateLayout(getWidth(), getHeight());
            }
        });
    }

    private void updateLayout(int measureWidth, int measureHeight) {
        if (measureWidth <= 0 || measureHeight <= 0) return;
        buildBarHeights(measureHeight);
        playedX = dotWidth * 2;
        spacing = spacingRatio * playedX;
        // Example with dotWidth 3 px: playedX is 6, spacing is 11.4 and the cast pitch is 17, so a
        // 340 px width gives 340 / 17 + 1 = 21 bars.
        barCount = measureWidth / (int) (playedX + spacing) + 1;
        invalidate();
    }

    private void buildBarHeights(int measureHeight) {
        // Values come from half the height by integer division. For a 96 px view, half is 48,
        // giving 8, 6 and 12, so the repeating pattern is 8, 6, 6, 8, 12. These are multiplied by
        // dotWidth when drawn, and the playhead uses two dp in pixels plus the largest value.
        int percent_5 = measureHeight / 2 / 6;
        int percent_8 = measureHeight / 2 / 8;
        int percent_4 = measureHeight / 2 / 4;
        barHeightUnits = DimenUtils.dpToPx(getContext(), 2.0f) + percent_4;
        barHeights.clear();
        barHeights.add(percent_5);
        barHeights.add(percent_8);
        barHeights.add(percent_8);
        barHeights.add(percent_5);
        barHeights.add(percent_4);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (barHeights != null && !barHeights.isEmpty()) {
            drawUnplayedBars(canvas);
            drawPlayedBar(canvas);
        }
        canvas.restore();
    }

    private void drawUnplayedBars(Canvas canvas) {
        paint.setStrokeWidth(dotWidth);
        paint.setColor(unplayedColor);
        int cy = getHeight() / 2;
        for (int i = 0; i < barCount; i++) {
            // playedX and spacing are overwritten here as scratch values, so bar i starts at 5.8 *
            // i * dotWidth, which is 17.4 px apart when dotWidth is 3.
            playedX = i * 2 * dotWidth;
            spacing = spacingRatio * playedX;
            barRect.left = playedX + spacing;
            barRect.right = playedX + spacing + dotWidth;
            barHalfHeight = barHeights.get(i % barHeights.size()) * dotWidth / 2;
            barRect.top = cy - barHalfHeight;
            barRect.bottom = cy + barHalfHeight;
            // With zero progress, every bar keeps the unplayed color set before the loop. Example:
            // width 340 and progress 30 of 100 give an edge of 102, so with dotWidth 3 a bar
            // ending at 90 is played and one ending at 107.4 is not. A max of zero with positive
            // progress makes the edge infinite, so every bar is played.
            if (progress > 0) {
                float percent = progress / (float) max;
                playedEdge = percent * getWidth();
                if (playedEdge + dotWidth < barRect.right) {
                    paint.setColor(unplayedColor);
                } else {
                    paint.setColor(playedColor);
                }
            }
            canvas.drawRoundRect(barRect, 4, 4, paint);
        }
    }

    private void drawPlayedBar(Canvas canvas) {
        // Drawn after the pattern bars so the playhead lies on top. It is one dotWidth wide and
        // barHeightUnits * dotWidth tall.
        if (progress > 0) {
            int cy = getHeight() / 2;
            paint.setColor(playedColor);
            paint.setStrokeWidth(dotWidth);
            float percent = progress / (float) max;
            playedX = percent * getWidth();
            barRect.left = playedX;
            barRect.right = playedX + dotWidth;
            barHalfHeight = barHeightUnits * dotWidth / 2;
            barRect.top = cy - barHalfHeight;
            barRect.bottom = cy + barHalfHeight;
            canvas.drawRoundRect(barRect, 4, 4, paint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // barCount stays at zero until a layout with a nonzero size succeeds, and stays at one if
        // only one bar fits, so a focus gain retries the layout.
        if (hasWindowFocus && barCount <= 1) {
            updateLayout(getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        // The layout is recomputed only while barCount is at most one, so later measures keep the
        // first bar layout even if the size changes.
        if (barCount <= 1) updateLayout(measuredWidth, measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // The spec size is returned in every mode, so wrap_content takes all the space the parent
        // offers.
        return size;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        return size;
    }
}
