package com.zaltatro.moe.community;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.community.ui.RecordCommunityActivity;
import com.zaltatro.moe.community.ui.SendCommunityActivity;
import com.zaltatro.moe.community.ui.SendNormalPostActivity;
import com.zaltatro.moe.community.ui.SendPostOKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Publishing from the main screen's middle button: an audio post, a local video post, a text and image post. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    private Served served;

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        served = new Served();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        served.shutdown();
    }

    /** Opens the send dialog from the middle button and taps one of its entries. */
    private static ShadowActivity sendDialogEntry(ActivityController<MainActivity> main, int entry) {
        main.get().findViewById(R.id.tab_mid_btn).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main.get());
    }

    @Test
    public void audioPostScreenStartsRecording() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            ShadowActivity.IntentForResult opened = sendDialogEntry(main, R.id.recordLayout).getNextStartedActivityForResult();
            assertEquals(RecordCommunityActivity.class.getName(), opened.intent.getComponent().getClassName());
            try (ActivityController<RecordCommunityActivity> c = Robolectric.buildActivity(RecordCommunityActivity.class, opened.intent).setup()) {
                Activity record = c.get();
                record.findViewById(R.id.icon_recorded).performClick();
                assertEquals(View.VISIBLE, record.findViewById(R.id.recView).getVisibility());
                assertEquals("REC", ((TextView) record.findViewById(R.id.recoed_all_time)).getText().toString());
                Thread.sleep(900); // the publish button ignores a second tap within 800 ms
                record.findViewById(R.id.icon_recorded).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    @Test
    public void textPostRefusesEmptyTitleThenSendsToTheChosenCircleAndShowsOk() throws Exception {
        served.on("/circle/list_send_post_block/", Served.ok("[" + CirclesTabTest.circle(3, 1) + "," + CirclesTabTest.circle(4, 1) + "]"))
                .on("/circle/send_post/", Served.ok("{\"post_id\":9,\"title\":\"my title\",\"status\":1}"));
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            Intent opened = sendDialogEntry(main, R.id.picLayout).getNextStartedActivity();
            assertEquals(SendCommunityActivity.class.getName(), opened.getComponent().getClassName());
            Robolectric.buildActivity(SendCommunityActivity.class, opened).setup();
            try (ActivityController<SendNormalPostActivity> c = Served.next(SendNormalPostActivity.class)) {
                SendNormalPostActivity send = c.get();
                served.request("/circle/list_send_post_block/");
                RecyclerView circles = send.findViewById(R.id.rvPlate);
                Served.awaitRows(circles, 2);
                assertEquals("circle 4", CirclesTabTest.text(CirclesTabTest.shown(circles, 1), R.id.name));

                send.findViewById(R.id.publishButton).performClick();
                assertEquals("哎呀~标题漏填了哦", ShadowToast.getTextOfLatestToast());

                ((EditText) send.findViewById(R.id.titleEdit)).setText("my title");
                ((EditText) send.findViewById(R.id.edit_msg)).setText("my text");
                CirclesTabTest.shown(circles, 1).performClick();
                ((CheckBox) send.findViewById(R.id.protocol_checkbox)).setChecked(true);
                Thread.sleep(900); // the publish button ignores a second tap within 800 ms
                send.findViewById(R.id.publishButton).performClick();
                RecordedRequest post = served.request("/circle/send_post/");
                assertEquals("4", Served.param(post, "block_id"));
                assertEquals("my title", Served.param(post, "title"));
                assertEquals("my text", Served.param(post, "content"));
                Served.await(() -> send.isFinishing());
                assertEquals(SendPostOKActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
