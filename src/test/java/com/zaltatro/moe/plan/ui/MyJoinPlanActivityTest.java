/*
 * Runs MyJoinPlanActivity under Robolectric against a LocalServer that serves the plan lists it
 * asks for, then checks the rows it shows and, for a raise row, the page its pick label opens.
 * Each test first lets AppNavigator or the companion starter fire an intent. It then builds the
 * activity from that intent through PlanInsidePageActivityTest.started(), so the activity gets
 * exactly the extras its launcher sets. A fresh server is made before each test and shut down
 * after it.
 */
package com.zaltatro.moe.plan.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.user.IdentityEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's plans, opened as AppNavigator opens them, list the served plans. */
@RunWith(RobolectricTestRunner.class)
public class MyJoinPlanActivityTest {
    /**
     * One server per test, made in setUp and shut down in tearDown, so served responses and
     * recorded requests never carry over between tests.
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
    public void listsServedPlans() throws Exception {
        // Each plan(n) contains "maker" only as its nickname, so the two rows get distinct names,
        // maker 1 and maker 2.
        String list = "{\"list\":[" + PlanInsidePageActivityTest.plan(1).replace("maker", "maker 1") + ","
                + PlanInsidePageActivityTest.plan(2).replace("maker", "maker 2") + "]}";
        local.serve("/train/my_vote_train/", list);
        AppNavigator.openMyJoinedPlans(RuntimeEnvironment.getApplication(), "42");
        try (ActivityController<MyJoinPlanActivity> c = Robolectric.buildActivity(MyJoinPlanActivity.class,
                PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            // Waits for the last row, then checks both rows, with the window's texts as the
            // failure message.
            LocalServer.await(() -> LocalServer.shows(root, "maker 2"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "maker 1"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "maker 2"));
        }
    }

    /** A certified user's raise, opened as a system message opens it at 411x891 dp: its 投票结果 opens the pick detail of that plan. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void raiseRowOpensItsPickDetail() throws Exception {
        MoeUserEntity user = MoeUserDao.getMoeUserEntity();
        // A coser_level of 1 is saved to the stored user before the activity starts, so the
        // activity reads that identity during setup.
        user.setIdentity(new Gson().fromJson("{\"coser_level\":1}", IdentityEntity.class));
        MoeUserDao.saveUserEntity(user);
        // Serves one row with train_id 7, the id the pick detail must then carry.
        local.serve("/train/my_send_train/?tab_type=2", "{\"list\":[{\"train_id\":\"7\",\"status\":3,\"title\":\"raise 7\","
                + "\"cur_money\":\"10\",\"target_money\":\"100\",\"create_time\":1500000000,\"collect_end_time\":1800000000}]}");
        MyJoinPlanActivity.Companion.startAt(RuntimeEnvironment.getApplication(), 0, 1, "消息_系统");
        try (ActivityController<MyJoinPlanActivity> c = Robolectric.buildActivity(MyJoinPlanActivity.class,
                PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "raise 7"));
            TextView pick = (TextView) LocalServer.views(root, R.id.before_pick_tv).get(0);
            assertEquals("投票结果", pick.getText().toString());
            // Being shown with a positive size proves the label is laid out at the configured
            // screen size, not just present in the view tree.
            assertTrue(pick.isShown() && pick.getWidth() > 0 && pick.getHeight() > 0);
            pick.performClick();
            // The click's intent is the next one the application started, since the activity's own
            // intent was already consumed by started().
            Intent detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PlanPickDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("7", detail.getStringExtra(PlanPickDetailActivity.KEY_OBJ_ID));
        }
    }
}
