/*
 * Turns raw touch events into pinch-scale, drag and fling callbacks on a ScaleDragListener. Each
 * event in onTouchEvent goes first to the ScaleGestureDetector, then to updatePointers, which
 * tracks the active pointer id and index, and then to handleAction, which measures movement from
 * lastFocusX/lastFocusY against that pointer. A drag starts once movement passes the system touch
 * slop. On release, a fling is reported when the tracked velocity reaches the system minimum. The
 * VelocityTracker exists from ACTION_DOWN until ACTION_UP or ACTION_CANCEL recycles it.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScaleDragGestureHandler implements ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleDragListener listener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Minimum movement in pixels, from ViewConfiguration, before a pointer's motion counts as a
     * drag.
     */
    private final float touchSlop;
    private final float minFlingVelocity;
    /**
     * Position of the active pointer when the last drag delta was taken; reset on down, on a
     * handover to another pointer, and after each reported drag.
     */
    float lastFocusX;
    float lastFocusY;
    private boolean isDragging;

    /**
     * Holds INVALID_POINTER between gestures; updatePointers then falls back to pointer id 0 when
     * looking up the index.
     */
    private int activePointerId = ViewDragHelper.INVALID_POINTER;
    /**
     * Recomputed on every event because pointer indexes shift as fingers go down and up, while ids
     * stay stable.
     */
    private int activePointerIndex = 0;
    private VelocityTracker velocityTracker;

    public ScaleDragGestureHandler(Context context, ScaleDragListener listener) {
        scaleDetector = new ScaleGestureDetector(context, this);
        this.listener = listener;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        // A NaN or infinite factor is dropped, and returning false tells the detector the step was
        // not consumed, so the next factor is measured from the old span.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
            return false;

        listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale calls for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd();
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return isDragging;
    }

    /**
     * findPointerIndex can give -1 when the pointer is absent, so any exception falls back to the
     * first pointer's coordinate.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return MotionEventCompat.getX(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return MotionEventCompat.getY(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event, including the ones that also drive dragging, so
        // pinch and drag can run together.
        scaleDetector.onTouchEvent(ev);

        int action = MotionEventCompat.getActionMasked(ev);

        updatePointers(action, ev);
        handleAction(action, ev);
        return true;
    }

    private void updatePointers(int action, MotionEvent ev) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = ViewDragHelper.INVALID_POINTER;
                break;
            case MotionEvent.ACTION_POINTER_UP:

                int pointerIndex = MotionEventCompat.getActionIndex(ev);
                int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

                if (pointerId == activePointerId) {
                    // When the active finger lifts, the other of the first two pointers takes
                    // over, and lastFocus moves to its position so the next drag delta does not
                    // jump.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                    lastFocusX = MotionEventCompat.getX(ev, newPointerIndex);
                    lastFocusY = MotionEventCompat.getY(ev, newPointerIndex);
                }
                break;
        }

        int activePointerId = this.activePointerId == ViewDragHelper.INVALID_POINTER ? 0 : this.activePointerId;
        activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
    }

    private void handleAction(int action, MotionEvent ev) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                lastFocusX = getActiveX(ev);
                lastFocusY = getActiveY(ev);
                isDragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastFocusX;
                final float dy = y - lastFocusY;

                if (!isDragging) {
                    // Slop is checked on straight-line distance: dx 3 and dy 4 give 5, so a drag
                    // starts if touchSlop is at most 5. Once set, it stays true until the next
                    // ACTION_DOWN.
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {
                    // The first reported delta includes the whole distance covered while inside
                    // the slop.
                    listener.onDrag(dx, dy);

                    lastFocusX = x;
                    lastFocusY = y;

                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    if (velocityTracker != null) {
                        lastFocusX = getActiveX(ev);
                        lastFocusY = getActiveY(ev);

                        velocityTracker.addMovement(ev);
                        // Units of 1000 give pixels per second, the same unit as minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();

                        // A fling needs only one axis to reach the minimum, e.g. vX 50 and vY -900
                        // against a minimum of 800.
                        if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
                            // Velocities are passed negated, with the release position.
                            listener.onFling(lastFocusX, lastFocusY, -vX, -vY);
                        }
                    }
                }

                // The tracker is recycled whether or not a fling was reported.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

    }
}
