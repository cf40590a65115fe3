/*
 * Drives the drafts screens under Robolectric against drafts stored through DraftsManager, with
 * their audio files created in a JUnit temporary folder. saveDraft moves the shadow clock a second
 * forward before each add, so two drafts saved back to back never share a clock reading. awaitRows
 * then repeatedly idles the main looper until the adapter reaches the expected count, because the
 * rows arrive only after the screen has read the drafts. dialogText and press find dialog texts
 * and buttons by their shown words rather than by id: both walk every TextView under the latest
 * dialog's decor view, in tree order.
 */
package com.zaltatro.moe.community.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.drafts.DraftsManager;
import com.zaltatro.moe.community.entity.DraftsEntity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recording drafts: saved through DraftsManager into the drafts provider, listed newest first
 * by the drafts screen that the record screen's drafts button opens, picked back into the record
 * screen, and deleted or cleared only after the confirm dialog's confirm button.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsActivityTest {

    /**
     * Each test gets a fresh folder that is deleted afterwards, so draft files made by one test
     * are not seen by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void noNativeLibraries() {
        // Puts SoLoader in test mode before any screen is built, so code that loads native
        // libraries through it does not try to open them on the JVM.
        SoLoader.setInTestMode();
    }

    @Test
    public void recordScreenOpensDraftsNewestFirstAndGetsThePickedDraft() throws Exception {
        // The older draft is saved first with length 1000 and the newer one second with 2000; the
        // 2000 later proves that the picked draft is the newer one.
        File older = saveDraft("older.m4a", 1000);
        File newer = saveDraft("newer.m4a", 2000);
        try (ActivityController<RecordCommunityActivity> record = Robolectric.buildActivity(RecordCommunityActivity.class).setup()) {
            ShadowActivity recordShadow = shadowOf(record.get());
            record.get().findViewById(R.id.drafts_check).performClick();
            // Robolectric records the started activity instead of launching it, so the intent and
            // request code 103 are read back here and the drafts screen is built from that same
            // intent below.
            ShadowActivity.IntentForResult opened = recordShadow.getNextStartedActivityForResult();
            assertEquals(DraftsActivity.class.getName(), opened.intent.getComponent().getClassName());
            assertEquals(103, opened.requestCode);

            try (ActivityController<DraftsActivity> drafts = Robolectric.buildActivity(DraftsActivity.class, opened.intent).setup()) {
                RecyclerView rows = ((PullRefreshLoadRecyclerViewFor5sing) drafts.get().findViewById(R.id.list_songs)).getRecyclerView();
                awaitRows(rows, 2);
                // Row titles are the saved names without their ".m4a" extension, and the draft
                // saved last comes first.
                assertEquals("newer", rowText(rows, 0, R.id.titleTv));
                assertEquals("older", rowText(rows, 1, R.id.titleTv));

                // The send button on row 0, the newest draft, returns that draft to the caller:
                // the screen finishes with RESULT_DRAFTS and the entity under KEY_DRAFTS_ENTITY.
                rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sendTv).performClick();
                ShadowActivity draftsShadow = shadowOf(drafts.get());
                assertTrue(drafts.get().isFinishing());
                assertEquals(DraftsActivity.RESULT_DRAFTS, draftsShadow.getResultCode());
                DraftsEntity picked = draftsShadow.getResultIntent().getParcelableExtra(DraftsActivity.KEY_DRAFTS_ENTITY);
                assertEquals(newer.getPath(), picked.path);
                assertEquals(2000, picked.len);
            }
        }
        // Picking one draft and closing both screens leaves the other draft's file on disk.
        assertTrue(older.isFile());
    }

    /**
     * Delete and clear ask first: cancel keeps the drafts, confirm removes rows, records and files
     * and ends in the empty state; a draft whose file is gone is refused when picked.
     */
    @Test
    public void deleteAndClearOnlyAfterConfirmAndMissingFileIsRefused() throws Exception {
        File kept = saveDraft("kept.m4a", 1000);
        File deleted = saveDraft("deleted.m4a", 2000);
        try (ActivityController<DraftsActivity> controller = Robolectric.buildActivity(DraftsActivity.class).setup()) {
            DraftsActivity activity = controller.get();
            RecyclerView rows = ((PullRefreshLoadRecyclerViewFor5sing) activity.findViewById(R.id.list_songs)).getRecyclerView();
            awaitRows(rows, 2);

            // A long press on row 0 (the newest draft, "deleted") opens the confirm dialog; index
            // 1 skips the dialog's title, its first TextView.
            rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            assertEquals("是否确定删除该录音？", dialogText(1));
            // Cancel must leave both the stored records and the file untouched.
            press("取消");
            assertEquals(2, DraftsManager.getAll().size());
            assertTrue(deleted.isFile());

            rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            // Confirm removes the file and the record, and the list then shrinks to the one
            // remaining row.
            press("确定");
            assertFalse(deleted.exists());
            List<DraftsEntity> left = DraftsManager.getAll();
            assertEquals(1, left.size());
            assertEquals(kept.getPath(), left.get(0).path);
            awaitRows(rows, 1);

            // Only the file is removed here, so the record still lists it; sending it shows the
            // missing-file toast and the screen stays open instead of returning a result.
            assertTrue(kept.delete());
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sendTv).performClick();
            assertEquals("发布失败：本地文件不存在", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            activity.findViewById(R.id.common_help_tv).performClick();
            assertEquals("确定清空草稿箱内容?", dialogText(1));
            press("确定");
            // Clearing empties the stored drafts and swaps the list for the empty-state layout
            // with its tip text.
            assertTrue(DraftsManager.getAll().isEmpty());
            awaitRows(rows, 0);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.delegate_loadDataLayout).getVisibility());
            assertEquals("还没有录音哦", ((TextView) activity.findViewById(R.id.moe_tips_tv)).getText().toString());
        }
    }

    private File saveDraft(String name, long len) throws Exception {
        // An empty file is enough, since only its path is stored; the given len is recorded as is.
        File file = folder.newFile(name);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        DraftsManager.add(new DraftsEntity(file.getPath(), name, len));
        return file;
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        // Returns null for a position that is not laid out, which the assertion turns into a clear
        // failure.
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The text of the showing dialog's TextView at that place among its texts (title first). */
    private static String dialogText(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog was already dismissed, rather than reading stale
        // text.
        assertTrue(dialog.isShowing());
        return texts(dialog.getWindow().getDecorView(), new java.util.ArrayList<>()).get(index).getText().toString();
    }

    private static void press(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (TextView text : texts(dialog.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            // Clicks the first TextView whose text matches exactly, then idles the looper so the
            // dismissal runs before checking that the dialog has closed; no match throws an
            // AssertionError naming the button.
            if (button.contentEquals(text.getText())) {
                text.performClick();
                ShadowLooper.idleMainLooper();
                assertFalse(dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        // Buttons are TextView subclasses, so they are collected here too; a TextView's own
        // children, if any, are not walked.
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Idles the main looper until the drafts, read on the screen's own thread, have been shown. */
    private static void awaitRows(RecyclerView rows, int count) throws InterruptedException {
        BooleanSupplier shown = () -> rows.getAdapter().getItemCount() == count;
        // Polls about 5 seconds at most (250 rounds of 20 ms), running the main looper after each
        // sleep so work posted back from the loading thread is applied.
        for (int i = 0; i < 250 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Runs a further 100 ms of posted work so that changes following the count, such as
        // layout, settle before the exact count is asserted.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(count, rows.getAdapter().getItemCount());
    }
}
