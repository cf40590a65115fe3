/*
 * Drives the circle search, circle creation, manager application and post-move flows through their
 * screens while Served answers the circle endpoints and records what the app sends. MainActivity's
 * second tab leads to SearchPlateActivity, whose create button opens CreatePlateActivity; the
 * manager application form and the move dialog are opened directly. Each test checks the sent
 * request's parameters, or that no request went out when a form is refused. Served is made fresh
 * before and shut down after each test, so replies and recorded requests do not carry over.
 */
package com.zaltatro.moe.community;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.helper.PostActionHelper;
import com.zaltatro.moe.community.ui.CommunityApplyManagerActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Circles search from the circles tab, creating a circle from there, applying to manage a circle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CircleSearchAndManageTest {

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

    @Test
    public void searchFindsCirclesAndCreateRefusesACircleWithoutCover() throws Exception {
        // Two search results, circles 3 and 4.
        served.on("/circle/search_block/", Served.ok("[" + CirclesTabTest.circle(3, 0) + "," + CirclesTabTest.circle(4, 0) + "]"))
                .on("/circle/list_block_group/", Served.ok("[{\"group_id\":\"1\",\"group_name\":\"cos\"},{\"group_id\":\"2\",\"group_name\":\"photo\"}]"));
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            main.get().findViewById(R.id.main_tab_two).performClick();
            // Waits until the circles tab has put its button in the view before clicking it.
            Served.await(() -> main.get().findViewById(R.id.video_profile_btn) != null);
            main.get().findViewById(R.id.video_profile_btn).performClick();
            try (ActivityController<SearchPlateActivity> c = Served.next(SearchPlateActivity.class)) {
                SearchPlateActivity search = c.get();
                EditText input = search.findViewById(R.id.et_search);
                input.setText("circle");
                // Enter in the search box runs the search with the typed text.
                input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                served.request("/circle/search_block/", "content", "circle");
                RecyclerView results = search.findViewById(R.id.rv_search);
                Served.awaitRows(results, 2);
                // Index 1 is the second result, circle 4.
                assertEquals("circle 4", CirclesTabTest.text(CirclesTabTest.shown(results, 1), R.id.name));

                search.findViewById(R.id.tv_create_or_batch_send).performClick();
                try (ActivityController<CreatePlateActivity> create = Served.next(CreatePlateActivity.class)) {
                    Served.await(() -> create.get().findViewById(R.id.save_next) != null);
                    ((EditText) create.get().findViewById(R.id.name)).setText("new circle");
                    // Only a name is filled in; with no cover picked, saving is refused with a
                    // toast.
                    create.get().findViewById(R.id.save_next).performClick();
                    assertEquals("请添加封面", ShadowToast.getTextOfLatestToast());
                    // The refusal comes before any create request is sent.
                    assertNull(served.find("/circle/create_block/"));
                }
            }
        }
    }

    @Test
    public void applyToManageRefusesAnEmptyReasonThenSendsIt() throws Exception {
        // Opens the form for block 3 with manager type 1, which the request must echo.
        CommunityApplyManagerActivity.toCommunityApplyManagerActivity(RuntimeEnvironment.getApplication(), "3", 1, "7");
        try (ActivityController<CommunityApplyManagerActivity> c = Served.next(CommunityApplyManagerActivity.class)) {
            CommunityApplyManagerActivity apply = c.get();
            // With the reason still empty, this tap is refused with a toast and sends nothing.
            apply.findViewById(R.id.subTv).performClick();
            assertEquals("请填写申请原因", ShadowToast.getTextOfLatestToast());
            ((EditText) apply.findViewById(R.id.mEditText)).setText("I post daily");
            Thread.sleep(900); // the submit button ignores a second tap within 800 ms
            // This second tap, past the tap guard, sends the reason as content.
            apply.findViewById(R.id.subTv).performClick();
            RecordedRequest sent = served.request("/circle/operate_manager/");
            assertEquals("3", Served.param(sent, "block_id"));
            assertEquals("1", Served.param(sent, "manager_type"));
            assertEquals("I post daily", Served.param(sent, "content"));
        }
    }

    /** A manager moves a post: the hot circles list, another circle is chosen, the move goes out with the reason. */
    @Test
    public void movePostSendsTheChosenCircleAndReason() throws Exception {
        // The hot list offers circles 3 and 4 as targets.
        served.on("/circle/list_block/", Served.ok("{\"hot\":[" + CirclesTabTest.circle(3, 0) + "," + CirclesTabTest.circle(4, 0) + "]}"));
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The post sits in circle 3; movePost shows the move dialog over the main activity.
            new PostActionHelper(main.get()).movePost(new Gson().fromJson("{\"post_id\":5,\"block_id\":3}", Post.class), null);
            Dialog move = ShadowDialog.getLatestDialog();
            RecyclerView circles = move.findViewById(R.id.rv_circle_list);
            Served.awaitRows(circles, 2);
            // Row 1 is circle 4, a circle other than the post's own.
            circles.getChildAt(1).performClick();
            ((EditText) move.findViewById(R.id.et_reason)).setText("off topic");
            move.findViewById(R.id.tv_alert_confirm).performClick();
            RecordedRequest sent = served.request("/circle/move_block/");
            assertEquals("5", Served.param(sent, "post_id"));
            // block_id is the chosen target circle, not the post's current one.
            assertEquals("4", Served.param(sent, "block_id"));
            assertEquals("off topic", Served.param(sent, "reason"));
        }
    }
}
