/*
 * Drives a GestureDetector from a view's touches and, alongside it, turns raw touch actions into
 * scroll-state notifications. handleTouchEvent updates the state first and then passes the event
 * on to the detector. getDetector creates that detector lazily from the listener given to
 * setGestureListener, so until that listener is set, events only change the state.
 */
package com.zaltatro.fanxing.shortvideo.widget.gesturedetector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ScrollGestureDetectorMonitor extends GestureMonitor {
    private GestureDetector.OnGestureListener gestureListener;
    private ScrollDetectorWrapper gestureDetector;
    private OnScrollStateChangedListener scrollStateListener = null;
    private int scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    public ScrollGestureDetectorMonitor(Context context) {
        super(context);
    }

    public void setGestureListener(GestureDetector.OnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    protected boolean handleTouchEvent(MotionEvent event) {
        // getAction keeps pointer-index bits, so down and up actions of a second finger match no
        // case. Every MOVE reports TOUCH_SCROLL again, because the current state is never compared
        // first.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                break;
            case MotionEvent.ACTION_UP:
                notifyScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                break;
            case MotionEvent.ACTION_MOVE:
                notifyScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                break;
        }
        return super.handleTouchEvent(event);
    }

    @Override
    public IDetector getDetector() {
        // Same lazy creation as ScaleGestureMonitor: the detector is built once, so a later
        // setGestureListener is not picked up.
        if (gestureDetector == null && gestureListener != null) {
            gestureDetector = new ScrollDetectorWrapper(context, gestureListener);
        }
        return gestureDetector;
    }

    class ScrollDetectorWrapper extends GestureDetector implements IDetector {

        public ScrollDetectorWrapper(Context context, OnGestureListener listener) {
            super(context, listener);
        }
    }

    private void notifyScrollState(int state) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(state);
        }
        scrollState = state;
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(int state);

        /**
         * Plain int constants passed to onScrollStateChanged.
         */
        @interface ScrollState {
            int SCROLL_STATE_IDLE = 0;
            int SCROLL_STATE_TOUCH_SCROLL = 1;
            int SCROLL_STATE_FLING = 2;
        }
    }
}
