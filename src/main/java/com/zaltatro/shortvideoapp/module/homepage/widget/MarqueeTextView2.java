/*
 * Draws one string as a horizontally scrolling marquee painted by hand, with the TextView's left
 * compound drawable in front of it. The layout numbers come from calculateLayout, which runs on
 * setData and on every measure. onDraw paints a primary copy at -offsetX and drawScrolling paints
 * a second copy at -scrollOffset. Each frame moves both copies by scrollStep and resets one when
 * the other has travelled far enough, so the two copies leapfrog. run re-posts itself every 16 ms
 * to invalidate the view until stopMarquee sets paused; startMarquee or a screen-on event restarts
 * it.
 */
package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;

/**
 * 滚动字幕
 */
public class MarqueeTextView2 extends TextView implements Runnable {
    private volatile boolean paused = false;
    private final static String TAG = MarqueeTextView2.class.getSimpleName();
    /**
     * Left compound drawable, read once in initAttributes; compound drawables set later are not
     * picked up.
     */
    private Drawable drawable;
    private float textSize;
    private String text;

    private Paint textPaint;
    /**
     * Holds the view's measured width, not the width of the text.
     */
    private int textWidth;
    private float baseLineY;
    /**
     * Width of the whole scrolling content: the measured text plus horizontal padding, plus the
     * drawable and twice the drawable padding when there is a drawable.
     */
    private float textLength;
    /**
     * offsetX and scrollOffset are the leftward shifts of the two drawn copies; startOffset is how
     * far one copy must move before the other may be recycled; loopWidth is the shift at which a
     * copy has fully left on the left.
     */
    private float offsetX = 0, startOffset = 0, loopWidth, scrollOffset = 0;
    private float scrollStep = 2.4f;//计算的是单位像素
    private boolean alwaysMarquee = true;

    public MarqueeTextView2(Context context) {
        super(context);
        initAttributes(null);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public void initAttributes(AttributeSet attr) {
        float density = getContext().getResources().getDisplayMetrics().density;
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attr, R.styleable.MarqueeTextView2, 0, 0);
        try {
            this.textSize = typedArray.getDimension(R.styleable.MarqueeTextView2_marquee_textsize, DisplayUtils.sp2px(getContext(), 12));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
        // Overrides the field default: at density 3 this is 3.6 px per frame, about 225 px per
        // second at one frame every 16 ms.
        scrollStep = 1.2f * density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Index 0 of getCompoundDrawables is the left drawable; the field stays null if none was
        // set.
        if (getCompoundDrawables()!=null &&getCompoundDrawables().length>=1) {
            drawable = (Drawable) getCompoundDrawables()[0];
        }
    }

    public void setData(String text) {
        this.text = text;
        calculateLayout();
        postInvalidate();
    }

    @Override
    public void onScreenStateChanged(int status) {
        super.onScreenStateChanged(status);
        // The marquee runs only while the screen is on.
        if (status == View.SCREEN_STATE_ON) {
            startMarquee();
        } else {
            stopMarquee();
        }
    }

    private void calculateLayout() {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Also called from onMeasure, so widths read as 0 before the first measure are replaced
        // once the view is laid out.
        textWidth = getMeasuredWidth();
        int height = getMeasuredHeight();
        LogUtil.debug(TAG, text + ":height=" + height);
        LogUtil.debug(TAG, text + ":width=" + this.textWidth);
        textLength = textPaint.measureText(text) + getPaddingLeft() + getPaddingRight();
        if (drawable != null) {
            int showWidth;
            showWidth = drawable.getIntrinsicWidth();
            textLength += showWidth + getCompoundDrawablePadding() * 2;
        }

        // One step beyond the content width, so a copy is entirely off the left edge before it
        // counts as finished.
        loopWidth = scrollStep + textLength;

        // Example: a 200 px view and 300 px of content give startOffset 300 - 100 = 200 and
        // scrollOffset -400. The second copy starts at x = 400, and both copies then move
        // together, keeping that 400 px distance; 100 px of content gives startOffset 50 and
        // scrollOffset -250.
        if (textLength > this.textWidth) {
            startOffset = textLength - this.textWidth / 2;
        } else {
            startOffset = textLength / 2;
        }
        offsetX = 0;
        scrollOffset = -(this.textWidth + startOffset);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Puts the bottom of the font box half its height below the view's center, then lifts the
        // baseline above it by fontMetrics.bottom.
        baseLineY = fontHeight / 2 + height / 2 - fontMetrics.bottom;
        LogUtil.debug(TAG, text + ": baseLineY=" + baseLineY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        calculateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so TextView's own text is not drawn; only the string from
        // setData is painted, in white at the attribute text size.
        if (canvas == null || TextUtils.isEmpty(text)) {
            return;
        }

        if (drawable != null) {
            canvas.save();
            canvas.translate(-offsetX + getCompoundDrawablePadding(), (getMeasuredHeight() - drawable.getIntrinsicHeight()) / 2);
            drawable.draw(canvas);
            canvas.restore();
        }

        float textX = -offsetX;
        if (drawable != null) {
            textX += drawable.getIntrinsicWidth() + getCompoundDrawablePadding() * 2;
        }

        canvas.drawText(text, textX, baseLineY, textPaint);
        // When paused, or when alwaysMarquee is off and the content fits the view, the frame loop
        // is removed and the copy stays at its current offset; only startMarquee posts the loop
        // again.
        if (paused || (!alwaysMarquee && !needsMarquee())) {
            removeCallbacks(this);
        } else {
            // At or past loopWidth the primary copy stops advancing and waits until drawScrolling
            // moves it back to -textWidth, the right edge.
            if (offsetX >= loopWidth) {
                drawScrolling(canvas);
            } else if (offsetX >= startOffset) {
                offsetX += scrollStep;
                // Sends the second copy back to the right edge once the primary copy has moved
                // startOffset and the second has fully left.
                if (scrollOffset >= loopWidth) {
                    scrollOffset = -textWidth;
                }
                drawScrolling(canvas);
            } else {
                offsetX += scrollStep;
                drawScrolling(canvas);
            }
        }
    }

    private boolean needsMarquee() {
        return textLength > getMeasuredWidth();
    }

    public void setAlwaysMarquee(boolean alwaysMarquee) {
        this.alwaysMarquee = alwaysMarquee;
    }

    private void drawScrolling(Canvas canvas) {
        if (drawable != null) {
            canvas.save();
            canvas.translate(-scrollOffset + getCompoundDrawablePadding(), (getMeasuredHeight() - drawable.getIntrinsicHeight()) / 2);
            drawable.draw(canvas);
            canvas.restore();
        }

        float textX = -scrollOffset;
        if (drawable != null) {
            textX += drawable.getIntrinsicWidth() + getCompoundDrawablePadding() * 2;
        }
        canvas.drawText(text, textX, baseLineY, textPaint);
        // Mirror of onDraw: once the second copy has fully left it stops moving; once it has moved
        // startOffset, it may send a finished primary copy back to the right edge.
        if (scrollOffset >= loopWidth) {
            if (offsetX >= loopWidth) {
                offsetX = -textWidth;
            }
        } else if (scrollOffset >= startOffset) {
            if (offsetX >= loopWidth) {
                offsetX = -textWidth;
            }
            scrollOffset += scrollStep;
        } else {
            scrollOffset += scrollStep;
        }
    }


    public void startMarquee() {
        paused = false;
        // Removing first leaves only one queued copy of this runnable.
        removeCallbacks(this);
        this.post(this);
    }

    public void stopMarquee() {
        paused = true;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        // Each run triggers one onDraw, and each onDraw moves the copies by one scrollStep, so the
        // scroll speed follows how often frames are drawn.
        postInvalidate();
        if (!paused) {
            this.postDelayed(this, 16L);
        }
    }
}
