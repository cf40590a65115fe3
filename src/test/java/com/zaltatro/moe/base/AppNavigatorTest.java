/*
 * Checks AppNavigator against a plain FragmentActivity under Robolectric, whose shadow records
 * every intent the navigator starts. One test drives a table of open calls and checks each started
 * intent's target class, its manifest entry and its extras. Another starts some of those intents
 * for real and checks that the screens read their extras, show them and stay open. A last test
 * checks that calls given unusable arguments start nothing. The tests share only the host
 * activity, which is built fresh before each one.
 */
package com.zaltatro.moe.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.analytics.PendingStringStore;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.ui.CmyCommentDetailActivity;
import com.zaltatro.moe.community.ui.CommunityDetailActivity;
import com.zaltatro.moe.community.ui.CommunityInfoListActivity;
import com.zaltatro.moe.community.ui.SendCommunityActivity;
import com.zaltatro.moe.community.ui.SendTxtImgActivity;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.h5.H5Fragment;
import com.zaltatro.moe.h5.WebViewFragment;
import com.zaltatro.moe.lookbigimg.LookBigImgActivity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.me.ui.UserLevelUpActivity;
import com.zaltatro.moe.news.ui.BlockMessageActivity;
import com.zaltatro.moe.news.ui.ChatDetailActivity;
import com.zaltatro.moe.plan.ui.MyJoinPlanActivity;
import com.zaltatro.moe.plan.ui.PlanInsidePageActivity;
import com.zaltatro.moe.plan.ui.PlanWorkCommentActivity;
import com.zaltatro.moe.plan.ui.TestSVPlayActivity;
import com.zaltatro.moe.plan.ui.WishDetailActivity;
import com.zaltatro.moe.plan.ui.WishPhotoDetailActivity;
import com.zaltatro.moe.search.SearchActivity;
import com.zaltatro.moe.self.ui.RecCareUserMoreFragment;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each open method of AppNavigator starts the screen it names, declared in the manifest, with the
 * extras that screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNavigatorTest {

    /**
     * Expected H5 addresses are built on this prefix, so the table follows whatever base URL
     * AppConstants holds.
     */
    private static final String H5 = AppConstants.H5_BASE_URL;

    private FragmentActivity activity;

    @BeforeClass
    public static void noNativeLibraries() {
        // In test mode, code that loads native libraries through SoLoader can run on the JVM
        // without them.
        SoLoader.setInTestMode();
    }

    @Before
    public void startActivity() {
        // Set up through resume so it can start activities; each test gets a new one, so no
        // started intent carries over between tests.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Each row's call runs once against the host and must start exactly one intent. Extras are
     * compared with equals, so a row expecting null, such as plan for openPlanDetail, passes
     * whether the key is absent or holds null. The support row also shows URL encoding: the user
     * name "a b" must appear as a%20b in the query.
     */
    @Test
    public void openMethodsStartTheirScreensWithExtras() throws Exception {
        Plate plate = new Plate();
        Post post = new Post();
        MoeUserEntity user = new MoeUserEntity();
        ArrayList<String> images = new ArrayList<>(Arrays.asList("a.jpg", "b.jpg"));
        // Each row: the call, the screen it must start, then key/value pairs of its extras
        // ("params/k" reads k from the fragment arguments the container hands on).
        Object[][] table = {
                {(Consumer<Activity>) c -> AppNavigator.openUserLevelUp(c, 3), UserLevelUpActivity.class, "level", 3},
                {(Consumer<Activity>) c -> AppNavigator.openWishPhotoDetailFull(c, "p7", true, "src"),
                        WishPhotoDetailActivity.class, "p_id", "p7", "unlock_full_set", true},
                {(Consumer<Activity>) AppNavigator::openRecommendUsers, FragmentContainerActivity.class,
                        "cls", RecCareUserMoreFragment.class, "title", "推荐用户", "actionbar", true},
                {(Consumer<Activity>) c -> AppNavigator.openWebPage(c, "file:///android_asset/agreement.html", "T"),
                        FragmentContainerActivity.class, "cls", WebViewFragment.class, "title", "T",
                        "params/url", "file:///android_asset/agreement.html"},
                {(Consumer<Activity>) AppNavigator::openMedalPage, H5Activity.class,
                        "Key_web_url", H5 + "static/html/fans/#/medal/0", "Key_HIDE_SHARE", true},
                {(Consumer<Activity>) c -> AppNavigator.openSupportPage(c, "9", 2, "u1", "a b"), H5Activity.class,
                        "Key_web_url", H5 + "static/html/support/?id=9&type=2&to_user_id=u1&to_user_name=a%20b"},
                {(Consumer<Activity>) AppNavigator::openFeedbackPage, H5Activity.class,
                        "Key_web_url", H5 + "static/html/fans/feedback.html", "Key_WEB_TITLE", "", "Key_HIDE_SHARE", false},
                {(Consumer<Activity>) c -> AppNavigator.openH5ByUrl(c, "http://x/"), H5Activity.class,
                        "Key_web_url", "http://x/", "Key_WEB_TITLE", "", "Key_HIDE_SHARE", false},
                {(Consumer<Activity>) c -> AppNavigator.openPlanWorkCommentById(c, "t1", 1, "src"),
                        PlanWorkCommentActivity.class, "KEY_TRAINID", "t1", "KEY_MAIN_INDEX", 1, "KEY_FROM", "src"},
                {(Consumer<Activity>) c -> AppNavigator.openMyJoinedPlans(c, "u2"), MyJoinPlanActivity.class,
                        "index", 1, "subIndex", 1, "FO", "u2"},
                {(Consumer<Activity>) c -> AppNavigator.openPlanDetail(c, "p8"), PlanInsidePageActivity.class,
                        "index", 1, "from", "p8", "plan", null},
                {(Consumer<Activity>) c -> AppNavigator.openSvPlayer(c, "file:///v.mp4"), TestSVPlayActivity.class,
                        "uri", "file:///v.mp4"},
                {(Consumer<Activity>) c -> AppNavigator.openPostDetailById(c, 42), CommunityDetailActivity.class, "post_id", 42},
                {(Consumer<Activity>) c -> AppNavigator.openReplyDetailWithFlag(true, c, 5, "2F", null, 4),
                        CmyCommentDetailActivity.class, "reply_id", 5, "from", 4, "floor", "2F", "comm_reply", true},
                {(Consumer<Activity>) c -> AppNavigator.openCircleInfoList(c, "Cats", 6, "p.png", null),
                        CommunityInfoListActivity.class, "CMY_TITLE", "Cats", "CMY_IMG", "p.png", "CommunityBlockId", 6},
                {(Consumer<Activity>) c -> AppNavigator.openWishDetail(c, "w1", true, "src"), WishDetailActivity.class,
                        "p_id", "w1", "support", true, "from", "src"},
                {(Consumer<Activity>) c -> AppNavigator.openBigImageList(c, images, 1), LookBigImgActivity.class,
                        "image_urls", images, "image_index", 1, "img_save", true},
                {(Consumer<Activity>) c -> AppNavigator.openVisitorPage(c, "u3", "form_post_detail", null),
                        MoeVisitorActivity.class, "Key_UserId", "u3"},
                {(Consumer<Activity>) AppNavigator::openBlockMessages, BlockMessageActivity.class, "category", 11},
                {(Consumer<Activity>) c -> AppNavigator.openEditPost(c, true, post, plate), SendCommunityActivity.class,
                        "key_post", post, "key_edit", true, "key_edit_manager", true, "key_plate", plate},
                {(Consumer<Activity>) c -> AppNavigator.openSendPostTxtImg(c, plate), SendTxtImgActivity.class,
                        "key_plate", plate},
                {(Consumer<Activity>) c -> AppNavigator.openSendPostImages(c, images), SendCommunityActivity.class,
                        "key_images", images},
                {(Consumer<Activity>) c -> AppNavigator.openSearchBySubject(c, "s"), SearchActivity.class,
                        "subject", "s", "FROM_TAG", 1},
                {(Consumer<Activity>) c -> AppNavigator.openChatDetail(c, user), ChatDetailActivity.class, "user", user},
                {(Consumer<Activity>) AppNavigator::returnToMain, MainActivity.class},
        };
        // The shadow keeps started intents in order; getNextStartedActivity hands back the oldest
        // unread one, or null.
        ShadowActivity shadow = shadowOf(activity);
        PackageManager pm = activity.getPackageManager();
        for (Object[] row : table) {
            ((Consumer<Activity>) row[0]).accept(activity);
            Intent started = shadow.getNextStartedActivity();
            // The intent holds a ComponentName, so the class is compared by name.
            String target = ((Class<?>) row[1]).getName();
            assertNotNull("nothing started for " + target, started);
            assertEquals(target, started.getComponent().getClassName());
            pm.getActivityInfo(started.getComponent(), 0); // throws when the manifest lacks it
            // Keys and expected values alternate from index 2. The user-level row checks only
            // level = 3, and the returnToMain row, with two cells, checks no extras at all.
            for (int k = 2; k < row.length; k += 2) {
                String key = (String) row[k];
                Bundle extras = started.getExtras();
                // A params/ key looks one level down, in the Bundle stored under params; for
                // openWebPage, params/url must hold the asset address.
                if (key.startsWith("params/")) {
                    extras = extras.getBundle("params");
                    key = key.substring("params/".length());
                }
                assertEquals(target + " " + key, row[k + 1], extras.get(key));
            }
        }
        // Some rows pass "src" as their source; after all rows have run, that value must be
        // waiting in PendingStringStore under key 1.
        assertEquals("src", PendingStringStore.INSTANCE.takeValue(1));
        // Nothing is left over: no call started a second intent besides the one its row consumed.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void openedScreensReadTheirExtrasAndComeUp() {
        // The agreement page goes through the same container as openWebPage. The container must
        // put a WebViewFragment into ll_container with the asset address as its url argument.
        AppNavigator.openAgreementAsset(activity);
        FragmentContainerActivity container = (FragmentContainerActivity) start();
        Fragment page = container.getSupportFragmentManager().findFragmentById(R.id.ll_container);
        assertTrue(page instanceof WebViewFragment);
        assertEquals("file:///android_asset/agreement.html", page.getArguments().getString("url"));

        AppNavigator.openMedalPage(activity);
        H5Activity h5 = (H5Activity) start();
        // The H5 screen must accept the medal page's extras rather than finish, and must host an
        // H5Fragment in h5_frame.
        assertFalse(h5.isFinishing());
        assertTrue(h5.getSupportFragmentManager().findFragmentById(R.id.h5_frame) instanceof H5Fragment);

        AppNavigator.openUserLevelUp(activity, 3);
        // Level 3 reaches the screen's tv_level text as LV3.
        assertEquals("LV3", ((TextView) start().findViewById(R.id.tv_level)).getText().toString());

        AppNavigator.openSearchBySubject(activity, "cats");
        // The subject is shown as the search field's hint, not as its text.
        assertEquals("cats", ((EditText) start().findViewById(R.id.et_search)).getHint().toString());

        AppNavigator.openBigImageList(activity, new ArrayList<>(Arrays.asList("a.jpg", "b.jpg")), 1);
        // Index 1 of two images shows as 2/2: the indicator counts from one.
        assertEquals("2/2", ((TextView) start().findViewById(R.id.indicator)).getText().toString());

        // These only have to come up with what they were given.
        Consumer<Activity>[] opens = new Consumer[] {
                (Consumer<Activity>) c -> AppNavigator.openWishPhotoDetail(c, "p7", "src"),
                (Consumer<Activity>) c -> AppNavigator.openPlanWorkCommentById(c, "t1", 1, "src"),
                (Consumer<Activity>) c -> AppNavigator.openCircleInfoList(c, "Cats", 6, "p.png", null),
                (Consumer<Activity>) c -> AppNavigator.openVisitorPageById(c, "u3"),
                (Consumer<Activity>) c -> AppNavigator.openWishDetailDefault(c, "w1", "src"),
                (Consumer<Activity>) AppNavigator::openBillPage,
                (Consumer<Activity>) AppNavigator::openWalletPage,
        };
        // start() consumes the intent each call has just queued, so every screen is built from its
        // own extras.
        for (Consumer<Activity> open : opens) {
            open.accept(activity);
            // isFinishing is false only if the screen did not call finish while being created,
            // started and resumed.
            assertFalse(start().isFinishing());
        }
    }

    /** Starts the screen the last open call asked for, from the intent it was given. */
    @SuppressWarnings("unchecked")
    private Activity start() {
        // Takes the oldest intent not yet read; if the last open call started nothing, intent is
        // null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Passing the intent makes it the screen's getIntent, and setup runs create, start,
            // post-create, resume and visible, as a real launch would.
            Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs tasks the screen posted to the main looper during setup, so posted work is done
            // before the caller asserts.
            ShadowLooper.idleMainLooper();
            return screen;
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion rather than as a checked exception
            // the callers would have to declare.
            throw new AssertionError(e);
        }
    }

    /**
     * Each call gets an argument its guard rejects: level 0, an empty video address, a null second
     * argument and an empty first argument.
     */
    @Test
    public void guardedOpensStartNothing() {
        AppNavigator.openUserLevelUp(activity, 0);
        AppNavigator.openSvPlayer(activity, "");
        AppNavigator.openRecycleCircle(activity, "t", null, "p.png", null);
        AppNavigator.pickPlanReturnPics(activity, "", "plan", "src");
        // Not one of the four calls started an intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nor did any of them finish the host.
        assertFalse(activity.isFinishing());
    }
}
