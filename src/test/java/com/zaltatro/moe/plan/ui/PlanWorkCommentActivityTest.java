/*
 * Drives PlanWorkCommentActivity, launched through AppNavigator.openPlanWorkComment, against a
 * LocalServer serving the reply list and the reply and comment send paths. Tests reach into the
 * activity's support-comment and discuss fragments. They click through to the dialogs those
 * fragments add to their child fragment managers under fixed tags. Then they check either the
 * screen or the JSON body the server recorded. reply builds the served reply objects, and
 * rowShowing finds the list row to click.
 */
package com.zaltatro.moe.plan.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.plan.entity.PlanWorkCommentParams;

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
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A work's comments, opened as AppNavigator opens them: the score, the served comments and a reply through PlanCommentDialog. */
@RunWith(RobolectricTestRunner.class)
public class PlanWorkCommentActivityTest {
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

    /** The score and the served comments show; an empty reply is refused and a written one is sent. */
    @Test
    public void scoreCommentsAndAReply() throws Exception {
        // Two replies are served, "comment 1" by "fan 1" and "comment 2" by "fan 2"; a reply send
        // is answered with a third reply object.
        local.serve("/common/list_reply/", "{\"list\":[" + reply(1) + "," + reply(2) + "]}")
                .serve("/common/send_comm_reply/", reply(3));
        // The params carry object id 7 and score 97.8f; the screen is expected to show 97%, so the
        // score is cut down rather than rounded to 98, and 7 later appears as obj_id in the sent
        // body.
        AppNavigator.openPlanWorkComment(RuntimeEnvironment.getApplication(), new PlanWorkCommentParams(0, "7", 2, 97.8f, 2, "9"), "test");
        try (ActivityController<PlanWorkCommentActivity> c = Robolectric.buildActivity(PlanWorkCommentActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            View support = c.get().planWorkSupportCommentFragment.getView();
            LocalServer.await(() -> LocalServer.shows(support, "fan 1"));
            assertTrue(LocalServer.texts(support), LocalServer.shows(support, "97%") && LocalServer.shows(support, "fan 1"));

            Fragment discuss = c.get().planWorkDiscussFragment;
            discuss.getView().findViewById(R.id.plan_work_comment_layout).performClick();
            // The click only queues the dialog's fragment transaction; running it now lets
            // findFragmentByTag find plan_comment_dialog.
            discuss.getChildFragmentManager().executePendingTransactions();
            DialogFragment dialog = (DialogFragment) discuss.getChildFragmentManager().findFragmentByTag("plan_comment_dialog");
            View send = dialog.getDialog().findViewById(R.id.send_btn);
            send.performClick();
            Thread.sleep(900);
            // The condition never holds, so this call is here only for its wait, giving any
            // request from the empty reply time to reach the server before the path check.
            LocalServer.await(() -> false);
            assertFalse(local.paths(), local.paths().contains("send_comm_reply"));

            ((EditText) dialog.getDialog().findViewById(R.id.cmy_content_et)).setText("well shot");
            send.performClick();
            // Reads the recorded request for the send path and its body as UTF-8, then checks for
            // the typed content and for obj_id 7 from the params.
            String body = local.request("/common/send_comm_reply/").getBody().readUtf8();
            assertTrue(body, body.contains("\"content\":\"well shot\"") && body.contains("\"obj_id\":\"7\""));
        }
    }

    /** At 411x891 dp the comments' bottom bar says 写评论… at a tappable size, and a tap opens the comment box. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void commentBarSaysWhatItOpens() throws Exception {
        local.serve("/common/list_reply/", "{\"list\":[" + reply(1) + "]}");
        AppNavigator.openPlanWorkComment(RuntimeEnvironment.getApplication(), new PlanWorkCommentParams(0, "7", 2, 97.8f, 2, "9"), "test");
        try (ActivityController<PlanWorkCommentActivity> c = Robolectric.buildActivity(PlanWorkCommentActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            Fragment discuss = c.get().planWorkDiscussFragment;
            View bar = discuss.getView().findViewById(R.id.plan_work_comment_layout);
            // The height must be at least 40 dp, i.e. 40 times the display density in pixels.
            assertTrue(bar.isShown() && bar.getHeight() >= 40 * bar.getResources().getDisplayMetrics().density);
            assertTrue("the bar has a word", bar instanceof TextView && "写评论…".contentEquals(((TextView) bar).getText()));
            bar.performClick();
            discuss.getChildFragmentManager().executePendingTransactions();
            DialogFragment dialog = (DialogFragment) discuss.getChildFragmentManager().findFragmentByTag("plan_comment_dialog");
            // The dialog is null when the tap added nothing under that tag; the && keeps the check
            // from dereferencing it.
            assertTrue(dialog != null && dialog.getDialog().isShowing());
        }
    }

    /** A comment sent on a served reply that has no comments yet shows under that reply. */
    @Test
    public void aCommentOnAReplyWithNoCommentsShows() throws Exception {
        // The comment send answers only with comment_id 5; the new comment must still show under
        // comment 1, which is served with none.
        local.serve("/common/list_reply/", "{\"list\":[" + reply(1) + "]}")
                .serve("/common/send_comm_comment/", "{\"comment_id\":5}");
        AppNavigator.openPlanWorkComment(RuntimeEnvironment.getApplication(), new PlanWorkCommentParams(0, "7", 2, 97.8f, 2, "9"), "test");
        try (ActivityController<PlanWorkCommentActivity> c = Robolectric.buildActivity(PlanWorkCommentActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            Fragment support = c.get().planWorkSupportCommentFragment;
            LocalServer.await(() -> LocalServer.shows(support.getView(), "comment 1"));
            rowShowing(support.getView(), "comment 1").performClick();
            // Lets main-thread work posted by the click run before the pending transactions are
            // executed and two_comment_dialog is looked up.
            ShadowLooper.idleMainLooper();
            support.getChildFragmentManager().executePendingTransactions();
            DialogFragment dialog = (DialogFragment) support.getChildFragmentManager().findFragmentByTag("two_comment_dialog");
            ((EditText) dialog.getDialog().findViewById(R.id.cmy_two_comment_content_et)).setText("nice one");
            dialog.getDialog().findViewById(R.id.cmy_two_comment_send_btn).performClick();
            // Fetches the recorded comment send; its result is not used.
            local.request("/common/send_comm_comment/");
            LocalServer.await(() -> LocalServer.shows(support.getView(), "nice one"));
            assertTrue(LocalServer.texts(support.getView()), LocalServer.shows(support.getView(), "nice one"));
        }
    }

    /** The list row that shows the text. */
    private static View rowShowing(View view, String text) {
        // Depth-first search: a view counts only when its direct parent is a RecyclerView and it
        // shows the text, so the whole row, not an inner text view, is returned and clicked; the
        // first match in child order wins, and non-row leaves give null.
        if (view.getParent() instanceof RecyclerView && LocalServer.shows(view, text)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View row = rowShowing(((ViewGroup) view).getChildAt(i), text);
            if (row != null) return row;
        }
        return null;
    }

    /**
     * Builds one reply as JSON; reply(1) gives reply_id 1, user_id 9, content "comment 1" and
     * nickname "fan 1", the texts the tests look for.
     */
    static String reply(int id) {
        return "{\"reply_id\":" + id + ",\"user_id\":9,\"content\":\"comment " + id + "\",\"user\":{\"user_id\":\"9\",\"nickname\":\"fan " + id + "\"}}";
    }
}
