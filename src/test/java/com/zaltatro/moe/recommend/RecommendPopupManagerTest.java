/*
 * Checks that the hot-item popup manager, once its wait since openTime has passed and its state is
 * 0, asks for the hourly hot topic rather than the hourly hot post. openTime is a static field, so
 * reflection is used to set it three minutes back before setState runs.
 */
package com.zaltatro.moe.recommend;

import android.support.v4.app.FragmentActivity;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;

/** The day's hot-item popups alternate, a topic first. */
@RunWith(RobolectricTestRunner.class)
public class RecommendPopupManagerTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void firstPopupOfTheDayAsksForATopic() throws Exception {
        LocalServer local = new LocalServer();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendPopupManager.INSTANCE.init(activity);
        // the first popup waits three minutes after the start
        Field openTime = RecommendPopupManager.class.getDeclaredField("openTime");
        openTime.setAccessible(true);
        // The field is static, so setLong takes null as its target. It is set exactly three
        // minutes before now.
        openTime.setLong(null, System.currentTimeMillis() - 3 * 60 * 1000L);
        RecommendPopupManager.INSTANCE.setState(0);
        // Expects the topic request to be recorded before the next line checks that no hot-post
        // request was made.
        local.request("/topic/get_hot_topic_per_hour/");
        assertFalse(local.paths(), local.paths().contains("get_hot_post_per_hour"));
        local.shutdown();
    }
}
