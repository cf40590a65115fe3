/*
 * Builds a pull layout by hand with a content view and a status text. It drags the layout 20
 * pixels upward with touch events and releases, checking that the content follows the finger and
 * then returns to rest.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The player's pull layout, dragged by touch events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DkPullToRefreshLayoutTest {

    @Test
    public void aShortPullUpReturnsTheContentOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DkPullToRefreshLayout layout = new DkPullToRefreshLayout(activity);
        View content = new View(activity);
        content.setId(R.id.fx_sv_player_viewpager);
        TextView status = new TextView(activity);
        status.setId(R.id.fx_sv_load_status_tv);
        layout.addView(content);
        layout.addView(status);
        // The children are added in code rather than inflated, so onFinishInflate is called by
        // hand after both ids are set.
        layout.onFinishInflate();
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        // Enables pulling from the bottom, the direction this upward drag takes.
        layout.setCanRefreshBottom(true);

        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1000));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 980));
        // Moving from y 1000 to 980 is a 20-pixel upward pull, and the content moves by the full
        // -20.
        assertEquals(-20f, content.getTranslationY(), 0f);
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 980));

        // Checked straight after the release, with no looper idling, so the content must already
        // be back at 0.
        assertEquals(0f, content.getTranslationY(), 0f);
    }

    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event shares x = 500 and meta state 0, and its down time equals its event time.
        return MotionEvent.obtain(now, now, action, 500, y, 0);
    }
}
