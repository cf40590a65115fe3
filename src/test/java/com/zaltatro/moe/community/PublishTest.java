/*
 * Robolectric tests drive the main screen's middle button into three send flows: audio recording,
 * a text post sent to a chosen circle, and a local portrait video post. Each test builds
 * MainActivity, taps a send-dialog entry through sendDialogEntry, and reads the intent the tap
 * started. It then builds the next screen with that same intent. A fresh Served per test answers
 * the API paths from a local server and logs in user 42. The network test waits for requests and
 * adapter rows with Served.await, which runs the main looper while OkHttp replies arrive on other
 * threads. The video test backs MediaStore with VideoStore and fake metadata for the cut video's
 * path.
 */
package com.zaltatro.moe.community;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.community.ui.ChooseUserActivity;
import com.zaltatro.moe.community.ui.RecordCommunityActivity;
import com.zaltatro.moe.community.ui.SendCommunityActivity;
import com.zaltatro.moe.community.ui.SendNormalPostActivity;
import com.zaltatro.moe.community.ui.SendPostOKActivity;
import com.zaltatro.moe.community.ui.SendVideoPostActivity;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.videoupload.localvideo.LocalVideoListActivity;
import com.zaltatro.moe.videoupload.eidtvideo.view.LoadingProgressDialog;
import com.zaltatro.moe.videoupload.util.FolderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing from the main screen's middle button: an audio post, a local video post, a text and image post. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards; the video test writes its clip
     * there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced in every setUp, so paths registered with on() in one test don't answer in the next,
     * even though the server itself is shared.
     */
    private Served served;

    @BeforeClass
    public static void noNativeLibraries() {
        // In test mode SoLoader does not try to load native libraries, which a plain JVM cannot
        // do.
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        // This must run before MainActivity is built, since it points the API base URLs at the
        // local server and saves user 42 as logged in.
        served = new Served();
        Application app = RuntimeEnvironment.getApplication();
        // The recording, storage and camera screens find their runtime permissions already
        // granted, so no permission request interrupts a flow.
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
        // Idling lets the dialog show before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        // Idling again runs the entry's posted work, so the started activity is recorded before
        // the caller asks for it.
        ShadowLooper.idleMainLooper();
        return shadowOf(main.get());
    }

    @Test
    public void audioPostScreenStartsRecording() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The audio entry starts its screen for a result, so only
            // getNextStartedActivityForResult sees it.
            ShadowActivity.IntentForResult opened = sendDialogEntry(main, R.id.recordLayout).getNextStartedActivityForResult();
            assertEquals(RecordCommunityActivity.class.getName(), opened.intent.getComponent().getClassName());
            try (ActivityController<RecordCommunityActivity> c = Robolectric.buildActivity(RecordCommunityActivity.class, opened.intent).setup()) {
                Activity record = c.get();
                // The first tap starts recording: the recording view shows and the time label
                // reads "REC".
                record.findViewById(R.id.icon_recorded).performClick();
                assertEquals(View.VISIBLE, record.findViewById(R.id.recView).getVisibility());
                assertEquals("REC", ((TextView) record.findViewById(R.id.recoed_all_time)).getText().toString());
                Thread.sleep(900); // the record button ignores a second tap within 800 ms
                // The second tap stops recording; the test passes as long as stopping and the
                // idled looper raise no exception.
                record.findViewById(R.id.icon_recorded).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    @Test
    public void textPostRefusesEmptyTitleThenSendsToTheChosenCircleAndShowsOk() throws Exception {
        // Two circles with ids 3 and 4, two users followed by the logged-in user 42 (amy as 8, bob
        // as 9), and a success reply for the post itself.
        served.on("/circle/list_send_post_block/", Served.ok("[" + CirclesTabTest.circle(3, 1) + "," + CirclesTabTest.circle(4, 1) + "]"))
                .on("/user/focus_list/42/", Served.ok("[{\"user_id\":\"8\",\"nickname\":\"amy\"},{\"user_id\":\"9\",\"nickname\":\"bob\"}]"))
                .on("/circle/send_post/", Served.ok("{\"post_id\":9,\"title\":\"my title\",\"status\":1}"));
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            Intent opened = sendDialogEntry(main, R.id.picLayout).getNextStartedActivity();
            assertEquals(SendCommunityActivity.class.getName(), opened.getComponent().getClassName());
            // Setting up SendCommunityActivity lets it start SendNormalPostActivity, which
            // Served.next then takes from the application's started activities.
            Robolectric.buildActivity(SendCommunityActivity.class, opened).setup();
            try (ActivityController<SendNormalPostActivity> c = Served.next(SendNormalPostActivity.class)) {
                SendNormalPostActivity send = c.get();
                // Waiting for the circle request first means the rows awaited next come from this
                // reply; row 1 shows circle 4.
                served.request("/circle/list_send_post_block/");
                RecyclerView circles = send.findViewById(R.id.rvPlate);
                Served.awaitRows(circles, 2);
                assertEquals("circle 4", CirclesTabTest.text(CirclesTabTest.shown(circles, 1), R.id.name));

                // Publishing with no title must be refused with the empty-title toast and send
                // nothing.
                send.findViewById(R.id.publishButton).performClick();
                assertEquals("哎呀~标题漏填了哦", ShadowToast.getTextOfLatestToast());

                // Both fields have the room to be tapped and typed into.
                assertTrue(send.findViewById(R.id.titleEdit).getWidth() > 100 && send.findViewById(R.id.edit_msg).getWidth() > 100);
                ((EditText) send.findViewById(R.id.titleEdit)).setText("my title");
                ((EditText) send.findViewById(R.id.edit_msg)).setText("my text");

                // The follow button opens the user chooser; row 1 is bob, whose id 9 later appears
                // in notify_user_ids.
                send.findViewById(R.id.a_follow_btn).performClick();
                try (ActivityController<ChooseUserActivity> choose = Served.next(ChooseUserActivity.class)) {
                    served.request("/user/focus_list/42/");
                    RecyclerView users = ((PullRefreshLoadRecyclerViewFor5sing) choose.get().findViewById(R.id.list_songs)).getRecyclerView();
                    Served.awaitRows(users, 2);
                    CirclesTabTest.shown(users, 1).performClick();
                    choose.get().findViewById(R.id.confirm).performClick();
                    // Idling lets the confirmed choice reach the send screen before the test goes
                    // on.
                    ShadowLooper.idleMainLooper();
                }
                // Row 1 selects circle 4; the protocol box must also be checked before publishing.
                CirclesTabTest.shown(circles, 1).performClick();
                ((CheckBox) send.findViewById(R.id.protocol_checkbox)).setChecked(true);
                Thread.sleep(900); // the publish button ignores a second tap within 800 ms
                send.findViewById(R.id.publishButton).performClick();
                // Served.param reads each field from the query, a JSON body or a form body, so the
                // check holds whichever way the screen encodes the post.
                RecordedRequest post = served.request("/circle/send_post/");
                assertEquals("4", Served.param(post, "block_id"));
                assertEquals("my title", Served.param(post, "title"));
                assertTrue(Served.param(post, "content").contains("my text"));
                assertEquals("9", Served.param(post, "notify_user_ids"));
                // The screen finishes only after the send_post reply arrives, and then it starts
                // SendPostOKActivity.
                Served.await(() -> send.isFinishing());
                assertEquals(SendPostOKActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    /** The device's video store as the local video list asks it: one video of eight seconds. */
    public static class VideoStore extends ContentProvider {
        /**
         * The path is static because Robolectric creates the provider itself; the test sets it
         * before setupContentProvider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores the URI, projection, selection and order, and always returns one
            // row: id 1, the test file's path, 8000 ms, 4096 bytes, its name and a fixed
            // modification time.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_MODIFIED});
            cursor.addRow(new Object[]{1, path, 8000, 4096, "clip.mp4", 1500000000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The list screen only queries, so the other operations return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void localPortraitVideoPostGetsItsCoverAndStartsTheSend() throws Exception {
        File clip = folder.newFile("clip.mp4");
        // The 4096 zero bytes match the SIZE column, and the copied cut file is later checked
        // against this length.
        Files.write(clip.toPath(), new byte[4096]);
        VideoStore.path = clip.getPath();
        // Registering under MediaStore.AUTHORITY routes the list screen's MediaStore video queries
        // to VideoStore.
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
        String cut = FolderManager.getManager().getCutOutVideo();
        // The shadow retriever only returns metadata added for a data source, so the cut file is
        // given a 720 by 1280 portrait size and an 8000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(cut), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(cut), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(cut), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        served.on("/circle/list_send_post_block/", Served.ok("[" + CirclesTabTest.circle(3, 1) + "," + CirclesTabTest.circle(4, 1) + "]"));
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            Intent opened = sendDialogEntry(main, R.id.videoLayout).getNextStartedActivity();
            assertEquals(LocalVideoListActivity.class.getName(), opened.getComponent().getClassName());
            try (ActivityController<LocalVideoListActivity> list = Robolectric.buildActivity(LocalVideoListActivity.class, opened).setup()) {
                RecyclerView videos = list.get().findViewById(R.id.recyclerView);
                Served.awaitRows(videos, 1);
                // Tapping the only row copies the clip to the cut path and closes the list.
                CirclesTabTest.shown(videos, 0).performClick();
                Served.await(() -> list.get().isFinishing());
                assertEquals(4096, new File(cut).length());
            }
            try (ActivityController<SendVideoPostActivity> c = Served.next(SendVideoPostActivity.class)) {
                SendVideoPostActivity send = c.get();
                // For this portrait size, the cover's width is set to 161 dp in pixels.
                assertEquals(DimenUtils.dpToPx(send, 161.0F), send.findViewById(R.id.cover_image).getLayoutParams().width);
                RecyclerView circles = send.findViewById(R.id.rvPlate);
                Served.awaitRows(circles, 2);
                ((EditText) send.findViewById(R.id.titleEdit)).setText("my video");
                // Row 0 selects circle 3.
                CirclesTabTest.shown(circles, 0).performClick();
                ((CheckBox) send.findViewById(R.id.protocol_checkbox)).setChecked(true);
                Thread.sleep(900); // the publish button ignores a second tap within 800 ms
                // iv_finish_bt2 is the video screen's publish button, and starting the send shows
                // a LoadingProgressDialog.
                send.findViewById(R.id.iv_finish_bt2).performClick();
                ShadowLooper.idleMainLooper();
                boolean progressShown = false;
                // All shown dialogs are scanned, not only the latest, so the check doesn't depend
                // on which dialog opened last.
                for (Dialog d : ShadowDialog.getShownDialogs()) progressShown |= d instanceof LoadingProgressDialog;
                assertTrue(progressShown);
            }
        }
    }
}
