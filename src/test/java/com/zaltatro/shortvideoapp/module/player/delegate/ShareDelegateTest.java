/*
 * Checks that ShareDelegate can report a shown panel and a successful share before bindHost has
 * given it a player controller. The test has no assertions: it passes only if neither call throws.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The player's share panel before bindHost, while its player controller is still null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareDelegateTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void showingThePanelAndASuccessfulShareAreReportedWithoutAController() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built without bindHost, so its controller stays null for both calls.
        ShareDelegate share = new ShareDelegate(activity);

        // A null dialog is passed, so the handler must not need one.
        share.onDialogShow(null);
        // Only the successful-result path has to run without a controller.
        share.onShareResult(3, true);
    }
}
