/*
 * Draws a horizontal strip of video parts as rows of thumbnail frames with fixed gaps between
 * them, and a vertical indicator line held at the view's center; horizontal drags and flings
 * become a playback time. Scroll and time are linked by frameWidth pixels per stepSize seconds.
 * onTouchEvent and computeScroll move scrollX, applyScroll clamps it and derives currentTime, and
 * drawParts lays out each part from scrollX and offset. drawParts also finds the part under the
 * indicator (selectedIndex, currentFound), and applyScroll and setCurrentTime read those values as
 * left by the last draw. Thumbnails come from a SplitFrameProvider and are centre-cropped to the
 * thumbnail aspect ratio; first and trailing tiles are blurred.
 */
package com.zaltatro.shortvideoapp.module.videoedit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.videoedit.utils.BitmapBlurUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 展示分割好的视频片段列表
 */

public class VideoSplitView extends View {

    private static int[] stepSeconds = new int[]{1, 10, 10, 10, 60, 60, 300, 300, 900, 900, 900, 900, 900, 900};
    private static int[] stepLimits = new int[]{60, 60, 120, 240, 300, 600, 1200, 1800, 3600, 7200, 7200 + 3600, 7200 + 3600 * 2, 7200 + 3600 * 3, 7200 + 3600 * 4};
    private int bgColor;
    private int gradationColor;
    private float partHeight;
    private int partColor;
    private float gradationWidth;
    private float secondLength;
    private float minuteLength;
    private float hourLength;
    private float gradationTextSize;
    private int gradationTextColor;
    private float gradationTextGap;

    private int viewWidth;
    private int viewHeight;

    private float[] zoomScales = new float[]{6f, 3.6f, 1.8f, 1.5f, 0.8f, 0.4f, 0.25f, 0.125f, 0.07f, 0.04f, 0.03f, 0.025f, 0.02f, 0.015f};
    private float scale = 1f; //缩放倍率
    private final float pixelsPerMinute = dpToPx(100f) / 60f; //意为1分钟多长
    /**
     * Pixel width of one step of the strip; 45 is used only until onMeasure or syncScrollWithTime
     * sets it to viewWidth / screenFrameCount.
     */
    private float frameWidth = 45;
    private int zoomIndex = 0;
    /**
     * Seconds covered by one frameWidth; zoomIndex is never reassigned in this class, so this
     * stays stepSeconds[0], one second.
     */
    private int stepSize = stepSeconds[zoomIndex];
    /**
     * Total duration in milliseconds; it bounds the scroll range in applyScroll and in the fling.
     */
    private long maxTime = 1000;
    /**
     * Horizontal scroll in pixels from the strip's start; 0 puts time zero under the indicator,
     * and larger values move the content left.
     */
    private float scrollX;

    /**
     * Number of steps that fit across the view; it divides viewWidth as an integer, so it must not
     * be zero.
     */
    private int screenFrameCount = 6;//屏幕的帧数,默认6帧

    /**
     * The indicator line and the time it reads both sit at this x, half the measured width.
     */
    private int centerX;

    private float indicatorTriangleSideLength;
    private float indicatorLineWidth;
    private int indicatorColor;
    /**
     * Drawn between consecutive parts; each gap adds this much scroll without adding time.
     */
    private int partSpacing = dpToPx(4);
    /**
     * Index of the part at or just before the indicator, as found by the last drawParts.
     */
    private int selectedIndex = 0;
    private int indicatorStrokeWidth = dpToPx(1.5f);
    private int verticalPadding = dpToPx(6);
    private int thumbWidth = dpToPx(28.5f);
    private int defaultPartHeight = dpToPx(45);
    private Paint highlightPaint;
    private Paint indicatorPaint;
    private TextPaint gradationTextPaint;
    private List<TimePart> timeParts;
    /**
     * Milliseconds under the indicator with gaps excluded, derived from scrollX in applyScroll.
     */
    long currentTime;
    /**
     * Subtracted from each part's start and end before layout, so parts on an absolute timeline
     * map to strip position zero.
     */
    private long offset;
    private OnTimeChangedListener timeChangedListener;
    private SplitFrameProvider splitFrameProvider;
    private Paint bitmapPaint;
    /**
     * Ratio used to centre-crop landscape frames; at 3x density 28.5dp and 45dp become 85 and 135
     * px, giving about 0.63.
     */
    private float thumbAspectRatio = thumbWidth * 1.0f / defaultPartHeight;
    private int blurRadius = dpToPx(4);
    /**
     * Set by drawParts when the indicator lies inside a part rather than a gap; applyScroll
     * branches on it.
     */
    boolean currentFound = false;
    /**
     * Reused on every draw so onDraw does not allocate rectangles.
     */
    Rect dstRect = new Rect();
    Rect srcRect = new Rect();
    RectF highlightRect = new RectF();
    private final float halfTimeTextWidth;
    private Path path;
    private OnStateChangeListener stateListener;
    private Scroller scroller;
    private VelocityTracker velocityTracker;

    private void logEvent(String format, Object... args) {
    }

    public void setMaxTimeValue(long maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * Turns time into scroll without gap spacing: viewWidth 1080 with six frames gives frameWidth
     * 180, so 2500 ms gives 2.5 / 1 * 180 = 450 px.
     */
    private void syncScrollWithTime() {
        frameWidth = viewWidth / screenFrameCount;
        scrollX = (currentTime / 1000f) / stepSize * frameWidth;
    }

    /**
     * x of the initial touch, or of the remaining finger after one lifts; the touch-slop test
     * measures from here.
     */
    private int lastX;
    /**
     * Coordinates of the previous event, so each MOVE scrolls only by the distance since the last
     * event.
     */
    private int prevX, prevY;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private boolean isDragging;
    private boolean isScaling;

    public VideoSplitView(Context context) {
        this(context, null);
    }

    public VideoSplitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSplitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read first because initPaints sizes and colours the text paint from
        // them.
        readAttributes(context, attrs);
        initPaints(context);

        halfTimeTextWidth = gradationTextPaint.measureText("00:00") * 0.5f;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // viewWidth is still 0 here, so frameWidth and scrollX start at 0 until onMeasure runs.
        syncScrollWithTime();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Every value falls back to a default converted at the current density when the attribute
        // is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VideoSplitView);

        bgColor = ta.getColor(R.styleable.VideoSplitView_zjun_bgColor, Color.parseColor("#26293A"));

        gradationColor = ta.getColor(R.styleable.VideoSplitView_zjun_gradationColor, Color.GRAY);

        partHeight = ta.getDimension(R.styleable.VideoSplitView_trv_partHeight, dpToPx(20));

        partColor = ta.getColor(R.styleable.VideoSplitView_trv_partColor, Color.parseColor("#F58D24"));

        gradationWidth = ta.getDimension(R.styleable.VideoSplitView_trv_gradationWidth, 1);

        secondLength = ta.getDimension(R.styleable.VideoSplitView_trv_secondLen, dpToPx(3));

        minuteLength = ta.getDimension(R.styleable.VideoSplitView_trv_minuteLen, dpToPx(5));

        hourLength = ta.getDimension(R.styleable.VideoSplitView_trv_hourLen, dpToPx(10));

        gradationTextColor = ta.getColor(R.styleable.VideoSplitView_trv_gradationTextColor, Color.GRAY);

        gradationTextSize = ta.getDimension(R.styleable.VideoSplitView_trv_gradationTextSize, spToPx(12));

        gradationTextGap = ta.getDimension(R.styleable.VideoSplitView_trv_gradationTextGap, dpToPx(2));

        // Initial time in milliseconds under the indicator.
        currentTime = ta.getInt(R.styleable.VideoSplitView_trv_currentTime, 0);

        indicatorTriangleSideLength = ta.getDimension(R.styleable.VideoSplitView_trv_indicatorTriangleSideLen, dpToPx(15));

        indicatorLineWidth = ta.getDimension(R.styleable.VideoSplitView_zjun_indicatorLineWidth, dpToPx(2));

        indicatorColor = ta.getColor(R.styleable.VideoSplitView_zjun_indicatorLineColor, Color.WHITE);

        // The TypedArray must be recycled once all values have been read.
        ta.recycle();
    }

    private void initPaints(Context context) {
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        gradationTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        gradationTextPaint.setTextSize(gradationTextSize);
        gradationTextPaint.setColor(gradationTextColor);
        path = new Path();
        // Animates flings; computeScroll copies its position into scrollX.
        scroller = new Scroller(context);
        initBitmapPaint();
    }

    private void initBitmapPaint() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Filtering smooths thumbnails when srcRect and dstRect differ in size.
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes straight from the spec in every mode; only height has an AT_MOST fallback.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Integer division: 1080 / 6 gives 180, but 1000 / 6 gives 166 and the remainder is
        // dropped.
        frameWidth = viewWidth / screenFrameCount;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An AT_MOST height gets a fixed 60dp strip.
        if (heightMode == MeasureSpec.AT_MOST) {
            viewHeight = dpToPx(60);
        }

        centerX = viewWidth >> 1;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int index = event.getActionIndex();
        final int id = event.getPointerId(index);
        final int actionMasked = event.getActionMasked();
        final int action = event.getAction();
        final int pointerCount = event.getPointerCount();
        logEvent("onTouchEvent: isScaling=%b, actionIndex=%d, pointerId=%d, actionMasked=%d, action=%d, pointerCount=%d",
                isScaling, index, id, actionMasked, action, pointerCount);
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Created on the first event and recycled in onDetachedFromWindow.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture counts as a tap until MOVE passes the slop test.
                isDragging = false;
                if (stateListener != null) {
                    stateListener.onStateChanged(true);
                }
                lastX = x;
                // Stopping a running fling lets a touch catch the strip where it is.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stateListener != null) {
                    stateListener.onStateChanged(false);
                }
                if (!isScaling && isDragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();

                    if (Math.abs(velocity) >= minFlingVelocity) {
                        // Same upper bound as the clamp in applyScroll: maxTime 10000 ms and
                        // frameWidth 180 give 1800 px, plus partSpacing per gap.
                        int maxScrollX = (int) (maxTime / stepSize * frameWidth / 1000f + (timeParts == null ? 0 : getSpaceCount()) * partSpacing);
                        // Velocity is negated because a rightward swipe must lower scrollX; the
                        // scroller animates between 0 and maxScrollX.
                        scroller.fling((int) scrollX, 0, -velocity, 0, 0, maxScrollX, 0, 00);
                        // Invalidating starts the computeScroll loop that plays the fling.
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScaling) {
                    final int dx = x - prevX;
                    if (!isDragging) {
                        int dy = y - prevY;
                        int dxl = x - lastX;
                        // Dragging starts only after the finger moves farther than the touch slop
                        // from lastX and the latest step is more horizontal than vertical.
                        if (Math.abs(dxl) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                            isDragging = true;
                            // Subtracting moves content with the finger: a 20 px drag to the right
                            // lowers scrollX by 20 and shows earlier time.
                            scrollX -= dx;
                            applyScroll();
                        }
                    } else {
                        scrollX -= dx;
                        applyScroll();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger suspends dragging; MOVE is ignored while isScaling is set.
                isScaling = true;
                isDragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isScaling = false;
                //如果活动指针抬起，则移动锚点到另外指针
                int anchorIndex = (index == 0) ? 1 : 0;
                lastX = (int) event.getX(anchorIndex);
                break;
        }
        // Updated after every action so the next MOVE gets a per-event delta.
        prevX = x;
        prevY = y;
        // Consuming every event keeps MOVE and UP coming to this view.
        return true;
    }

    /**
     * Clamps scrollX, turns it into currentTime, notifies the listener and redraws, using
     * currentFound and selectedIndex from the last drawParts.
     */
    public void applyScroll() {
        // Indicator in a gap, or no part found yet: scrollX is left unclamped and currentTime
        // unchanged, and the listener gets currentTime minus getGapStartTime(selectedIndex) with
        // contains false.
        if (!currentFound) {
            if(timeChangedListener!=null){
                timeChangedListener.onTimeChanged(currentTime-getGapStartTime(selectedIndex),selectedIndex,currentFound);
            }
            invalidate();
            return;
        }
        // 更新边界
        int jianjuCount = getSpaceCount();//间隙个数
        scrollX = Math.min(maxTime / stepSize * frameWidth / 1000f + jianjuCount * partSpacing, Math.max(0, scrollX));
        // 更新当前时间
        currentTime = (int) (((scrollX - partSpacing * selectedIndex) / frameWidth * stepSize) * 1000);
        if (timeChangedListener != null) {
            timeChangedListener.onTimeChanged(currentTime, selectedIndex, currentFound);
        }

        invalidate();
    }

    /**
     * One fewer than the number of parts; timeParts must be non-null.
     */
    private int getSpaceCount() {
        return timeParts.size() - 1;
    }

    /**
     * Returns 0 for index 0; otherwise the preceding part's end, shifted by offset onto the
     * strip's time base.
     */
    public long getGapStartTime(int index) {
        if (index == 0) {
            return 0;
        }
        TimePart part = timeParts.get(index - 1);
        return part.endTime - offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmap work in drawParts may throw; catching it keeps the indicator drawn.
        try {
            drawParts(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawIndicator(canvas);
    }

    @Override
    public void computeScroll() {
        // True while a fling runs; applyScroll invalidates, which calls this again on the next
        // frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollX = (int) scroller.getCurrX();
            LogUtil.debug("computeScroll " + scroller.isFinished());
            applyScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 绘制指示器
     */
    private void drawIndicator(Canvas canvas) {
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(indicatorLineWidth);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        // Full-height line at centerX, inset 4 px top and bottom; drawn after the parts so it
        // stays on top.
        canvas.drawLine(centerX, 4, centerX, viewHeight - 4, indicatorPaint);
    }

    /**
     * 绘制视频片段
     */
    private void drawParts(Canvas canvas) {
        if (timeParts == null) {
            return;
        }
        // Recomputed on every draw; stays false if the indicator falls in a gap or beyond the last
        // part.
        currentFound = false;
        // Pixels per millisecond: frameWidth 180 and stepSize 1 give 0.18.
        float perMs = frameWidth / stepSize / 1000;//一毫秒多宽
        int column = timeParts.size();
        for (int i = 0; i < column; i++) {//第几个片段
            TimePart part = timeParts.get(i);
            // Each earlier part adds one gap: centerX 540, scrollX 450, start 5000 ms, offset 0, i
            // 1 and spacing 12 give 540 - 450 + 900 + 12 = 1002.
            float startX = centerX - scrollX + (part.startTime - offset) * perMs + partSpacing * i;
            float endX = centerX - scrollX + (part.endTime - offset) * perMs + i * partSpacing;
            // The first part whose span plus its trailing gap covers centerX is selected;
            // currentFound is set only when centerX lies inside the span itself.
            if (!currentFound && centerX >= startX && centerX <= endX + partSpacing) {
                selectedIndex = i;
                if (centerX <= endX) {//如果指示线落在片段内（而非间隙中）
                    currentFound = true;
                }
            }
            if (endX < 0 || startX > viewWidth) {
                continue;
            }
            float rangeWith = endX - startX;//视频片段一共有多长

            // Splits the width into whole thumbnails and a remainder: 300 px with 85 px tiles
            // gives 3.529, so three full tiles and xiaoshu 0.529.
            float bitmapCount = rangeWith / thumbWidth;//视频片段一共能放多少张图
            int bitmapInt = (int) bitmapCount;
            // BigDecimal over the float's decimal string takes the fractional part by decimal
            // rather than float subtraction.
            BigDecimal mConutBigDecimal = new BigDecimal(Float.toString(bitmapCount));
            float xiaoshu = mConutBigDecimal.subtract(new BigDecimal(Integer.toString(bitmapInt))).floatValue();
            int retX = (int) startX;//从左边贴图
            int lastDstEndX = 0;
            int count = bitmapInt;
            for (int j = 0; j < count; j++) { //第几张图
                // Each tile advances getFrameDuration ms from the part's start.
                float frameTime = part.startTime + getFrameDuration() * j;
                //判断是否出界
                if (retX + thumbWidth < 0 || retX > viewWidth) {
                    if (splitFrameProvider != null) splitFrameProvider.releaseFrame((long) frameTime);
                    if (retX > viewWidth) {
                        break;
                    }
                    retX += thumbWidth;
                    continue;
                }
                Log.d("draw  ", "draw =" + j);
                Bitmap mBitmap = null;
                if (splitFrameProvider != null) {
                    mBitmap = splitFrameProvider.getFrame((int) frameTime);
                    if (mBitmap != null) {//计算宽度
                        int frameW = mBitmap.getWidth();
                        int frameH = mBitmap.getHeight();
                        int nw = frameW;
                        int ret = 0;
                        // Landscape frames are centre-cropped: 1280x720 at ratio 0.63 gives nw 453
                        // and ret 413; portrait frames keep their full width.
                        if (frameW > frameH) {
                            nw = (int) (frameH * thumbAspectRatio);
                            ret = (frameW - nw) / 2;
                        }
                        // The first tile of each part is cropped into its own bitmap and blurred.
                        if (j == 0) {
                            if (frameW > frameH) {
                                mBitmap = Bitmap.createBitmap(mBitmap, ret, 0, nw, frameH, null, false);
                                if (mBitmap != null)
                                    srcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

                            } else {
                                srcRect.set(ret, 0, nw + ret, frameH);
                            }
                            mBitmap = BitmapBlurUtil.blur(mBitmap, blurRadius, 5);
                        } else {
                            srcRect.set(ret, 0, nw + ret, frameH);
                        }

                        // A full tile fills thumbWidth and the height minus verticalPadding above
                        // and below.
                        dstRect.set(retX, verticalPadding, retX + thumbWidth, viewHeight - verticalPadding);
                    }
                }
                // On the last full tile, when the remainder is under half a tile, a slice nw *
                // xiaoshu wide from a frame at the same time is joined to it; the pair is blurred
                // and stretched to endX, so no short tile is drawn.
                if (j >= count - 1 && xiaoshu < 0.5 && splitFrameProvider != null) {
                    float secondFrameTime = part.startTime + j * getFrameDuration();
                    Bitmap secondFrameBitmap = splitFrameProvider.getFrame((int) secondFrameTime);
                    if (secondFrameBitmap != null) {
                        int frameW = secondFrameBitmap.getWidth();
                        int frameH = secondFrameBitmap.getHeight();
                        int nw = frameW;
                        int ret = 0;
                        if (frameW > frameH) {
                            nw = (int) (frameH * thumbAspectRatio);
                            ret = (frameW - nw) / 2;
                            if (mBitmap != null && nw > 0) {
                                // Crops from the left edge when the centred window would run past
                                // frameW; a failed createBitmap is logged and mBitmap kept as it
                                // was.
                                if (ret + nw > frameW) {
                                    ret = 0;
                                }
                                try {
                                    mBitmap = Bitmap.createBitmap(mBitmap, ret, 0, nw, frameH, null, false);
                                } catch (Exception e) {
                                    LogUtil.error("VideoSplitView", " createBitmap  retX = " + ret + " nw = " + nw + " secondFrameW = " + frameW + " frame = " + mBitmap.getWidth());
                                    e.printStackTrace();
                                }
                            }
                        }
                        // With xiaoshu 0.176 and nw 453 the slice is 79 px; a zero-width slice is
                        // dropped and the last tile is drawn alone.
                        int frameW2 = (int) (nw * xiaoshu);
                        if (frameW2 > 0) {
                            secondFrameBitmap = Bitmap.createBitmap(secondFrameBitmap, ret, 0, frameW2, frameH, null, false);
                        } else {
                            secondFrameBitmap = null;
                        }
                    }
                    if (mBitmap != null && secondFrameBitmap != null) {
                        mBitmap = ImageUtils.concatBitmaps(mBitmap, secondFrameBitmap);
                        mBitmap = BitmapBlurUtil.blur(mBitmap, blurRadius, 10);

                        // Stretched from retX to the part's right edge, covering the last tile and
                        // the remainder.
                        dstRect.set(retX, verticalPadding, (int) endX, viewHeight - verticalPadding);
                        srcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                        canvas.drawBitmap(mBitmap, srcRect, dstRect, bitmapPaint);
                    } else if (mBitmap != null) {
                        canvas.drawBitmap(mBitmap, srcRect, dstRect, bitmapPaint);
                    }
                } else if (mBitmap != null) {
                    canvas.drawBitmap(mBitmap, srcRect, dstRect, bitmapPaint);
                }
                retX += thumbWidth;
                // Index of the last drawn tile; skipped off-screen tiles do not update it.
                lastDstEndX = j;
            }
            // count drops to the last full index, so this runs only if the loop reached the final
            // full tile or the part is narrower than one tile, and the remainder is at least half
            // a tile: 300 px gives a 45 px tile from startX + 255.
            if (lastDstEndX >= --count && xiaoshu >= 0.5 && splitFrameProvider != null) {
                float lastFrameTime = part.startTime + lastDstEndX * getFrameDuration();
                // Reuses the last full tile's frame time, cropped to the xiaoshu share of its
                // width and blurred.
                Bitmap bitmap = splitFrameProvider.getFrame((int) lastFrameTime);
                if (bitmap != null) {
                    dstRect.set(retX, verticalPadding, (int) endX, viewHeight - verticalPadding);
                    int frameW = bitmap.getWidth();
                    int frameH = bitmap.getHeight();
                    int nw = frameW;
                    int ret = 0;
                    if (frameW > frameH) {
                        nw = (int) (frameH * thumbAspectRatio);
                        ret = (frameW - nw) / 2;
                        bitmap = Bitmap.createBitmap(bitmap, ret, 0, (int) (nw * xiaoshu), frameH, null, false);
                    } else {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) (frameW * xiaoshu), frameH, null, false);
                    }
                    int lastFrameW = (int) (nw * xiaoshu);
                    // Nothing is drawn when the scaled width truncates to zero.
                    if (lastFrameW > 0 && bitmap != null) {
                        bitmap = BitmapBlurUtil.blur(bitmap, blurRadius, 10);
                        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
                    }
                }
            }
            //当前片段为选中判断
            if (i == selectedIndex && currentFound) {
                highlightPaint.setColor(Color.parseColor("#FFDD22"));
                highlightPaint.setStrokeWidth(indicatorStrokeWidth);
                highlightPaint.setStyle(Paint.Style.STROKE);
                //描边
                highlightRect.set((int) startX, verticalPadding, (int) endX, viewHeight - verticalPadding);
                canvas.drawRoundRect(highlightRect, dpToPx(5), dpToPx(5), highlightPaint);
            }
        }
    }

    public float getFrameDuration() {
        // Milliseconds one tile spans: thumbWidth 85 and frameWidth 180 give 85 / 180 * 1000,
        // about 472.
        return thumbWidth / frameWidth * 1000;
    }

    private int dpToPx(float dp) {
        // Truncates to int, so fractional pixels are dropped.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        timeChangedListener = listener;
    }

    /**
     * 设置显示的视频片段
     */
    public void setTimePartList(List<TimePart> list) {
        // The list is kept by reference, and reset clears it in place.
        timeParts = list;
        // currentFound still reflects the previous draw, so the new layout affects the reported
        // time only after the next onDraw.
        applyScroll();
    }

    public void setCurrentTime(long currentTime) {
        // An unchanged time returns at once without notifying the listener.
        if (this.currentTime == currentTime) {
            return;
        }
        this.currentTime = currentTime;
        syncScrollWithTime();
        // Adds back the gaps before the selected part, undoing the subtraction in applyScroll:
        // 6000 ms with index 1 gives 1080 + 12 = 1092.
        scrollX = scrollX + selectedIndex * partSpacing;
        applyScroll();
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate();
    }

    public void setScreenFrameCount(int count) {
        // Takes effect at the next onMeasure or setCurrentTime; must be non-zero.
        screenFrameCount = count;
    }

    public void setSplitFrameProvide(SplitFrameProvider provider) {
        // getFrame may return null; drawParts then skips that tile.
        splitFrameProvider = provider;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setOffset(long offset) {
        // Must use the same time base as the TimePart values; it does not redraw by itself.
        this.offset = offset;
    }

    public interface OnTimeChangedListener {
        /**
         * time is in ms; contains is true when the indicator is inside part index rather than in
         * the gap after it.
         */
        void onTimeChanged(long time, int index, boolean contains);
    }

    public interface OnStateChangeListener {
        /**
         * Called with true on ACTION_DOWN and false on ACTION_UP.
         */
        void onStateChanged(boolean dragging);
    }

    public static class TimePart {
        /**
         * Milliseconds, before offset is subtracted.
         */
        public long startTime;
        public long endTime;

        public long getDuration() {
            return endTime - startTime;
        }
    }

    public interface SplitFrameProvider {
        /**
         * getFrame is called for each visible tile time on every draw, and releaseFrame for tiles
         * scrolled off-screen.
         */
        Bitmap getFrame(long time);

        void releaseFrame(long time);
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears the caller's list in place and zeroes position and time; no redraw or listener
        // call follows, and currentFound keeps its last value.
        if (timeParts != null) {
            timeParts.clear();
        }
        offset = 0;
        selectedIndex = 0;
        currentTime = 0;
        scrollX = 0f;
    }
}
