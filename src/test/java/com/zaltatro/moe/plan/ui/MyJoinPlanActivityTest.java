package com.zaltatro.moe.plan.ui;

import android.view.View;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.base.AppNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

/** The user's plans, opened as AppNavigator opens them, list the served plans. */
@RunWith(RobolectricTestRunner.class)
public class MyJoinPlanActivityTest {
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
        String list = "{\"list\":[" + PlanInsidePageActivityTest.plan(1).replace("maker", "maker 1") + ","
                + PlanInsidePageActivityTest.plan(2).replace("maker", "maker 2") + "]}";
        local.serve("/train/my_vote_train/", list);
        AppNavigator.openMyJoinedPlans(RuntimeEnvironment.getApplication(), "42");
        try (ActivityController<MyJoinPlanActivity> c = Robolectric.buildActivity(MyJoinPlanActivity.class,
                PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "maker 2"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "maker 1"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "maker 2"));
        }
    }
}
