package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A ViewPager that pages up and down (the player's video feed). In loop mode a swipe up on the
 * last page goes back to the first one, and a swipe down on the first page to the last one.
 */
public class LoopVerticalViewPager extends ViewPager {

    private final int touchSlop;
    private boolean loopMode;
    private float downY;

    public LoopVerticalViewPager(Context context) {
        this(context, null);
    }

    public LoopVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal slide and moves the page vertically instead.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    public void setLoopMode(boolean loopMode) {
        this.loopMode = loopMode;
    }

    /** Turns a vertical move into the horizontal one that ViewPager acts on. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_UP && loopMode) {
            loopAround(ev.getY() - downY);
        }
        return super.onTouchEvent(swapXY(ev));
    }

    private void loopAround(float dy) {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2 || Math.abs(dy) < touchSlop) {
            return;
        }
        int current = getCurrentItem();
        if (dy < 0 && current == count - 1) {
            setCurrentItem(0, false);
        } else if (dy > 0 && current == 0) {
            setCurrentItem(count - 1, false);
        }
    }
}
