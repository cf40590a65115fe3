package com.zaltatro.moe.plan.ui;

import android.app.Dialog;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A wish's page, opened as AppNavigator opens it: the served wish and its share card. */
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
            root.findViewById(R.id.right_img).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareDialog);
            View card = share.findViewById(R.id.share_content_layout);
            LocalServer.await(() -> card.getHeight() > 0);
            assertTrue(LocalServer.texts(card), LocalServer.shows(card, "maker"));
            assertTrue(LocalServer.texts(card), LocalServer.shows(card, "60%"));
            share.findViewById(R.id.share_qq_iv).performClick();
            LocalServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("当前手机未安装QQ", ShadowToast.getTextOfLatestToast());
        }
    }
}
