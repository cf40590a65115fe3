/*
 * Robolectric tests for three list screens: the user's posts, the recently viewed posts and the
 * followed circles. Each test stubs the screen's path on Served, starts the screen through its
 * static starter, takes the activity controller from Served.next and checks the rows in its
 * list_songs list. The recently viewed test first opens two post screens so that list has entries
 * to show.
 */
package com.zaltatro.moe.community;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.community.ui.CommunityDetailActivity;
import com.zaltatro.moe.community.ui.RecentLookPostActivity;
import com.zaltatro.moe.followedcircle.ui.FollowedCircleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's own lists that the "me" tab opens: my posts, recently viewed posts, followed circles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyCommunityListsTest {

    /**
     * Stub server for the current test, created fresh in setUp and shut down in tearDown.
     */
    private Served served;

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        served = new Served();
    }

    @After
    public void tearDown() throws Exception {
        served.shutdown();
    }

    /**
     * Posts 5 and 6 in their CirclesTabTest form, giving two rows.
     */
    private static String posts() {
        return Served.ok("[" + CirclesTabTest.post(5) + "," + CirclesTabTest.post(6) + "]");
    }

    @Test
    public void myPostsListsTheUsersPosts() throws Exception {
        served.on("/circle/my_post/", posts());
        // The screen is started with 3; its my_post request is read back before the rows are
        // checked.
        MyPostActivity.toStartActivity(RuntimeEnvironment.getApplication(), 3);
        try (ActivityController<MyPostActivity> c = Served.next(MyPostActivity.class)) {
            served.request("/circle/my_post/");
            RecyclerView rows = rows(c.get());
            Served.awaitRows(rows, 2);
            assertTrue(CirclesTabTest.text(CirclesTabTest.shown(rows, 1), R.id.title).contains("post 6"));
        }
    }

    @Test
    public void recentlyViewedListsTheOpenedPosts() throws Exception {
        // Opens post 5, then post 6, each with its own post_detail stub set before that screen
        // opens.
        for (int id : new int[]{5, 6}) {
            served.on("/circle/post_detail/", Served.ok(PostDetailTest.post(id)));
            AppNavigator.openPostDetailById(RuntimeEnvironment.getApplication(), id);
            try (ActivityController<CommunityDetailActivity> c = Served.next(CommunityDetailActivity.class)) {
                // The get_block_manager request is the sign the detail screen has loaded; clearing
                // the recorded requests afterwards keeps the second pass from finding the first
                // pass's request.
                Served.await(() -> served.find("/circle/get_block_manager/") != null);
                served.requests.clear();
            }
        }
        // The recent list is started only after both detail screens have been opened and closed.
        RecentLookPostActivity.Companion.toStart(RuntimeEnvironment.getApplication());
        try (ActivityController<RecentLookPostActivity> c = Served.next(RecentLookPostActivity.class)) {
            RecyclerView rows = rows(c.get());
            Served.awaitRows(rows, 2);
            // Post 6, opened last, is at row 0 and post 5 at row 1, so the list runs newest first.
            assertTrue(CirclesTabTest.text(CirclesTabTest.shown(rows, 0), R.id.title).contains("post 6"));
            assertTrue(CirclesTabTest.text(CirclesTabTest.shown(rows, 1), R.id.title).contains("post 5"));
        }
    }

    @Test
    public void followedCirclesListsTheJoinedCircles() throws Exception {
        served.on("/circle/attend_block_list/", Served.ok("[" + CirclesTabTest.circle(3, 1) + "," + CirclesTabTest.circle(4, 1) + "]"));
        FollowedCircleActivity.Companion.toStartActivity(RuntimeEnvironment.getApplication());
        try (ActivityController<FollowedCircleActivity> c = Served.next(FollowedCircleActivity.class)) {
            served.request("/circle/attend_block_list/");
            RecyclerView rows = rows(c.get());
            Served.awaitRows(rows, 2);
            // Row 1 is the second followed circle, circle 4.
            assertEquals("circle 4", CirclesTabTest.text(CirclesTabTest.shown(rows, 1), R.id.tv_circle_name));
        }
    }

    static RecyclerView rows(Activity activity) throws InterruptedException {
        // Waits until list_songs exists, since calling getRecyclerView on a missing view would
        // throw.
        Served.await(() -> activity.findViewById(R.id.list_songs) != null);
        return ((PullRefreshLoadRecyclerViewFor5sing) activity.findViewById(R.id.list_songs)).getRecyclerView();
    }
}
