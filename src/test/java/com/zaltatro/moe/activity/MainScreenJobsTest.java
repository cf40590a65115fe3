/*
 * Runs MainActivity and side screens against a MockWebServer that records every path. It answers
 * the message indicator with status code 100026, answers logout and follow with status 0, and
 * returns 404 for everything else. Each test calls logIn first, which saves a user, points
 * AppConstants at the server and clears the recorded paths, so path checks see only that test's
 * requests. Replies arrive on OkHttp's threads and database work runs on RxJava's io scheduler.
 * The tests therefore alternate sleeps with idling or advancing the main looper (await,
 * waitForIdleRead, showTabsAgain) before checking started activities, dialogs, popups and toasts.
 */
package com.zaltatro.moe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.common.database.AppDatabase;
import com.zaltatro.moe.common.request.FollowRequest;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.me.ui.MoeSetActivity;
import com.zaltatro.moe.me.ui.UserLevelUpActivity;
import com.zaltatro.moe.news.entity.ListChatEntity;
import com.zaltatro.moe.ratingguide.b.RatingRecord;
import com.zaltatro.moe.ratingguide.c.RatingGuideDialog;
import com.zaltatro.moe.ratingguide.dao.RatingRecordDao;
import com.zaltatro.moe.splash.dialog.PermissionSetReportDialog;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the main screen does beside its tabs: it ends a login that has ended (logged out in the
 * settings, or logged in elsewhere as a reply says) and opens the login screen; its receiver shows
 * the level-up screen and the new-message popups; it keeps the user's rating-guide record and
 * shows the guide by its rule.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Shared by all tests of the class; started in startServer and shut down in stopServer.
     */
    private static final MockWebServer server = new MockWebServer();
    /**
     * Every encoded path the server receives, in arrival order; it is a CopyOnWriteArrayList
     * because the dispatcher adds from server threads while the test thread reads.
     */
    private static final List<String> paths = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        SoLoader.setInTestMode();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                paths.add(path);
                // Any path under the message indicator gets status_code 100026 with no data; the
                // second half of the logout test expects this reply to end the login.
                if (path.startsWith("/message/message_indicator/")) {
                    return new MockResponse().setBody("{\"status_code\":100026,\"message\":\"elsewhere\"}");
                }
                // Logout and follow succeed with status 0 and an empty data object.
                if (path.equals("/user/logout/") || path.equals("/user/focus/")) {
                    return new MockResponse().setBody("{\"status_code\":0,\"message\":\"\",\"data\":{}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("moe.api.base.url", server.url("/").toString());
        System.setProperty("moe.h5.base.url", server.url("/").toString());
        System.setProperty("moe.decode.mode.url", server.url("/decode-mode").toString());
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    @Test
    public void loggingOutOrBeingLoggedInElsewhereEndsTheLoginAndOpensLoginScreen() throws Exception {
        // First case, logout from settings: both activities live at once, so the main screen
        // exists when the settings screen ends the login.
        logIn("42");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<MoeSetActivity> settings = Robolectric.buildActivity(MoeSetActivity.class).setup()) {
            settings.get().findViewById(R.id.login_out_tv).performClick();
            // Advances the settings screen's looper clock by 600 ms so that posts delayed within
            // that window run; await then polls until the logout request has reached the server.
            shadowOf(settings.get().getMainLooper()).idleFor(Duration.ofMillis(600));
            await(() -> paths.contains("/user/logout/"));
            assertTrue(paths.contains("/user/logout/"));
            assertTrue(settings.get().isFinishing());
            assertLoggedOutToLoginScreen(main.get());
        }

        // Second case: a fresh login and main screen, where opening the messages tab is expected
        // to lead to the 100026 reply. After it the main screen must finish, clear the login,
        // start the login screen and show the toast checked below.
        logIn("42");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            main.get().findViewById(R.id.main_tab_three).performClick();
            await(() -> main.get().isFinishing());
            assertLoggedOutToLoginScreen(main.get());
            assertEquals("帐号在其他设备登录", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void receiverShowsLevelUpScreenAndNewMessagePopups() throws Exception {
        logIn("42");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = main.get();
            // A level_up broadcast carrying a level and a sub-level must lead the main screen to
            // start UserLevelUpActivity, recorded on the activity's shadow.
            activity.sendBroadcast(new Intent("level_up").putExtra(AppConstants.LEVEL_KEY, 3).putExtra(AppConstants.SUB_LEVEL_KEY, "3.1"));
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull("level-up screen", next);
            assertEquals(UserLevelUpActivity.class.getName(), next.getComponent().getClassName());

            ArrayList<ListChatEntity> chats = new ArrayList<>();
            chats.add(chat(7, "Ann"));
            chats.add(chat(8, "Bob"));
            // Both chats arrive in one broadcast. The first popup must hold Bob, the last in the
            // list, and after 300 ms of looper time the latest popup must hold Ann.
            activity.sendBroadcast(new Intent("action.new_messages").putParcelableArrayListExtra("messages", chats));
            ShadowLooper.idleMainLooper();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertNotNull("a new-message popup", popup);
            assertTrue(popup.isShowing());
            assertTrue(holdsText(popup.getContentView(), "Bob"));
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertTrue(holdsText(popup.getContentView(), "Ann"));
        }
    }

    /**
     * A new user gets a record and no guide; a user whose record is three days old sees the guide
     * after a follow succeeds; its buttons open the feedback (through the permission note's 同意),
     * the store and close it.
     */
    @Test
    public void ratingGuideRecordIsKeptAndGuideShownByItsRule() throws Exception {
        // The DAO comes from the app's Room database, whose records persist across the activities
        // built in this test.
        RatingRecordDao dao = AppDatabase.Companion.getDatabase(MyApplication.getContext()).getRatingGuideDao();
        logIn("501");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // For new user 501 the main screen must create a record; await polls the database off
            // the main thread for up to about 5 s until it appears.
            await(() -> record(dao, "501") != null);
            RatingRecord record = record(dao, "501");
            assertNotNull("a record for the new user", record);
            // The new record has neither rejected nor rated set, yet no guide may show after the
            // tabs are switched.
            assertFalse(record.getRejected() || record.getRated());
            showTabsAgain(main.get());
            assertFalse(ShadowDialog.getLatestDialog() instanceof RatingGuideDialog);
        }

        // User 502's record is dated four days back with rejected and rated false. It is inserted
        // on the io scheduler and awaited before login, so the main screen finds it already there.
        String fourDaysAgo = daysAgo(4);
        Completable.fromAction(() -> dao.insertRecord(new RatingRecord("502", 11550, false, false, fourDaysAgo, fourDaysAgo)))
                .subscribeOn(Schedulers.io()).blockingAwait();
        logIn("502");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Gives the main screen time for its idle-time background read of the record before
            // the follow happens.
            waitForIdleRead();
            boolean[] followed = new boolean[1];
            // A successful follow, answered with status 0, is the event after which the guide must
            // show on the next tab switch; followed is an array so the anonymous callback can set
            // it.
            FollowRequest.create().follow("7", "test", new FollowRequest.FollowCallback() {
                public void onSuccess(String id, String message) { followed[0] = true; }
                public void onFailure(String id, String message) { }
                public void onCodeError(String id, String message) { }
            });
            await(() -> followed[0]);
            assertTrue(paths.contains("/user/focus/"));
            showTabsAgain(main.get());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("the rating guide", dialog instanceof RatingGuideDialog);
            assertTrue(dialog.isShowing());

            // Feedback comes first: its tap closes the guide and opens the permission note, and
            // agreeing on the note closes it and must leave a log under the FeedbackAPI tag.
            tap(dialog, R.id.iv_rating_guide_feedback, "吐槽");
            Dialog note = ShadowDialog.getLatestDialog();
            assertTrue("feedback's permission note", note instanceof PermissionSetReportDialog);
            touch(note.findViewById(R.id.agree_tv), "同意");
            assertFalse(note.isShowing());
            assertFalse(ShadowLog.getLogsForTag("FeedbackAPI").isEmpty());
            // The guide is shown again before each further button, since every tap closes it.
            dialog.show();
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.get().getPackageName()));
            // Gives the package manager an activity for the store URI, so a query for that intent
            // finds one; the rate button must then start an intent with the same market URI.
            shadowOf(main.get().getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
            tap(dialog, R.id.iv_rating_guide_rate, "去评分");
            assertEquals(store.getData(), shadowOf(main.get()).getNextStartedActivity().getData());
            dialog.show();
            tap(dialog, R.id.iv_rating_guide_close, "关闭");
        }
    }

    /** A guide's button shows its word at a finger's size; a tap closes the guide. */
    private static void tap(Dialog dialog, int id, String word) {
        // The looper is idled first so the dialog is laid out. The button's height must be at
        // least 40 dp, so at density 2.0 at least 80 px, and its click must dismiss the dialog.
        ShadowLooper.idleMainLooper();
        TextView button = dialog.findViewById(id);
        assertEquals(word, button.getText().toString());
        assertTrue(word, button.getHeight() >= button.getResources().getDisplayMetrics().density * 40);
        button.performClick();
        assertFalse(word, dialog.isShowing());
    }

    /** The user's record, read off the main thread as Room asks. */
    private static RatingRecord record(RatingRecordDao dao, String userId) {
        // subscribeOn moves the query to the io scheduler, while blockingGet parks the calling
        // thread until the query yields.
        return dao.queryRecord(userId).subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * The login counts as over when the activity is finishing, the stored user id is the empty
     * string and the application reports no login; the next started activity must be
     * MoeLoginActivity.
     */
    private static void assertLoggedOutToLoginScreen(MainActivity main) {
        assertTrue(main.isFinishing());
        assertEquals("", MoeUserDao.getUserID());
        assertFalse(MyApplication.getInstance().isLogin());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MoeLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Switching tabs resumes the tab fragments, which is when they ask for the rating guide. */
    private static void showTabsAgain(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.main_tab_two).performClick();
        // Advances 1.5 s of looper time, sleeps 100 ms so background threads can post their
        // results, then advances another 1.5 s so those posts, and any delays they start, run.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(100);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The record is read when the main thread is idle, on a background thread. */
    private static void waitForIdleRead() throws InterruptedException {
        // 40 rounds of an idle followed by a 50 ms sleep, about 2 s in all.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void logIn(String userId) {
        // Points AppConstants at the server, saves the user id and entity, and marks the login
        // done; paths is cleared last so requests from an earlier test or login do not count.
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
        MoeUserEntity user = new MoeUserEntity();
        user.setUserId(userId);
        MoeUserDao.saveUserID(userId);
        MoeUserDao.saveUserEntity(user);
        MoeUserDao.loginSuccsess();
        MyApplication.getInstance().isLogin();
        paths.clear();
    }

    private static ListChatEntity chat(int friendId, String name) {
        // Builds a chat with the app's Gson, from JSON in which friend_id and friend_info's
        // user_id share the number and the nickname carries the name the popup check looks for.
        return GsonUtils.getGson().fromJson("{\"friend_id\":" + friendId + ",\"content\":\"hello\",\"create_time\":1500000000,\"msg_cnt\":1,"
                + "\"friend_info\":{\"user_id\":\"" + friendId + "\",\"nickname\":\"" + name + "\"}}", ListChatEntity.class);
    }

    /**
     * Today's date minus the given days, formatted yyyy-MM-dd in the default time zone;
     * Calendar.add moves the month and year back when the subtraction crosses their boundary.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    private static boolean holdsText(View view, String text) {
        // Matches the whole text exactly, not a part of it, and searches depth-first through all
        // children whatever their visibility.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holdsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; it returns early once done holds and returns
        // without error on timeout, leaving the caller's assertion to fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A touch at the middle of the view, which shows its word at a finger's height. */
    private static void touch(View view, String word) {
        // Checks the word and a 40 dp minimum height, then sends a down-and-up touch at the view's
        // middle through LocalServer.touch instead of performClick, so the touch travels through
        // the window's dispatch.
        ShadowLooper.idleMainLooper();
        assertEquals(word, ((TextView) view).getText().toString());
        assertTrue(word, view.getHeight() >= view.getResources().getDisplayMetrics().density * 40);
        LocalServer.touch(view);
    }
}
