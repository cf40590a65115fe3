/*
 * Robolectric tests for the post screen CommunityDetailActivity and the screens and dialogs it
 * leads to: the comment box, the favourite-free like, the report menu, the image viewer, the gift,
 * recharge and photo purchase dialogs, plus the comment replies page and the text-and-picture
 * editor. Most tests call open, which stubs post_detail with JSON built by post, article, or a
 * replace on post, starts the screen through AppNavigator and takes the new activity from Served.
 * They then wait for rows, touch views through LocalServer or the local touch helper, which also
 * checks the word shown and a 40dp size, and assert on the requests Served records. The static
 * post, reply and PHOTO builders are also used by other test classes.
 */
package com.zaltatro.moe.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.google.gson.Gson;
import com.zaltatro.moe.community.dialog.ReportDialog;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.ui.CmyCommentDetailActivity;
import com.zaltatro.moe.community.utils.PostCache;
import com.zaltatro.moe.community.ui.CommunityDetailActivity;
import com.zaltatro.moe.community.ui.SendTxtImgActivity;
import com.zaltatro.moe.lookbigimg.LookBigImgActivity;
import com.zaltatro.moe.plan.dialog.PlanCommentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post screen, as a feed opens it: the post with its comments, praise. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * Stub server for the current test, created fresh in setUp and shut down in tearDown.
     */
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

    /** Opens the served post as a feed does. */
    private ActivityController<CommunityDetailActivity> open(int id, String post) {
        // The stub is set before the screen starts, because the screen requests post_detail as it
        // opens.
        served.on("/circle/post_detail/", Served.ok(post));
        AppNavigator.openPostDetailById(RuntimeEnvironment.getApplication(), id);
        // Returns a controller for the new CommunityDetailActivity, which callers close in
        // try-with-resources.
        return Served.next(CommunityDetailActivity.class);
    }

    /** The screen's list. */
    private static RecyclerView rows(ActivityController<? extends android.app.Activity> c) {
        // Reads the list_songs wrapper without waiting, so callers must call it after the activity
        // has its view.
        return ((PullRefreshLoadRecyclerViewFor5sing) c.get().findViewById(R.id.list_songs)).getRecyclerView();
    }

    /**
     * Builds a comment on post 5 by user 8, nicknamed fan, whose floor is its id as a string:
     * reply(11, "first") has floor "11".
     */
    static String reply(int id, String text) {
        return "{\"reply_id\":" + id + ",\"post_id\":5,\"user_id\":8,\"content\":\"" + text
                + "\",\"floor\":\"" + id + "\",\"user\":{\"user_id\":\"8\",\"nickname\":\"fan\"}}";
    }

    static String post(int id) {
        // Unlike the CirclesTabTest form, this post has like and reply counts of 2 and embeds
        // replies 11 and 12, so the screen shows the post plus two comment rows. Tests derive
        // other kinds by replacing "type":1, with more fields.
        return "{\"post_id\":" + id + ",\"title\":\"post " + id + "\",\"content\":\"text " + id + "\",\"type\":1,"
                + "\"status\":1,\"block_id\":3,\"block_name\":\"cos\",\"user_id\":7,\"like_cnt\":2,\"reply_cnt\":2,"
                + "\"user\":{\"user_id\":\"7\",\"nickname\":\"poster\"},"
                + "\"reply\":[" + reply(11, "first") + "," + reply(12, "second") + "]}";
    }

    @Test
    public void showsPostAndCommentsAndSendsPraise() throws Exception {
        try (ActivityController<CommunityDetailActivity> c = open(5, post(5))) {
            assertEquals("5", Served.param(served.request("/circle/post_detail/"), "post_id"));
            RecyclerView rows = rows(c);
            // Three rows: the post and its two comments.
            Served.awaitRows(rows, 3);

            // Praising must send like_post for post 5 and leave post 5 in PostCache under key 5.
            c.get().findViewById(R.id.quick_like_layout).performClick();
            assertEquals("5", Served.param(served.request("/circle/like_post/"), "post_id"));
            assertTrue(PostCache.INSTANCE.getPostCache().containsKey(5));

            c.get().findViewById(R.id.tv_post_comment_guide).performClick();
            // Lets the comment box show before it is looked up under the tag BasePostContent in
            // the child manager of the activity's first fragment.
            ShadowLooper.idleMainLooper();
            PlanCommentDialog reply = (PlanCommentDialog) c.get().getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager().findFragmentByTag("BasePostContent");
            ((EditText) reply.getView().findViewById(R.id.cmy_content_et)).setText("nice");
            // Sending must post send_reply with post_id 5 and the typed content nice.
            reply.getView().findViewById(R.id.send_btn).performClick();
            RecordedRequest sent = served.request("/circle/send_reply/");
            assertEquals("5", Served.param(sent, "post_id"));
            assertEquals("nice", Served.param(sent, "content"));
        }
    }

    /** An opened post joins the posts viewed before, which storage keeps. */
    @Test
    public void anOpenedPostJoinsThePostsViewedBefore() throws Exception {
        // Starts from an empty cache, so only the stored post and the opened post can be present.
        PostCache.INSTANCE.clearCache();
        // Seeds storage under KEY_SYNC_OLD_PREFRE_DATA with a JSON map from id 6 to post 6; after
        // post 5 opens, the cache keys must include both 5 and 6.
        com.zaltatro.moe.base.utils.SharedPrefsUtil.putSharedString(RuntimeEnvironment.getApplication(), "KEY_SYNC_OLD_PREFRE_DATA", "{\"6\":" + post(6) + "}");
        try (ActivityController<CommunityDetailActivity> c = open(5, post(5))) {
            Served.awaitRows(rows(c), 3);
            assertTrue(PostCache.INSTANCE.getPostCache().keySet().toString(), PostCache.INSTANCE.getPostCache().keySet().containsAll(java.util.Arrays.asList(5, 6)));
        }
    }

    /** At 411x891 dp a photo post's photo row leaves the post's text on the first screen. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void photoPostShowsItsTextOnFirstScreen() throws Exception {
        // The replace gives post 6 image_type 0 and one 100x100 photo.
        try (ActivityController<CommunityDetailActivity> c = open(6, post(6).replace("\"type\":1,", "\"type\":1,\"image_type\":0,\"images\":[{\"url\":\"http://127.0.0.1:9/a.jpg\",\"size\":\"100x100\"}],"))) {
            RecyclerView rows = rows(c);
            Served.awaitRows(rows, 3);
            // Idles the looper so the rows are laid out before visible bounds are read.
            ShadowLooper.idleMainLooper();
            Rect shown = new Rect();
            boolean whole = false;
            for (View text : LocalServer.views(rows, R.id.tv_post_detail_content)) {
                // A content view counts only if it reads text 6 and its visible height equals its
                // full height, so a view cut off at the screen's edge fails; one such view among
                // all found is enough.
                whole |= "text 6".equals(((TextView) text).getText().toString()) && text.getGlobalVisibleRect(shown) && shown.height() == text.getHeight();
            }
            assertTrue(whole);
        }
    }

    /**
     * One 100x100 photo; tests insert it into images arrays and derive variants from it by
     * replace.
     */
    static final String PHOTO = "{\"url\":\"http://127.0.0.1:9/a.jpg\",\"size\":\"100x100\"}";

    /** Opens the served post as a feed does: its first row is of the kind, and its text and both comments show. */
    void opensWithTextAndComments(int id, int kind, String post) throws Exception {
        try (ActivityController<CommunityDetailActivity> c = open(id, post)) {
            RecyclerView rows = rows(c);
            // Four rows are awaited, then the first row's view type must equal the kind passed in.
            Served.awaitRows(rows, 4);
            assertEquals(kind, rows.getAdapter().getItemViewType(0));
            for (String text : new String[]{"text " + id, "first", "second"}) {
                boolean shown = false;
                // Each text is sought by scrolling to each position in turn until
                // LocalServer.shows finds it, because a tall first row can push later rows off
                // screen; the loop stops at the first hit.
                for (int i = 0; i < rows.getAdapter().getItemCount() && !shown; i++) {
                    rows.scrollToPosition(i);
                    ShadowLooper.idleMainLooper();
                    shown = LocalServer.shows(rows, text);
                }
                assertTrue(kind + " shows " + text, shown);
            }
        }
    }

    /** At 411x891 dp a comment's 关注 shows its word at a finger's size and follows the comment's author. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void commentFollowFollowsItsAuthor() throws Exception {
        try (ActivityController<CommunityDetailActivity> c = open(5, post(5))) {
            RecyclerView rows = rows(c);
            // Waits until at least one tv_follow is laid out, then touches the first after
            // checking it reads 关注 at a finger's size.
            Served.await(() -> !LocalServer.views(rows, R.id.tv_follow).isEmpty());
            touch(c.get().getWindow().getDecorView(), LocalServer.views(rows, R.id.tv_follow).get(0), "关注");
            // Both comments are by user 8, so the follow must send user/focus with focus_user_id
            // 8.
            assertEquals("8", Served.param(served.request("/user/focus/"), "focus_user_id"));
        }
    }

    /** A post whose photos come as a sideways gallery (row kind 998) opens with its text and comments. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void galleryPostShowsItsTextAndComments() throws Exception {
        // image_type 1 with two photos must give view type 998 at position 0, with text 7 and both
        // comments findable.
        opensWithTextAndComments(7, 998, post(7).replace("\"type\":1,", "\"type\":1,\"image_type\":1,\"images\":[" + PHOTO + "," + PHOTO + "],"));
    }

    /** A gallery's free photo shows no price; a paid photo not yet bought shows its price. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void galleryPricesOnlyThePhotoNotBought() throws Exception {
        // The second photo gets price 5 and is_auth 0 by replacing its closing brace; the first
        // stays plain PHOTO.
        try (ActivityController<CommunityDetailActivity> c = open(8, post(8).replace("\"type\":1,", "\"type\":1,\"image_type\":1,\"images\":[" + PHOTO + ","
                + PHOTO.replace("}", ",\"price\":5,\"is_auth\":0}") + "],"))) {
            RecyclerView rows = rows(c);
            Served.awaitRows(rows, 3);
            // Row 0 is the gallery row; its inner rv_post_detail_photos list holds one item per
            // photo.
            RecyclerView photos = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_post_detail_photos);
            // The free photo at position 0 must not show 马卡龙 at all; position 1 is scrolled to,
            // and it must show 5马卡龙.
            assertTrue(LocalServer.texts(photos), !LocalServer.shows(photos.findViewHolderForAdapterPosition(0).itemView, "马卡龙"));
            photos.scrollToPosition(1);
            ShadowLooper.idleMainLooper();
            assertTrue(LocalServer.texts(photos), LocalServer.shows(photos.findViewHolderForAdapterPosition(1).itemView, "5马卡龙"));
        }
    }

    /** The other kinds of post: photo, photo taller than a texture, text, recording, article with a photo. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void everyPostKindShowsItsTextAndComments() throws Exception {
        // kinds[i] pairs with fields[i], and each field string replaces "type":1, in post(20 + i);
        // the second differs from the first only in the photo size 100x5000.
        int[] kinds = {999, 800, 1000, 1001, 1004};
        String[] fields = {"\"type\":1,\"image_type\":0,\"images\":[" + PHOTO + "],",
                "\"type\":1,\"image_type\":0,\"images\":[" + PHOTO.replace("100x100", "100x5000") + "],", "\"type\":1,",
                "\"type\":2,\"records\":[{\"hash\":\"h\",\"len\":3}],", null};
        for (int i = 0; i < kinds.length; i++) {
            int id = 20 + i;
            // The last fields entry is null because kind 1004 is built by article instead, so the
            // null never reaches replace.
            opensWithTextAndComments(id, kinds[i], kinds[i] == 1004 ? article(id) : post(id).replace("\"type\":1,", fields[i]));
        }
    }

    /** An article post: a photo, then its text. */
    static String article(int id) {
        // Makes post(id) a type 5 post with one photo and replaces its quoted content with a JSON
        // array that Gson encodes as a string: an entry of type 1001 at index 0, then a type 1000
        // entry holding text <id>, so article(30) still contains text 30.
        return post(id).replace("\"type\":1,", "\"type\":5,\"images\":[" + PHOTO + "],").replace("\"text " + id + "\"",
                new Gson().toJson("[{\"type\":1001,\"index\":0},{\"type\":1000,\"content\":\"text " + id + "\"}]"));
    }

    /** Tapping an article's photo opens the big image viewer on it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void articlePhotoOpensTheImageViewer() throws Exception {
        try (ActivityController<CommunityDetailActivity> c = open(30, article(30))) {
            RecyclerView rows = rows(c);
            Served.awaitRows(rows, 3);
            // The first dv_post_detail_photo must start LookBigImgActivity, which is closed at
            // once.
            LocalServer.views(rows, R.id.dv_post_detail_photo).get(0).performClick();
            Served.next(LookBigImgActivity.class).close();
        }
    }

    /** Reporting a post from its menu, whose title 分享到 stands above its entries: a reason row shows its word, and a tap sends the report with that reason. */
    @Test
    public void reportsThePostWithTheTappedReason() throws Exception {
        try (ActivityController<CommunityDetailActivity> c = open(5, post(5))) {
            RecyclerView rows = rows(c);
            Served.awaitRows(rows, 3);
            LocalServer.touch(c.get().findViewById(R.id.ib_post_detail_more));
            // The menu opened by the more button is the latest dialog right after the touch.
            Dialog options = ShadowDialog.getLatestDialog();
            RecyclerView menu = (RecyclerView) options.findViewById(R.id.mShareRecyclerView);
            Rect title = new Rect(), entries = new Rect();
            assertTrue(LocalServer.shows(options.findViewById(R.id.title), "分享到") && options.findViewById(R.id.title).getGlobalVisibleRect(title));
            menu.getGlobalVisibleRect(entries);
            // The title's bottom must not go below the top of the entries list.
            assertTrue(title + " " + entries, title.bottom <= entries.top);
            for (int i = 0; i < menu.getChildCount(); i++) {
                // Clicks every menu child that shows 举报; that click is expected to open
                // ReportDialog.
                if (LocalServer.shows(menu.getChildAt(i), "举报")) menu.getChildAt(i).performClick();
            }
            ShadowLooper.idleMainLooper();
            Dialog report = ShadowDialog.getLatestDialog();
            assertTrue(report instanceof ReportDialog);
            View garbage = report.findViewById(R.id.garbageLayout);
            // The failure message lists every text in the dialog; the garbage row must show 营销广告
            // and have a nonzero height.
            assertTrue(LocalServer.texts(report.getWindow().getDecorView()), LocalServer.shows(garbage, "营销广告") && garbage.getHeight() > 0);
            garbage.performClick();
            RecordedRequest sent = served.request("/user/complaint_user/");
            // The garbage reason is sent as complaint_user with operate_type 2 and source_id 5,
            // the post's id.
            assertEquals("2", Served.param(sent, "operate_type"));
            assertEquals("5", Served.param(sent, "source_id"));
        }
    }

    /** At 411x891 dp a comment's replies page shows the comment and its replies, with its 回复 bar under the list, whose tap opens the reply box. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void commentRepliesShowTheCommentAndItsReplies() throws Exception {
        // The replies page fetches the comment and its replies separately; two replies plus the
        // comment make three rows.
        served.on("/circle/reply_detail/", Served.ok(reply(11, "first")))
                .on("/circle/list_comment/", Served.ok("[{\"comment_id\":21,\"content\":\"re one\",\"from_nickname\":\"a\",\"from_user_id\":8},"
                        + "{\"comment_id\":22,\"content\":\"re two\",\"from_nickname\":\"b\",\"from_user_id\":9}]"));
        // The comment is parsed from the same reply JSON and passed with 1楼 and 0 to
        // openReplyDetail.
        CmyReplyEntity comment = new Gson().fromJson(reply(11, "first"), CmyReplyEntity.class);
        AppNavigator.openReplyDetail(RuntimeEnvironment.getApplication(), 11, "1楼", comment, 0);
        try (ActivityController<CmyCommentDetailActivity> c = Served.next(CmyCommentDetailActivity.class)) {
            // Both requests must carry reply_id 11.
            assertEquals("11", Served.param(served.request("/circle/reply_detail/"), "reply_id"));
            assertEquals("11", Served.param(served.request("/circle/list_comment/"), "reply_id"));
            RecyclerView rows = rows(c);
            Served.awaitRows(rows, 3);
            View bar = c.get().findViewById(R.id.two_comment_layout);
            Rect list = new Rect(), at = new Rect();
            c.get().findViewById(R.id.list_songs).getGlobalVisibleRect(list);
            assertTrue(LocalServer.shows(bar, "回复") && bar.getGlobalVisibleRect(at));
            // The bar must lie wholly below the list's visible bottom and be at least 40dp tall.
            assertTrue(at.toShortString(), at.top >= list.bottom && at.height() >= Math.round(40 * bar.getResources().getDisplayMetrics().density));
            bar.performClick();
            ShadowLooper.idleMainLooper();
            // Tapping the bar must add the fragment tagged two_comment_dialog.
            assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("two_comment_dialog").isAdded());
        }
    }

    /**
     * A gallery with a free, a bought and two locked photos at 411x891 dp: a touch on the gallery
     * opens the viewer from the free photo; a touch on the cover beside it lists the locked two,
     * which, picked, read 购买 and 2, and 购买 opens the buy at their sum, on its white panel with its
     * 支付, which sends both.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void galleryCoverBuysThePickedPhotos() throws Exception {
        // locked leaves img_id open: appending 1","price":5} gives img_id i1 at price 5, and
        // 2","price":3} gives i2 at price 3, both with is_auth 0. The gallery thus holds a plain
        // photo, a photo priced 4 without is_auth, then the two locked photos.
        String locked = PHOTO.replace("}", ",\"is_auth\":0,\"img_id\":\"i");
        // The wallet stub is read by the purchase step; it returns lolly 3 and macar 20.
        served.on("/user/money/", Served.ok("{\"lolly\":3,\"macar\":20}"));
        try (ActivityController<CommunityDetailActivity> c = open(9, post(9).replace("\"type\":1,", "\"type\":1,\"image_type\":1,\"images\":[" + PHOTO + ","
                + PHOTO.replace("}", ",\"price\":4}") + "," + locked + "1\",\"price\":5}," + locked + "2\",\"price\":3}],"))) {
            RecyclerView rows = rows(c);
            Served.awaitRows(rows, 3);
            ShadowLooper.idleMainLooper();
            View gallery = rows.findViewHolderForAdapterPosition(0).itemView;
            LocalServer.touch(gallery.findViewById(R.id.rv_post_detail_photos));
            // Touching the gallery must open the viewer, which is closed at once so the gallery
            // can be swiped.
            Served.next(LookBigImgActivity.class).close();
            RecyclerView pages = gallery.findViewById(R.id.rv_post_detail_photos);
            // Three swipes across four photos must move the first fully shown photo to 1, 2 and 3
            // in turn.
            for (int page = 1; page < 4; page++) {
                swipe(pages);
                assertEquals(page, ((LinearLayoutManager) pages.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
            }
            // The cover's touch opens the list dialog, whose buy button starts as 购买单张.
            LocalServer.touch(gallery.findViewById(R.id.dv_cover));
            Dialog list = ShadowDialog.getLatestDialog();
            TextView buy = list.findViewById(R.id.buy_one_tv);
            assertEquals("购买单张", buy.getText().toString());
            RecyclerView photos = list.findViewById(R.id.img_list_rv);
            // Picking the first two listed photos must change the button to 购买 and show 2 in the
            // buy layout.
            LocalServer.touch(photos.getChildAt(0));
            LocalServer.touch(photos.getChildAt(1));
            assertEquals("购买", buy.getText().toString());
            assertTrue(LocalServer.texts(list.getWindow().getDecorView()), LocalServer.shows(list.findViewById(R.id.buy_one_layout), "2"));
            LocalServer.touch(buy);
            // The purchase dialog is awaited by type, since it appears after the buy touch.
            Served.await(() -> ShadowDialog.getLatestDialog() instanceof com.zaltatro.moe.plan.dialog.BuyImageDialog);
            Dialog pay = ShadowDialog.getLatestDialog();
            ShadowLooper.idleMainLooper();
            // The price shown must be 8, the sum of prices 5 and 3.
            assertEquals("8", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
            // Both the price and the pay button must show whole inside the dialog's panel.
            assertTrue(onPanel(pay, pay.findViewById(R.id.tv_price), pay.findViewById(R.id.tv_pay)));
            touch(pay.getWindow().getDecorView(), pay.findViewById(R.id.tv_pay), "支付");
            // Paying must send post_buy_img with img_ids i1,i2.
            assertEquals("i1,i2", Served.param(served.request("/circle/post_buy_img/"), "img_ids"));
        }
    }

    /** In the text-and-picture editor the 40dp 图片 entry opens the picker; a picture handed back by it shows its close mark, whose tap asks to delete it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void editorPictureCloseAsksToDeleteIt() throws Exception {
        AppNavigator.openSendPostTxtImg(RuntimeEnvironment.getApplication(), null);
        try (ActivityController<SendTxtImgActivity> c = Served.next(SendTxtImgActivity.class)) {
            // The picture entry must read 图片 and be at least 40dp on each side; its touch starts
            // the picker for result.
            touch(c.get().getWindow().getDecorView(), c.get().findViewById(R.id.picture_iv), "图片");
            ShadowActivity.IntentForResult picker = shadowOf(c.get()).getNextStartedActivityForResult();
            // Hands back one temp file path in a list under RESULT_IMG_PATH with RESULT_OK.
            shadowOf(c.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_IMG_PATH",
                    new ArrayList<>(Collections.singletonList(File.createTempFile("pic", ".jpg").getPath()))));
            // Advances the looper by a second so the returned picture and its close mark are laid
            // out.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            LocalServer.touch(c.get().findViewById(R.id.image_close));
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The close mark's touch must open a dialog that asks 是否删除该图片吗？
            assertTrue(LocalServer.texts(dialog), LocalServer.shows(dialog, "是否删除该图片吗？"));
        }
    }

    /** At 411x891 dp a rewarded post's 投喂 opens the gift dialog, where a picked gift is sent with 投喂. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void sendsTheGiftPickedFromThePostsReward() throws Exception {
        // Two gifts priced 1 and a balance of lolly 3 and macar 1.
        served.on("/user/money/", Served.ok("{\"lolly\":3,\"macar\":1}"))
                .on("/train/get_gift_list/", Served.ok("[{\"id\":\"g1\",\"name\":\"cake\",\"price\":1,\"coin_type\":1},"
                        + "{\"id\":\"g2\",\"name\":\"cookie\",\"price\":1,\"coin_type\":1}]"));
        // is_reward 1 and post_gift_info are added so the post has the tv_reward_owner view that
        // openGifts touches.
        try (ActivityController<CommunityDetailActivity> c = open(40, post(40).replace("\"type\":1,", "\"type\":1,\"is_reward\":1,\"post_gift_info\":{\"count\":0},"))) {
            Dialog gifts = openGifts(c);
            RecyclerView list = gifts.findViewById(R.id.rv);
            served.request("/user/money/");
            // Waits until the gift list shows cookie and the lolly count shows 3.
            Served.await(() -> LocalServer.shows(list, "cookie") && LocalServer.shows(gifts.findViewById(R.id.tv_lolly), "3"));
            // Picks the second gift, cookie with id g2; 投喂 then must send send_gift with g2 in its
            // body.
            touch(gifts.getWindow().getDecorView(), list.getChildAt(1), "cookie");
            touch(gifts.getWindow().getDecorView(), gifts.findViewById(R.id.tv_reward), "投喂");
            assertTrue(served.request("/train/send_gift/").getBody().readUtf8().contains("g2"));
        }
    }

    /** Touches the rewarded post's 投喂 and gives the gift dialog it opens. */
    private Dialog openGifts(ActivityController<CommunityDetailActivity> c) throws Exception {
        RecyclerView rows = rows(c);
        // Waits until a tv_reward_owner view is laid out, then touches the first after checking it
        // reads 投喂 at a finger's size.
        Served.await(() -> !LocalServer.views(rows, R.id.tv_reward_owner).isEmpty());
        touch(c.get().getWindow().getDecorView(), LocalServer.views(rows, R.id.tv_reward_owner).get(0), "投喂");
        return ShadowDialog.getLatestDialog();
    }

    /**
     * At 411x891 dp the gift dialog frames the picked gift, and its 充值 opens the recharge, whose
     * price rows and pay button stand on its white panel: a touched price, framed, is paid with 确认充值.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void giftDialogFramesThePickedGiftAndItsRechargePaysATouchedPrice() throws Exception {
        // Two gifts, plus two recharge prices: price_id 1 for 6 and price_id 2 for 30.
        served.on("/train/get_gift_list/", Served.ok("[{\"id\":\"g1\",\"name\":\"cake\",\"price\":1,\"coin_type\":1},"
                        + "{\"id\":\"g2\",\"name\":\"cookie\",\"price\":1,\"coin_type\":1}]"))
                .on("/order/list_price/", Served.ok("[{\"price_id\":1,\"fee\":6,\"name\":\"six\"},{\"price_id\":2,\"fee\":30,\"name\":\"thirty\"}]"));
        try (ActivityController<CommunityDetailActivity> c = open(41, post(41).replace("\"type\":1,", "\"type\":1,\"is_reward\":1,\"post_gift_info\":{\"count\":0},"))) {
            Dialog gifts = openGifts(c);
            RecyclerView list = gifts.findViewById(R.id.rv);
            Served.await(() -> LocalServer.shows(list, "cookie"));
            // The first gift starts framed; touching the second must move the frame to it.
            assertTrue(framed(list.getChildAt(0)) && !framed(list.getChildAt(1)));
            LocalServer.touch(list.getChildAt(1));
            assertTrue(!framed(list.getChildAt(0)) && framed(list.getChildAt(1)));
            touch(gifts.getWindow().getDecorView(), gifts.findViewById(R.id.tv_recharge), "充值");
            Dialog recharge = ShadowDialog.getLatestDialog();
            RecyclerView prices = recharge.findViewById(R.id.rv);
            Served.await(() -> LocalServer.shows(prices, "thirty"));
            LocalServer.touch(prices.getChildAt(1));
            // Touching price row 1, fee 30, must frame it and not row 0, and the row must be at
            // least 48dp tall, e.g. 96px at density 2.
            assertTrue(framed(prices.getChildAt(1)) && !framed(prices.getChildAt(0))
                    && prices.getChildAt(1).getHeight() >= 48 * prices.getResources().getDisplayMetrics().density);
            View pay = recharge.findViewById(R.id.btn_confirm);
            // The confirm button's text includes the touched fee, 30.
            touch(recharge.getWindow().getDecorView(), pay, "确认充值(30元)");
            Rect panel = new Rect(), row = new Rect(), button = new Rect();
            // Non-short-circuit & runs all three getGlobalVisibleRect calls, so every Rect is
            // filled before the message and the contains checks use them.
            boolean shown = recharge.findViewById(R.id.content).getGlobalVisibleRect(panel) & prices.getChildAt(1).getGlobalVisibleRect(row) & pay.getGlobalVisibleRect(button);
            assertTrue(panel + " " + row + " " + button, shown && panel.contains(row) && panel.contains(button)
                    && recharge.findViewById(R.id.content).getBackground() != null);
            // The order request must carry price_id as the quoted string "2" in its body.
            assertTrue(served.request("/order/wechat_create/").getBody().readUtf8().contains("\"price_id\":\"2\""));
        }
    }

    /** The views show whole inside the dialog's white panel, its content. */
    private static boolean onPanel(Dialog dialog, View... views) {
        // False if the panel has no background or any view is not wholly inside the panel's
        // visible rect; with no views, only the panel check counts.
        View content = dialog.findViewById(R.id.content);
        Rect panel = new Rect(), at = new Rect();
        boolean shown = content.getBackground() != null && content.getGlobalVisibleRect(panel);
        for (View view : views) shown &= view.getGlobalVisibleRect(at) && panel.contains(at);
        return shown;
    }

    /** A row that shows its selected state: its background is not clear there. */
    private static boolean framed(View row) {
        // getCurrent picks the drawable for the current state, so a selector background counts as
        // framed only while that drawable is not transparent.
        return row.getBackground() != null && row.getBackground().getCurrent().getOpacity() != android.graphics.PixelFormat.TRANSPARENT;
    }

    /** A touch at the middle of the shown view, which shows the word at a finger's size. */
    private static void touch(View window, View view, String word) {
        // Idles first so the view has its latest text and size; the failure message lists the
        // window's texts.
        ShadowLooper.idleMainLooper();
        assertTrue(LocalServer.texts(window), LocalServer.shows(view, word));
        // The smaller side must reach 40dp, e.g. 80px at density 2.
        assertTrue(view.getWidth() + "x" + view.getHeight(), Math.min(view.getWidth(), view.getHeight()) >= view.getResources().getDisplayMetrics().density * 40);
        LocalServer.touch(view);
    }

    /** A finger's drag across the view from its right to its left, as a user swipes to the next photo. */
    private static void swipe(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The drag runs along the view's vertical middle, in window coordinates.
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Six events 30ms apart: DOWN, four MOVEs, UP. x falls from 0.8 to 0.2 of the width in
        // steps of 0.12, so a 1000px view is dragged from 800 to 200px past its left edge.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 5 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Events go to the root view, so the normal touch dispatch carries them down to the
            // list.
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 30, action, at[0] + view.getWidth() * (0.8f - i * 0.12f), y, 0));
        }
        // A second of looper time lets scrolling posted by the drag run before the position is
        // checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
