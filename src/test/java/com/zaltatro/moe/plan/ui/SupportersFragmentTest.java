/*
 * Opens the supporters list through AppNavigator.openSupporters for wish 1. It then builds
 * FragmentContainerActivity from the launched intent and checks the list against LocalServer's
 * canned support list. One test checks both rows and the train_id query. The other picks the
 * second entry of the filter's popup and checks two things: the list is asked again with
 * order_type=1, and the filter text changes.
 */
package com.zaltatro.moe.plan.ui;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.FragmentContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A wish's supporters, opened as AppNavigator opens them, list the served supporters. */
@RunWith(RobolectricTestRunner.class)
public class SupportersFragmentTest {
    /**
     * New for each test; tearDown shuts it down.
     */
    private LocalServer local;

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        local = new LocalServer();
    }

    @After
    public void tearDown() {
        local.shutdown();
    }

    @Test
    public void listsServedSupporters() throws Exception {
        // Two supporters are served, fan 5 giving 6 and fan 6 giving 30; support_money 36 is their
        // sum.
        local.serve("/train/list_support_list/", "{\"support_money\":36,\"list\":[{\"user_id\":\"5\",\"nickname\":\"fan 5\",\"money\":6,\"support_time\":1500000000},"
                + "{\"user_id\":\"6\",\"nickname\":\"fan 6\",\"money\":30,\"support_time\":1500000000}]}");
        AppNavigator.openSupporters(RuntimeEnvironment.getApplication(), "1", 0, 1, 0f);
        try (ActivityController<FragmentContainerActivity> c = Robolectric.buildActivity(FragmentContainerActivity.class,
                PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "fan 6"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "fan 5"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "fan 6"));
            // The wish id "1" passed to openSupporters goes out as the train_id query parameter.
            assertTrue(local.request("/train/list_support_list/").getPath().contains("train_id=1"));
        }
    }

    /** At 411x891 dp the filter shows 最多, the default order; picking 最新 from it asks the list again by newest. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void filterAsksTheNewestFirst() throws Exception {
        local.serve("/train/list_support_list/", "{\"support_money\":0,\"list\":[{\"user_id\":\"5\",\"nickname\":\"fan 5\",\"money\":6,\"support_time\":1500000000}]}");
        AppNavigator.openSupporters(RuntimeEnvironment.getApplication(), "1", 0, 1, 0f);
        try (ActivityController<FragmentContainerActivity> c = Robolectric.buildActivity(FragmentContainerActivity.class,
                PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "fan 5"));
            TextView filter = root.findViewById(R.id.tv_filter);
            assertEquals("最多", filter.getText().toString());
            // A zero-sized filter could be shown yet not tappable, so width and height are checked
            // as well as isShown.
            assertTrue(filter.isShown() && filter.getWidth() > 0 && filter.getHeight() > 0);
            filter.performClick();
            // Runs the click's queued main-thread work, so the popup exists before Robolectric is
            // asked for the latest one.
            ShadowLooper.idleMainLooper();
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Index 1 picks the second text1 entry of the popup, which the checks below expect to
            // read 最新 and to send order_type=1.
            LocalServer.views(popup.getContentView(), android.R.id.text1).get(1).performClick();
            LocalServer.await(() -> local.paths().contains("order_type=1"));
            assertTrue(local.paths(), local.paths().contains("order_type=1"));
            assertEquals("最新", filter.getText().toString());
        }
    }
}
