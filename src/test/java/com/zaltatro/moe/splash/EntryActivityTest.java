/*
 * Runs EntryActivity, the launcher, against a single MockWebServer that all the tests share. The
 * server's URLs reach the app through system properties set before any test, and through
 * AppConstants' base URLs set inside tests. The tests accept or reject the protocol dialog, log a
 * user in through MoeUserDao, and step the splash's main looper with nextStarted until it starts
 * the next screen. Each test puts its own dispatcher on the shared server. Within a test, state
 * from earlier steps (the consent, the logged-in user, the stored cover) carries into the later
 * activities.
 */
package com.zaltatro.moe.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.news.ui.ChatDetailActivity;
import com.zaltatro.moe.push.VivoPushMsgReceiver;
import com.zaltatro.moe.splash.dialog.UserProtocolDialog;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.AppConstants;
import com.vivo.push.model.UPSNotificationMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: the protocol dialog on a first start, then the splash opens the login screen for
 * a new user and the main screen for a logged-in one. Splash requests go to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /**
     * Static, so one server is started in setUp and shut down in tearDown for the whole class.
     */
    private static final MockWebServer server = new MockWebServer();

    @BeforeClass
    public static void setUp() throws IOException {
        SoLoader.setInTestMode();
        server.start();
        // These properties are set before any activity is built, so the app reads the local
        // server's URLs.
        System.setProperty("moe.api.base.url", server.url("/").toString());
        System.setProperty("moe.h5.base.url", server.url("/h5/").toString());
        System.setProperty("moe.statistics.url", server.url("/statistics.php").toString());
        System.setProperty("moe.decode.mode.url", server.url("/decode-mode").toString());
    }

    @AfterClass
    public static void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void acceptedProtocolLeadsNewUserToLoginAndLoggedInUserToMain() throws Exception {
        // takeRequest returns null after 200 ms with nothing queued, so this drains old requests,
        // and the takes below see only this test's requests.
        while (server.takeRequest(200, TimeUnit.MILLISECONDS) != null) {
            // requests left by the other tests' screens
        }
        // The chained assignment points both base URLs at the server.
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path gets the same body.
                return new MockResponse().setBody("{\"status\":1,\"data\":{}}");
            }
        });
        // Granted at install, so no permission prompt stands between the splash and the next screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent next;
        try (ActivityController<EntryActivity> first = Robolectric.buildActivity(EntryActivity.class).setup()) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof UserProtocolDialog && dialog.isShowing());
            dialog.findViewById(R.id.content_agree).performClick();
            next = nextStarted(first.get());
            assertEquals(MoeLoginActivity.class.getName(), next.getComponent().getClassName());
            // the install report and the app settings, in either order
            String paths = server.takeRequest(5, TimeUnit.SECONDS).getPath() + " " + server.takeRequest(5, TimeUnit.SECONDS).getPath();
            assertTrue(paths, paths.contains("/common/app_config/") && paths.contains("/statistics.php?"));
        } // leaving the splash runs MyApplication.yesProtocol

        // Saving and logging in user 1001 makes the second splash open the main screen instead of
        // the login screen.
        MoeUserDao.saveUserID("1001");
        MoeUserDao.loginSuccsess();
        try (ActivityController<EntryActivity> second = Robolectric.buildActivity(EntryActivity.class).setup()) {
            assertEquals(MainActivity.class.getName(), nextStarted(second.get()).getComponent().getClassName());
        }

        // The login Intent from the first splash builds the login screen, so it is checked as the
        // splash would have opened it.
        try (ActivityController<MoeLoginActivity> login = Robolectric.buildActivity(MoeLoginActivity.class, next).setup()) {
            assertTrue(login.get().findViewById(R.id.mobile_login_btn).isShown());
        }
    }

    @Test
    public void rejectedProtocolLeavesWithoutNextScreenOrConsent() {
        try (ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup()) {
            EntryActivity splash = controller.get();
            ShadowDialog.getLatestDialog().findViewById(R.id.no_agree_tv).performClick();
            // Runs five seconds of splash time, which leaves room for any delayed start, before
            // checking that nothing was started.
            shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
        // With no consent given, the protocol is still due to be shown on the next start.
        assertTrue(MyApplication.isShowProtocol(MyApplication.getContext()));
    }

    /** The main screen fetches the cover; the next start's splash shows it and its skip button. */
    @Test
    public void coverFetchedByMainScreenShowsOnNextStart() throws Exception {
        firstStartThenLogIn();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Polls for the stored cover at most 250 × 20 ms, which is about 5 s.
            for (int i = 0; i < 250 && SharedPrefsUtil.getSharedString(MyApplication.getContext(), AppConstants.COVER_KEY, "").isEmpty(); i++) {
                Thread.sleep(20);
            }
        }
        try (ActivityController<EntryActivity> splash = Robolectric.buildActivity(EntryActivity.class).setup()) {
            // With a stored cover whose time window covers now, the splash shows the image and the
            // skip button.
            assertTrue(splash.get().findViewById(R.id.splash_iv_top).isShown());
            assertTrue(splash.get().findViewById(R.id.jump).isShown());
            splash.get().findViewById(R.id.jump).performClick();
            assertEquals(MainActivity.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
        }
    }

    /** A clicked vivo notification opens the splash by its action, then the main screen its chat. */
    @Test
    public void pushClickOpensItsScreenThroughSplashAndMainScreen() throws Exception {
        firstStartThenLogIn();
        UPSNotificationMessage message = new UPSNotificationMessage();
        // The "data" param holds JSON whose "message" is itself an escaped JSON string, carrying
        // click_type 118 and user_id "7".
        message.getParams().put("data", "{\"msgid\":\"m1\",\"message\":\"{\\\"click_type\\\":118,\\\"user_id\\\":\\\"7\\\"}\"}");
        new VivoPushMsgReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(), message);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolves the push Intent's action against the app's declared activities, which must give
        // EntryActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(push, 0);
        assertNotNull("an activity takes the push action", target);
        assertEquals(EntryActivity.class.getName(), target.activityInfo.name);

        Intent next;
        try (ActivityController<EntryActivity> splash = Robolectric.buildActivity(EntryActivity.class,
                push.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name)).setup()) {
            next = nextStarted(splash.get());
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup()) {
            Intent chat = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
            // The user_id arrives as the string "7" but must reach the chat screen as the int
            // extra 7.
            assertEquals(7, chat.getIntExtra("userId", 0));
        }
    }

    /**
     * A first start (protocol accepted, on to the login screen), then a logged-in user; the server
     * answers the cover list with one cover showing now and a later one.
     */
    private static void firstStartThenLogIn() {
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
        // The cover times are in seconds. The first window runs from a minute ago to an hour ahead
        // and the second starts after it, so exactly one cover applies now.
        long now = System.currentTimeMillis() / 1000;
        String covers = "[{\"from_time\":" + (now - 60) + ",\"to_time\":" + (now + 3600) + ",\"img_urls\":[{\"size\":\"720x1280\",\"url\":\"" + server.url("/cover.png")
                + "\"}]},{\"from_time\":" + (now + 3600) + ",\"to_time\":" + (now + 7200) + ",\"img_urls\":[{\"size\":\"720x1280\",\"url\":\"" + server.url("/later.png") + "\"}]}]";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().encodedPath().equals("/cover/list_cover/")) {
                    return new MockResponse().setBody("{\"status_code\":0,\"message\":\"\",\"data\":" + covers + "}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (ActivityController<EntryActivity> first = Robolectric.buildActivity(EntryActivity.class).setup()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.content_agree).performClick();
            assertEquals(MoeLoginActivity.class.getName(), nextStarted(first.get()).getComponent().getClassName());
        }
        MoeUserDao.saveUserID("1001");
        MoeUserDao.loginSuccsess();
    }

    /** Runs the splash clock in half-second steps until it starts the next screen. */
    private static Intent nextStarted(Activity splash) {
        // Steps up to 20 × 500 ms, which is 10 s of looper time. When an Intent is started, the
        // splash must also be finishing; if none is started, the test fails.
        for (int i = 0; i < 20; i++) {
            shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent intent = shadowOf(splash).getNextStartedActivity();
            if (intent != null) {
                assertTrue(splash.isFinishing());
                return intent;
            }
        }
        throw new AssertionError("the splash started no screen");
    }
}
