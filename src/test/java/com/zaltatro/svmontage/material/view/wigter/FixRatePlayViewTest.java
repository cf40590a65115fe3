/*
 * Robolectric test that measures the view twice with the same exact bounds, forcing a real second
 * pass, and expects the same 9:16 fit both times.
 */
package com.zaltatro.svmontage.material.view.wigter;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The play view keeps its 9:16 frame however often it is measured. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FixRatePlayViewTest {

    @Test
    public void secondMeasureWithSameBoundsKeepsTheFittedFrame() {
        FixRatePlayView view = new FixRatePlayView(RuntimeEnvironment.getApplication());
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY);
        view.measure(width, height);
        // Without forceLayout, the second measure could reuse the cached result and skip
        // onMeasure.
        view.forceLayout();
        view.measure(width, height);
        // Height decides here: 1500 x 9 / 16 = 843.75, truncated to 843, which is narrower than
        // the 1080 allowed.
        assertEquals(843, view.getMeasuredWidth());
        assertEquals(1500, view.getMeasuredHeight());
    }
}
