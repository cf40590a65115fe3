/*
 * Runs two checks on a 400 by 100 SlideClippingView. With native graphics, a first draw must leave
 * a translucent mask at the far left. In long-press drag mode, a press starts a new thread whose
 * name begins with Timer, and that thread must end after the finger moves. The second test finds
 * this thread by comparing the JVM's live threads before and after ACTION_DOWN.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The clipping view shades the track outside the selected range and drags it on a long press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideClippingViewTest {

    @Test
    public void firstDrawShowsTheMaskLeftOfTheFrame() {
        SlideClippingView view = new SlideClippingView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        Bitmap screen = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));

        // 0xB3 is an alpha of 179 out of 255. The pixel at x = 5 lies left of the frame on a view
        // with default settings, where the mask is drawn.
        assertEquals(0xB3, Color.alpha(screen.getPixel(5, 50)));
    }

    @Test
    public void movingAfterALongPressEndsTheTimerThread() throws Exception {
        SlideClippingView view = new SlideClippingView(RuntimeEnvironment.getApplication());
        view.setMode(SlideClippingView.MODE_LONG_PRESS_DRAG);
        view.setVideoDuration(60000);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        // A snapshot of live threads, so the thread the press starts can be told apart from
        // threads already running.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // If no new Timer thread appears, timer stays null and the join below throws.
            if (!before.contains(thread) && thread.getName().startsWith("Timer")) timer = thread;
        }
        // The move arrives 700 ms later, in wall time and in the event time below alike.
        Thread.sleep(700);
        // A 3-pixel move to the right, stamped 700 ms after the down.
        view.onTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_MOVE, 203, 50, 0));

        // Waits up to two seconds for the thread to end; isAlive must then be false.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }
}
