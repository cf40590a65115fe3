/*
 * Checks that PlayerFragment's pausePlayer and resumePlayer reach its video delegate, in order.
 * The test subclasses SVVideoDelegate to record its pausePlayer and startPlayer calls and builds
 * it on a no-op ComponentHost proxy. It then puts the delegate into the fragment's private
 * mSizeDelegate field by reflection, without attaching the fragment.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.app.Activity;

import com.facebook.soloader.SoLoader;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.delegate.SVVideoDelegate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;

/**
 * A player page's pause and resume commands reach its video delegate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerFragmentTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void pausePlayerPausesAndResumePlayerStarts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every host method returns null, so a host method with a primitive return would throw
        // NullPointerException if the delegate called it.
        ComponentHost host = (ComponentHost) Proxy.newProxyInstance(ComponentHost.class.getClassLoader(),
                new Class[]{ComponentHost.class}, (proxy, method, args) -> null);
        final StringBuilder calls = new StringBuilder();
        SVVideoDelegate video = new SVVideoDelegate(activity, host) {
            @Override
            public void pausePlayer() {
                calls.append("pause ");
            }

            @Override
            public boolean startPlayer() {
                calls.append("start ");
                // Reports a successful start.
                return true;
            }
        };
        // Not attached to the activity; only the injected delegate is used.
        PlayerFragment page = new PlayerFragment();
        Field field = PlayerFragment.class.getDeclaredField("mSizeDelegate");
        field.setAccessible(true);
        // The field is found by name, so renaming mSizeDelegate breaks the test.
        field.set(page, video);

        page.pausePlayer();
        page.resumePlayer();

        // Pause maps to pausePlayer and resume to startPlayer, once each and in that order.
        assertEquals("pause start ", calls.toString());
    }
}
