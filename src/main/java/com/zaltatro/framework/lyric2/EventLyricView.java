/*
 * Adds tap callbacks to the lyric2 BaseLyricView. A confirmed single tap runs the parent's own
 * handling first and then tells the listener. A double tap only tells the listener. Without a
 * listener, taps keep just the parent's behaviour.
 */
package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A lyric2 BaseLyricView that reports single and double taps.
 */
public class EventLyricView extends BaseLyricView {

    /**
     * The view passes itself to onSingleTapConfirmed.
     */
    public interface OnLyricTapListener {
        void onDoubleTap();

        void onSingleTapConfirmed(View view);
    }

    private OnLyricTapListener mTapListener;

    public EventLyricView(Context context) {
        this(context, null);
    }

    public EventLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLyricViewClickListener(OnLyricTapListener listener) {
        mTapListener = listener;
    }

    @Override
    protected void onTap(MotionEvent e) {
        // Called first so the parent's tap handling runs before the listener reacts.
        super.onTap(e);
        if (mTapListener != null) {
            mTapListener.onSingleTapConfirmed(this);
        }
    }

    @Override
    protected void onDoubleTapped() {
        if (mTapListener != null) {
            mTapListener.onDoubleTap();
        }
    }
}
