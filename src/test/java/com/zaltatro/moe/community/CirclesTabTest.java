/*
 * Robolectric tests that start MainActivity, switch to its circles tab and check the follow page
 * and the recommended page against JSON stubbed per path on the Served local server. Each test
 * registers its responses with served.on before building the activity, then walks from fragment to
 * child fragment down to the PullRefreshLoadRecyclerViewFor5sing list, scrolls rows into view with
 * shown, and checks text, layout bounds and the requests that a click sends. A new Served is made
 * before each test and shut down after it, so each test starts with its own stubs and recorded
 * requests. The static builders circle and post and the helpers shown, text and find are also used
 * by the other test classes in this package.
 */
package com.zaltatro.moe.community;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.community.ui.CommunityInfoListActivity;
import com.zaltatro.moe.district.ui.DistrictHotPlateFragment;
import com.zaltatro.moe.district.ui.RecommendedCircleFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The circles tab of the main screen: my circles with their posts (a circle opens its page), and
 * the recommended page with its posts and a circle to follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CirclesTabTest {

    /**
     * Stub server for the current test; the tests assert against its stubs and the requests it
     * records.
     */
    private Served served;

    @BeforeClass
    public static void noNativeLibraries() {
        // Runs once before any test in the class, ahead of every activity these tests build.
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        served = new Served();
    }

    @After
    public void tearDown() throws Exception {
        // Shutting down after every test frees the server before the next test creates its own.
        served.shutdown();
    }

    /**
     * Builds one circle's JSON, with attended written unquoted into is_attend: circle(3, 1) gives
     * block_id "3", name "circle 3" and is_attend 1. Follower and post counts are always 3 and 9.
     */
    static String circle(int id, int attended) {
        return "{\"block_id\":\"" + id + "\",\"name\":\"circle " + id + "\",\"img_url\":\"\",\"is_attend\":" + attended
                + ",\"attend_cnt\":3,\"post_cnt\":9}";
    }

    /**
     * Builds a post whose title is "post <id>" and content "text <id>"; the tests find rows by
     * these strings. Every post sits in block 3 named cos and is by user 7.
     */
    static String post(int id) {
        return "{\"post_id\":" + id + ",\"title\":\"post " + id + "\",\"content\":\"text " + id + "\",\"type\":1,"
                + "\"status\":1,\"block_id\":3,\"block_name\":\"cos\",\"user_id\":7,"
                + "\"user\":{\"user_id\":\"7\",\"nickname\":\"poster\"}}";
    }

    @Test
    public void myCirclesShowCirclesAndPostsAndOpenCirclePage() throws Exception {
        // The follow page reads two stubs, the followed circles and their posts.
        served.on("/circle/attend_block_list/", Served.ok("[" + circle(3, 1) + "," + circle(4, 1) + "]"))
                .on("/circle/list_attend_post/", Served.ok("[" + post(5) + "," + post(6) + "]"));
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            CommunityMainFragment tab = openCirclesTab(c.get());
            ((ViewPager) tab.getView().findViewById(R.id.viewPager)).setCurrentItem(0);
            RecyclerView rows = list(child(tab, CommunityFcousFragment.class));
            // Four rows: the circle strip at 0, a row at 1 holding the load-data layout, then post
            // 5 at 2 and post 6 at 3.
            Served.awaitRows(rows, 4);
            assertTrue(text(shown(rows, 2), R.id.title).contains("post 5"));
            assertTrue(text(shown(rows, 3), R.id.title).contains("post 6"));
            // Once the posts are in, the load-data layout in row 1 must be GONE.
            assertEquals(View.GONE, shown(rows, 1).findViewById(R.id.delegate_loadDataLayout).getVisibility());

            RecyclerView circles = shown(rows, 0).findViewById(R.id.content);
            // Scrolls the strip to its second circle first, so the next call brings the first
            // circle back into view before it is clicked.
            shown(circles, 1);
            shown(circles, 0).performClick();
            // The click starts CommunityInfoListActivity, which the nested try closes before
            // MainActivity; the page must ask for block_id 3, the first circle served.
            try (ActivityController<CommunityInfoListActivity> page = Served.next(CommunityInfoListActivity.class)) {
                assertEquals("3", Served.param(served.request("/circle/block_detail/"), "block_id"));
            }
        }
    }

    @Test
    public void myCirclesEndInAnAddMarkThatOpensCircleSearch() throws Exception {
        // Two circles and one post give three rows; the strip then holds both circles plus the add
        // entry at index 2.
        served.on("/circle/attend_block_list/", Served.ok("[" + circle(3, 1) + "," + circle(4, 1) + "]"))
                .on("/circle/list_attend_post/", Served.ok("[" + post(5) + "]"));
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            CommunityMainFragment tab = openCirclesTab(c.get());
            ((ViewPager) tab.getView().findViewById(R.id.viewPager)).setCurrentItem(0);
            RecyclerView rows = list(child(tab, CommunityFcousFragment.class));
            Served.awaitRows(rows, 3);
            View add = shown(shown(rows, 0).findViewById(R.id.content), 2);
            View mark = add.findViewById(R.id.add);
            // 40dp in pixels, rounded; at density 2 this is 80, and the add mark must be at least
            // that wide and tall.
            int tappable = Math.round(40 * mark.getResources().getDisplayMetrics().density);
            assertTrue("the add mark shows at a finger's size", mark.isShown() && mark.getWidth() >= tappable && mark.getHeight() >= tappable);
            add.performClick();
            // Only the started intent's class is checked; the search activity itself is not built.
            assertEquals(SearchPlateActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void recommendedPageShowsPostsAndFollowsACircle() throws Exception {
        // The recommended feed is one list of typed entries: type 0 carries a post, and type 3
        // carries an array of circles, here not followed (is_attend 0).
        served.on("/circle/list_block_rec/", Served.ok("{\"list\":[{\"type\":0,\"data\":" + post(5) + "},{\"type\":0,\"data\":" + post(6)
                + "},{\"type\":3,\"data\":[" + circle(3, 0) + "," + circle(4, 0) + "]}]}"));
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            CommunityMainFragment tab = openCirclesTab(c.get());
            Fragment district = child(tab, DistrictHotPlateFragment.class);
            Fragment recommended = child(district, RecommendedCircleFragment.class);
            RecyclerView rows = list(recommended);
            Served.awaitRows(rows, 3);
            // The served entries are counted from the end, since other rows may come before them:
            // with 5 items, post 5 is at 2, post 6 at 3 and the circles at 4.
            int first = rows.getAdapter().getItemCount() - 3;
            View post = shown(rows, first);
            assertTrue(text(post, R.id.title).contains("post 5"));
            // on the default screen a post row takes at most half of it, its avatar, name and follow on one line
            assertTrue(post.getHeight() * 2 <= post.getRootView().getHeight());
            // Equal window tops put the head layout, the name and the follow label on one line.
            assertEquals(top(post, R.id.headLayout), top(post, R.id.name));
            assertEquals(top(post, R.id.headLayout), top(post, R.id.care_tv));
            assertTrue(text(shown(rows, first + 1), R.id.title).contains("post 6"));
            // No dialog may have opened while the feed loaded.
            assertNull(ShadowDialog.getLatestDialog());

            RecyclerView circles = shown(rows, first + 2).findViewById(R.id.rv_circle_international_list);
            assertEquals("circle 4", text(shown(circles, 1), R.id.tv_circle_name));
            // The follow is sent through circle 4's follow area rather than the whole row, and it
            // must send attend_block with block_id 4.
            shown(circles, 1).findViewById(R.id.v_circle_follow_area).performClick();
            assertEquals("4", Served.param(served.request("/circle/attend_block/"), "block_id"));
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void recommendedPageShowsAPhotoAndTwoCirclesSideBySide() throws Exception {
        // The photo URL points at the stub server itself, with a size field of 600x800.
        String image = "{\"url\":\"" + served.server.url("/p.jpg") + "\",\"size\":\"600x800\"}";
        // Inserts images and cover right after "type":1, turning the plain post into one with a
        // photo.
        String photoPost = post(5).replace("\"type\":1,", "\"type\":1,\"images\":[" + image + "],\"cover\":" + image + ",");
        served.on("/circle/list_block_rec/", Served.ok("{\"list\":[{\"type\":0,\"data\":" + photoPost
                + "},{\"type\":3,\"data\":[" + circle(3, 0) + "," + circle(4, 0) + "]}]}"));
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            RecyclerView rows = list(child(child(openCirclesTab(c.get()), DistrictHotPlateFragment.class), RecommendedCircleFragment.class));
            Served.awaitRows(rows, 2);
            // Two served entries, counted from the end as in the test above.
            int first = rows.getAdapter().getItemCount() - 2;
            View post = shown(rows, first);
            // The photo view is looked up only after the wait sees it; a size above 1px in each
            // direction rules out an empty layout.
            Served.await(() -> post.findViewById(R.id.dv_post_photo) != null);
            View photo = post.findViewById(R.id.dv_post_photo);
            assertTrue("the photo has a size", photo.getWidth() > 1 && photo.getHeight() > 1);

            RecyclerView circles = shown(rows, first + 1).findViewById(R.id.rv_circle_international_list);
            // getChildAt(1) is the second laid-out child and is null when only one circle is laid
            // out, which fails the two != null check.
            View one = shown(circles, 0), two = circles.getChildAt(1);
            assertTrue("two circles side by side", one.getLeft() >= 0 && two != null
                    && one.getRight() <= two.getLeft() && two.getRight() <= circles.getWidth());
        }
    }

    /** At 411x891 dp the tab's search entry is a 40dp mark at the end of the title row, after the page indicator; a touch opens the circle search. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void searchEntryEndsTheTitleRowAndOpensTheSearch() throws Exception {
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The search entry is found by the id video_profile_btn.
            View tab = openCirclesTab(c.get()).getView(), search = tab.findViewById(R.id.video_profile_btn);
            // Runs pending main-looper work so the title row is laid out before any bounds are
            // read.
            ShadowLooper.idleMainLooper();
            Rect at = new Rect(), title = new Rect();
            assertTrue(search.isShown() && search.getGlobalVisibleRect(at) && tab.findViewById(R.id.rg_title_common).getGlobalVisibleRect(title));
            int finger = Math.round(40 * search.getResources().getDisplayMetrics().density);
            // The entry must be at least 40dp square, start at or after the title's right edge,
            // end at the window's right edge and overlap the title vertically.
            assertTrue(at + " after " + title, at.width() >= finger && at.height() >= finger && at.left >= title.right
                    && at.right == tab.getRootView().getWidth() && at.top < title.bottom && at.bottom > title.top);
            LocalServer.touch(search);
            assertEquals(SearchPlateActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static CommunityMainFragment openCirclesTab(FragmentActivity activity) throws InterruptedException {
        // Clicks main_tab_two, then waits until the activity's fragment manager holds a
        // CommunityMainFragment before returning it.
        activity.findViewById(R.id.main_tab_two).performClick();
        Served.await(() -> find(activity.getSupportFragmentManager().getFragments(), CommunityMainFragment.class) != null);
        return find(activity.getSupportFragmentManager().getFragments(), CommunityMainFragment.class);
    }

    /**
     * Returns the first fragment of the type, or null when there is none, including for an empty
     * list.
     */
    static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) throws InterruptedException {
        // A child counts as ready only once it is present and has a view, since list and
        // findViewById read through getView.
        Served.await(() -> find(parent.getChildFragmentManager().getFragments(), type) != null
                && find(parent.getChildFragmentManager().getFragments(), type).getView() != null);
        return find(parent.getChildFragmentManager().getFragments(), type);
    }

    static RecyclerView list(Fragment fragment) {
        // The fragment's list view has the id list_songs and wraps the RecyclerView that rows are
        // read from.
        return ((PullRefreshLoadRecyclerViewFor5sing) fragment.getView().findViewById(R.id.list_songs)).getRecyclerView();
    }

    /** The row at the position, scrolled into view. */
    static View shown(RecyclerView rows, int position) throws InterruptedException {
        // scrollToPosition only requests a layout; the view holder exists once that layout has
        // run, so the wait is on findViewHolderForAdapterPosition.
        rows.scrollToPosition(position);
        Served.await(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int top(View row, int id) {
        // getLocationInWindow fills x, then y; only y is returned, so callers compare top edges.
        int[] at = new int[2];
        row.findViewById(id).getLocationInWindow(at);
        return at[1];
    }

    static String text(View row, int id) {
        // Casts the found view, so the id must name a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
