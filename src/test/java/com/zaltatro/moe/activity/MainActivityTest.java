/*
 * Drives MainActivity with the real application against a MockWebServer whose QueueDispatcher has
 * nothing queued and fail-fast on, so every tab request is answered 404 and the screens must still
 * come up. Tests click tab buttons, idle the main looper, and use assertShown to check that
 * exactly one fragment in the tab container is added, not hidden and of the expected class.
 * startServer sets the base-URL system properties before any activity exists, and pointAtServer
 * re-assigns AppConstants before each test. The last test finds title bars and back marks by id
 * through LocalServer.views and compares their positions in the window.
 */
package com.zaltatro.moe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.community.CommunityMainFragment;
import com.zaltatro.moe.community.dialog.CommunitySendDialog;
import com.zaltatro.moe.community.ui.SendCommunityActivity;
import com.zaltatro.moe.me.ui.MyHomeFragment;
import com.zaltatro.moe.news.ui.AllMessageFragment;
import com.zaltatro.moe.self.ui.SelfMoeFragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen with the real application: each tab shows its fragment and the middle button
 * opens the send dialog. The tabs' requests go to a local server that answers each with 404.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One server for the class, started once in startServer and shut down in stopServer.
     */
    private static final MockWebServer server = new MockWebServer();

    @BeforeClass
    public static void startServer() throws IOException {
        SoLoader.setInTestMode();
        QueueDispatcher dispatcher = new QueueDispatcher();
        // With fail-fast on and nothing enqueued, each request gets a 404 at once instead of
        // waiting for a queued response.
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        server.start();
        System.setProperty("moe.api.base.url", server.url("/").toString());
        System.setProperty("moe.h5.base.url", server.url("/").toString());
        // The decode-mode address is a path on the same server, so that request is also answered
        // 404.
        System.setProperty("moe.decode.mode.url", server.url("/decode-mode").toString());
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    /** AppConstants may have been read by an earlier test in the same sandbox. */
    @Before
    public void pointAtServer() {
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
    }

    @Test
    public void tabsShowTheirFragmentsAndMiddleButtonOpensSendDialog() throws InterruptedException {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // setup() has already shown the first tab, so its fragment is checked before any
            // click.
            assertShown(activity, SelfMoeFragment.class);

            // tabs and shown are parallel, so clicking tabs[i] must show shown[i]; the loop ends
            // on main_tab_one, back at the start, which makes isFirstTab checkable afterwards.
            int[] tabs = {R.id.main_tab_two, R.id.main_tab_three, R.id.main_tab_four, R.id.main_tab_one};
            Class<?>[] shown = {CommunityMainFragment.class, AllMessageFragment.class, MyHomeFragment.class, SelfMoeFragment.class};
            for (int i = 0; i < tabs.length; i++) {
                activity.findViewById(tabs[i]).performClick();
                ShadowLooper.idleMainLooper();
                assertShown(activity, shown[i]);
            }
            assertTrue(activity.isFirstTab());
            // takeRequest waits up to 5 s for the first recorded request and returns null on
            // timeout; it shows only that some tab reached the server, not which one.
            assertNotNull("the tabs load from the local server", server.takeRequest(5, TimeUnit.SECONDS));

            // The middle button is reached through the activity's tab_mid_btn field; its click
            // must create and show a CommunitySendDialog, picked up as the latest dialog.
            activity.tab_mid_btn.performClick();
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof CommunitySendDialog);
            assertTrue(dialog.isShowing());

            // Each entry has room and a word; the text entry opens the post editor.
            int[] entries = {R.id.picLayout, R.id.muiscLayout, R.id.recordLayout, R.id.videoLayout,
                    R.id.duanKuLayout, R.id.send_pick_layout, R.id.cancel};
            // Each entry's resource name labels its failures. For a ViewGroup entry the word is
            // its first child, and a plain view is its own word. The word must be a TextView with
            // at least one character.
            for (int id : entries) {
                View entry = dialog.findViewById(id);
                String name = activity.getResources().getResourceEntryName(id);
                assertTrue(name + " has room", entry.getWidth() > 0 && entry.getHeight() > 0);
                View word = entry instanceof ViewGroup ? ((ViewGroup) entry).getChildAt(0) : entry;
                assertTrue(name + " has a word", word instanceof TextView && ((TextView) word).length() > 0);
            }
            dialog.findViewById(R.id.picLayout).performClick();
            // The click's started intent is recorded by the application's shadow, and its
            // component must name SendCommunityActivity.
            Intent started = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(SendCommunityActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void jumpHotTabOpensCirclesOnRecommendedPage() {
        // KEY_JUMP_HOT_TAB set to "1" at launch must bring up the circles tab on its recommended
        // page without any click; the looper is idled so posted work runs before the check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.KEY_JUMP_HOT_TAB, "1");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup()) {
            MainActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            assertShown(activity, CommunityMainFragment.class);
            assertTrue(activity.isRecCircleTab());
        }
    }

    /** At 411x891 dp the home, circles and me tabs show no back mark: each title bar is at the tab's top, under the status bar's room,
     *  and no page of a tab shows a back mark or an empty title line. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void mainTabsShowNoBackMark() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Only the home, circles and me tabs are checked, and titles[i] is the title id
            // expected on tabs[i]; the first shown view with that id inside the fragment container
            // is taken as the title.
            int[] tabs = {R.id.main_tab_one, R.id.main_tab_two, R.id.main_tab_four};
            int[] titles = {R.id.title_layout2, R.id.rg_title_common, R.id.title_text};
            for (int i = 0; i < tabs.length; i++) {
                activity.findViewById(tabs[i]).performClick();
                ShadowLooper.idleMainLooper();
                View tab = activity.findViewById(R.id.main_fragment_container), title = null;
                for (View v : LocalServer.views(tab, titles[i])) if (title == null && v.isShown()) title = v;
                int[] at = new int[2], top = new int[2];
                title.getLocationInWindow(at);
                tab.getLocationInWindow(top);
                // The gap from the container's top to the title's top, in window coordinates, may
                // be at most the status-bar height that ScreenUtils reports: with a reported 63, a
                // gap of 63 passes and 64 fails.
                assertTrue(activity.getResources().getResourceEntryName(tabs[i]) + " has room above its title: " + (at[1] - top[1]),
                        at[1] - top[1] <= ScreenUtils.getStatusBarHeight(activity));
                // Every back button or title text under the container that is both shown and
                // taller than zero fails the test; hidden or zero-height copies are allowed.
                for (int id : new int[]{R.id.client_layer_back_button, R.id.client_layer_title_text})
                    for (View v : LocalServer.views(tab, id))
                        assertFalse(activity.getResources().getResourceEntryName(tabs[i]) + " shows " + v, v.isShown() && v.getHeight() > 0);
            }
        }
    }

    /** Exactly one fragment shows in the tab container, of the given class, with its view shown. */
    private static void assertShown(MainActivity activity, Class<?> type) {
        int visible = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the tab container that are added and not hidden are
            // counted. Each must be of the given type with a shown view, and the final count must
            // be 1, so a stale fragment left visible after a switch fails even when the right one
            // shows.
            if (f.getId() == R.id.main_fragment_container && f.isAdded() && !f.isHidden()) {
                visible++;
                assertTrue(type.getSimpleName() + " expected, " + f.getClass().getSimpleName() + " shown", type.isInstance(f));
                View view = f.getView();
                assertTrue(view != null && view.isShown());
            }
        }
        assertEquals(1, visible);
    }
}
