package com.zaltatro.moe.community;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.ui.CommunityDetailActivity;
import com.zaltatro.moe.video.ui.VideoListActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
