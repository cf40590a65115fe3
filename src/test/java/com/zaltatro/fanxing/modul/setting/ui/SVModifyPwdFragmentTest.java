/*
 * Opens the set-password fragment inside SVCommonFragmentActivity and types two passwords that
 * differ only in their last character. It then taps finish and expects the mismatch toast. The
 * host activity is told which fragment to show, and under what title, through two intent extras.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Intent;

import com.facebook.soloader.SoLoader;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * The set-password screen checks its two password fields when finish is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SVModifyPwdFragmentTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void differingPasswordsAreRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SVCommonFragmentActivity.class);
        // The host activity receives the fragment's class name under this key.
        intent.putExtra("KEY_EXTRA_CLASS", SVModifyPwdFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "设置密码");
        // try-with-resources closes the controller, which tears the activity down once the checks
        // are done.
        try (ActivityController<SVCommonFragmentActivity> screen = Robolectric.buildActivity(SVCommonFragmentActivity.class, intent).setup()) {
            ((FXInputEditText) screen.get().findViewById(R.id.sv_new_pwd_input)).getEditText().setText("abc123");
            ((FXInputEditText) screen.get().findViewById(R.id.sv_confirm_pwd_input)).getEditText().setText("abc124");
            // performClick runs the button's click listener at once, so the toast already exists
            // when the next line reads it.
            screen.get().findViewById(R.id.sv_pwd_finish_btn).performClick();
            // The expected text comes from the app's string resources rather than a literal,
            // matching whatever the screen resolves.
            assertEquals(screen.get().getString(R.string.fx_register_input_pass_not_right), ShadowToast.getTextOfLatestToast());
        }
    }
}
