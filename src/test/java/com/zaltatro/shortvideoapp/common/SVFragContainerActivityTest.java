/*
 * Starts SVFragContainerActivity with an intent naming BackFragment, recreates it, and checks that
 * a back press reaches the restored fragment. BackFragment counts the presses it receives and
 * claims each one. The activity must therefore hand the press to the fragment in frag_container
 * and must not finish.
 */
package com.zaltatro.shortvideoapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.base.BackPressHandler;
import com.zaltatro.shortvideoapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The container hands back presses to the fragment it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SVFragContainerActivityTest {

    /**
     * Public and static so the fragment manager can rebuild it by reflection when the activity is
     * recreated.
     */
    public static class BackFragment extends Fragment implements BackPressHandler {
        /**
         * Starts at 0 in every instance, including the one rebuilt after recreation.
         */
        int backPresses;

        @Override
        public boolean handleBackPressed() {
            backPresses++;
            // Returning true claims the press, so the activity should not go on to its default
            // back handling.
            return true;
        }
    }

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void aRestoredFragmentStillHandlesBack() {
        Intent intent = SVFragContainerActivity.getIntent(RuntimeEnvironment.getApplication(),
                BackFragment.class, "", new Bundle());
        try (ActivityController<SVFragContainerActivity> page =
                     Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup()) {
            // Destroys and rebuilds the activity, so the fragment found below is the instance
            // restored from saved state, not the first one.
            page.recreate();
            SVFragContainerActivity activity = page.get();
            BackFragment fragment = (BackFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.frag_container);

            activity.onBackPressed();

            assertEquals(1, fragment.backPresses);
            // Would be true if the press had fallen through to the default back handling, which
            // finishes the activity.
            assertFalse(activity.isFinishing());
        }
    }
}
