/*
 * Boots the app under Robolectric and checks that the application object the runner created is a
 * MoeTinkerApplication, and that MyApplication's static instance and context point at it. It then
 * sets up EntryActivity and prints the non-empty text of every visible TextView on its window,
 * followed by the latest dialog's texts if one is showing. The class-level hook runs before any
 * test, so SoLoader does not look for native libraries on the host JVM. describe walks a view tree
 * depth-first and serves both the window and the dialog.
 */
package com.zaltatro.moe;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.moe.splash.EntryActivity;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android does: the manifest's application, then the launcher activity, and
 * prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The host has no native libraries: SoLoader loads through the system, as in its test mode. */
    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void launcherShowsItsFirstScreen() {
        // These checks run before any activity is built, so they test only what the application's
        // own start left behind.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MoeTinkerApplication);
        assertNotNull(MyApplication.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getContext());

        // setup() drives the activity through create, start, resume and visible, so the decor view
        // is attached and isShown() can hold; the controller is closed when the block ends.
        try (ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup()) {
            EntryActivity activity = controller.get();
            assertTrue(activity.getWindow().getDecorView().isShown());
            StringBuilder screen = new StringBuilder();
            describe(activity.getWindow().getDecorView(), "", screen);
            // getLatestDialog returns the last dialog created, whether or not it is showing, or
            // null if none; the isShowing check keeps a dismissed dialog out of the printout.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                screen.append("dialog ").append(dialog.getClass().getSimpleName()).append('\n');
                // The dialog's lines get a two-space indent; describe passes the indent on
                // unchanged, so nesting does not deepen it.
                describe(dialog.getWindow().getDecorView(), "  ", screen);
            }
            System.out.println("First screen of " + activity.getClass().getName() + ":\n" + screen);
        }
    }

    /**
     * Depth-first in child order; a view that is INVISIBLE or GONE is skipped together with all
     * its children, because the method returns before recursing.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }
}
