/*
 * Builds a ListVideoPlayerLayout off-screen and drives its player listener through the prepared
 * and first-frame events. It then checks that the mobile-data tip layout and its text are still
 * visible.
 */
package com.zaltatro.moe.video.widget;

import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The list video's mobile-data tip (Robolectric's network is a mobile one).
 */
@RunWith(RobolectricTestRunner.class)
public class ListVideoPlayerLayoutTest {

    @BeforeClass
    public static void noNativeLibraries() {
        // Runs once before the tests, so SoLoader does not load native libraries while the player
        // views are built on the JVM.
        SoLoader.setInTestMode();
    }

    @Test
    public void mobileDataTipStillShowsAfterTheFirstFrame() {
        // The flag is static and shared across tests, so it is set before the layout is built to
        // fix the starting state.
        MyApplication.isShowMobileTips = false;
        ListVideoPlayerLayout layout = new ListVideoPlayerLayout(RuntimeEnvironment.getApplication());
        // The events go in playback order with null arguments, so each handler must cope with a
        // null argument.
        layout.playerListener.handlePrepared(null);
        layout.playerListener.handleFirstFrame(null);

        TextView tip = (TextView) layout.findViewById(R.id.tips_info_tv);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.tips_info_layout).getVisibility());
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The expected text is compared literally, so a change to the shown string breaks this
        // test.
        assertEquals("当前为非Wi-Fi环境,请注意流量消耗", tip.getText().toString());
    }
}
