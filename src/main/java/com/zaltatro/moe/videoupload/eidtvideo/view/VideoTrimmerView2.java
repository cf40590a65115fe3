/*
 * Draws a strip of square frame thumbnails plus a movable window one cell wide, with darkened
 * masks on either side of it. The strip spans the capped or measured width minus edge at each end
 * and is cut into cells thumbHeight wide. A background thread fills them one at a time by posting
 * centre-cropped frames back to the UI thread. Touches move windowX, clamped to the strip. Times
 * come from the ratio windowX / stripWidth times duration. Called before the view has a width and
 * with no maxWidth, stripWidth is 0, so only one frame is loaded and touches are not taken.
 */
package com.zaltatro.moe.videoupload.eidtvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of square frames taken from a video, with a window one frame wide that the user drags
 * along it to pick a moment. The window's range (in milliseconds of the video) goes to the
 * OnTrimListener while dragging, and its start as the seek target when the finger lifts.
 */
public class VideoTrimmerView2 extends View {

    private int edge;
    private int maxWidth;
    private int thumbHeight;
    private OnTrimListener listener;
    private String videoPath;
    private long duration;
    private boolean restoreState;
    /**
     * Volatile because the loader thread reads it between frames while the UI thread sets it.
     */
    private volatile boolean released;
    /**
     * Replaced by a new array, never cleared, on each load; posted frames compare it with their
     * own target array to tell a stale load from the current one.
     */
    private Bitmap[] thumbs = new Bitmap[0];
    private Thread loader;
    /** Left of the window, in pixels from the start of the strip. */
    private float windowX;
    /**
     * Distance from the window's left side to the finger, kept for the whole drag so the window
     * moves with the finger instead of snapping to it.
     */
    private float touchOffset;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Rect rect = new Rect();

    public VideoTrimmerView2(Context context) {
        this(context, null);
    }

    public VideoTrimmerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        // Default of 56dp; this one value sets the view height, the width of each cell and the
        // width of the window.
        thumbHeight = (int) (56 * getResources().getDisplayMetrics().density);
    }

    /** Space in pixels left free at both ends of the strip. */
    public void setEdge(int edge) {
        this.edge = edge;
        requestLayout();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
        requestLayout();
    }

    public void setOnTrimVideoListener(OnTrimListener listener) {
        this.listener = listener;
    }

    /** When set, the next setVideoInfo for the same video keeps the frames and the window. */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    /** Shows the frames of the video at path, durationMs long, with the window at its start. */
    public void setVideoInfo(String path, long durationMs) {
        // A null path never counts as the same video, and the duration must match too.
        boolean same = path != null && path.equals(videoPath) && durationMs == duration;
        if (restoreState && same) {
            // The flag is used up by the first call that follows it, whether that call restores or
            // reloads.
            restoreState = false;
            return;
        }
        restoreState = false;
        videoPath = path;
        duration = durationMs;
        windowX = 0;
        stopLoader();
        recycleThumbs();
        // Example: a strip of 600px with thumbHeight 112 gives 600 / 112 = 5 cells; both Math.max
        // calls keep the count at least 1 and avoid a division by zero.
        int count = Math.max(1, stripWidth() / Math.max(1, thumbHeight));
        thumbs = new Bitmap[count];
        loadThumbs(path, durationMs, count, thumbs);
        invalidate();
    }

    /** Stops loading frames and frees them; the view shows nothing afterwards. */
    public void release() {
        // Set before the loader is stopped, so the thread loop and any frames already posted both
        // see it.
        released = true;
        stopLoader();
        recycleThumbs();
        // An empty array draws no frames, and posted frames no longer match it, so they are
        // recycled.
        thumbs = new Bitmap[0];
    }

    private int stripWidth() {
        // A positive maxWidth takes the place of the real width.
        int width = maxWidth > 0 ? maxWidth : getWidth();
        return Math.max(0, width - 2 * edge);
    }

    private int windowWidth() {
        // The window is one cell wide, narrowed to the strip when the strip is smaller than a
        // cell.
        return Math.min(thumbHeight, stripWidth());
    }

    private void loadThumbs(final String path, final long durationMs, final int count, final Bitmap[] target) {
        // The size is read now, so a later setThumbHeight does not change the frames of a load
        // already running.
        final int size = Math.max(1, thumbHeight);
        loader = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    // The loop ends early once release sets released or stopLoader interrupts the
                    // thread.
                    for (int i = 0; i < count && !released && !Thread.currentThread().isInterrupted(); i++) {
                        // Frames are spaced evenly from time 0, in microseconds. Example: 10000ms
                        // over 5 cells puts frame 2 at 10000 * 1000 * 2 / 5 = 4,000,000µs.
                        long timeUs = durationMs * 1000L * i / count;
                        // OPTION_CLOSEST_SYNC returns the nearest sync frame, which is quick but
                        // may differ from the exact time.
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            // A frame that cannot be read leaves its cell null, and onDraw skips
                            // it.
                            continue;
                        }
                        final Bitmap thumb = centerSquare(frame, size);
                        final int index = i;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Only a frame of the current, unreleased load is stored; anything
                                // else is recycled here on the UI thread.
                                if (thumbs == target && !released) {
                                    target[index] = thumb;
                                    invalidate();
                                } else {
                                    thumb.recycle();
                                }
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    // An unreadable video leaves the strip empty.
                } finally {
                    try {
                        retriever.release();
                    } catch (java.io.IOException ignored) {
                    }
                }
            }
        }, "VideoTrimmerThumbs");
        loader.start();
    }

    private static Bitmap centerSquare(Bitmap frame, int size) {
        // Crops the centre square. Example: a 1920x1080 frame gives side 1080 and a left offset of
        // (1920 - 1080) / 2 = 420.
        int side = Math.min(frame.getWidth(), frame.getHeight());
        Bitmap square = Bitmap.createBitmap(frame, (frame.getWidth() - side) / 2,
                (frame.getHeight() - side) / 2, side, side);
        Bitmap thumb = Bitmap.createScaledBitmap(square, size, size, true);
        // Both createBitmap and createScaledBitmap may return their input unchanged, so only the
        // distinct intermediate bitmaps are recycled.
        if (square != frame && square != thumb) {
            square.recycle();
        }
        if (frame != thumb) {
            frame.recycle();
        }
        return thumb;
    }

    private void stopLoader() {
        if (loader != null) {
            // An interrupt only marks the thread, and the loop stops at its next check. Frames
            // posted before that are dropped by the identity check.
            loader.interrupt();
            loader = null;
        }
    }

    private void recycleThumbs() {
        for (Bitmap thumb : thumbs) {
            if (thumb != null) {
                thumb.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = maxWidth > 0 ? maxWidth : MeasureSpec.getSize(widthMeasureSpec);
        // The height is thumbHeight unless the parent's spec forces another value.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(thumbHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        for (int i = 0; i < thumbs.length; i++) {
            if (thumbs[i] != null) {
                // Cell i starts at edge + i * thumbHeight and stretches to the full view height.
                rect.set(edge + i * thumbHeight, 0, edge + (i + 1) * thumbHeight, height);
                canvas.drawBitmap(thumbs[i], null, rect, null);
            }
        }
        int left = edge + (int) windowX;
        int right = left + windowWidth();
        // The two masks cover the strip outside the window, and the white frame outlines the
        // window itself.
        canvas.drawRect(edge, 0, left, height, maskPaint);
        canvas.drawRect(right, 0, edge + stripWidth(), height, maskPaint);
        canvas.drawRect(left, 0, right, height, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no video or no strip width the touch is not consumed, so the parent can take it.
        if (duration <= 0 || stripWidth() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX() - edge;
                // Grabbing the window keeps the finger's place in it; elsewhere the window jumps
                // to the finger.
                touchOffset = x >= windowX && x <= windowX + windowWidth() ? x - windowX : windowWidth() / 2f;
                if (listener != null) {
                    listener.onDragTrim();
                }
                // Moving on the down event lets a tap alone place the window.
                moveWindow(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveWindow(event.getX() - edge);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // On release the seek target is the window's start; onDragSeekTo fires only on
                    // up or cancel.
                    listener.onDragSeekTo(windowStartMs());
                    listener.onStopDragTrim();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveWindow(float x) {
        // Clamps the left side to 0..stripWidth - windowWidth. Example: a 600px strip with a 112px
        // window gives 0..488.
        windowX = Math.max(0, Math.min(x - touchOffset, stripWidth() - windowWidth()));
        invalidate();
        if (listener != null) {
            long start = windowStartMs();
            // The window covers its share of the duration. Example: duration 10000, strip 600,
            // window 112 gives a span of 1866. At windowX 488 the start is 8133 and the end is
            // min(10000, 9999) = 9999.
            long end = Math.min(duration, start + duration * windowWidth() / stripWidth());
            listener.onDragProgressPos(start, end);
        }
    }

    private long windowStartMs() {
        // The product is computed in float, then truncated to whole milliseconds.
        return (long) (duration * windowX / stripWidth());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops loading but keeps the frames already loaded; only release recycles them.
        stopLoader();
    }
}
