/*
 * Opens a circle's page through AppNavigator, with canned replies for the circle detail, its posts
 * and joining, then checks what the page shows and sends. It waits for the detail reply to fill
 * the header before reading other views. Recorded requests show that the block id given to
 * openCircle reaches each call. The join, the help button's activity and the post entry's dialog
 * are then checked in turn. Served is made before and shut down after each test, and holds the
 * replies and the recorded requests.
 */
package com.zaltatro.moe.community;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.community.dialog.CommunitySendDialog;
import com.zaltatro.moe.community.ui.CommunityInfoListActivity;
import com.zaltatro.moe.community.ui.CommunityIntroduceActivity;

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
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A circle's page: its header and members, the post tabs, joining, the introduction, the 发帖 entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CirclePageTest {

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
    public void showsCircleMembersAndPostsThenJoinsOpensIntroductionAndPostEntry() throws Exception {
        // Detail with is_attend 0, so the join button asks to join, and two top members.
        served.on("/circle/block_detail/", Served.ok("{\"block_id\":\"3\",\"name\":\"circle 3\",\"description\":\"about 3\","
                + "\"img_url\":\"\",\"is_attend\":0,\"attend_cnt\":2,\"top_attend_user\":[{\"user_id\":\"8\",\"nickname\":\"a\"},"
                + "{\"user_id\":\"9\",\"nickname\":\"b\"}]}"))
                .on("/circle/list_block_post/", Served.ok("[" + CirclesTabTest.post(5) + "," + CirclesTabTest.post(6) + "]"))
                .on("/circle/attend_block/", "{\"success\":true,\"message\":\"joined\",\"data\":{}}");
        // Circle id 3 must come back as block_id in the posts and join requests.
        AppNavigator.openCircle(RuntimeEnvironment.getApplication(), "circle 3", 3, "", null);
        try (ActivityController<CommunityInfoListActivity> c = Served.next(CommunityInfoListActivity.class)) {
            CommunityInfoListActivity page = c.get();
            // The header name is set only once the detail reply arrives, so the other views are
            // read after this wait.
            Served.await(() -> "circle 3".equals(((TextView) page.findViewById(R.id.cmy_name_tv)).getText().toString()));
            assertEquals("about 3", ((TextView) page.findViewById(R.id.cmy_info_list_desct_tv)).getText().toString());
            RecyclerView members = page.findViewById(R.id.care_user_list_rv);
            // Index 1 is the second of the two members in the detail reply.
            CirclesTabTest.shown(members, 1);
            assertEquals(3, ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter().getCount());

            RecordedRequest posts = served.request("/circle/list_block_post/");
            assertEquals("3", Served.param(posts, "block_id"));
            // The first tab's list is the one that loads the circle's posts.
            RecyclerView rows = ((PullRefreshLoadRecyclerViewFor5sing) ((ViewPager) page.findViewById(R.id.viewPager))
                    .getChildAt(0).findViewById(R.id.list_songs)).getRecyclerView();
            // Both posts in the list reply become rows.
            Served.awaitRows(rows, 2);

            page.findViewById(R.id.btn_join_text).performClick();
            RecordedRequest join = served.request("/circle/attend_block/");
            assertEquals("3", Served.param(join, "block_id"));
            // Not joined yet, so the button sends attend_status 1.
            assertEquals("1", Served.param(join, "attend_status"));
            // The toast shows the message from the join reply.
            Served.await(() -> "joined".equals(ShadowToast.getTextOfLatestToast()));

            page.findViewById(R.id.client_layer_help_button).performClick();
            assertEquals(CommunityIntroduceActivity.class.getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());

            TextView apply = page.findViewById(R.id.to_apply);
            // The entry must be at least 40dp tall, converted to pixels with the screen density,
            // and read 发帖.
            assertTrue(apply.getHeight() >= 40 * apply.getResources().getDisplayMetrics().density && "发帖".contentEquals(apply.getText()));
            apply.performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof CommunitySendDialog);
        }
    }
}
