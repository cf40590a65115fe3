/*
 * Drives PlanInsidePageActivity and PlanRaiseContentEditActivity under Robolectric against a
 * LocalServer that serves canned JSON per path and records the requests it gets. Most tests ask
 * AppNavigator to open the plan page, take the intent it started with started() and build the
 * activity from it. They then poll with LocalServer.await until the served rows appear, and only
 * then assert on views, dialogs, toasts, started intents or request bodies. The tabs are reached
 * through fragment(), which finds a fragment of a given class among the activity's fragments.
 * work() and plan() build the JSON rows served here, and plan() and started() are also used by
 * MyJoinPlanActivityTest.
 */
package com.zaltatro.moe.plan.ui;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.view.View;
import com.zaltatro.moe.plan.dialog.BuyImageDialog;
import com.zaltatro.moe.plan.dialog.RechargeDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import org.robolectric.shadows.ShadowLooper;

import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import com.facebook.soloader.SoLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The plan page, opened as AppNavigator opens it: its vote, wish and work tabs. */
@RunWith(RobolectricTestRunner.class)
public class PlanInsidePageActivityTest {
    /**
     * Fresh per test, so served paths and recorded requests from one test never reach the next.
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

    /**
     * Takes and removes the application's next started intent, so it must run after the call that
     * starts an activity; Robolectric returns null when nothing was started.
     */
    static Intent started() {
        Application app = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /** The page's three tabs show the served votes, wishes and works; a vote button sends the vote. */
    @Test
    public void tabsShowServedItemsAndAVoteIsSent() throws Exception {
        // Four paths: status=1 lists the votes, the collect list gives the wishes (each wrapping a
        // plan with obj_type 1), status=10 lists the works, and vote_train answers the vote.
        local.serve("/train/list_train/?status=1", "{\"list\":[" + plan(1) + "," + plan(2) + "]}")
                .serve("/common/list_comm_collect/", "[{\"obj_type\":1,\"obj_data\":" + plan(3) + "},{\"obj_type\":1,\"obj_data\":" + plan(4) + "}]")
                .serve("/train/list_train/?status=10", "{\"list\":[" + work(5) + "," + work(6) + "]}")
                .serve("/train/vote_train/", "{\"lolly\":3}");
        AppNavigator.openPlanInsidePageDefault(RuntimeEnvironment.getApplication(), "7");
        // Builds the page from the intent AppNavigator just started.
        try (ActivityController<PlanInsidePageActivity> c = Robolectric.buildActivity(PlanInsidePageActivity.class, started()).setup()) {
            // The vote fragment's root view holds the RecyclerView as its first child.
            RecyclerView votes = (RecyclerView) ((ViewGroup) fragment(c, PlanVoteFragment.class).getView()).getChildAt(0);
            // Waits for both items and at least one laid-out child, so the holder at position 0
            // below is not null.
            LocalServer.await(() -> votes.getAdapter().getItemCount() == 2 && votes.getChildCount() > 0);
            assertEquals(2, votes.getAdapter().getItemCount());
            View row = votes.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("maker", ((TextView) row.findViewById(R.id.tv_plan_vote_username)).getText().toString());
            // plan(1)'s first topic is named A1, and the row shows it as A:A1.
            assertEquals("A:A1", ((TextView) row.findViewById(R.id.tv_plan_vote_topic1)).getText().toString());

            // Wishes and works each sit in a PullRefreshLoadRecyclerViewFor5sing under
            // R.id.list_songs, whose inner RecyclerView holds the rows.
            RecyclerView wishes = ((PullRefreshLoadRecyclerViewFor5sing) fragment(c, WishCollectListFragment.class).getView().findViewById(R.id.list_songs)).getRecyclerView();
            RecyclerView works = ((PullRefreshLoadRecyclerViewFor5sing) fragment(c, WorksShowFragment.class).getView().findViewById(R.id.list_songs)).getRecyclerView();
            LocalServer.await(() -> LocalServer.shows(wishes, "plan 4") && LocalServer.shows(works, "work 5"));
            assertTrue(LocalServer.shows(wishes, "plan 4"));
            assertTrue(LocalServer.shows(works, "work 5"));
            assertEquals(2, works.getAdapter().getItemCount());

            // Picks topic 1 of the first row, which is plan 1.
            row.findViewById(R.id.iv_plan_vote_topic1_pick).performClick();
            // Up to 30 rounds, each advancing the main looper by 100 ms and sleeping 10 ms of real
            // time, until local.paths() reports vote_train.
            for (int i = 0; i < 30 && local.paths().indexOf("vote_train") < 0; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            String vote = local.request("/train/vote_train/").getBody().readUtf8();
            // Both ids go out as strings: train_id 1 and vote_index 1.
            assertTrue(vote, vote.contains("\"train_id\":\"1\",\"vote_index\":\"1\""));
        }
    }

    /**
     * A work's unlock label opens the buy dialog; its recharge row opens the recharge dialog (both laid out
     * with their rows and pay buttons), whose Alipay order is created and then left unpaid by the
     * payment stand-in, which the screen says.
     */
    @Test
    public void rechargeFromBuyDialogStaysUnpaid() throws Exception {
        // Money, two prices and an order reply are served, and the works list gives the row with
        // the unlock label.
        local.serve("/train/list_train/?status=10", "{\"list\":[" + work(5) + "," + work(6) + "]}")
                .serve("/user/money/", "{\"lolly\":3,\"macar\":1}")
                .serve("/order/list_price/", "[{\"price_id\":1,\"fee\":6,\"name\":\"six\",\"money\":60},{\"price_id\":2,\"fee\":30,\"name\":\"thirty\",\"money\":300}]")
                .serve("/order/alipay_create/", "{\"order_id\":\"o1\",\"request_params\":\"sign=1\"}");
        AppNavigator.openPlanInsidePageDefault(RuntimeEnvironment.getApplication(), "7");
        try (ActivityController<PlanInsidePageActivity> c = Robolectric.buildActivity(PlanInsidePageActivity.class, started()).setup()) {
            RecyclerView works = ((PullRefreshLoadRecyclerViewFor5sing) fragment(c, WorksShowFragment.class).getView().findViewById(R.id.list_songs)).getRecyclerView();
            local.request("/user/money/");
            // Waits both for work 5's row and for MoeUserDao to hold a money entity.
            LocalServer.await(() -> LocalServer.shows(works, "work 5") && com.zaltatro.moe.user.MoeUserDao.getMoneyEntity() != null);
            View unlock = works.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_plan_work_layout);
            assertTrue(LocalServer.shows(unlock, "解锁全套"));
            unlock.performClick();
            Dialog buy = ShadowDialog.getLatestDialog();
            assertTrue(buy instanceof BuyImageDialog);
            // Runs pending main-thread work so the dialog is laid out before its heights are
            // checked.
            ShadowLooper.idleMainLooper();
            assertTrue(buy.findViewById(R.id.tv_price).getHeight() > 0 && buy.findViewById(R.id.tv_pay).getHeight() > 0);

            // The recharge row opens the recharge dialog, which becomes the latest dialog.
            buy.findViewById(R.id.ll_recharge).performClick();
            Dialog recharge = ShadowDialog.getLatestDialog();
            assertTrue(recharge instanceof RechargeDialog);
            RecyclerView prices = recharge.findViewById(R.id.rv);
            // Two prices are served, yet three rows are awaited and asserted, so the list holds
            // one row beyond the served prices.
            LocalServer.await(() -> prices.getChildCount() == 3);
            assertEquals(3, prices.getAdapter().getItemCount());
            assertTrue(prices.getChildCount() == 3 && prices.getChildAt(0).getHeight() > 0 && recharge.findViewById(R.id.fl_alipay).getHeight() > 0
                    && recharge.findViewById(R.id.btn_confirm).getHeight() > 0);

            recharge.findViewById(R.id.fl_alipay).performClick();
            recharge.findViewById(R.id.btn_confirm).performClick();
            // With no price tapped, the order body must carry the first served price, price_id 1,
            // as a string.
            assertTrue(local.request("/order/alipay_create/").getBody().readUtf8().contains("\"price_id\":\"1\""));
            // After the order is created the payment fails; the test waits for the failure toast
            // and then checks that the recharge dialog stays open.
            LocalServer.await(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
            assertTrue(recharge.isShowing());
        }
    }

    /** At 411x891 dp a served work's card shows its pictures, large and small, with a size; a tap on it opens the work's page. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void workCardShowsItsPicturesSizedAndOpensTheWork() throws Exception {
        local.serve("/train/list_train/?status=10", "{\"list\":[" + work(5) + "," + work(6) + "]}");
        AppNavigator.openPlanInsidePageDefault(RuntimeEnvironment.getApplication(), "7");
        try (ActivityController<PlanInsidePageActivity> c = Robolectric.buildActivity(PlanInsidePageActivity.class, started()).setup()) {
            RecyclerView works = ((PullRefreshLoadRecyclerViewFor5sing) fragment(c, WorksShowFragment.class).getView().findViewById(R.id.list_songs)).getRecyclerView();
            LocalServer.await(() -> LocalServer.shows(works, "work 5"));
            View card = works.findViewHolderForAdapterPosition(0).itemView;
            // Each picture must be larger than 1x1 px, and the failure message gives its width x
            // height.
            for (int id : new int[]{R.id.item_image, R.id.item_small_image}) {
                View picture = card.findViewById(id);
                assertTrue(picture.getWidth() + "x" + picture.getHeight(), picture.getWidth() > 1 && picture.getHeight() > 1);
            }
            card.performClick();
            // This is the card tap's intent, since the page's own intent was already taken at
            // setup.
            Intent page = started();
            assertEquals(WishPhotoDetailActivity.class.getName(), page.getComponent().getClassName());
            // p_id carries work 5's train_id.
            assertEquals("5", page.getStringExtra("p_id"));
        }
    }

    /** A served work with no pictures yet shows in the works tab. */
    @Test
    public void workWithNoPicturesShows() throws Exception {
        // The greedy regex runs from the first [ to the last ], which in work(5) are the bounds of
        // return_images, so the row is served with "return_images":[].
        local.serve("/train/list_train/?status=10", "{\"list\":[" + work(5).replaceFirst("\\[.*]", "[]") + "]}");
        AppNavigator.openPlanInsidePageDefault(RuntimeEnvironment.getApplication(), "7");
        try (ActivityController<PlanInsidePageActivity> c = Robolectric.buildActivity(PlanInsidePageActivity.class, started()).setup()) {
            RecyclerView works = ((PullRefreshLoadRecyclerViewFor5sing) fragment(c, WorksShowFragment.class).getView().findViewById(R.id.list_songs)).getRecyclerView();
            LocalServer.await(() -> LocalServer.shows(works, "work 5"));
            assertTrue(LocalServer.shows(works, "work 5"));
        }
    }

    /** On the first page the tabs show the page's colours: the picked tab its selected colour, the others theirs. */
    @Test
    public void tabsShowTheirColours() throws Exception {
        // No data is served, since only the colours of the tab titles are checked.
        AppNavigator.openPlanInsidePageDefault(RuntimeEnvironment.getApplication(), "7");
        try (ActivityController<PlanInsidePageActivity> c = Robolectric.buildActivity(PlanInsidePageActivity.class, started()).setup()) {
            // Idles so the navigator has built its title views.
            ShadowLooper.idleMainLooper();
            net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator navigator = (net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator)
                    ((net.lucode.hackware.magicindicator.MagicIndicator) c.get().findViewById(R.id.magic_indicator)).getNavigator();
            // Tab 0, selected on the first page, uses b_color_t10, and tab 1 uses b_color_t4.
            assertEquals(c.get().getResources().getColor(R.color.b_color_t10), ((TextView) navigator.getPagerTitleView(0)).getCurrentTextColor());
            assertEquals(c.get().getResources().getColor(R.color.b_color_t4), ((TextView) navigator.getPagerTitleView(1)).getCurrentTextColor());
        }
    }

    /**
     * The raise-content editor, started with the content JSON as the H5 page's launcher hands it:
     * the text shows, and an edit saved hands back the edited content with the two images.
     */
    @Test
    public void raiseContentEditSavesTheEdit() throws Exception {
        // Each \\\" in the source is a quote escaped inside JSON, so content is a JSON array
        // carried as a string value in json: one type 1000 entry with old text and two type 1001
        // entries with index 0 and 1.
        String content = "[{\\\"type\\\":1000,\\\"content\\\":\\\"old text\\\",\\\"index\\\":0},{\\\"type\\\":1001,\\\"content\\\":\\\"\\\",\\\"index\\\":0},"
                + "{\\\"type\\\":1001,\\\"content\\\":\\\"\\\",\\\"index\\\":1}]";
        String json = "{\"images\":[{\"url\":\"http://127.0.0.1:9/a.jpg\",\"size\":\"10x10\"},{\"url\":\"http://127.0.0.1:9/b.jpg\",\"size\":\"10x10\"}],\"content\":\"" + content + "\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanRaiseContentEditActivity.class).putExtra("CONTENT_JSON", json);
        try (ActivityController<PlanRaiseContentEditActivity> c = Robolectric.buildActivity(PlanRaiseContentEditActivity.class, intent).setup()) {
            View root = c.get().getWindow().getDecorView();
            assertTrue(LocalServer.texts(root), LocalServer.shows(root, "old text"));
            // The first rich text box holds old text; replacing it gives the edit that the saved
            // JSON must carry.
            android.widget.EditText first = (android.widget.EditText) ((com.zaltatro.moe.widget.richmodule.txt_img.MoeRichEditLayout) root.findViewById(R.id.moe_rich_layout)).getFirstRichEditText();
            first.setText("new text");
            root.findViewById(R.id.next_btn).performClick();
            // Saving finishes the activity, and its result intent carries RESULT_JSON.
            LocalServer.await(() -> c.get().isFinishing());
            Intent result = Shadows.shadowOf(c.get()).getResultIntent();
            String saved = result.getStringExtra("RESULT_JSON");
            // b.jpg is the second served image's file name, so the check shows the images are
            // carried into the result.
            assertTrue(saved, saved.contains("new text") && saved.contains("b.jpg"));
        }
    }

    /**
     * Searches only the activity's own fragment manager, not child managers, and returns the first
     * fragment of the type; if none is found the test fails with an AssertionError naming the
     * type.
     */
    private static <T> T fragment(ActivityController<?> c, Class<T> type) {
        for (Fragment f : ((FragmentActivity) c.get()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type);
    }

    /**
     * A work row: status 10, the full set buyable at 30, title "work <id>", maker as author and
     * two 100x100 images. For work(5) the train_id is "5", which the card's page then gets as
     * p_id.
     */
    static String work(int id) {
        return "{\"train_id\":\"" + id + "\",\"status\":10,\"can_buy_full\":1,\"full_price\":30,\"post_title\":\"work " + id + "\",\"user\":{\"user_id\":\"9\",\"nickname\":\"maker\"},"
                + "\"return_images\":[{\"url\":\"http://127.0.0.1:9/a.jpg\",\"w\":100,\"h\":100},{\"url\":\"http://127.0.0.1:9/b.jpg\",\"w\":100,\"h\":100}]}";
    }

    /**
     * A plan row: status 1 with 4 votes split 1 and 3 over two topics whose ids and names carry
     * the id. For plan(2) the topics are a2/A2 and b2/B2, the title is plan 2 and the nickname is
     * maker.
     */
    static String plan(int id) {
        return "{\"train_id\":\"" + id + "\",\"status\":1,\"user_id\":\"9\",\"title\":\"plan " + id + "\",\"total_poll\":4,\"topic1_poll\":1,\"topic2_poll\":3,"
                + "\"topic1\":{\"id\":\"a" + id + "\",\"name\":\"A" + id + "\"},\"topic2\":{\"id\":\"b" + id + "\",\"name\":\"B" + id + "\"},"
                + "\"user\":{\"user_id\":\"9\",\"nickname\":\"maker\"}}";
    }
}
