/*
 * Lays out a horizontal strip of two daily MV cards in a 1080 by 600 box and checks their padding,
 * position and width. The adapter is attached before setItems is called. Measure and layout are
 * then run by hand, so the RecyclerView places its children without a window.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The daily MV strip's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class DayMvAdapterTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void theCardsAreSpacedAndTheLastPaddedOnBothSides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Same argument shape as the music strip: a null first argument, sizes 300 and 400, and
        // 15. That 15 matches the padding the assertions expect.
        DayMvAdapter adapter = new DayMvAdapter(null, new int[]{300, 400}, 15);
        strip.setAdapter(adapter);
        // Two empty OpusInfo items and the value 1. Both cards must fit and be laid out within the
        // 1080 width.
        adapter.setItems(Arrays.asList(new OpusInfo(), new OpusInfo()), 1);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 600);

        assertEquals(2, strip.getChildCount());
        View first = strip.getChildAt(0);
        View last = strip.getChildAt(1);
        assertEquals(15, first.getPaddingLeft());
        // The numbers fit 300-wide content. The first card is 15 + 300 = 315 wide, padded only on
        // the left, so the second card starts at 315. The last card is padded on both sides, 15 +
        // 300 + 15 = 330.
        assertEquals(315, last.getLeft());
        assertEquals(15, last.getPaddingRight());
        assertEquals(330, last.getWidth());
    }
}
