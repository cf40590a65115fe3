/*
 * Feeds every touch event to a GestureDetector before normal dispatch, so the listener hears about
 * gestures while the child views still receive the same events. The detector's callbacks turn
 * down, scroll, fling, single tap and double tap into PlayerTouchListener calls.
 * dispatchTouchEvent adds the touch-end call on up or cancel, and onSizeChanged forwards the new
 * size after ResizeLayout has handled its own keyboard callback.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The root of a player page: besides size changes it reports the touches on the page (taps,
 * double taps, scrolls and flings) to a PlayerTouchListener, without taking them from the
 * views inside. In a list of players (not a single player) vertical scrolls belong to the list
 * and are not reported.
 */
public class PlayerResizeLayout extends ResizeLayout {

    public interface PlayerTouchListener {
        void onTouchStart();

        /**
         * disX and disY come from GestureDetector as previous minus current position, so they are
         * positive when the finger moves left or up.
         */
        void onScroll(float disX, float disY);

        void onSizeChanged(int w, int h);

        void onFling(float velocityX, float velocityY);

        void onSingleTap(float x, float y);

        void onDoubleTap(float x, float y);

        void onTouchEnd(float x, float y);
    }

    private PlayerTouchListener playerTouchListener;
    /**
     * False by default, which is the list mode.
     */
    private boolean singlePlayer;
    private final GestureDetector detector;

    public PlayerResizeLayout(Context context) {
        this(context, null);
    }

    public PlayerResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (playerTouchListener != null) {
                    playerTouchListener.onTouchStart();
                }
                // The detector's return values are ignored by dispatchTouchEvent, so none of them
                // decides whether children get the event.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // In a list, only mostly horizontal moves are reported. Example: distanceX 12 and
                // distanceY 5 is reported; distanceX 5 and distanceY 12 is left to the list.
                if (playerTouchListener != null && (singlePlayer || Math.abs(distanceX) > Math.abs(distanceY))) {
                    playerTouchListener.onScroll(distanceX, distanceY);
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (playerTouchListener != null && (singlePlayer || Math.abs(velocityX) > Math.abs(velocityY))) {
                    playerTouchListener.onFling(velocityX, velocityY);
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (playerTouchListener != null) {
                    playerTouchListener.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (playerTouchListener != null) {
                    playerTouchListener.onDoubleTap(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * Passing null stops all reports; each callback checks for it.
     */
    public void setPlayerTouchListener(PlayerTouchListener listener) {
        this.playerTouchListener = listener;
    }

    /** Whether the page is a single player rather than one page of a list of players. */
    public void setSinglePlayer(boolean singlePlayer) {
        this.singlePlayer = singlePlayer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees the event before super, so gestures are still reported when a child
        // consumes the event.
        detector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Cancel counts as an end too, so a touch taken over by a parent still closes what
        // onTouchStart began.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && playerTouchListener != null) {
            playerTouchListener.onTouchEnd(ev.getX(), ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Super runs first, so the resize listener is told before the player listener.
        super.onSizeChanged(w, h, oldw, oldh);
        if (playerTouchListener != null) {
            playerTouchListener.onSizeChanged(w, h);
        }
    }
}
