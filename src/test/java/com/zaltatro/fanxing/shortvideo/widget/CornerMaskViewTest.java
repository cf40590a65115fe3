/*
 * Draws a 100 by 100 corner mask view with a 40 by 40 inner size into a bitmap using Robolectric's
 * native graphics. It then reads the alpha of one pixel near a corner and one at the centre.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The corner mask draws its outer color around a see-through rounded hole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CornerMaskViewTest {

    @Test
    public void firstDrawShowsTheFrameAroundTheHole() {
        CornerMaskView view = new CornerMaskView(RuntimeEnvironment.getApplication());
        view.setInnerSize(40, 40);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw produce real pixels, which getPixel then reads.
        view.draw(new Canvas(screen));

        // Any 40 by 40 hole containing the centre (50, 50) stays at least 10 pixels from every
        // edge. So (2, 2) lies in the frame and must be fully opaque, while the centre must be
        // fully transparent.
        assertEquals(255, Color.alpha(screen.getPixel(2, 2)));
        assertEquals(0, Color.alpha(screen.getPixel(50, 50)));
    }
}
