/*
 * Starts a ripple layout's animation, advances the main looper's clock by a second, and checks
 * that the first child is visible and scaled above its rest size.
 */
package com.zaltatro.fanxing.common.widget;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ripple layout shows its ripples and grows them once started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RippleLayoutTest {

    @Test
    public void startShowsAndGrowsTheRipples() {
        RippleLayout layout = new RippleLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        layout.startRippleAnimation();
        // Advances Robolectric's main looper clock by 1000 ms and runs whatever is due in that
        // span. Without it no animation frame would run and the scale would stay where it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        View firstRipple = layout.getChildAt(0);
        assertEquals(View.VISIBLE, firstRipple.getVisibility());
        // A scale above 1.0 shows that the ripple has grown, not merely become visible.
        assertTrue(firstRipple.getScaleX() > 1.0F);
    }
}
