/*
 * Draws a trim selector over a horizontal track of video time and lets the user drag its left
 * handle, its right handle or, after a half-second hold in long-press mode, the whole window.
 * Durations given to the setters become scale-unit counts and then pixel widths in updateLayout,
 * which builds the outer frame, inner window, rod and touch rectangles from startOffset and
 * endOffset. Touch moves change those two offsets within limits that keep the window at least
 * minClippingWidth wide, then lay out and redraw. onDraw composites the frame, masks, progress
 * line and handle icons into an offscreen bitmap created in onMeasure, so the view must be
 * measured before it draws. Callers read the selection back through getStartPosition and
 * getClippingDuration and learn of drags through the scroll-state listener.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义滑动裁剪控件区域
 */
public class SlideClippingView extends View{

    private static final String TAG = SlideClippingView.class.getName();

    // 最大持续时长(默认60s)
    private int maxDuration = 60 * 1000;
    // 开始结束值（默认为0至maxDuration）
    private int startValue = 0, endValue = maxDuration;
    // 刻度单位时长（默认0.001s 即1ms）
    private float scaleDuration = 0.001f;
    // 视频整体刻度数（视频时长/刻度单位时长）
    private int scaleCounts;
    // 视频最小裁剪时长（时长/刻度单位时长）
    private int minScaleCounts = 5 * 1000;
    // 左右两侧滑杆的宽度
    private float slideRodWidth;
    // 控件宽高
    private int viewWidth, viewHeight;
    // 滑动轨道的宽度
    private float trackWidth;
    // 内部方框的高度
    private float innerRectHeight;
    // 起始位置的偏移量
    private float startOffset;
    // 终止位置的偏移量
    private float endOffset;
    // 上次触点的位置
    private float lastTouchX, lastTouchY;
    // 左右两端的距离
    private float boardPadding;
    // 裁剪间隔宽度
    private float clippingWidth;
    // 最小裁剪间隔宽度
    private float minClippingWidth;
    // 不裁剪间隔
    private float remainingWidth;
    // 单位刻度宽度
    private float scaleWidth;
    // 是否响应触摸
    private boolean touchEnabled = true;
    // 控件下层滑动的偏移量
    private int underViewScrollX = 0;
    // 绘制边框的内外圆角
    private float outerCornerRadius, innerCornerRadius;
    // 裁剪的初始模式
    private int mode = MODE_EDGE_ONLY;
    // 当前点击的区域（0: 空； 1: 左滑杆； 2: 右滑杆; 3: 整体）
    private int touchState = 0;
    // 滑动状态的监听
    private OnScrollStateChangedListener scrollStateListener = null;
    // 滑动状态
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    /**
     * Offscreen canvas over bufferBitmap, so the frame's SRC_OUT paint combines only with pixels
     * this view drew and not with whatever lies beneath the view.
     */
    private Canvas bufferCanvas;
    private Bitmap bufferBitmap;

    // 画笔
    private Paint overlayPaint, clipPaint, progressPaint;
    private Paint innerPaint;
    private Paint maskPaint;
    private Paint bitmapPaint;
    private Bitmap iconBitmap;
    /**
     * When false, onDraw skips the progress line; progressX is in view pixels and is assigned only
     * by setProgress.
     */
    private boolean needDrawProgress;
    private float progressX;

    public void setSlideRodWidth(int slideRodWidth) {
        this.slideRodWidth = slideRodWidth;
    }

    public void setBoardPadding(int boardPadding) {
        this.boardPadding = boardPadding;
    }

    public void setInnerRectHeight(int innerRectHeight) {
        this.innerRectHeight = innerRectHeight;
    }

    private void init(Context mContext) {

        // Defaults in device pixels; the public setters for rod width, padding and inner height
        // overwrite them, and the new values are used at the next updateLayout.
        slideRodWidth = DisplayUtils.dip2px(mContext, 15.0f);
        innerRectHeight = DisplayUtils.dip2px(mContext, 35.0f);

        // 绘制边框的内外圆角
        outerCornerRadius = DisplayUtils.dip2px(mContext, 2.5f);
        innerCornerRadius = DisplayUtils.dip2px(mContext, 2.5f);
        boardPadding = DisplayUtils.dip2px(mContext, 30.0f);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        clipPaint = new Paint();
        // 按模式设置画笔颜色
        if (mode == MODE_EDGE_ONLY)
            clipPaint.setColor(getResources().getColor(R.color.fx_c_ff3366));
        else if (mode == MODE_START_EDGE || mode == MODE_LONG_PRESS_DRAG)
            clipPaint.setColor(getResources().getColor(R.color.fx_white));
        // 设置画笔填充样式为填充
        clipPaint.setStyle(Paint.Style.FILL);
        // 开启抗锯齿
        clipPaint.setAntiAlias(true);

        innerPaint = new Paint();
        // 设置画笔颜色为黄色
        innerPaint.setColor(Color.YELLOW);
        // 设置画笔填充样式为填充
        innerPaint.setStyle(Paint.Style.FILL);
        // 开启抗锯齿
        innerPaint.setAntiAlias(true);

        maskPaint = new Paint();
        // 设置遮罩颜色
        maskPaint.setColor(getResources().getColor(R.color.dk_c_B326293A));
        // 设置画笔填充样式为填充
        maskPaint.setStyle(Paint.Style.FILL);
        // 开启抗锯齿
        maskPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(DisplayUtils.dip2px(mContext, 2.0f));
        progressPaint.setColor(Color.parseColor("#FFFF4D77"));

        // SRC_OUT keeps the frame colour only where the buffer is still transparent, so the opaque
        // inner rectangle drawn before the frame becomes a transparent hole inside it.
        PorterDuffXfermode mDstOut = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        clipPaint.setXfermode(mDstOut);

        clipRect = new RectF();
        innerRect = new RectF();
        leftRodRect = new RectF();
        rightRodRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();

        overlayPaint = new Paint();
        overlayPaint.setColor(getResources().getColor(R.color.fx_white_50));
        overlayPaint.setStyle(Paint.Style.FILL);
        // 开启抗锯齿
        overlayPaint.setAntiAlias(true);

        // Left-handle icon; the right handle reuses the same bitmap, drawn under a 180 degree
        // rotation.
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dk_uploadingvideo_selection_icon_left);

        iconSourceRect = new RectF();
        iconSourceRect.set(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
        iconDrawRect = new RectF();
    }

    // 裁剪模式（1: 绘制两侧滑杆图标； 3: 支持长按整体拖动）
    public static int MODE_EDGE_ONLY = 1, MODE_START_EDGE = 2, MODE_LONG_PRESS_DRAG = 3;

    // 最大持续时长(默认60s)
    public int getMaxDuration() {
        return maxDuration;
    }

    // 最大持续时长(默认60s)
    public void setMaxDuration(int maxDuration) {
        // Milliseconds; updateLayout divides it by scaleDuration * 1000 to get the number of scale
        // units that span the full track.
        this.maxDuration = maxDuration;
        refreshLayout();
    }

    // 开始值(默认0)
    public int getStartValue() {
        return startValue;
    }

    // 开始值(默认0)
    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    // 结束值(默认60s)
    public int getEndValue() {
        return endValue;
    }

    // 结束值(默认60s)
    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    // 刻度单位时长
    public float getScaleDuration() {
        return scaleDuration;
    }

    // 刻度单位时长
    public void setScaleDuration(int scaleDuration) {
        this.scaleDuration = scaleDuration;
        refreshLayout();
    }

    // 控件可支持的裁剪的数量
    public int getScaleCounts() {
        return scaleCounts;
    }

    public void setScaleCounts(int scaleCounts) {
        this.scaleCounts = scaleCounts;
        refreshLayout();
    }

    public void setVideoDuration(long videoDuration) {
        // Converts milliseconds to scale units: with the default 0.001 s unit the divisor is 1, so
        // 30000 ms gives 30000 units. Nothing is refreshed here, so the new count shows after the
        // next measure or refreshLayout call.
        this.scaleCounts = (int) ((videoDuration) / (scaleDuration * 1000));
    }

    public void setMinClippingDuration(long minClippingDuration) {
        // Same millisecond-to-unit conversion as setVideoDuration (5000 ms gives 5000 units by
        // default); passing through setMinScaleCounts adds its clamp at zero and a relayout.
        this.minScaleCounts = (int) (minClippingDuration / (scaleDuration * 1000));
        this.setMinScaleCounts(minScaleCounts);
    }

    // 最小裁剪阀值
    public int getMinScaleCounts() {
        return minScaleCounts;
    }

    public void setMinScaleCounts(int minScaleCounts) {
        this.minScaleCounts = minScaleCounts;

        // Clamped so minClippingWidth cannot become negative.
        if (this.minScaleCounts < 0) {
            this.minScaleCounts = 0;
        }

        refreshLayout();
    }

    public float getScaleWidth() {
        return this.scaleWidth;
    }

    public float getScaleDurationRatio () {
        // Pixels per second of video, since scaleDuration is in seconds: 0.0135 px per 0.001 s
        // gives 13.5.
        return scaleWidth / scaleDuration;
    }

    public void setUnderViewScrollX(int offsetX) {
        this.underViewScrollX = offsetX;
    }

    public float getPaddingWidth() {
        // Distance from the view's left edge to the start of the track, where time zero lies when
        // the underlying view is not scrolled.
        return boardPadding + slideRodWidth;
    }

    /**
     * 更新各区域的布局
     */
    private void updateLayout() {

        // 初始化滑动轨道的宽度
        trackWidth = viewWidth - 2 * (boardPadding + slideRodWidth);
        // 初始化单位刻度宽度
        int scaleCounts = (int)((float)maxDuration / (scaleDuration * 1000F));
        // The local scaleCounts counts units in maxDuration and shadows the field, which counts
        // units in the video. Example: viewWidth 1080, boardPadding 90, slideRodWidth 45 gives
        // trackWidth 810; 60000 ms at 0.001 s is 60000 units, so scaleWidth is 0.0135 px.
        this.scaleWidth = (float) trackWidth / (float)scaleCounts;
        // 初始化表示裁剪间隔的宽度, 轨道宽度不能小于裁剪间隔
        this.clippingWidth = (float) this.scaleWidth * (float)this.scaleCounts;
        // A video of 30000 units gives clippingWidth 405; a video longer than maxDuration is
        // capped to the full track.
        if (this.clippingWidth > trackWidth)
            this.clippingWidth = trackWidth;
        // 视频最小裁剪时长
        this.minClippingWidth = minScaleCounts * scaleWidth;
        if (this.minClippingWidth > trackWidth)
            this.minClippingWidth = trackWidth;
        // With minScaleCounts 5000, minClippingWidth is 67.5, so a video shorter than the minimum
        // still gets a window of the minimum width. remainingWidth (405 in the example) is the
        // track part past the video's end that the window never covers.
        if (this.clippingWidth < this.minClippingWidth)
            this.clippingWidth = this.minClippingWidth;
        // 表示不裁剪的间隔宽度
        this.remainingWidth = trackWidth - this.clippingWidth;

        // With both offsets zero the frame spans 90 to 585 in the example: the window of 405 plus
        // one rod width on each side. startOffset pushes the left edge right and endOffset pulls
        // the right edge left.
        clipRect.set(boardPadding + startOffset, 0,
            viewWidth - remainingWidth - boardPadding - endOffset, viewHeight);

        // The inner window sits between the rods, vertically centred; its left edge minus
        // boardPadding and slideRodWidth equals startOffset, which getStartPosition relies on.
        innerRect.set(
            clipRect.left + slideRodWidth,
            (viewHeight - innerRectHeight) / 2.0f,
            clipRect.right - slideRodWidth,
            (viewHeight + innerRectHeight) / 2.0f
        );

        // 左滑杆区域
        leftRodRect.set(clipRect.left, 0, clipRect.left + slideRodWidth, viewHeight);
        // 右滑杆区域
        rightRodRect.set(clipRect.right - slideRodWidth, 0, clipRect.right, viewHeight);

        // 左滑动点击区域
        leftTouchRect.set(clipRect.left - 10, -10, clipRect.left + slideRodWidth + 10, viewHeight + 10);
        // 右滑动点击区域
        rightTouchRect.set(clipRect.right - slideRodWidth - 10, -10, clipRect.right + 10, viewHeight + 10);
    }

    // 刷新屏幕位置
    private void refreshLayout() {
        // Before the first measure viewWidth is 0 and trackWidth cannot be computed, so setters
        // only store their values and onMeasure applies them later.
        if (viewWidth <= 0) {
            return;
        }
        updateLayout();
        invalidate();
    }

    public void setNeedDrawProgress(boolean needDrawProgres) {
        this.needDrawProgress = needDrawProgres;
    }

    /** Moves the progress line to the given fraction (0 to 1) of the clipped range. */
    public void setProgress(float progress) {
        if (innerRect == null) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, progress));
        // Maps the clamped fraction into the inner window: a window from 135 to 540 at 0.5 puts
        // the line at 337.5. Later drags do not move the line until this is called again.
        progressX = innerRect.left + (innerRect.right - innerRect.left) * fraction;
        invalidate();
    }

    public float getStartPosition() {
        // Pixels along the track, equal to startOffset; dividing by getScaleDurationRatio gives
        // seconds.
        if (innerRect != null) return innerRect.left - boardPadding - slideRodWidth;
        return 0;
    }

    public float getClippingDuration() {
        // Window width in pixels converted back to seconds: 405 px * 0.001 / 0.0135 gives 30.
        if (innerRect != null) return (innerRect.right - innerRect.left) * scaleDuration / scaleWidth;
        return 0;
    }

    // 测量控件
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight(); // 获取控件高度

        // The inner window cannot be taller than the view.
        if (innerRectHeight > viewHeight) {
            innerRectHeight = viewHeight;
        }

        // 视图宽度理论无需矫正
        viewWidth = getMeasuredWidth();
        // Computes the layout from the measured size, so values given to setters before measuring
        // take effect here.
        updateLayout();

        // The buffer is allocated on the first measure only and keeps that size on later measures;
        // onDraw draws into it without checking.
        if (bufferCanvas == null) {
            bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
        }

    }

    // 设置裁剪模式
    public void setMode(int mode) {
        this.mode = mode;
        // The new colour shows on the next draw, as this method does not invalidate.
        if (clipPaint != null) {
            // 按模式设置画笔颜色
            if (this.mode == MODE_EDGE_ONLY)
                clipPaint.setColor(getResources().getColor(R.color.fx_c_ff3366));
            else if (this.mode == MODE_START_EDGE || mode == MODE_LONG_PRESS_DRAG)
                this.clipPaint.setColor(getResources().getColor(R.color.fx_white));
        }
    }

    // 外框左右滑杆
    private RectF leftRodRect, rightRodRect;
    // 滑动触点的可交互区域
    private RectF leftTouchRect, rightTouchRect;
    // 内部方框
    private RectF innerRect;
    // 外框
    private RectF clipRect;

    // 滑杆图标的矩形
    private RectF iconSourceRect;
    private RectF iconDrawRect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Local copies of fields used below; scaleCounts here is the video's unit count.
        int viewWidth = this.viewWidth;
        float boardPadding = this.boardPadding;

        float scaleWidth = this.scaleWidth;
        float scaleCounts = this.scaleCounts;



        // Clears the reused buffer to transparent so the last frame's pixels do not affect the
        // SRC_OUT frame. The inner rectangle must be drawn before the frame so that the frame
        // leaves a hole exactly over it.
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 绘制内框
        bufferCanvas.drawRoundRect(innerRect, innerCornerRadius, innerCornerRadius, innerPaint);
        // 绘制外框
        bufferCanvas.drawRoundRect(clipRect, outerCornerRadius, outerCornerRadius, clipPaint);

        // 绘制遮罩区域
        if (mode == MODE_EDGE_ONLY) {

            // 左侧绘制区域
            bufferCanvas.drawRect(0, 0, clipRect.left, viewHeight, maskPaint);
            // 右侧绘制区域
            bufferCanvas.drawRect(clipRect.right, 0, viewWidth, viewHeight, maskPaint);

        } else if (mode == MODE_START_EDGE || mode == MODE_LONG_PRESS_DRAG) {

            // Masks here cover only the inner-window height band. The left mask starts at the
            // track's left edge shifted by the underlying view's scroll, clamped at 0.
            float top = (viewHeight - innerRectHeight) / 2.0f;
            float bottom = viewHeight - top;

            // 两侧蒙层
            int leftRectStart = Math.max((int) (boardPadding - underViewScrollX), 0);
            bufferCanvas.drawRect(leftRectStart, top, clipRect.left, bottom, maskPaint);

            // Screen x of the video's end: units times unit width plus the track start, minus the
            // scroll; in the example 30000 * 0.0135 + 135 - 0 = 540. The mask runs from the
            // frame's right edge to that point, never with negative width and never past the view.
            int rightRectStart = (int)(scaleCounts * scaleWidth + boardPadding + slideRodWidth) - underViewScrollX;
            int rightRectEnd = (int) Math.max(clipRect.right, rightRectStart);
            rightRectEnd = Math.min(viewWidth, rightRectEnd);
            bufferCanvas.drawRect(clipRect.right, top, rightRectEnd, bottom, maskPaint);
        }

        // 绘制进度条
        if (needDrawProgress) {
            // Same band as the masks, so the line spans the inner window's height.
            float top = (viewHeight - innerRectHeight) / 2.0f;
            bufferCanvas.drawLine(progressX, top, progressX, viewHeight - top, progressPaint);
        }

        // Centres the icon inside the left rod: the rectangle has the icon's size, offset by half
        // the spare rod width.
        iconDrawRect.set(
            leftRodRect.left + (slideRodWidth - iconBitmap.getWidth()) / 2.0f,
            (viewHeight - iconBitmap.getHeight()) / 2,
            leftRodRect.right - (slideRodWidth - iconBitmap.getWidth()) / 2.0f,
            (viewHeight + iconBitmap.getHeight()) / 2
        );
        // 绘制左边滑杆
        if (mode == MODE_EDGE_ONLY) {
            bufferCanvas.drawBitmap(iconBitmap, null, iconDrawRect, bitmapPaint);
        }
        // 绘制右边滑杆
        bufferCanvas.save();
        // Rotating 180 degrees about the centre maps x to viewWidth - x, so the rectangle below
        // mirrors the right rod onto the left side and the left icon appears flipped at the right
        // rod.
        bufferCanvas.rotate(180, viewWidth / 2.0f, viewHeight / 2.0f);

        iconDrawRect.set(
            viewWidth - rightRodRect.right + (slideRodWidth - iconBitmap.getWidth()) / 2.0f,
            (viewHeight - iconBitmap.getHeight()) / 2,
            viewWidth - rightRodRect.right + (slideRodWidth + iconBitmap.getWidth()) / 2.0f,
            (viewHeight + iconBitmap.getHeight()) / 2
        );
        if (mode == MODE_EDGE_ONLY)
            bufferCanvas.drawBitmap(iconBitmap, null, iconDrawRect, bitmapPaint);
        // Undoes the rotation before the buffer is copied to the view's canvas.
        bufferCanvas.restore();

        // 将缓冲位图绘制到画布
        canvas.drawBitmap(bufferBitmap, 0, 0, bitmapPaint);
    }


    public SlideClippingView(Context context) {
        super(context);
        // Every constructor runs init, so the paints and rectangles exist before any measure, draw
        // or touch.
        init(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 设置锁定的开始位置
     *
     * @param startTime 必须处于最大时长的时间范围区间内
     */
    public void setStartTime(long startTime) {
        // Maps milliseconds to track pixels: with trackWidth 810 and maxDuration 60000, 10000 ms
        // gives 135. It needs trackWidth from a prior measure and applies at the next
        // updateLayout, as nothing is refreshed here.
        startOffset = (float) ((trackWidth * startTime * 1.0F / (float) maxDuration * 1.0F));
    }

    /**
     * 设置结束锁定的时间
     *
     * @param endTime 设置结束时间（必须在锁定的开始时间后面）
     */
    public void setEndTime(long endTime) {
        // Stores the gap between endTime and maxDuration in track pixels; endTime equal to
        // maxDuration gives 0. Like setStartTime, it needs a measured trackWidth.
        this.endOffset = (float) (trackWidth - (trackWidth * endTime * 1.0F / (float) maxDuration * 1.0F));
    }


    /**
     * 设置是否响应触摸
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * 处理左右滑杆及整体的拖动
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // 是否允许触摸事件的监听
        if (!this.touchEnabled) {
            // Returning false on ACTION_DOWN means no further events of that gesture reach this
            // view.
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                // Checks the left touch area first, then the right, then the window; the touch
                // areas extend each rod by 10 px, so where they overlap on a narrow window the
                // left handle wins.
                lastTouchX = motionEvent.getX();
                lastTouchY = motionEvent.getY();
                // 左侧区域点击
                if (leftTouchRect.contains(lastTouchX, lastTouchY)) {
                    touchState = 1;
                    startLongPressTimer();
                }
                // 右侧区域点击
                else if (rightTouchRect.contains(lastTouchX, lastTouchY)) {
                    touchState = 2;
                    startLongPressTimer();
                }
                // 中间连体区域点击
                else if (innerRect.contains(lastTouchX, lastTouchY)) {
                    // A press inside the window arms the long-press timer; in the other modes
                    // touchState 3 moves nothing.
                    touchState = 3;
                    startLongPressTimer();
                }
                else {
                    touchState = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE: //移动
                // Runs before lastTouchX is updated, so the distance is measured from the previous
                // point.
                checkMoveDistance(motionEvent);
                float moveX = motionEvent.getX();
                // 左侧滑动杆移动
                if (touchState == 1) {
                    // Moves the left edge by the finger's delta, then clamps startOffset to 0
                    // through clippingWidth - endOffset - minClippingWidth, so the window stays at
                    // least the minimum width; with endOffset 0 in the example the upper bound is
                    // 405 - 67.5 = 337.5.
                    startOffset += (moveX - lastTouchX);
                    // 左滑杆可移动的最大偏移
                    float rightLimit = viewWidth - remainingWidth - (boardPadding + slideRodWidth) * 2 - endOffset - minClippingWidth;
                    // 虚拟偏移修正为最大极值
                    if (startOffset > rightLimit) startOffset = rightLimit;
                    // 偏移不小于0
                    if (startOffset < 0.0f) startOffset = 0.0f;
                }
                // 右侧滑动杆移动
                else if (touchState == 2) {
                    // Dragging right shrinks endOffset, hence the reversed subtraction; the clamp
                    // mirrors the left handle's.
                    endOffset += (lastTouchX - moveX);
                    // 右滑杆可移动的最大偏移
                    float leftLimit = (float) (viewWidth - remainingWidth - (boardPadding + slideRodWidth) * 2 - startOffset - minClippingWidth);
                    // 虚拟偏移修正为最大极值
                    if (endOffset > leftLimit) endOffset = leftLimit;
                    // 偏移不小于0
                    if (endOffset < 0.0f) endOffset = 0.0f;
                }
                // 中间连体滑动
                else if (touchState == 3 && mode == MODE_LONG_PRESS_DRAG && longPressed) {
                    // A whole-window drag adds d to startOffset and -d to endOffset, so their sum,
                    // and with it the window width, stays constant.
                    float startRightLimit = viewWidth - remainingWidth - (boardPadding + slideRodWidth) * 2 - endOffset - minClippingWidth;
                    float endLeftLimit = viewWidth - remainingWidth - (boardPadding + slideRodWidth) * 2 - startOffset - minClippingWidth;
                    // 计算偏移量
                    float moveDistance = moveX - lastTouchX;
                    if (startOffset + moveDistance >= startRightLimit) {
                        startOffset = startRightLimit;
                    }
                    // If the left edge would pass the track start, the window is pinned there and
                    // the leftover startOffset moves to endOffset, keeping the sum. The early
                    // return skips updating lastTouchX, the refresh and the listener for this
                    // event.
                    if (startOffset + moveDistance < 0) {
                        endOffset += startOffset;
                        startOffset = 0;
                        return false;
                    }
                    float tempOffsetMove = lastTouchX - moveX;
                    if (endOffset + tempOffsetMove >= endLeftLimit) {
                        endOffset = endLeftLimit;
                    }
                    // Mirror of the left case: the window is pinned at the right end, with the
                    // same early return.
                    if (endOffset + tempOffsetMove < 0) {
                        startOffset += endOffset;
                        endOffset = 0;
                        return false;
                    }
                    startOffset += moveDistance;
                    endOffset += tempOffsetMove;
                }
                // Each move is applied as a delta from the previous event.
                lastTouchX = moveX;
                refreshLayout(); // 刷新屏幕
                // 回调动作
                if (touchState != 0) {
                    // The listener receives SCROLL_STATE_TOUCH_SCROLL on every move event while a
                    // region is held, not only on the first.
                    setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            case MotionEvent.ACTION_UP: // 抬起
            case MotionEvent.ACTION_CANCEL: // 取消
                // 释放动作
                if (touchState != 0) {
                    setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                }
                // Resets for the next gesture; cancelling the timer stops a pending long press
                // from firing after release.
                touchState = 0;
                longPressed = false;
                if (longPressTimer != null) {
                    longPressTimer.cancel();
                    longPressTimer = null;
                }
                break;
        }
        // Consumes the event only while a region is held.
        return (touchState != 0);
    }

    /**
     * Set from the timer's thread after 500 ms of holding and read on the UI thread during moves;
     * cleared on up or cancel.
     */
    private boolean longPressed;

    private void checkMoveDistance(MotionEvent event) {
        // The horizontal distance is measured from the previous move event, since lastTouchX is
        // updated on each move, while the vertical distance is measured from the press point.
        if (mode != MODE_LONG_PRESS_DRAG) return;
        // 判断移动
        double distance = Math.sqrt((event.getX() - lastTouchX) * (event.getX() - lastTouchX) +
            (event.getY() - lastTouchY) * (event.getY() - lastTouchY));
        // Moving more than 5 px cancels the pending long press, so the finger must stay nearly
        // still for the full 500 ms.
        if (distance > 5f) {
            if (longPressTimer != null) {
                longPressTimer.cancel();
                longPressTimer = null;
            }
        }
        // Once the long press has fired, the timer is no longer needed and is released.
        if (longPressed && longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }


    private Timer longPressTimer;

    private void startLongPressTimer() {
        if (mode != MODE_LONG_PRESS_DRAG) return;
        // A new Timer for each press; its task runs on the timer's own background thread, not the
        // UI thread.
        longPressTimer = new Timer();
        longPressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Forces a whole-window drag even when the press began on a handle, and vibrates
                // for 50 ms as feedback; getSystemService may return null, hence the check.
                touchState = 3;
                longPressed = true;
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null)
                    vibrator.vibrate(50);
            }
        }, 500);
    }

    /**
     * 将当前的滑动状态设置为{@code currentScrollState}
     */
    private void setCurrentScrollState(OnScrollStateChangedListener.ScrollState currentScrollState) {
        // 回调动作
        if (this.scrollStateListener != null) {
            // The listener is called before the stored state is updated, on every call whether or
            // not the state changed.
            this.scrollStateListener.onScrollStateChanged(currentScrollState);
        }
        // 保存状态
        this.scrollState = currentScrollState;
    }

    /**
     * 滑动状态的监听
     */
    public interface OnScrollStateChangedListener {

        /**
         * 滑动状态
         */
        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING,
        }

        /**
         * 滑动状态变化时回调
         *
         * @param scrollState 当前的滑动状态
         */
        void onScrollStateChanged(ScrollState scrollState);
    }

    /**
     * 设置滑动状态的监听
     */
    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        // Replaces any earlier listener; null stops the callbacks.
        this.scrollStateListener = listener;
    }
}
