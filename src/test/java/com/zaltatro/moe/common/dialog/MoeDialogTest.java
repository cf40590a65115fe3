/*
 * Builds EntryActivity under Robolectric and shows each dialog type over it, driving them through
 * their views: the message dialog's buttons, the loading controller's show, hide and release
 * cycle, the reward dialogs' count and animation, the list dialog's single check and the date
 * picker's day count. Each test closes its activity controller through try-with-resources. The
 * confirm check idles the main looper after a click so posted work has run before the dialog's
 * state is read.
 */
package com.zaltatro.moe.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.opensource.svgaplayer.SVGAImageView;
import com.zaltatro.fanxing.common.widget.wheel.PickerView;
import com.zaltatro.fanxing.core.modul.user.dialog.DatePickerDialog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.common.LoadingDialogController;
import com.zaltatro.moe.dialog.GuideDialog;
import com.zaltatro.moe.dialog.TaobaoDialog;
import com.zaltatro.moe.splash.EntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's dialogs, shown over a real activity: the confirm dialog reports the chosen button and
 * closes, the loading dialog shows and hides, and the reward dialogs show their count.
 */
@RunWith(RobolectricTestRunner.class)
public class MoeDialogTest {

    @BeforeClass
    public static void noNativeLibraries() {
        // Puts SoLoader in test mode once for the class, before any activity is built.
        SoLoader.setInTestMode();
    }

    @Test
    public void dialogsShowAndReportTheChoice() {
        try (ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup()) {
            Activity activity = controller.get();

            // Confirm: the negative button closes by default, the positive one reports its index.
            List<Integer> chosen = new ArrayList<>();
            // Pass 0 clicks the negative button and pass 1 the positive one, each on a fresh
            // dialog.
            for (int button = 0; button < 2; button++) {
                MoeDialog dialog = new MessageDialogBuilder(activity)
                        .setTitle("title").setMessage("message")
                        .addNegativeAction(activity.getText(R.string.action_cancel))
                        .addPositiveAction(activity.getText(R.string.action_confirm), (d, which) -> {
                            // Only the positive action records its index, and it has to dismiss
                            // the dialog itself.
                            chosen.add(which);
                            d.dismiss();
                            return Unit.INSTANCE;
                        })
                        .show();
                assertTrue(dialog.isShowing());
                assertEquals("message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                ViewGroup bar = dialog.findViewById(R.id.bottom_layout);
                // One view per action, negative at index 0 and positive at index 1.
                assertEquals(2, bar.getChildCount());
                assertEquals(activity.getString(R.string.action_confirm), ((TextView) bar.getChildAt(1)).getText().toString());
                bar.getChildAt(button).performClick();
                // Runs any dismissal posted by the click before checking that the dialog is gone.
                ShadowLooper.idleMainLooper();
                assertFalse(dialog.isShowing());
            }
            // The negative button closed its dialog without reaching the positive listener, so
            // only index 1 was recorded.
            assertEquals(List.of(1), chosen);

            // Loading: one dialog, shown and hidden as often as asked.
            LoadingDialogController loading = new LoadingDialogController(activity, 0, true);
            loading.show();
            // The controller's dialog is the last one shown.
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown.isShowing());
            loading.hide();
            assertFalse(shown.isShowing());
            loading.show();
            // Showing again reuses the same dialog instead of building a new one.
            assertSame(shown, ShadowDialog.getLatestDialog());
            assertTrue(shown.isShowing());
            // release leaves the dialog hidden too.
            loading.release();
            assertFalse(shown.isShowing());

            // Reward dialogs: a count of 0 hides the number; the animation's end closes the dialog.
            Object[][] rows = {
                    {new GuideDialog(activity, 0), View.INVISIBLE, ""},
                    {new TaobaoDialog(activity, 7), View.VISIBLE, "7"},
            };
            // Each row holds the dialog, the expected visibility of its count view and the
            // expected count text.
            for (Object[] row : rows) {
                Dialog dialog = (Dialog) row[0];
                dialog.show();
                TextView count = dialog.findViewById(R.id.dou_num_tv);
                assertEquals(row[1], count.getVisibility());
                assertEquals(row[2], count.getText().toString());
                SVGAImageView animation = dialog.findViewById(R.id.svga_btn);
                animation.startAnimation();
                animation.stopAnimation();
                assertFalse(dialog.isShowing());
            }
        }
    }
    @Test
    public void listDialogChecksOneItemAndReportsIt() {
        try (ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup()) {
            List<Integer> chosen = new ArrayList<>();
            // Preselects the middle one of the three items before the dialog is built.
            ListDialog builder = new ListDialog(controller.get(), 0).selectIndex(1);
            builder.setItems(new CharSequence[]{"a", "b", "c"}, (d, which) -> {
                chosen.add(which);
                return Unit.INSTANCE;
            });
            MoeDialog dialog = builder.show();
            ViewGroup items = dialog.findViewById(R.id.content_layout);
            assertEquals(3, items.getChildCount());
            // The rows are Checkable views in item order.
            assertTrue(((Checkable) items.getChildAt(1)).isChecked());

            // The click must report index 2, update the builder's selected index and move the
            // check, leaving one item checked.
            items.getChildAt(2).performClick();
            assertEquals(List.of(2), chosen);
            assertEquals(2, builder.getSelectedIndex());
            assertFalse(((Checkable) items.getChildAt(1)).isChecked());
            assertTrue(((Checkable) items.getChildAt(2)).isChecked());
        }
    }

    @Test
    public void datePickerListsTheDaysOfTheSetMonth() {
        try (ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup()) {
            DatePickerDialog dialog = new DatePickerDialog(controller.get());
            // February 2001 is not a leap year, so the day wheel must list 28 days.
            dialog.setDate("2001-02-10");
            PickerView days = dialog.findViewById(R.id.day);
            assertEquals(28, days.getViewAdapter().getItemsCount());
            // getDate gives back the set date in the same year-month-day form.
            assertEquals("2001-02-10", dialog.getDate());
        }
    }
}
