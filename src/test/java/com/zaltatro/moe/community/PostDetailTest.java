package com.zaltatro.moe.community;

import android.support.v7.widget.RecyclerView;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.community.ui.CommunityDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** The post screen, as a feed opens it: the post with its comments, praise. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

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

    static String reply(int id, String text) {
        return "{\"reply_id\":" + id + ",\"post_id\":5,\"user_id\":8,\"content\":\"" + text
                + "\",\"floor\":\"" + id + "\",\"user\":{\"user_id\":\"8\",\"nickname\":\"fan\"}}";
    }

    static String post(int id) {
        return "{\"post_id\":" + id + ",\"title\":\"post " + id + "\",\"content\":\"text " + id + "\",\"type\":1,"
                + "\"status\":1,\"block_id\":3,\"block_name\":\"cos\",\"user_id\":7,\"like_cnt\":2,\"reply_cnt\":2,"
                + "\"user\":{\"user_id\":\"7\",\"nickname\":\"poster\"},"
                + "\"reply\":[" + reply(11, "first") + "," + reply(12, "second") + "]}";
    }

    @Test
    public void showsPostAndCommentsAndSendsPraise() throws Exception {
        served.on("/circle/post_detail/", Served.ok(post(5)));
        AppNavigator.openPostDetailById(RuntimeEnvironment.getApplication(), 5);
        try (ActivityController<CommunityDetailActivity> c = Served.next(CommunityDetailActivity.class)) {
            assertEquals("5", Served.param(served.request("/circle/post_detail/"), "post_id"));
            RecyclerView rows = ((PullRefreshLoadRecyclerViewFor5sing) c.get().findViewById(R.id.list_songs)).getRecyclerView();
            Served.awaitRows(rows, 3);
            System.out.println("ROWS " + rows.getAdapter().getItemCount() + " " + served.paths());

            c.get().findViewById(R.id.quick_like_layout).performClick();
            assertEquals("5", Served.param(served.request("/circle/like_post/"), "post_id"));
        }
    }
}
