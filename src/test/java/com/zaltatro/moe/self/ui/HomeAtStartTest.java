package com.zaltatro.moe.self.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.widget.banner.LoopBannerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home tab as the main screen starts it: the following page (its recommended users come
 * before its posts are asked for) and the recommended page (banners and the first page of posts).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAtStartTest {

    private static final String POST = "{\"post_id\":5,\"type\":1,\"title\":\"t\",\"content\":\"c\",\"user\":{\"user_id\":\"7\",\"nickname\":\"Ann\"}}";

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void followingPageShowsTheRecommendedUsersServedBeforeItsPosts() throws Exception {
        LocalServer server = new LocalServer()
                .serve("/user/follow_recommand_top/", "[{\"user_id\":\"7\",\"nickname\":\"Ann\"},{\"user_id\":\"8\",\"nickname\":\"Bob\"}]")
                .serve("/circle/list_attend_user_post/", "[" + POST + "]");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            server.request("/circle/list_attend_user_post/");
            View decor = main.get().getWindow().getDecorView();
            LocalServer.await(() -> LocalServer.shows(decor, "Bob"));
            assertFalse(main.get().isFinishing());
            List<View> users = LocalServer.views(decor, R.id.rec_care_user_rv);
            assertEquals(1, users.size());
            assertEquals("two users and the tail", 3, ((RecyclerView) users.get(0)).getAdapter().getItemCount());
            assertTrue(LocalServer.texts(decor), LocalServer.shows(decor, "Bob"));
            RecyclerView feed = (RecyclerView) users.get(0).getParent().getParent();
            LocalServer.await(() -> feed.getAdapter().getItemCount() == 2);
            assertEquals("the header and the post", 2, feed.getAdapter().getItemCount());
        }
    }

    @Test
    public void homePageAtStartAsksOnceForBannersAndFirstPageAndShowsTheBanner() throws Exception {
        LocalServer server = new LocalServer()
                .serve("/index/index/", "{\"banner\":[{\"id\":\"1\",\"name\":\"b\",\"img_url\":\"http://localhost/b.png\",\"click_type\":1}]}")
                .serve("/circle/list_rec_post/", "[" + POST + "]");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            server.request("/index/index/");
            View decor = main.get().getWindow().getDecorView();
            LocalServer.await(() -> banner(decor) != null && banner(decor).getHeight() > 0);
            LoopBannerView banner = banner(decor);
            assertTrue("the banner is shown", banner != null && banner.isShown() && banner.getHeight() > 0);
            assertEquals(1, pages(banner));
            String paths = server.paths();
            assertEquals(paths, 1, paths.split("/index/index/", -1).length - 1);
            assertEquals(paths, 1, paths.split("/circle/list_rec_post/", -1).length - 1);
        }
    }

    private static LoopBannerView banner(View view) {
        if (view instanceof LoopBannerView) return (LoopBannerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LoopBannerView found = banner(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The pages of the banner's pager: one served banner makes one page, with no loop pages. */
    private static int pages(LoopBannerView banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) {
                return ((ViewPager) banner.getChildAt(i)).getAdapter().getCount();
            }
        }
        return 0;
    }
}
