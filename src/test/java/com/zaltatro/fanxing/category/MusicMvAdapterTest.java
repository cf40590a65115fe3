/*
 * Builds one cell of the music MV strip under Robolectric and checks the height of its cover. A
 * horizontal RecyclerView on a started activity serves as the parent. The adapter is asked for a
 * view holder directly, with no items and no binding.
 */
package com.zaltatro.fanxing.category;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.soloader.SoLoader;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVMusicInfoChildItemView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The music MV strip's cells.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicMvAdapterTest {

    @BeforeClass
    public static void noNativeLibraries() {
        // Runs once before any test in the class, so that views built afterwards find SoLoader
        // already switched to its test mode.
        SoLoader.setInTestMode();
    }

    @Test
    public void aCellsCoverTakesTheItemSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The first argument is null and the array holds 300 then 400. The assertion below expects
        // the cover's height to equal the second of these, 400.
        MusicMvAdapter adapter = new MusicMvAdapter(null, new int[]{300, 400}, 15);

        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(strip, 0);

        // The cast holds only if the adapter builds SVMusicInfoChildItemView cells for view type
        // 0. The height is read from layout params, so the cover is never measured or laid out.
        assertEquals(400, ((SVMusicInfoChildItemView) cell.itemView).getCoverIv().getLayoutParams().height);
    }
}
