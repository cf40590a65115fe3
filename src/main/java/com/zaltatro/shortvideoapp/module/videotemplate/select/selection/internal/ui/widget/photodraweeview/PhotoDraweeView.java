/*
 * Zooms and pans a drawee with one matrix that onDraw concatenates before the drawee draws.
 * Touches go to ScaleDragGestureHandler, which calls back onScale, onDrag, onFling and onScaleEnd
 * here, and each matrix change is followed by checkBounds, which shifts the image so it stays
 * centred or edge to edge in the view. Flings run on an OverScroller stepped by computeScroll, and
 * a separate GestureDetector reports confirmed single taps. A pinch may take the zoom down to
 * half, and it snaps back to 1 when the pinch or touch ends.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee view that can be zoomed with two fingers and moved with one. The gestures come from
 * {@link ScaleDragGestureHandler}; the zoom is a matrix applied when the drawee is drawn.
 */
public class PhotoDraweeView extends SimpleDraweeView implements ScaleDragListener {

    /**
     * This is the resting zoom range, but onScale lets a pinch go down to MIN_SCALE / 2 before the
     * snap back.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix matrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final ScaleDragGestureHandler scaleDragHandler;
    private final GestureDetector tapDetector;
    private final OverScroller scroller;
    /**
     * These hold the scroller position already applied to the matrix, so computeScroll moves only
     * by the difference each frame.
     */
    private int lastFlingX;
    private int lastFlingY;
    private boolean enableDraweeMatrix = true;
    private int imageWidth;
    private int imageHeight;
    private OnViewTapListener onViewTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
        scaleDragHandler = new ScaleDragGestureHandler(context, this);
        scroller = new OverScroller(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setEnableDraweeMatrix(boolean enable) {
        enableDraweeMatrix = enable;
        // Clearing the matrix means a later enable starts unzoomed; while disabled, onDraw and
        // onTouchEvent ignore the matrix.
        if (!enable) {
            matrix.reset();
            invalidate();
        }
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    /** Sets the zoom about the view's centre, as an absolute factor. */
    public void setScale(float scale) {
        // Stopping a running fling keeps computeScroll from moving the image after the new scale;
        // setScale also replaces any earlier translation, and checkBounds then places the image.
        scroller.forceFinished(true);
        matrix.setScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        checkBounds();
        invalidate();
    }

    /** The loaded image's size, which bounds how far a zoomed image can be moved. */
    public void updateImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // A new image has new bounds, so the old zoom and offset are dropped; sizes of 0 make
        // checkBounds treat the whole view as the image.
        matrix.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (enableDraweeMatrix) {
            // Saving and restoring the canvas keeps the matrix to the drawee's own drawing.
            int saveCount = canvas.save();
            canvas.concat(matrix);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableDraweeMatrix) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new touch stops any fling so the finger holds the image still.
                scroller.forceFinished(true);
            }
            scaleDragHandler.onTouchEvent(event);
            int action = event.getActionMasked();
            // This undoes a pinch that ended below 1; at 0.7, for example, the zoom is set back to
            // 1 about the centre.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && getScale() < MIN_SCALE) {
                setScale(MIN_SCALE);
            }
        }
        // Taps are detected even while the matrix is off, and returning true keeps the whole
        // gesture coming to this view.
        tapDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // During a pinch only the scale moves the image.
        if (scaleDragHandler.isScaling()) {
            return;
        }
        matrix.postTranslate(dx, dy);
        checkBounds();
        invalidate();
        // While zoomed in, a pager around this view must not take the drag away.
        ViewParent parent = getParent();
        if (parent != null) {
            // At zoom 1 this passes false, so the parent may intercept again.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // velocityX/Y come in inverted, so the content moves by minus the scrolled distance.
        lastFlingX = 0;
        // The fling starts at 0,0 and its limits are unbounded, because checkBounds, not the
        // scroller, keeps the image in place.
        lastFlingY = 0;
        scroller.fling(0, 0, (int) velocityX, (int) velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // If the scroller goes from 0 to 30 the image moves -30, and if the next frame reaches
            // 45 it moves -15 more.
            matrix.postTranslate(lastFlingX - x, lastFlingY - y);
            lastFlingX = x;
            lastFlingY = y;
            checkBounds();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // A step applies only when it heads back into the range: at 3.0 a factor of 1.1 is ignored
        // but 0.9 applies, and at 0.5 only factors above 1 apply.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkBounds();
            invalidate();
        }
    }

    @Override
    public void onScaleEnd() {
        if (getScale() < MIN_SCALE) {
            setScale(MIN_SCALE);
        }
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only uniform scales and translations reach this matrix, so the x scale is the zoom.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed image over the view: centred when smaller, with no gap when larger. */
    private void checkBounds() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout there is no size to keep the image within.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The hierarchy fits the image into the view keeping its aspect ratio.
        float contentWidth = viewWidth;
        float contentHeight = viewHeight;
        if (imageWidth > 0 && imageHeight > 0) {
            // For a 1000x800 view and a 2000x1000 image, fit is 0.5, so the content is 1000x500 at
            // (0,150,1000,650).
            float fit = Math.min(viewWidth / (float) imageWidth, viewHeight / (float) imageHeight);
            contentWidth = imageWidth * fit;
            contentHeight = imageHeight * fit;
        }
        displayRect.set((viewWidth - contentWidth) / 2, (viewHeight - contentHeight) / 2,
                (viewWidth + contentWidth) / 2, (viewHeight + contentHeight) / 2);
        // At zoom 2 about the centre, that rect becomes (-500,-100,1500,1100).
        matrix.mapRect(displayRect);

        float dx;
        // Content smaller than the view is centred, and larger content has only an edge that came
        // inside pulled back; for example, after that rect is dragged 600 right its left is 100
        // and dx is -100.
        if (displayRect.width() <= viewWidth) {
            dx = (viewWidth - displayRect.width()) / 2 - displayRect.left;
        } else if (displayRect.left > 0) {
            dx = -displayRect.left;
        } else if (displayRect.right < viewWidth) {
            dx = viewWidth - displayRect.right;
        } else {
            dx = 0;
        }
        float dy;
        // The same rule applies vertically: at zoom 1 the 500-high content gives dy 0, since it is
        // already centred.
        if (displayRect.height() <= viewHeight) {
            dy = (viewHeight - displayRect.height()) / 2 - displayRect.top;
        } else if (displayRect.top > 0) {
            dy = -displayRect.top;
        } else if (displayRect.bottom < viewHeight) {
            dy = viewHeight - displayRect.bottom;
        } else {
            dy = 0;
        }
        matrix.postTranslate(dx, dy);
    }
}
