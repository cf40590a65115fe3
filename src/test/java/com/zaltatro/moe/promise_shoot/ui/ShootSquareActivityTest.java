/*
 * Drives the photo-shoot screens: the square, the coser and photographer lists, and the shoot
 * form. Each screen is opened from the Intent that BannerJumpUtils starts for a banner's
 * click_type, or from the form's own starter. A LocalServer made in setUp and shut down in
 * tearDown serves JSON bodies by path. Each test waits with LocalServer.await until served text
 * shows, then taps views and checks the recorded requests, toasts, dialogs or started Intents. The
 * post, shoot and person helpers build the served items, and each carries a numbered title,
 * content or nickname that the assertions look for.
 */
package com.zaltatro.moe.promise_shoot.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.widget.banner.Banner;
import com.zaltatro.moe.widget.banner.BannerJumpUtils;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The photo-shoot screens, opened by the home banner's jumps: the square, the coser and photographer lists. */
@RunWith(RobolectricTestRunner.class)
public class ShootSquareActivityTest {
    /**
     * A fresh server for each test, so paths served or requested in one test do not reach the
     * next.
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
    public void tearDown() throws Exception {
        local.shutdown();
    }

    /** The screen a banner of the click type opens. */
    private static Intent jump(int clickType) {
        // Only click_type changes between calls. BannerJumpUtils starts its screen on the
        // application, and the application's shadow hands that started Intent back, so
        // buildActivity gets the extras the jump put in.
        Banner banner = new Gson().fromJson("{\"img_url\":\"http://127.0.0.1:9/b.jpg\",\"name\":\"b\",\"click_type\":" + clickType + ",\"extra\":{}}", Banner.class);
        BannerJumpUtils.jump(RuntimeEnvironment.getApplication(), banner);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Both tabs show their served items; a shoot's book button sends the subscription. */
    @Test
    public void squareShowsWorksAndShootsAndSubscribes() throws Exception {
        // The work tab gets posts 1 and 2, the shoot tab gets shoots 3 and 4, and the subscription
        // call answers "1".
        local.serve("/dating/list_dating2_post/", "[" + post(1) + "," + post(2) + "]")
                .serve("/dating/list_dating2/", "[" + shoot(3) + "," + shoot(4) + "]")
                .serve("/dating/subscribe_dating2/", "1");
        try (ActivityController<ShootSquareActivity> c = Robolectric.buildActivity(ShootSquareActivity.class, jump(105)).setup()) {
            View root = c.get().getWindow().getDecorView();
            // Waits for an item from each tab, so both lists have loaded before anything is
            // asserted.
            LocalServer.await(() -> LocalServer.shows(root, "work 2") && LocalServer.shows(root, "shoot 3"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "work 1"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "shoot 3"));

            // The first book button belongs to shoot 3, as the request body checked below shows.
            List<View> books = LocalServer.views(root, R.id.promise_tv);
            books.get(0).performClick();
            // The shoot was served with a numeric dating_id, but the subscription body must carry
            // it as the string "3".
            String body = local.request("/dating/subscribe_dating2/").getBody().readUtf8();
            assertTrue(body, body.contains("\"dating_id\":\"3\""));
            // The button is disabled only after the subscription reply is handled, so the test
            // waits for that before asserting it.
            LocalServer.await(() -> !books.get(0).isEnabled());
            assertFalse(books.get(0).isEnabled());
        }
    }

    /** The shoot form for a new shoot, opened by its own starter. */
    private static ActivityController<ShootSendActivity> newShootForm() {
        // Starts the form through its own starter with two zero arguments, then builds
        // ShootSendActivity from the Intent that starter put on the application.
        ShootSendActivity.toStartActivity(RuntimeEnvironment.getApplication(), 0, 0);
        Intent form = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ShootSendActivity.class, form).setup();
    }

    /** The shoot form, opened by its own starter for a new shoot, refuses to send with its fields empty. */
    @Test
    public void sendingAnEmptyShootIsRefused() throws Exception {
        try (ActivityController<ShootSendActivity> send = newShootForm()) {
            // Taps send with no field filled in.
            send.get().findViewById(R.id.shoot_send_btn).performClick();
            LocalServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
            // With every field empty, the toast shown is the one that asks for the shoot time.
            assertEquals("请填写约拍时间", ShadowToast.getTextOfLatestToast());
            // paths() gives the requested paths as one string, so a send request would show up
            // there as "send_dating2".
            assertFalse(local.paths(), local.paths().contains("send_dating2"));
        }
    }

    /** On a first start the shoot form's city pick lists the provinces that ship with the app, then the chosen one's cities. */
    @Test
    public void firstCityPickListsProvincesAndTheirCities() throws Exception {
        try (ActivityController<ShootSendActivity> send = newShootForm()) {
            // Tapping the city row opens an alert dialog that lists the provinces.
            send.get().findViewById(R.id.rl_city).performClick();
            LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue("a city list opens", ShadowAlertDialog.getLatestAlertDialog() != null);
            List<CharSequence> provinces = Arrays.asList(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
            // The 34 provinces come with the app, not from the server, since nothing is served in
            // this test.
            assertTrue(provinces.toString(), provinces.size() == 34 && provinces.contains("北京市"));
            // Picking 甘肃省 by its index in the list replaces the dialog with that province's
            // cities. Item 0 of the new list, 兰州市, must then land in tv_city.
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(provinces.indexOf("甘肃省"));
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals("兰州市", ((TextView) send.get().findViewById(R.id.tv_city)).getText().toString());
        }
    }

    /** The coser list shows the served cosers under the first served city. */
    @Test
    public void coserListShowsServedCosers() throws Exception {
        // The coser list body has a city array plus official and common people: person 1 is
        // official, and persons 2 and 3 are common.
        local.serve("/user/list_coser/", "{\"city\":[\"Lanzhou\",\"Xining\"],\"official\":[" + person(1) + "],\"common\":[" + person(2) + "," + person(3) + "]}");
        try (ActivityController<ShootCoserListActivity> c = Robolectric.buildActivity(ShootCoserListActivity.class, jump(106)).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "person 2"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "person 1"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "person 2"));
            // Lanzhou is the first served city, and it must be shown.
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "Lanzhou"));
        }
    }

    /** The top card's and a coser row's 约拍 show their word at 40dp, and a tap opens the shoot form for that coser, on a 411x891 dp phone. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void coserRowPromiseOpensTheShootForm() throws Exception {
        local.serve("/user/list_coser/", "{\"city\":[\"Lanzhou\"],\"official\":[" + person(1) + "],\"common\":[" + person(2) + "]}");
        try (ActivityController<ShootCoserListActivity> c = Robolectric.buildActivity(ShootCoserListActivity.class, jump(106)).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "person 2"));
            // 40 dp in pixels at the density that the w411dp-h891dp qualifiers give.
            float tappable = 40 * root.getResources().getDisplayMetrics().density;
            for (int coser : new int[]{1, 2}) {
                TextView promise = null;
                // Each promise view carries its coser's user_id as an Integer tag. Coser 1 is
                // served as official and coser 2 as common, so the loop checks both kinds of view.
                for (View v : LocalServer.views(root, R.id.promise_tv)) if (Integer.valueOf(coser).equals(v.getTag())) promise = (TextView) v;
                assertEquals("约拍", promise.getText().toString());
                // The size is included in the message, so a failure shows how far short of 40 dp
                // the view fell.
                assertTrue(promise.getWidth() + "x" + promise.getHeight(), promise.isShown() && promise.getWidth() >= tappable && promise.getHeight() >= tappable);
                promise.performClick();
                // The tap starts ShootSendActivity with other_id set to the coser's user_id.
                Intent form = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(ShootSendActivity.class.getName(), form.getComponent().getClassName());
                assertEquals(coser, form.getIntExtra("other_id", 0));
            }
        }
    }

    /** The photographer list shows the served photographers with their work photos, on a 411x891 dp phone. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void photographerListShowsServedPhotographers() throws Exception {
        // The photographer list body also carries a level array beside the city array.
        local.serve("/user/list_camerist/", "{\"city\":[\"Lanzhou\",\"Xining\"],\"level\":[\"A\",\"B\"],\"official\":[" + person(1) + "],\"common\":[" + person(2) + "," + person(3) + "]}");
        try (ActivityController<ShootPhotoListActivity> c = Robolectric.buildActivity(ShootPhotoListActivity.class, jump(107)).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "person 3"));
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "person 2"));
            // The first photo view's parent RecyclerView holds that person's work images, and
            // every served person has two.
            assertEquals(2, ((RecyclerView) LocalServer.views(root, R.id.photo).get(0).getParent()).getAdapter().getItemCount());
        }
    }

    /** A second photographer search asks for its first page and shows only its own results. */
    @Test
    public void aSecondSearchReplacesTheFirstResults() throws Exception {
        // The two search paths differ only in their q parameter, so each query gets its own
        // answer.
        local.serve("/user/list_camerist/", "{\"city\":[\"Lanzhou\"],\"level\":[\"A\"],\"official\":[],\"common\":[" + person(1) + "]}")
                .serve("/web/user/search_coser/?q=a", "[" + person(5) + "]")
                .serve("/web/user/search_coser/?q=b", "[" + person(6) + "]");
        try (ActivityController<ShootPhotoListActivity> c = Robolectric.buildActivity(ShootPhotoListActivity.class, jump(107)).setup()) {
            View root = c.get().getWindow().getDecorView();
            TextView search = c.get().findViewById(R.id.search_edit);
            search.setText("a");
            // Sending IME_ACTION_SEARCH to the field starts the search, as the keyboard's search
            // key would.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            LocalServer.await(() -> LocalServer.shows(root, "person 5"));
            search.setText("b");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            LocalServer.await(() -> LocalServer.shows(root, "person 6"));
            // The second search asks for page_index=1 with page_size=20, so paging starts over for
            // each new query.
            assertTrue(local.paths(), local.paths().contains("page_index=1&page_size=20&q=b"));
            // person 5 must be gone: the second search's results replace the first search's
            // results instead of being added to them.
            assertFalse(LocalServer.texts(root), LocalServer.shows(root, "person 5"));
        }
    }

    /**
     * A post whose title is "work <id>", with two images of size 100x150.
     */
    static String post(int id) {
        return "{\"post_id\":" + id + ",\"title\":\"work " + id + "\",\"city\":\"Lanzhou\",\"user\":{\"user_id\":\"9\",\"nickname\":\"maker\"},"
                + "\"images\":[{\"url\":\"http://127.0.0.1:9/a.jpg\",\"size\":\"100x150\"},{\"url\":\"http://127.0.0.1:9/b.jpg\",\"size\":\"100x150\"}]}";
    }

    /**
     * A shoot whose content is "shoot <id>", with a fixed dating_time and a separate coser user
     * and camerist user.
     */
    static String shoot(int id) {
        return "{\"dating_id\":" + id + ",\"city\":\"Lanzhou\",\"content\":\"shoot " + id + "\",\"dating_time\":1800000000,"
                + "\"coser_user\":{\"user_id\":\"9\",\"nickname\":\"coser\"},\"camerist_user\":{\"user_id\":\"8\",\"nickname\":\"camerist\"}}";
    }

    /**
     * A person whose nickname is "person <id>". The numeric user_id is what the coser rows use as
     * their tag, and the two work URLs fill the photo list.
     */
    static String person(int id) {
        return "{\"user_id\":" + id + ",\"nickname\":\"person " + id + "\",\"city\":\"Lanzhou\",\"fans\":\"3\",\"likes\":\"4\","
                + "\"work\":[\"http://127.0.0.1:9/a.jpg\",\"http://127.0.0.1:9/b.jpg\"]}";
    }
}
