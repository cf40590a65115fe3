/*
 * Robolectric test that binds one swap-panel row, lets the background frame grab finish while
 * loading is on, and turns loading off with the result still queued. It then binds a second row of
 * the same clip and drains the main looper. Finally it checks that the second row's ImageView does
 * not show a recycled bitmap. The adapter gets a real activity and its own LRU memory cache
 * directly.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.zaltatro.app.R;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clip thumbnails of the swap panel, whose frames are taken in the background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSwapAdapterTest {

    @Test
    public void aFrameDroppedWhilePausedIsNotRecycledUnderTheRowShowingIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(new AppDelegate(app));
        SimpleDraweeView.initialize(() -> null);
        // The frame is keyed at 1,500,000 microseconds, matching startTime 1500 in milliseconds,
        // and is 200 x 200 ARGB_8888.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("/a.mp4"), 1500000,
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        VideoEditPlayParam clip = new VideoEditPlayParam();
        clip.originalPath = "/a.mp4";
        clip.startTime = 1500;
        // 1 << 24 bytes is 16 MiB, enough to hold the 160,000-byte frame.
        VideoSwapAdapter adapter = new VideoSwapAdapter(Robolectric.setupActivity(Activity.class),
                new LruMemoryCache(1 << 24));
        adapter.setData(Collections.singletonList(clip));
        // pause() turns loading on and resume() off, here after the first row's frame was taken;
        // then a second row of the clip binds.
        FrameLayout parent = new FrameLayout(app);
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, 0), 0);
        adapter.pause();
        // Polls up to 5 s (250 x 20 ms) and stops once the main looper has a posted task, leaving
        // that task undelivered.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // Loading is switched off here while the frame result is still waiting on the main looper.
        adapter.resume();
        RecyclerView.ViewHolder other = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(other, 0);
        // Runs the delayed delivery and the second bind's work in one pass.
        shadowOf(Looper.getMainLooper()).idle();

        Drawable shown = ((ImageView) other.itemView.findViewById(R.id.iv)).getDrawable();
        // Only a BitmapDrawable holding a recycled bitmap fails the check.
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled());
    }
}
