/*
 * Starts the main screen and several list screens as a logged-in user against a MockWebServer that
 * answers every request with a success envelope. Each screen must end up showing a RecyclerView of
 * non-zero height with at least one row of non-zero height. startServer runs once for the class.
 * setUp points the app's base URLs and the stored login at the server before each test. Every
 * screen start is followed by settle, which sleeps and idles the main looper so that replies
 * posted from OkHttp's threads reach the views and are laid out. hasShownRow searches the whole
 * decor tree, so any qualifying list on the screen satisfies the check.
 */
package com.zaltatro.moe;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.community.ui.CommunityDetailActivity;
import com.zaltatro.moe.community.ui.CommunityInfoListActivity;
import com.zaltatro.moe.me.ui.BillActivity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.plan.ui.PlanInsidePageActivity;
import com.zaltatro.moe.plan.ui.WishDetailActivity;
import com.zaltatro.moe.promise_shoot.ui.ShootSquareActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;

import org.junit.AfterClass;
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

import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;

/**
 * Screens as a logged-in user sees them on Robolectric's default screen, with a local server that
 * serves two items for every list: each lays out its page and list with rows of some height, so
 * the layouts leave the content its room.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutRoomTest {

    /**
     * Static and shared by all tests of the class; started in startServer and shut down in
     * stopServer.
     */
    private static final MockWebServer server = new MockWebServer();

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    /** One server for the class: RetrofitApiClient keeps the address it first met. */
    @BeforeClass
    public static void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The item repeats the same user under several keys, so an entity that reads its
                // user from any one of them gets one.
                String user = "{\"user_id\":\"7\",\"nickname\":\"a\",\"avatar\":\"\"}";
                String item = "{\"id\":1,\"user_id\":\"7\",\"nickname\":\"a\",\"title\":\"t\",\"name\":\"n\",\"user\":" + user
                        + ",\"friend_info\":" + user + ",\"user_info\":" + user + ",\"coser_user\":" + user
                        + ",\"camerist_user\":" + user + "}";
                String items = item + "," + item;
                // A user's info (with two circles), a circle's and a wish's detail and a post (a
                // video post) are one object; the Retrofit clients' lists (plans, collections) come
                // as a ListResult ({"list": [...]}).
                String path = request.getPath();
                // Cases are tried in order. self_info gets user 42 with a block array of two
                // items. The two detail paths get one item. post_detail gets a post of type 4 with
                // one video. Any other path wholly matching /train/ or /common/ gets {"list":
                // [...]}. Everything else gets a bare array of two items. For example,
                // /train/collect_train_detail/1 is caught by the second case before the /train/
                // rule.
                String data = path.startsWith("/user/self_info") ? "{\"user_id\":\"42\",\"nickname\":\"me\",\"block\":[" + items + "]}"
                        : path.startsWith("/circle/block_detail/") || path.startsWith("/train/collect_train_detail/") ? item
                        : path.startsWith("/circle/post_detail/") ? "{\"post_id\":1,\"type\":4,\"title\":\"t\",\"content\":\"c\",\"user\":" + user
                                + ",\"videos\":[{\"cover_url\":\"c\",\"hash\":\"h\",\"size\":\"640x360\"}]}"
                        : path.matches("/(train|common)/.*") ? "{\"list\":[" + items + "]}" : "[" + items + "]";
                // Every reply is HTTP 200 with the same envelope: success true, status_code 0, an
                // empty message and the chosen data.
                return new MockResponse().setBody("{\"success\":true,\"status_code\":0,\"message\":\"\",\"data\":" + data + "}");
            }
        });
        server.start();
    }

    @Before
    public void setUp() {
        // The address goes both into the system properties and straight into AppConstants' static
        // fields, so code reading either one sees this server.
        System.setProperty("moe.api.base.url", server.url("/").toString());
        System.setProperty("moe.h5.base.url", server.url("/").toString());
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
        // Saves user 42 and marks the login done, so screens ask for the logged-in user's data; 42
        // is also the user_id that the self_info reply returns.
        MoeUserEntity user = new MoeUserEntity();
        user.setUserId("42");
        MoeUserDao.saveUserID("42");
        MoeUserDao.saveUserEntity(user);
        MoeUserDao.loginSuccsess();
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    @Test
    public void mainScreenTabsShowTheirRows() throws InterruptedException {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            settle();
            assertRowsShown("home tab", controller.get());
            // tabs and names are parallel arrays: index i pairs a tab id with the label used in
            // the failure message, and each click is followed by settle before its rows are
            // checked.
            int[] tabs = {R.id.main_tab_two, R.id.main_tab_three, R.id.main_tab_four};
            String[] names = {"circles tab", "messages tab", "me tab"};
            for (int i = 0; i < tabs.length; i++) {
                controller.get().findViewById(tabs[i]).performClick();
                settle();
                assertRowsShown(names[i], controller.get());
            }
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void meTabShowsTwoCirclesSideBySide() throws InterruptedException {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            settle();
            controller.get().findViewById(R.id.main_tab_four).performClick();
            settle();
            ViewGroup circles = controller.get().findViewById(R.id.myhome_circle_rv);
            View second = circles.getChildAt(1);
            // second is null if the list laid out fewer than two rows, which fails the assertion
            // rather than throwing; otherwise it must end within the list's width.
            assertTrue("two circles side by side on the screen", second != null && second.getRight() <= circles.getWidth());
        }
    }

    @Test
    public void listScreensShowTheirRows() throws InterruptedException {
        // Each screen is a fresh activity built with the extras it is given, then settled before
        // the check.
        assertRowsShown("bill list", start(BillActivity.class, new Intent()));
        assertRowsShown("circle page", start(CommunityInfoListActivity.class, new Intent().putExtra("CommunityBlockId", 3)));
        assertRowsShown("video post screen", start(CommunityDetailActivity.class, new Intent().putExtra("post_id", 1)));
        assertRowsShown("plan page", start(PlanInsidePageActivity.class, new Intent()));
        assertRowsShown("shoot square", start(ShootSquareActivity.class, new Intent()));
        assertRowsShown("user's page", start(MoeVisitorActivity.class, new Intent().putExtra(AppConstants.USER_ID_KEY, "42")));
        // The wish screen is reached through AppNavigator, so the intent it builds is used as is:
        // getNextStartedActivity pops that recorded intent, and the activity is built from it.
        AppNavigator.openWishDetailDefault(RuntimeEnvironment.getApplication(), "1", "test");
        assertRowsShown("wish page", start(WishDetailActivity.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the replies, handed on from OkHttp's threads, reach the screen and lay it out. */
    private static void settle() throws InterruptedException {
        // 60 rounds of 20 ms give the server and OkHttp threads about 1.2 s in all; each round
        // runs whatever they have posted to the main looper so far, so a slower reply leaves the
        // list empty and the check fails.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void assertRowsShown(String screen, Activity activity) {
        assertTrue(screen + " shows no list with a row of some height", hasShownRow(activity.getWindow().getDecorView()));
    }

    /**
     * A RecyclerView counts only if it is shown and has height, and then any child row with height
     * wins. Otherwise the search goes on into every ViewGroup's children, a RecyclerView's
     * included, and returns at the first hit.
     */
    private static boolean hasShownRow(View view) {
        if (view instanceof RecyclerView && view.isShown() && view.getHeight() > 0) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).getHeight() > 0) return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasShownRow(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
