/*
 * Checks that setting a gesture node's state to 1 puts the pressed-node drawable on the ImageView
 * passed to its constructor.
 */
package com.zaltatro.fanxing.modul.input;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ImageView;

import com.zaltatro.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * A gesture node shows its state on the view it was made with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatternPointTest {

    @Test
    public void pressedStateShowsOnTheNodeView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        PatternPoint point = new PatternPoint(0, 60, 0, 60, view, 0);
        point.setState(1);
        // Robolectric's drawable shadow records the resource id the background was created from.
        // The check therefore compares ids, not pixels.
        assertEquals(R.drawable.fx_common_gesture_node_pressed,
                Shadows.shadowOf(view.getBackground()).getCreatedFromResId());
    }
}
