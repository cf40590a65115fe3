/*
 * Draws a scrolling live waveform of 16-bit PCM audio on a SurfaceView. appendSamples takes raw
 * bytes and keeps one little-endian sample every bytesPerSample bytes in a shared list. It then
 * queues a draw task on a thread pool, and tasks that start within refreshIntervalMs of the last
 * draw are dropped. Each draw trims the list to what fits the width, copies it under the list's
 * lock and paints the copy off the UI thread through the surface holder. The pool is shut down on
 * detach and rebuilt on the next attach.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RecordWavformView  extends SurfaceView implements SurfaceHolder.Callback{

    // 线程池，连续的计算任务先加到任务池中，再由线程池负责连续绘制
    private volatile ExecutorService executor;

    /**
     * Shared by the caller's thread and pool threads; it is modified only inside
     * synchronized(samples).
     */
    private ArrayList<Short> samples;
    // 每隔多少字节取一个采样
    private int bytesPerSample = 352;
    // 两次绘制之间的最小间隔（毫秒）
    private int refreshIntervalMs = 125;
    /**
     * Set after each throttled draw and compared against refreshIntervalMs to skip tasks.
     */
    private long lastDrawTime;

    private int backgroundColor;
    private float barSpacing = 3;
    private int amplitudeScale = 0;

    private int scrollOffset = 0;
    private int strokeWidth;
    private int centerLineWidth;
    private int lineOffset;
    /**
     * A 50 dp shift applied to the vertical center line and to every bar.
     */
    private int leftOffset ;
    // 音量曲线画笔与中线画笔
    private Paint wavePaint, highlightPaint, centerPaint;

    public RecordWavformView(Context context) {
        super(context);
        initPaints();
    }

    public RecordWavformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RecordWavformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        samples = new ArrayList<>();
        backgroundColor = Color.parseColor("#434B55");
        strokeWidth = DimenUtils.dpToPx(getContext(), 2);
        barSpacing = DimenUtils.dpToPx(getContext(), 5);
        getHolder().addCallback(this);
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStrokeWidth(this.strokeWidth);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStyle(Paint.Style.STROKE);
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(this.strokeWidth);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(Color.parseColor("#FF689B"));
        centerPaint = new Paint();
        centerPaint.setAntiAlias(false);
        lineOffset = DimenUtils.dpToPx(getContext(),1);
        centerLineWidth = 2;
        leftOffset = DimenUtils.dpToPx(getContext(), 50);
        // Ten core threads with an unbounded queue. Because extra threads are only created when
        // the queue is full, the pool never exceeds ten threads.
        executor= new ThreadPoolExecutor(10, Integer.MAX_VALUE,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Parsing runs on the caller's thread while drawing is deferred to the pool. After detach,
     * samples are still collected but no draw task is queued.
     */
    public void appendSamples(byte[] buf, int read) {
        synchronized (samples) {
            readSamples(buf, read);
        }
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // With 125 ms, a task running 80 ms after the last draw returns without
                    // drawing, and a later chunk's task draws instead.
                    if (System.currentTimeMillis() - lastDrawTime < refreshIntervalMs) {
                        return;
                    }
                    // 每隔多少时长绘制一次
                    ArrayList<Short> cloneList = new ArrayList<>();
                    synchronized (samples) {
                        if (samples.size() == 0) {
                            return;
                        }
                        // Keeps only as many samples as bars fit, dropping the oldest first: width
                        // 1080 px with 15 px spacing keeps 72.
                        while (samples.size() > getWidth() / barSpacing) {
                            samples.remove(0);
                        }
                        // The copy lets drawing proceed without holding the lock while
                        // appendSamples keeps adding.
                        cloneList = (ArrayList<Short>) samples.clone();
                    }
                    drawWaveform(cloneList, scrollOffset);
                    lastDrawTime = System.currentTimeMillis();
                }

            });
        }
    }

    private void readSamples(byte[] buf, int read) {
        // Takes the sample at offsets 0, 352, 704 and so on; i + 1 < read keeps the high byte
        // inside the filled part. For example, read = 1024 yields samples at 0, 352 and 704 only.
        for (int i = 0; i + 1 < read; i += bytesPerSample) {
            try {
                // The high byte stays signed and the low byte is masked to 0..255: bytes 0x10 then
                // 0xFF give 0xFF10, which is -240.
                short s = (short) (buf[i + 1] << 8 | (buf[i] & 0xFF));
                samples.add(s);
            }catch (NullPointerException e){
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            break;
            }
        }
    }

    /**
     * 绘制曲线
     */
    private void drawWaveform(ArrayList<Short> cloneList, int offset) {
        // Bars are laid out so the newest sample lands one spacing left of the center line.
        // offsetBase = width/2 − count × spacing, so width 1080, 20 samples and spacing 15 give
        // 240, and bar i sits at 240 + 15i + leftOffset.
        final int bitmapH = getHeight();
        if (amplitudeScale == 0 && bitmapH > 0) {
            amplitudeScale =  20000 / bitmapH;
        }
        if (bitmapH <= 0) {
            return;
        }
        final int centerY = bitmapH / 2;
        // A null canvas, such as before the surface exists, skips the frame.
        final Canvas canvas = getHolder().lockCanvas(new Rect(0, 0, getWidth(), bitmapH));
        if (canvas != null) {
            wavePaint.setColor(SkinManager.getInstance().getColor(R.color.b_color_c33));
            canvas.save();
            float offsetBase = getWidth() / 2 - cloneList.size() * barSpacing;
            canvas.drawColor(backgroundColor);
            drawCenterLine(canvas);
            // drawCenterLine leaves wavePaint at the center-line width, so the bar width is
            // restored before the loop.
            wavePaint.setStrokeWidth(strokeWidth);
            for (int i = 0; i < cloneList.size(); i++) {
                if (cloneList.get(i) == null) {
                    continue;
                }
                short amplitude = cloneList.get(i);
                KGLog.d("Wave",String.format("t:%s",amplitude));
                // Half-height is amplitude/20 pixels: 2000 draws 100 px each way from the middle.
                // A negative sample swaps the endpoints and draws the same line.
                int yDistance = amplitude / 20;
                float startX = i * barSpacing + offsetBase   ;
                canvas.drawLine(startX + leftOffset, centerY - yDistance, startX + leftOffset, centerY + yDistance, wavePaint);
            }

            if (canvas != null) {
                try {
                    getHolder().unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清除原来的所有绘图内容
     */
    public void clearWaveform(){
        // Does nothing when there are no samples. Otherwise it wipes the surface with CLEAR, fills
        // the background and redraws only the center lines.
        if (samples != null && samples.size() > 0) {
            synchronized (samples) {
                samples.clear();
            }
            final int bitmapH = getHeight();
            if (bitmapH <= 0){
                return;
            }
            final Canvas canvas = getHolder().lockCanvas(new Rect(0, 0, getWidth(), bitmapH));
            if (canvas != null) {
                Paint eraser = new Paint();
                eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                eraser.setColor(backgroundColor);
                canvas.drawPaint(eraser);
                eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawColor(backgroundColor);
                wavePaint.setStrokeWidth(strokeWidth);
                drawCenterLine(canvas);
            }
            if (canvas != null) {
                try {
                    getHolder().unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 绘制已经存在的数据
     */
    public void redrawWaveform(){
        // Repaints the current samples on the caller's thread, without the throttle or the width
        // trim.
        if (samples != null && samples.size() > 0) {
            ArrayList<Short> cloneList;
            synchronized (samples) {
                cloneList = (ArrayList<Short>) samples.clone();
            }
            drawWaveform(cloneList, scrollOffset);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the pool that an earlier detach shut down, so appendSamples can draw again
        // after reattaching.
        if (executor.isShutdown()) {
            executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE,
                    0L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // shutdown lets already queued draws finish but rejects new ones, which appendSamples
        // avoids through its isShutdown check.
        executor.shutdown();
        super.onDetachedFromWindow();
    }



    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Paints the empty background and center lines as soon as the surface exists, before any
        // samples arrive.
        Canvas canvas = getHolder().lockCanvas(new Rect(0,0,getWidth(),getHeight()));
        if (canvas != null) {
            wavePaint.setColor(SkinManager.getInstance().getColor(R.color.b_color_c33));
            canvas.save();
            canvas.drawColor(backgroundColor);
            drawCenterLine(canvas);
            if (canvas != null) {
                try {
                    getHolder().unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 绘制中间位置
     * @param canvas
     */
    private void drawCenterLine(Canvas canvas) {
        wavePaint.setColor(SkinManager.getInstance().getColor(R.color.b_color_c33));
        wavePaint.setStrokeWidth(centerLineWidth);
        // Vertical line at width/2 + leftOffset and horizontal line through the middle, each with
        // one end shifted by lineOffset.
        canvas.drawLine(getWidth() / 2 + leftOffset, 0, getWidth() / 2 + lineOffset + leftOffset, getHeight(), wavePaint);
        canvas.drawLine(0f, getHeight() / 2, getWidth(), getHeight() / 2 + lineOffset, wavePaint);
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
