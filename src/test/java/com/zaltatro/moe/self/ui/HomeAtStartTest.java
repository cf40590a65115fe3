/*
 * Starts MainActivity against a LocalServer and checks the home tab's first requests and views.
 * These cover the following page, the recommended page's single index and posts requests, the
 * header tabs, the search entry, and the banner's place when the index answers late. Two more
 * cover closing the screen mid-request and the search history's delete marks. Most tests serve
 * bodies by path. Two replace the server's dispatcher with their own, which holds one reply on a
 * CountDownLatch so that the replies arrive in a forced order. banner finds the LoopBannerView by
 * a depth-first walk, and pages reads the page count from its ViewPager's adapter.
 */
package com.zaltatro.moe.self.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.base.FragmentContainerActivity;
import com.zaltatro.moe.plan.ui.PlanInsidePageActivity;
import com.zaltatro.moe.search.SearchActivity;
import com.zaltatro.moe.search.history.SearchHistory;
import com.zaltatro.moe.widget.banner.LoopBannerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab as the main screen starts it: the following page (its recommended users come
 * before its posts are asked for), the recommended page (banners and the first page of posts) and
 * the search that its entry opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAtStartTest {

    /**
     * One post, id 5, by user 7 "Ann". It serves as the single post in most tests, and as twelve
     * copies in one.
     */
    private static final String POST = "{\"post_id\":5,\"type\":1,\"title\":\"t\",\"content\":\"c\",\"user\":{\"user_id\":\"7\",\"nickname\":\"Ann\"}}";

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void followingPageShowsTheRecommendedUsersServedBeforeItsPosts() throws Exception {
        // Two recommended users, Ann and Bob, served together with the followed users' posts.
        LocalServer server = new LocalServer()
                .serve("/user/follow_recommand_top/", "[{\"user_id\":\"7\",\"nickname\":\"Ann\"},{\"user_id\":\"8\",\"nickname\":\"Bob\"}]")
                .serve("/circle/list_attend_user_post/", "[" + POST + "]");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The posts are asked for only after the recommended users have arrived, so waiting
            // for this request first shows that order.
            server.request("/circle/list_attend_user_post/");
            View decor = main.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(decor, "Bob"));
            assertFalse(main.get().isFinishing());
            List<View> users = LocalServer.views(decor, R.id.rec_care_user_rv);
            assertEquals(1, users.size());
            // The count is 3: the two served users plus one tail item.
            assertEquals("two users and the tail", 3, ((RecyclerView) users.get(0)).getAdapter().getItemCount());
            assertTrue(LocalServer.texts(decor), LocalServer.shows(decor, "Bob"));
            // The feed is the user list's grandparent. Its count of 2 is the header that holds the
            // users plus the single post.
            RecyclerView feed = (RecyclerView) users.get(0).getParent().getParent();
            LocalServer.await(() -> feed.getAdapter().getItemCount() == 2);
            assertEquals("the header and the post", 2, feed.getAdapter().getItemCount());
        }
    }

    @Test
    public void homePageAtStartAsksOnceForBannersAndFirstPageAndShowsTheBanner() throws Exception {
        LocalServer server = new LocalServer()
                .serve("/index/index/", "{\"banner\":[{\"id\":\"1\",\"name\":\"b\",\"img_url\":\"http://localhost/b.png\",\"click_type\":1}]}")
                .serve("/circle/list_rec_post/", "[" + POST + "]");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            server.request("/index/index/");
            View decor = main.get().getWindow().getDecorView();
            LocalServer.await(() -> banner(decor) != null && banner(decor).getHeight() > 0);
            LoopBannerView banner = banner(decor);
            assertTrue("the banner is shown", banner != null && banner.isShown() && banner.getHeight() > 0);
            // A single served banner gives the pager exactly one page, with no extra loop pages.
            assertEquals(1, pages(banner));
            String paths = server.paths();
            // The limit -1 keeps trailing empty pieces, so the number of pieces minus one is the
            // number of times the path occurs, even when it comes last. For example, "x
            // /index/index/" splits into 2 pieces, which counts as 1.
            assertEquals(paths, 1, paths.split("/index/index/", -1).length - 1);
            assertEquals(paths, 1, paths.split("/circle/list_rec_post/", -1).length - 1);
        }
    }

    /** At 411x891 dp the search entry and the plan and wish tabs show a word at a tappable size; a tap acts. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void searchEntryAndPlanTabsShowTheirWordsAndActOnATap() throws Exception {
        // The index body has two plans, one wish, and a carousel topic named "tp" that holds the
        // post.
        LocalServer server = new LocalServer()
                .serve("/index/index/", "{\"plans\":[{\"title\":\"p1\"},{\"title\":\"p2\"}],\"wishes\":[{\"train_id\":\"9\",\"title\":\"w\"}],"
                        + "\"carouselTopic\":{\"id\":3,\"name\":\"tp\",\"posts\":[" + POST + "]}}")
                .serve("/circle/list_rec_post/", "[" + POST + "]");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            server.request("/index/index/");
            View decor = main.get().getWindow().getDecorView();
            // Waits for the wish tab's word and for the topic shown as "#tp#", so the header has
            // been filled in.
            LocalServer.await(() -> LocalServer.shows(decor, "心愿") && LocalServer.shows(decor, "#tp#"));
            int tappable = Math.round(40 * decor.getResources().getDisplayMetrics().density);
            // Only one of the two search entries is shown, and the test takes whichever one is.
            View search = decor.findViewById(R.id.search_layout).isShown()
                    ? decor.findViewById(R.id.search_layout) : decor.findViewById(R.id.search_layout2);
            assertTrue(LocalServer.texts(search), search.isShown() && LocalServer.shows(search, "搜索"));
            // The search entry must be exactly 40 dp high, rounded to pixels.
            assertEquals(tappable, search.getHeight());
            search.performClick();
            assertEquals(SearchActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

            TextView plans = (TextView) LocalServer.views(decor, R.id.tv_home_plan_vote).get(0);
            TextView wishes = (TextView) LocalServer.views(decor, R.id.tv_home_wish).get(0);
            RecyclerView list = (RecyclerView) LocalServer.views(decor, R.id.rv_home_plan).get(0);
            assertEquals("企划", plans.getText().toString());
            assertEquals("心愿", wishes.getText().toString());
            assertTrue(plans.getHeight() >= tappable && wishes.getHeight() >= tappable && wishes.getWidth() > 0);
            assertEquals("the two plans", 2, list.getAdapter().getItemCount());
            // Tapping wishes selects that tab and switches the shared list from the two plans to
            // the one wish.
            wishes.performClick();
            assertTrue(wishes.isSelected() && !plans.isSelected());
            assertEquals("the wish", 1, list.getAdapter().getItemCount());

            Thread.sleep(900); // the header's links take one tap in 800 ms
            LocalServer.views(decor, R.id.tv_home_plan_more).get(0).performClick();
            Intent more = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(PlanInsidePageActivity.class.getName(), more.getComponent().getClassName());
            // Index 1 is passed because the wishes tab is the selected one when "more" is tapped.
            assertEquals("the wishes' page of plans", 1, more.getIntExtra("index", 0));
            Thread.sleep(900);
            TextView topicMore = (TextView) LocalServer.views(decor, R.id.tv_topic_more).get(0);
            assertTrue(topicMore.isShown() && topicMore.getHeight() >= tappable && "更多".contentEquals(topicMore.getText()));
            topicMore.performClick();
            Intent topic = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(FragmentContainerActivity.class.getName(), topic.getComponent().getClassName());
            // The topic's "more" opens FragmentContainerActivity, and its "cls" extra names the
            // fragment to show.
            assertEquals(CarouselTopicPostsFragment.class, topic.getSerializableExtra("cls"));
        }
    }

    /** At 411x891 dp, with the index answering after the first page of posts, the list opens with the banner at its top. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void indexServedAfterThePostsLeavesTheBannerAtTheTop() throws Exception {
        StringBuilder posts = new StringBuilder(POST);
        // 1 + 11 copies make twelve posts.
        for (int i = 0; i < 11; i++) posts.append(',').append(POST);
        CountDownLatch postsShown = new CountDownLatch(1);
        new LocalServer().server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/index/index/")) {
                    // Holds the index reply until the posts have shown, or for up to 30 s, so the
                    // posts always answer first.
                    postsShown.await(30, TimeUnit.SECONDS);
                    // This dispatcher bypasses LocalServer.serve, so it writes the status_code and
                    // data wrapper itself.
                    return new MockResponse().setBody("{\"status_code\":0,\"data\":{\"banner\":[{\"id\":\"1\",\"name\":\"b\",\"img_url\":\"http://localhost/b.png\",\"click_type\":1}]}}");
                }
                if (path.equals("/circle/list_rec_post/")) return new MockResponse().setBody("{\"status_code\":0,\"data\":[" + posts + "]}");
                return new MockResponse().setResponseCode(404);
            }
        });
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            View decor = main.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(decor, "Ann"));
            // Ann, the post's author, is now on screen, so the index reply can be released.
            postsShown.countDown();
            LocalServer.await(() -> banner(decor) != null && banner(decor).isShown() && banner(decor).getHeight() > 0);
            LoopBannerView banner = banner(decor);
            Rect seen = new Rect();
            // The visible rectangle matches the banner's full height only when no part of it is
            // scrolled off, which means the list still opens at its top.
            assertTrue("the banner is on the screen", banner != null && banner.isShown() && banner.getGlobalVisibleRect(seen) && seen.height() == banner.getHeight());
        }
    }

    /** The main screen closed while the following page waits for its recommended users asks for no posts afterwards. */
    @Test
    public void closedWhileRecommendedUsersAreAskedAsksForNoPosts() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        List<String> paths = new CopyOnWriteArrayList<>();
        new LocalServer().server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getRequestUrl().encodedPath();
                paths.add(path);
                // Holds the recommended-users reply until the activity has been destroyed.
                if (path.equals("/user/follow_recommand_top/")) closed.await(30, TimeUnit.SECONDS);
                return new MockResponse().setResponseCode(404);
            }
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LocalServer.await(() -> paths.contains("/user/follow_recommand_top/"));
        // Closes the activity while the recommended-users request is still held.
        main.pause().stop().destroy();
        closed.countDown();
        // Gives any late posts request time to arrive, so the next line can show that none came
        // after the screen closed.
        LocalServer.await(() -> paths.contains("/circle/list_attend_user_post/"));
        assertFalse(paths.toString(), paths.contains("/circle/list_attend_user_post/"));
    }

    /** The search that the home's entry opens lists the terms searched before, each with a delete mark a finger can hit. */
    @Test
    public void searchHistoryTermGoesWithItsDeleteMark() throws Exception {
        new LocalServer();
        // "wig" is added last, and the first delete mark found belongs to it, so the list shows
        // the newest term first.
        SearchHistory.getInstance().addLog("cos");
        SearchHistory.getInstance().addLog("wig");
        try (ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup()) {
            View decor = search.get().getWindow().getDecorView();
            // The rows live in the RecyclerView inside the pull-refresh wrapper.
            RecyclerView rows = ((PullRefreshLoadRecyclerViewFor5sing) decor.findViewById(R.id.list_songs)).getRecyclerView();
            LocalServer.await(() -> LocalServer.views(rows, R.id.iv_delete).size() == 2);
            View mark = LocalServer.views(rows, R.id.iv_delete).get(0);
            assertTrue(LocalServer.texts(rows), LocalServer.shows((View) mark.getParent(), "wig"));
            int tappable = Math.round(40 * decor.getResources().getDisplayMetrics().density);
            assertTrue("the delete mark shows at a finger's size", mark.isShown() && mark.getWidth() >= tappable && mark.getHeight() >= tappable);
            mark.performClick();
            // After the tap, one mark is left, and the remaining row is "cos".
            LocalServer.await(() -> LocalServer.views(rows, R.id.iv_delete).size() == 1);
            assertFalse(LocalServer.texts(rows), LocalServer.shows(rows, "wig"));
            assertTrue(LocalServer.shows(rows, "cos"));
        }
    }

    /**
     * Walks the tree depth first in child order and returns the first LoopBannerView it finds, or
     * null if there is none.
     */
    private static LoopBannerView banner(View view) {
        if (view instanceof LoopBannerView) return (LoopBannerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LoopBannerView found = banner(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The pages of the banner's pager: one served banner makes one page, with no loop pages. */
    private static int pages(LoopBannerView banner) {
        // Reads the count from the first ViewPager child's adapter, and returns 0 when the banner
        // has no ViewPager.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) {
                return ((ViewPager) banner.getChildAt(i)).getAdapter().getCount();
            }
        }
        return 0;
    }
}
