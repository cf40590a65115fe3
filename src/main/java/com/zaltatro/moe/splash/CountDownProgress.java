/*
 * Draws a circular countdown: a background ring, a progress arc that grows clockwise from the top,
 * a centred label, and a dot that rides the arc's leading end. Sizes and colours come from the
 * field defaults, then initDefaults, then any styled attributes. onMeasure sizes the view to the
 * ring plus padding unless it is given an exact size. startCountdown drives the drawing: a linear
 * ValueAnimator moves sweepAngle from 0 to 1 over countdownTime milliseconds and invalidates on
 * each frame, while a CountDownTimer started alongside it lowers countdownTime one second at a
 * time. setCountdownTime must therefore be called first, and cancelAnimation or detaching from the
 * window stops both.
 */
package com.zaltatro.moe.splash;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;

public class CountDownProgress extends View {

    /**
     * Label drawn centred inside the ring on every frame, whatever the countdown value is.
     */
    private static String SKIP_TEXT = "跳过";

    //背景颜色
    private int bgColor = Color.BLUE;

    private Paint backgroundPaint;
    private int backgroundColor = Color.WHITE;
    /**
     * Stroke widths are in pixels; styled values are cut to whole pixels by the int casts in the
     * constructor.
     */
    private int backgroundStrokeWidth = 8;

    private Paint progressPaint;
    /**
     * initDefaults replaces this 40 with 20dp before any styled radius is read, so 40 never
     * reaches drawing.
     */
    private int radius = 40;
    private int progressColor = Color.parseColor("#FF689B");
    private int progressStrokeWidth = 4;

    private Paint dotPaint;
    private int dotColor = Color.BLACK;//info:代表圆圈的圆点颜色

    private Paint tickPaint;
    private int tickColor = Color.WHITE;
    private float tickStrokeWidth = 2;
    /**
     * Created anew by each startCountdown call and kept so cancelAnimation and
     * onDetachedFromWindow can stop it.
     */
    ValueAnimator animator;
    /**
     * The per-second timer from startTickTimer, cancelled together with the animator.
     */
    private CountDownTimer tickTimer;
    /**
     * The filled centre of the dot is this radius minus tickStrokeWidth.
     */
    private float dotRadius = 5;//info:圆点的半径
    /**
     * Holds the animator's fraction from 0 to 1; onDraw multiplies it by 360 to get degrees.
     */
    private float sweepAngle;//绘制的扇形大小
    private Paint textPaint;
    private int textColor = Color.parseColor("#FF689B");
    private float textSize = 15;

    private int startAngle = -90;
    /**
     * In milliseconds: it sets the animator's duration, and the tick timer then lowers it by 1000
     * on each tick, so it can end at zero or below.
     */
    private long countdownTime;//info:倒计时时间
    private String countdownText;//info:倒计时文字

    /**
     * Only the sizes from initDefaults apply here; no styled attributes are read.
     */
    public CountDownProgress(Context context) {
        super(context);
        initDefaults();
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Styled attributes are read only by this constructor, after initDefaults sets the defaults. Each
     * case number is the attribute's position in the CountDownProgress styleable, so reordering
     * that declaration remaps the cases.
     */
    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownProgress);
        int count = a.getIndexCount();
        int index;
        for (int i = 0; i < count; i++) {
            index = a.getIndex(i);
            switch (index) {
                case 0:
                    // getDimension returns pixels as a float and the cast truncates, e.g. 40.7
                    // becomes 40.
                    radius = (int) a.getDimension(index, radius);
                    break;
                case 1:
                    bgColor = a.getColor(index, bgColor);
                    break;
                case 2:
                    backgroundColor = a.getColor(index, backgroundColor);
                    break;
                case 3:
                    backgroundStrokeWidth = (int) a.getDimension(index, backgroundStrokeWidth);
                    break;
                case 4:
                    progressColor = a.getColor(index, progressColor);
                    break;
                case 5:
                    progressStrokeWidth = (int) a.getDimension(index, progressStrokeWidth);
                    break;
                case 6:
                    // Although dotRadius is a float, the int cast drops the fraction.
                    dotRadius = (int) a.getDimension(index, dotRadius);
                    break;
                case 7:
                    dotColor = a.getColor(index, dotColor);
                    break;
                case 8:
                    tickColor = a.getColor(index, tickColor);
                    break;
                case 9:
                    tickStrokeWidth = (int) a.getDimension(index, tickStrokeWidth);
                    break;
                case 10:
                    textColor = a.getColor(index, textColor);
                    break;
                case 11:
                    textSize = (int) a.getDimension(index, textSize);
                    break;
            }
        }
        a.recycle();//info:注意回收
    }

    /**
     * 设置默认的半径和字体大小
     */
    private void initDefaults() {
        // Overrides the field initialisers for radius and textSize with density-scaled values; the
        // three-argument constructor calls this before reading attributes, so styled values win.
        radius = DimenUtils.dpToPx(getContext(), 20.0F);
        textSize = DimenUtils.dpToPx(getContext(), 12.0F);
    }

    /**
     * Builds fresh paints from the current fields; onDraw calls it on every frame, so a changed
     * field shows on the next draw with no other step.
     */
    private void initPaints() {
        //初始化背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        backgroundPaint.setColor(backgroundColor);

        //初始化进度条画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setColor(progressColor);
        // Round caps give the arc rounded ends instead of square ones.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setDither(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(tickStrokeWidth);
        tickPaint.setColor(tickColor);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initPaints();

        // save and restore keep the translation below from carrying over into later drawing on
        // this canvas.
        canvas.save();

        // After this shift, the circle centred at (radius, radius) starts inside the padding, inset
        // so the stroke and the dot fit.
        float inset = ringInset();
        canvas.translate(getPaddingLeft() + inset, getPaddingTop() + inset);

        // 画背景圈
        canvas.drawCircle(radius, radius, radius, backgroundPaint);

        // 画线条圈
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), startAngle, 360 * sweepAngle, false, progressPaint);

        // 跳过字
        float tWidth = textPaint.measureText(SKIP_TEXT);
        // ascent is negative and descent positive, so half their sum is the baseline's offset from
        // the glyphs' centre; e.g. ascent -12 and descent 4 give -4, putting the baseline at
        // radius + 4 and centring the text vertically.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        // Starting at radius minus half the measured width centres the label horizontally.
        canvas.drawText(SKIP_TEXT, radius - tWidth / 2, radius - textOffset, textPaint);

        // 计算圆圈上圆点的坐标
        KGLog.d("jump", "currentAngle draw:" + sweepAngle);
        double rotate = 360 * sweepAngle;
        // Degrees to radians, e.g. sweepAngle 0.25 gives 90 degrees and pi/2.
        double radian = (float) Math.abs(Math.PI * rotate / 180);
        // A point on the circle measured clockwise from the top, matching the arc's start angle of
        // -90: at 0 the dot sits at (radius, 0), and at pi/2 x is 2 * radius and y is radius, the
        // rightmost point.
        float x = (float) Math.abs(radius + radius * Math.sin(radian));
        float y = (float) Math.abs(radius - radius * Math.cos(radian));
        canvas.drawCircle(x, y, dotRadius, tickPaint);//info:画点的外环
        // The fill is drawn over the stroked ring with a smaller radius, e.g. dotRadius 5 and
        // tickStrokeWidth 2 leave a 3-pixel centre.
        canvas.drawCircle(x, y, dotRadius - tickStrokeWidth, dotPaint);//info:画圆点

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Used only when the size is not EXACTLY. For example, radius 40 with strokes 8 and 4, dot
        // radius 5 and no padding gives 90.
        int ringRoom = (int) Math.ceil(ringInset() * 2);
        // AT_MOST and UNSPECIFIED are both replaced by an exact size, so a parent's AT_MOST bound
        // is not applied to this view.
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getPaddingLeft() + radius * 2 + ringRoom + getPaddingRight(), MeasureSpec.EXACTLY);
        }
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getPaddingTop() + radius * 2 + ringRoom + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        // Passing on the rewritten specs lets View's default measurement record that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Room on each side of the ring for half the wider stroke or the dot, whichever is larger.
     */
    private float ringInset() {
        return Math.max(Math.max(backgroundStrokeWidth, progressStrokeWidth) / 2f, dotRadius);
    }

    /**
     * Cancelling the animator without removing its listeners still fires onAnimationEnd, so the
     * CountdownListener given to startCountdown is called.
     */
    public void cancelAnimation() {
        if (tickTimer != null)
            tickTimer.cancel();
        if (animator != null)
            animator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (tickTimer != null)
            tickTimer.cancel();
        if (animator != null) {
            // Listeners are removed first so that the cancel below does not reach onAnimationEnd
            // and call the CountdownListener after the view has left the window.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 开始倒计时 利用动画
     */
    public void startCountdown(final CountdownListener listener) {
        // Clicks are off while counting; onAnimationEnd decides whether to turn them back on.
        setClickable(false);
        // With LinearInterpolator the fraction grows evenly, e.g. it is 0.5 after countdownTime /
        // 2 ms.
        animator = ValueAnimator.ofFloat(0, 1);
        KGLog.d("jump", "start:" + countdownTime + "1000");
        // countdownTime must be set beforehand; at 0 the animator ends on its first frame.
        animator.setDuration(countdownTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the fraction and invalidates, which makes onDraw move the arc
                // and the dot.
                sweepAngle = (float) animation.getAnimatedValue();
                KGLog.d("jump", "currentAngle:" + sweepAngle);
                invalidate();
            }
        });
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            // Runs on natural completion and also when cancelAnimation cancels the animator.
            @Override
            public void onAnimationEnd(Animator animation) {
                KGLog.d("jump", "onAnimationEnd    ");
                if (listener != null) {
                    listener.onCountdownFinished();
                }
                // By now the tick timer has lowered countdownTime, so this reads the remaining
                // value, not the duration the animation ran for.
                if (countdownTime > 0) {
                    setClickable(true);
                } else {
                    setClickable(false);
                }
            }
        });

        startTickTimer();
    }

    //info:开始计算倒计时时间
    private void startTickTimer() {
        // The total length is countdownTime plus one second, with one-second ticks; e.g. 3000
        // gives a 4000 ms timer.
        tickTimer = new CountDownTimer(countdownTime + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick subtracts a fixed 1000 instead of using millisUntilFinished.
                countdownTime = countdownTime - 1000;
                countdownText = (countdownTime / 1000) + "″";
                KGLog.d("jump", "countdownTime:" + countdownTime);
                invalidate();
            }

            @Override
            public void onFinish() {
                KGLog.d("jump", "countdownTime: onFinish");
                countdownText = "时间到";
                invalidate();
            }
        }.start();
    }

    //info:设置倒计时时间
    public void setCountdownTime(long countdownTime) {
        this.countdownTime = countdownTime;
        // Integer division drops the remainder, e.g. 3500 ms gives 3.
        countdownText = (countdownTime / 1000) + "″";
    }

    /**
     * 倒计时结束的回调
     */
    public interface CountdownListener {
        void onCountdownFinished();
    }
}
