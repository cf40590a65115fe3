package com.zaltatro.moe.community;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.ui.CommunityDetailActivity;
import com.zaltatro.moe.video.adapter.CommentReplyHolder;
import com.zaltatro.moe.video.ui.VideoListActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video list that a feed row's video opens: the video with its cover, more videos, its detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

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

    static String video(int id) {
        return "{\"post_id\":" + id + ",\"title\":\"video " + id + "\",\"content\":\"\",\"type\":4,\"status\":1,\"user_id\":7,"
                + "\"user\":{\"user_id\":\"7\",\"nickname\":\"poster\"},\"videos\":[{\"cover_url\":\"\",\"hash\":\"h" + id
                + "\",\"len\":10,\"size\":\"720x1280\"}]}";
    }

    @Test
    public void showsVideoThenMoreVideosAndOpensItsDetail() throws Exception {
        served.on("/circle/list_video/", Served.ok("[" + video(6) + "," + video(7) + "]"));
        served.on("/circle/post_detail/", Served.ok(video(5)));
        Post post = new Gson().fromJson(video(5), Post.class);
        VideoListActivityV2.start(RuntimeEnvironment.getApplication(), post);
        try (ActivityController<VideoListActivityV2> c = Served.next(VideoListActivityV2.class)) {
            RecyclerView rows = c.get().findViewById(R.id.recy_list);
            served.request("/circle/list_video/");
            Served.awaitRows(rows, 3);
            TextView title = CirclesTabTest.shown(rows, 0).findViewById(R.id.tv_post_title);
            assertTrue(title.getText().toString().contains("video 5"));

            title.performClick();
            try (ActivityController<CommunityDetailActivity> detail = Served.next(CommunityDetailActivity.class)) {
                assertEquals("5", Served.param(served.request("/circle/post_detail/"), "post_id"));
            }
        }
    }

    /** At 411x891 dp a video's cover fills its page, the author, like, collect and share stand at its right, and the title and comment entry at its bottom, all on the screen. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void rowShowsCoverWithSideColumnAndBottomTexts() throws Exception {
        try (ActivityController<VideoListActivityV2> c = openVideo()) {
            View row = CirclesTabTest.shown(c.get().findViewById(R.id.recy_list), 0), screen = row.getRootView();
            ShadowLooper.idleMainLooper();
            assertEquals(screen.getHeight(), row.findViewById(R.id.video_cover).getHeight());
            assertEquals(screen.getWidth(), row.findViewById(R.id.video_cover).getWidth());
            for (int id : new int[] {R.id.user_head_img, R.id.video_like_num_tv, R.id.video_collect_num_tv, R.id.video_share_num_tv}) {
                assertTrue(shown(row.findViewById(id)).left > screen.getWidth() * 3 / 4);
            }
            for (int id : new int[] {R.id.tv_post_title, R.id.tv_video_comment_num}) {
                assertTrue(shown(row.findViewById(id)).top > screen.getHeight() * 3 / 4);
            }
            // The player that the row holds shows its loading bar at the page's middle, and nothing of its own at the top.
            Rect loading = new Rect(), bar = new Rect();
            assertTrue(row.findViewById(R.id.loading_bar).getGlobalVisibleRect(loading) && loading.contains(screen.getWidth() / 2, screen.getHeight() / 2));
            View progress = row.findViewById(R.id.progress_bar);
            assertTrue(!progress.isShown() || progress.getGlobalVisibleRect(bar) && bar.top > screen.getHeight() * 3 / 4);
        }
    }

    /** At 411x891 dp a row's 条评论 opens the comments sheet, which lists the served comments (one with a picture) whole, each avatar beside its name and text; its 写评论 sends one. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void commentSheetListsCommentsAndSendsOne() throws Exception {
        served.on("/circle/list_reply/", Served.ok("[" + PostDetailTest.reply(11, "first") + "," + PostDetailTest.reply(12, "second").replace("\"floor\"", "\"images\":[{}],\"floor\"") + "]"));
        try (ActivityController<VideoListActivityV2> c = openVideo()) {
            touch(CirclesTabTest.shown(c.get().findViewById(R.id.recy_list), 0).findViewById(R.id.tv_video_comment_num), "2条评论");
            Dialog sheet = ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
            assertEquals("5", Served.param(served.request("/circle/list_reply/"), "post_id"));
            Served.await(() -> LocalServer.shows(sheet.findViewById(R.id.refresh_list), "second") && LocalServer.shows(sheet.findViewById(R.id.refresh_list), "【图片暂时不支持显示】"));
            assertEquals(2, commentsWholeBesideAvatars(((PullRefreshLoadRecyclerViewFor5sing) sheet.findViewById(R.id.refresh_list)).getRecyclerView()));
            touch(sheet.findViewById(R.id.tv_comment), "写评论");
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.et_post_comment)).setText("nice video");
            touch(input.findViewById(R.id.tv_comment_send), "发送");
            RecordedRequest sent = served.request("/circle/send_reply/");
            assertEquals("5", Served.param(sent, "post_id"));
            assertEquals("nice video", Served.param(sent, "content"));
            sheet.onBackPressed(); // closed first: the list's onDestroy dismisses a sheet left open after its fragments are gone, which throws
            ShadowLooper.idleMainLooper();
        }
    }

    /** A reply to a comment, sent while the sheet's own comment is still on its way and answered first: each answer reaches its own send, and both count. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void replyToACommentAnsweredBeforeAPendingCommentBothCount() throws Exception {
        served.on("/circle/list_reply/", Served.ok("[" + PostDetailTest.reply(11, "first") + "]"))
                .on("/circle/send_reply/", Served.ok("{\"reply_id\":20,\"level\":1}"))
                .on("/circle/send_comment/", Served.ok("{\"comment_id\":30}"));
        try (ActivityController<VideoListActivityV2> c = openVideo()) {
            Dispatcher answers = served.answers;
            served.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    MockResponse answer = answers.dispatch(request);
                    return request.getPath().startsWith("/circle/send_reply/") ? answer.setHeadersDelay(1500, TimeUnit.MILLISECONDS) : answer;
                }
            });
            touch(CirclesTabTest.shown(c.get().findViewById(R.id.recy_list), 0).findViewById(R.id.tv_video_comment_num), "2条评论");
            Dialog sheet = ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
            RecyclerView rows = ((PullRefreshLoadRecyclerViewFor5sing) sheet.findViewById(R.id.refresh_list)).getRecyclerView();
            Served.await(() -> LocalServer.shows(rows, "first"));
            touch(sheet.findViewById(R.id.tv_comment), "写评论");
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.et_post_comment)).setText("nice video");
            touch(input.findViewById(R.id.tv_comment_send), "发送");
            served.request("/circle/send_reply/");

            rows.getChildAt(0).performClick();
            ((EditText) input.findViewById(R.id.et_post_comment)).setText("me too");
            touch(input.findViewById(R.id.tv_comment_send), "发送");
            Served.await(() -> "4条评论".contentEquals(((TextView) sheet.findViewById(R.id.tv_comment_title)).getText()));
            sheet.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    /** The sheet's comment rows that show whole, each with its avatar beside its name and text. */
    private static int commentsWholeBesideAvatars(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        int whole = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Rect at = new Rect(), avatar = new Rect(), name = new Rect(), text = new Rect();
            if (list.getChildViewHolder(row) instanceof CommentReplyHolder && row.getGlobalVisibleRect(at) && at.height() == row.getHeight()
                    && row.findViewById(R.id.portrait_view).getGlobalVisibleRect(avatar) && row.findViewById(R.id.user_name_tv).getGlobalVisibleRect(name)
                    && row.findViewById(R.id.content).getGlobalVisibleRect(text) && avatar.right <= name.left && avatar.right <= text.left && name.top < avatar.bottom) whole++;
        }
        return whole;
    }

    /** The video list opened on video 5 (2 comments), whose address the server redirects to its file, as the video host does. */
    private ActivityController<VideoListActivityV2> openVideo() throws Exception {
        served.on("/circle/list_video/", Served.ok("[]"));
        Dispatcher answers = served.answers;
        served.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse answer = answers.dispatch(request);
                return request.getPath().startsWith("/circle/video_url/") ? answer.setResponseCode(302).setHeader("Location", "http://127.0.0.1:9/v.mp4") : answer;
            }
        });
        VideoListActivityV2.start(RuntimeEnvironment.getApplication(), new Gson().fromJson(video(5).replace("\"type\"", "\"reply_cnt\":2,\"type\""), Post.class));
        ActivityController<VideoListActivityV2> c = Served.next(VideoListActivityV2.class);
        served.request("/circle/video_url/");
        return c;
    }

    /** The view's place on the screen, which holds the whole view, 40dp high at least. */
    private static Rect shown(View view) {
        Rect at = new Rect();
        assertTrue(view.isShown() && view.getGlobalVisibleRect(at));
        assertTrue(at.toString(), at.width() == view.getWidth() && at.height() == view.getHeight() && at.height() >= view.getResources().getDisplayMetrics().density * 40);
        return at;
    }

    /** A finger's tap at the middle of the shown view, which shows the word at a finger's size. */
    private static void touch(View view, String word) {
        ShadowLooper.idleMainLooper();
        assertTrue(LocalServer.texts(view.getRootView()), LocalServer.shows(view, word));
        shown(view);
        LocalServer.touch(view);
    }
}
