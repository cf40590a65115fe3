/*
 * Tests PlanPickDetailActivity under Robolectric against a LocalServer that answers the
 * plan-detail and reply-list paths with canned JSON. Each test registers its responses first and
 * launches through PlanPickDetailActivity.toStartActivity. It then builds the activity from
 * PlanInsidePageActivityTest.started(), so the activity gets that launch's intent, and waits on
 * the decor view for served text. A fresh server is made before every test and shut down after it.
 * The comment tests reuse WishDetailActivityTest's COMMENTS and its count of whole comment rows.
 */
package com.zaltatro.moe.plan.ui;

import android.view.View;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.community.entity.CmyCommentEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** A plan's pick detail, opened as a user page's plan row opens it, shows the served plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanPickDetailActivityTest {
    /**
     * Made anew for each test and shut down after it, so responses registered in one test never
     * carry into the next.
     */
    private LocalServer local;

    @BeforeClass
    public static void noNativeLibraries() {
        // Puts SoLoader in its test mode once for the whole class, before any activity is built.
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        local = new LocalServer();
    }

    @After
    public void tearDown() throws Exception {
        local.shutdown();
    }

    @Test
    public void showsServedPlan() throws Exception {
        String plan = PlanInsidePageActivityTest.plan(1);
        // Drops the closing brace of plan 1's JSON and appends a rec array holding plans 2 and 3,
        // so the detail carries two recommended plans; this relies on plan(1) ending with that
        // brace, turning {...} into {...,"rec":[...]}.
        local.serve("/train/train_detail/", plan.substring(0, plan.length() - 1) + ",\"rec\":[" + PlanInsidePageActivityTest.plan(2) + "," + PlanInsidePageActivityTest.plan(3) + "]}");
        // The launch must come before buildActivity, because started() hands the activity the
        // intent this call produced, with the extras "1" and "page".
        PlanPickDetailActivity.toStartActivity(RuntimeEnvironment.getApplication(), "1", "page");
        try (ActivityController<PlanPickDetailActivity> c = Robolectric.buildActivity(PlanPickDetailActivity.class,
                PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "maker"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "maker"));
        }
    }

    /** At 411x891 dp the plan's row leaves two served comments whole on the first screen. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void showsTwoCommentsOnFirstScreen() throws Exception {
        local.serve("/train/train_detail/", PlanInsidePageActivityTest.plan(1)).serve("/common/list_reply/", WishDetailActivityTest.COMMENTS);
        PlanPickDetailActivity.toStartActivity(RuntimeEnvironment.getApplication(), "1", "page");
        try (ActivityController<PlanPickDetailActivity> c = Robolectric.buildActivity(PlanPickDetailActivity.class,
                PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            // Waits for at least two BaseOneCommentVH rows whose visible height equals their full
            // height; the served list has exactly two, first and second.
            LocalServer.await(() -> WishDetailActivityTest.commentsShownWhole(root) >= 2);
            assertTrue(WishDetailActivityTest.commentsShownWhole(root) >= 2);
        }
    }

    /** A sub-comment posted on a served comment that has none yet shows under that comment. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void subCommentOnACommentWithNoneShows() throws Exception {
        local.serve("/train/train_detail/", PlanInsidePageActivityTest.plan(1)).serve("/common/list_reply/", WishDetailActivityTest.COMMENTS);
        PlanPickDetailActivity.toStartActivity(RuntimeEnvironment.getApplication(), "1", "page");
        try (ActivityController<PlanPickDetailActivity> c = Robolectric.buildActivity(PlanPickDetailActivity.class,
                PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "first"));
            CmyCommentEntity sub = new CmyCommentEntity();
            sub.setComment_id(5);
            sub.setContent("sub text");
            sub.setFrom_nickname("fan");
            // 11 is the reply_id of "first" in COMMENTS, which is served without sub-comments, so
            // this callback must add sub as the first one under it.
            c.get().onCommentSuccess(11, sub);
            LocalServer.await(() -> LocalServer.shows(root, "sub text"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "sub text"));
        }
    }
}
