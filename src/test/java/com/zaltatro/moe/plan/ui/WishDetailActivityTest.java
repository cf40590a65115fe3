/*
 * Exercises WishDetailActivity and WishPhotoDetailActivity against a LocalServer, each launched
 * through an AppNavigator method and then built from the intent that launch produced. setUp serves
 * the same wish detail for every test. Each test adds the paths its flow needs: replies, support
 * rewards, photo details, gifts, balance, prices and order creation. Flows that leave the
 * activity, such as the order page or the supporters list, continue by building
 * FragmentContainerActivity from the newest launched intent. COMMENTS and commentsShownWhole are
 * also used by PlanPickDetailActivityTest. PHOTOS is a base that the gallery test edits with
 * string replacements.
 */
package com.zaltatro.moe.plan.ui;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.community.adapter.BaseOneCommentVH;
import com.zaltatro.moe.plan.dialog.ShareDialog;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A wish's page, opened as AppNavigator opens it: its share card and its support order. */
@RunWith(RobolectricTestRunner.class)
public class WishDetailActivityTest {
    private LocalServer local;

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        local = new LocalServer();
        // Registered here so every wish page shows wish 1 by maker, with target_money 100,
        // cur_money 40 and two supporters.
        local.serve("/train/collect_train_detail/", "{\"train_id\":\"1\",\"status\":1,\"title\":\"wish 1\",\"target_money\":100,\"cur_money\":40,"
                + "\"support_cnt\":2,\"collect_end_time_sec\":90000,\"down_url\":\"http://127.0.0.1:9/d\",\"user_id\":\"9\",\"user\":{\"user_id\":\"9\",\"nickname\":\"maker\"},"
                + "\"support_list\":[{\"user_id\":\"5\",\"nickname\":\"fan 5\"},{\"user_id\":\"6\",\"nickname\":\"fan 6\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        local.shutdown();
    }

    /** The share button shows the served wish's card, which is saved as an image for QQ; the QQ stand-in refuses. */
    @Test
    public void shareCardOfServedWish() throws Exception {
        AppNavigator.openWishDetailDefault(RuntimeEnvironment.getApplication(), "1", "test");
        try (ActivityController<WishDetailActivity> c = Robolectric.buildActivity(WishDetailActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "wish 1"));
            // The click on right_img is expected to show a ShareDialog as the latest dialog
            // Robolectric recorded.
            root.findViewById(R.id.right_img).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareDialog);
            View card = share.findViewById(R.id.share_content_layout);
            // The card is measured only once the dialog lays out, so its texts are checked after
            // it has a height.
            LocalServer.await(() -> card.getHeight() > 0);
            assertTrue(LocalServer.texts(card), LocalServer.shows(card, "maker"));
            assertTrue(LocalServer.texts(card), LocalServer.shows(card, "60%"));
            share.findViewById(R.id.share_qq_iv).performClick();
            LocalServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("当前手机未安装QQ", ShadowToast.getTextOfLatestToast());
        }
    }

    /** At 411x891 dp the comment tab shows two served comments whole on its first screen. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void commentTabShowsTwoCommentsOnFirstScreen() throws Exception {
        local.serve("/common/list_reply/", COMMENTS);
        AppNavigator.openWishDetailDefault(RuntimeEnvironment.getApplication(), "1", "test");
        try (ActivityController<WishDetailActivity> c = Robolectric.buildActivity(WishDetailActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "wish 1"));
            // Clicking the second indicator asks the view pager for the comment page; the looper
            // idle and computeScroll below finish the move.
            root.findViewById(R.id.magic_indicator_id_two).performClick();
            // The pager scrolls to the comment page as it draws, which Robolectric does not do.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            // computeScroll moves the pager to its scroller's current position, which a drawn
            // frame would otherwise do.
            root.findViewById(R.id.view_pager).computeScroll();
            LocalServer.await(() -> commentsShownWhole(root) >= 2);
            assertTrue(commentsShownWhole(root) >= 2);
        }
    }

    /**
     * Two replies by fan, ids 11 ("first") and 12 ("second"), neither with sub-comments;
     * PlanPickDetailActivityTest posts under 11.
     */
    static final String COMMENTS = "{\"list\":[{\"reply_id\":11,\"content\":\"first\",\"user_id\":8,\"user\":{\"user_id\":\"8\",\"nickname\":\"fan\"}},"
            + "{\"reply_id\":12,\"content\":\"second\",\"user_id\":8,\"user\":{\"user_id\":\"8\",\"nickname\":\"fan\"}}]}";

    /** The comment rows of the screen's comment list that show whole, none of them cut off by the screen's edge or a bar. */
    static int commentsShownWhole(View root) {
        // Expects the screen's list_songs view to be a PullRefreshLoadRecyclerViewFor5sing; the
        // count runs over its inner RecyclerView.
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) root.findViewById(R.id.list_songs)).getRecyclerView();
        int whole = 0;
        Rect shown = new Rect();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only attached children are seen, and holders of other types, such as headers, are
            // skipped. getGlobalVisibleRect is false for a fully hidden row. A row 120 px tall
            // with 30 px under a bar has a visible height of 90, so it is not counted either. Only
            // height is compared, so side clipping does not matter.
            if (list.getChildViewHolder(row) instanceof BaseOneCommentVH && row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight()) whole++;
        }
        return whole;
    }

    /**
     * Supporting the wish: the served rewards are listed, the picked one (with the agreement read)
     * opens the order page, whose Alipay order is created and left unpaid by the stand-in, which
     * the page says.
     */
    @Test
    public void supportOrderStaysUnpaid() throws Exception {
        // Two rewards, r1 at money 6 and r2 at money 30; the order creation answers with order_id
        // o1.
        local.serve("/train/pre_support/", "{\"user\":{\"user_id\":\"9\",\"nickname\":\"maker\"},\"return_on_txt\":["
                + "{\"return_id\":\"r1\",\"title\":\"reward 1\",\"money\":6,\"num\":10,\"txt\":\"a photo\"},"
                + "{\"return_id\":\"r2\",\"title\":\"reward 2\",\"money\":30,\"num\":10,\"txt\":\"a set\"}]}")
                .serve("/order/alipay_create/", "{\"order_id\":\"o1\",\"request_params\":\"sign=1\"}");
        AppNavigator.openWishDetailDefault(RuntimeEnvironment.getApplication(), "1", "test");
        try (ActivityController<WishDetailActivity> c = Robolectric.buildActivity(WishDetailActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(root, "wish 1"));
            root.findViewById(R.id.fl_wish_support).performClick();
            Dialog support = ShadowDialog.getLatestDialog();
            View dialogRoot = support.getWindow().getDecorView();
            android.support.v7.widget.RecyclerView rewards = support.findViewById(R.id.recyclerView);
            // Waits until reward 1 is on screen and position 0 has a bound holder, so the click
            // below has a row to hit.
            LocalServer.await(() -> LocalServer.shows(dialogRoot, "reward 1") && rewards.findViewHolderForAdapterPosition(0) != null);
            rewards.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The reward is picked and the agreement ticked before tv_confirm, and the order page
            // is then expected to show reward 1.
            support.findViewById(R.id.iv_protocol).performClick();
            support.findViewById(R.id.tv_confirm).performClick();

            // The confirm click launched the order page; building FragmentContainerActivity from
            // the newest launched intent is how the test reaches it, nested while the wish page is
            // still open.
            try (ActivityController<com.zaltatro.moe.base.FragmentContainerActivity> order = Robolectric.buildActivity(
                    com.zaltatro.moe.base.FragmentContainerActivity.class, PlanInsidePageActivityTest.started()).setup()) {
                View page = order.get().getWindow().getDecorView();
                assertTrue(LocalServer.texts(page), LocalServer.shows(page, "reward 1"));
                ((android.widget.RadioButton) page.findViewById(R.id.rb_alipay)).setChecked(true);
                page.findViewById(R.id.btn_pay).performClick();
                String body = local.request("/order/alipay_create/").getBody().readUtf8();
                // Reward r1's served money 6 is expected in the body as the string "6.0", next to
                // return_id r1.
                assertTrue(body, body.contains("\"return_id\":\"r1\"") && body.contains("\"product_money\":\"6.0\""));
                // String.valueOf turns a missing toast into "null", so the wait keeps going until
                // the payment outcome toast appears.
                LocalServer.await(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
                assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Photo work 1 with status 10, is_reward 1, two gift senders and two 100x100 images; the
     * gallery test rewrites it into three priced images.
     */
    static final String PHOTOS = "{\"train_id\":\"1\",\"status\":10,\"is_reward\":1,\"post_title\":\"photos 1\",\"user_id\":\"9\",\"user\":{\"user_id\":\"9\",\"nickname\":\"maker\"},"
            + "\"gift_info\":{\"count\":2,\"user_list\":[{\"user_id\":\"5\",\"nickname\":\"fan 5\"},{\"user_id\":\"6\",\"nickname\":\"fan 6\"}]},"
            + "\"return_images\":[{\"url\":\"http://127.0.0.1:9/a.jpg\",\"w\":100,\"h\":100},{\"url\":\"http://127.0.0.1:9/b.jpg\",\"w\":100,\"h\":100}]}";

    /** At 411x891 dp the supporters that a wish's photos page opens show their avatars with a size. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void photoSupportersAvatarsHaveASize() throws Exception {
        local.serve("/train/return_img_train_detail/", PHOTOS).serve("/train/list_buy_img/", "{\"count\":2,\"list\":["
                + "{\"img_cnt\":1,\"user\":{\"user_id\":\"5\",\"nickname\":\"fan 5\",\"avatar\":\"http://127.0.0.1:9/5.jpg\"}},"
                + "{\"img_cnt\":2,\"user\":{\"user_id\":\"6\",\"nickname\":\"fan 6\",\"avatar\":\"http://127.0.0.1:9/6.jpg\"}}]}");
        AppNavigator.openWishPhotoDetailFull(RuntimeEnvironment.getApplication(), "1", false, "test");
        try (ActivityController<WishPhotoDetailActivity> c = Robolectric.buildActivity(WishPhotoDetailActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            RecyclerView rows = c.get().findViewById(R.id.rv);
            LocalServer.await(() -> rows.getAdapter().getItemCount() > 3);
            // The supporters card is the last row, as no recommended works are served.
            int last = rows.getAdapter().getItemCount() - 1;
            // Scrolling first is needed because findViewHolderForAdapterPosition only finds rows
            // that are bound and laid out.
            rows.scrollToPosition(last);
            LocalServer.await(() -> rows.findViewHolderForAdapterPosition(last) != null);
            // The tap on the support count launches the supporters list; the try block closes this
            // controller before that list's activity is built below.
            rows.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.tv_support_count).performClick();
        }
        try (ActivityController<com.zaltatro.moe.base.FragmentContainerActivity> c = Robolectric.buildActivity(
                com.zaltatro.moe.base.FragmentContainerActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            View root = c.get().getWindow().getDecorView();
            // Waits for exactly two avatars, one for each served buyer, before their sizes are
            // read.
            LocalServer.await(() -> LocalServer.views(root, R.id.iv_avatar).size() == 2);
            for (View avatar : LocalServer.views(root, R.id.iv_avatar)) {
                // Each side must be more than 1 px, so a collapsed 0 or 1 px image fails; the
                // message gives the size as width x height.
                assertTrue(avatar.getWidth() + "x" + avatar.getHeight(), avatar.getWidth() > 1 && avatar.getHeight() > 1);
            }
        }
    }

    /**
     * A wish's photos with their presents: the reward row opens the present dialog with the served
     * gifts; a gift paid in cookies is sent, one in macarons past the balance opens the recharge,
     * whose Alipay order the stand-in leaves unpaid, which the screen says.
     */
    @Test
    public void presentSentAndRechargeStaysUnpaid() throws Exception {
        // cake costs 10 with coin_type 2 and cookie costs 1 with coin_type 1; the balance is lolly
        // 3 and macar 1, and send_gift answers lolly 2, one less after the cookie.
        local.serve("/train/return_img_train_detail/", PHOTOS)
                .serve("/train/get_gift_list/", "[{\"id\":\"g1\",\"name\":\"cake\",\"price\":10,\"coin_type\":2},{\"id\":\"g2\",\"name\":\"cookie\",\"price\":1,\"coin_type\":1}]")
                .serve("/user/money/", "{\"lolly\":3,\"macar\":1}")
                .serve("/train/send_gift/", "{\"lolly\":2,\"macar\":1}")
                .serve("/order/list_price/", "[{\"price_id\":1,\"fee\":6,\"name\":\"six\",\"money\":60},{\"price_id\":2,\"fee\":30,\"name\":\"thirty\",\"money\":300}]")
                .serve("/order/alipay_create/", "{\"order_id\":\"o1\",\"request_params\":\"sign=1\"}");
        AppNavigator.openWishPhotoDetailFull(RuntimeEnvironment.getApplication(), "1", false, "test");
        try (ActivityController<WishPhotoDetailActivity> c = Robolectric.buildActivity(WishPhotoDetailActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            android.support.v7.widget.RecyclerView rows = c.get().findViewById(R.id.rv);
            // Reads the recorded balance request; the result is not used.
            local.request("/user/money/");
            LocalServer.await(() -> rows.getAdapter().getItemCount() > 3);
            // Rows are bound lazily, so the loop scrolls one position at a time and waits for
            // layout until a reward_view is bound or the list ends; get(0) below throws if none
            // was found.
            for (int i = 0; i < rows.getAdapter().getItemCount() && LocalServer.views(rows, R.id.reward_view).isEmpty(); i++) {
                rows.scrollToPosition(i);
                LocalServer.await(() -> !rows.isLayoutRequested());
            }
            LocalServer.views(rows, R.id.reward_view).get(0).performClick();
            Dialog present = ShadowDialog.getLatestDialog();
            assertTrue(present instanceof com.zaltatro.moe.plan.dialog.PresentDialog);
            android.support.v7.widget.RecyclerView gifts = present.findViewById(R.id.rv);
            LocalServer.await(() -> gifts.getChildCount() == 2);
            assertTrue(LocalServer.texts(gifts), LocalServer.shows(gifts, "cookie"));

            // Child 1 is the cookie, second as served; tapping it and then tv_reward sends it, and
            // the send body must name g2.
            gifts.getChildAt(1).performClick();
            present.findViewById(R.id.tv_reward).performClick();
            String sent = local.request("/train/send_gift/").getBody().readUtf8();
            assertTrue(sent, sent.contains("g2"));

            // Child 0 is the cake, whose price of 10 is past the macar balance of 1, so tv_reward
            // is expected to open a RechargeDialog instead of sending.
            gifts.getChildAt(0).performClick();
            Thread.sleep(1000);
            present.findViewById(R.id.tv_reward).performClick();
            Dialog recharge = ShadowDialog.getLatestDialog();
            assertTrue(recharge instanceof com.zaltatro.moe.plan.dialog.RechargeDialog);
            android.support.v7.widget.RecyclerView prices = recharge.findViewById(R.id.rv);
            // Two prices are served but three items are awaited, so the recharge adapter holds one
            // row beyond the served prices.
            LocalServer.await(() -> prices.getAdapter().getItemCount() == 3);
            // The payment choice is made before confirm; the order creation that follows ends in
            // the unpaid outcome the last toast reports.
            recharge.findViewById(R.id.fl_alipay).performClick();
            recharge.findViewById(R.id.btn_confirm).performClick();
            local.request("/order/alipay_create/");
            LocalServer.await(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * At 411x891 dp a work's gallery with a bought, a locked and a free photo: none shows the 付费 tag,
     * a touch on the bought photo opens the viewer, one on the locked photo's lock opens the buy at its price.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void workGalleryOpensTheBoughtPhotoAndBuysTheLockedOne() throws Exception {
        // The first replace swaps is_reward for image_type 1. "h":100}, matches only a.jpg, the
        // one followed by a comma, giving price 4 and is_auth 1: the bought photo. "h":100}]
        // matches only b.jpg, giving price 5 and is_auth 0: the locked one. It also appends c.jpg
        // with price -1: the free one. The served balance has macar 20.
        local.serve("/train/return_img_train_detail/", PHOTOS.replace("\"is_reward\":1,", "\"image_type\":1,")
                .replace("\"h\":100},", "\"h\":100,\"price\":4,\"is_auth\":1},").replace("\"h\":100}]", "\"h\":100,\"price\":5,\"is_auth\":0},{\"url\":\"http://127.0.0.1:9/c.jpg\",\"w\":100,\"h\":100,\"price\":-1}]"))
                .serve("/user/money/", "{\"lolly\":3,\"macar\":20}");
        AppNavigator.openWishPhotoDetailFull(RuntimeEnvironment.getApplication(), "1", false, "test");
        try (ActivityController<WishPhotoDetailActivity> c = Robolectric.buildActivity(WishPhotoDetailActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            RecyclerView rows = c.get().findViewById(R.id.rv);
            local.request("/user/money/");
            // Also waits for the served balance to be stored, as read through
            // MoeUserDao.getMoneyEntity.
            LocalServer.await(() -> rows.getAdapter().getItemCount() > 3 && com.zaltatro.moe.user.MoeUserDao.getMoneyEntity() != null);
            // The gallery is the nested recycler_view inside the first row of the detail list.
            RecyclerView photos = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view);
            for (int i = 0; i < 3; i++) {
                photos.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                // None of the bought, locked or free photos may show tv_paid_tag; each is scrolled
                // to and laid out before its holder is looked up.
                assertEquals(View.GONE, photos.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_paid_tag).getVisibility());
            }
            photos.scrollToPosition(0);
            ShadowLooper.idleMainLooper();
            LocalServer.touch(photos.findViewHolderForAdapterPosition(0).itemView);
            // The bought photo's touch must launch LookBigImgActivity, seen as the component of
            // the newest launched intent.
            assertEquals(com.zaltatro.moe.lookbigimg.LookBigImgActivity.class.getName(), PlanInsidePageActivityTest.started().getComponent().getClassName());
            photos.scrollToPosition(1);
            ShadowLooper.idleMainLooper();
            LocalServer.touch(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.group_unlock));
            Dialog buy = ShadowDialog.getLatestDialog();
            assertTrue(buy instanceof com.zaltatro.moe.plan.dialog.BuyImageDialog);
            ShadowLooper.idleMainLooper();
            // The buy dialog must show b.jpg's served price, 5.
            assertEquals("5", ((android.widget.TextView) buy.findViewById(R.id.tv_price)).getText().toString());
        }
    }

    /** At 411x891 dp the support dialog's agreement tick is a finger's size: a touch on it shows the tick, and 确定 opens the order page. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void supportAgreementTickTakesAFingersTouch() throws Exception {
        local.serve("/train/pre_support/", "{\"user\":{\"user_id\":\"9\",\"nickname\":\"maker\"},\"return_on_txt\":["
                + "{\"return_id\":\"r1\",\"title\":\"reward 1\",\"money\":6,\"num\":10,\"txt\":\"a photo\"}]}");
        AppNavigator.openWishDetailDefault(RuntimeEnvironment.getApplication(), "1", "test");
        try (ActivityController<WishDetailActivity> c = Robolectric.buildActivity(WishDetailActivity.class, PlanInsidePageActivityTest.started()).setup()) {
            LocalServer.await(() -> LocalServer.shows(c.get().getWindow().getDecorView(), "wish 1"));
            c.get().findViewById(R.id.fl_wish_support).performClick();
            Dialog support = ShadowDialog.getLatestDialog();
            RecyclerView rewards = support.findViewById(R.id.recyclerView);
            LocalServer.await(() -> rewards.findViewHolderForAdapterPosition(0) != null);
            LocalServer.touch(rewards.findViewHolderForAdapterPosition(0).itemView);
            android.widget.ImageView tick = support.findViewById(R.id.iv_protocol);
            // The smaller side must reach 40 dp in pixels; at density 2.0 that is 80 px each way.
            assertTrue(tick.getWidth() + "x" + tick.getHeight(), Math.min(tick.getWidth(), tick.getHeight()) >= 40 * tick.getResources().getDisplayMetrics().density);
            LocalServer.touch(tick);
            // getCurrent gives the drawable the image shows in its present state, which after the
            // touch must hold the same bitmap as gou_1050.
            android.graphics.drawable.Drawable shown = tick.getDrawable().getCurrent();
            assertTrue(String.valueOf(shown), shown instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap()
                    .sameAs(((android.graphics.drawable.BitmapDrawable) tick.getResources().getDrawable(R.drawable.gou_1050)).getBitmap()));
            LocalServer.touch(support.findViewById(R.id.tv_confirm));
            // Confirm must launch the order page, seen as FragmentContainerActivity being the
            // component of the newest launched intent.
            assertEquals(com.zaltatro.moe.base.FragmentContainerActivity.class.getName(), PlanInsidePageActivityTest.started().getComponent().getClassName());
        }
    }
}
