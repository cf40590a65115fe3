/*
 * Builds an SvFollowVideoLayout by hand with the five child views it looks up by id. It then
 * checks that startMarquee and stopMarquee toggle the music name's private paused flag. The
 * children are created in code and onFinishInflate is called directly in place of layout
 * inflation; the flag is read by reflection.
 */
package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.soloader.SoLoader;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.svplayer.api.SVPlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The follow-feed video cell's music name marquee.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SvFollowVideoLayoutTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void startMarqueeScrollsTheMusicNameAndStopMarqueeHaltsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SvFollowVideoLayout cell = new SvFollowVideoLayout(activity);
        MarqueeTextView2 musicName = new MarqueeTextView2(activity);
        // Each child gets the id the cell looks up, so a missing id would leave that view unfound.
        cell.addView(child(new ImageView(activity), R.id.fx_sv_focus_play_btn));
        cell.addView(child(new SVPlayerView(activity), R.id.play_view));
        cell.addView(child(new ProgressBar(activity), R.id.fx_sv_focus_Loading_view));
        cell.addView(child(musicName, R.id.fx_sv_focus_music_name));
        cell.addView(child(new ImageView(activity), R.id.fx_sv_focus_cover_iv));
        // Nothing inflates the cell, so this call is made by hand once every child has been added.
        cell.onFinishInflate();

        cell.startMarquee();
        assertFalse(paused(musicName));
        cell.stopMarquee();
        assertTrue(paused(musicName));
    }

    /**
     * Sets the id and returns the same view, so it can be added inline.
     */
    private static View child(View view, int id) {
        view.setId(id);
        return view;
    }

    private static boolean paused(MarqueeTextView2 view) throws Exception {
        // Reads a private field by name, so renaming it in MarqueeTextView2 breaks the test.
        Field paused = MarqueeTextView2.class.getDeclaredField("paused");
        paused.setAccessible(true);
        return paused.getBoolean(view);
    }
}
