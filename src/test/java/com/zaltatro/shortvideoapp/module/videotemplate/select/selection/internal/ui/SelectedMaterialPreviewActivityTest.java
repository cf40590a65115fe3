/*
 * Robolectric test that opens the preview with an empty material list and one background track,
 * then runs the activity through setup, pause, stop and destroy. A create listener records each
 * MediaPlayer shadow. The test then expects that exactly one player was created and that it has
 * been released.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.app.Application;
import android.content.Intent;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The preview of the selected materials with its background track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectedMaterialPreviewActivityTest {

    @Test
    public void closingThePreviewReleasesTheBackgroundTrack() {
        AppContext.init(new AppDelegate((Application) RuntimeEnvironment.getApplication()));
        AudioEntity audio = new AudioEntity();
        audio.path = "/sdcard/bgm.mp3";
        // Registers a 1000 ms duration and zero preparation delay for the track's path, so the
        // shadow player can use it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer built from here on adds its shadow, so the count covers all players
        // the activity makes.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        // An empty selection keeps the test on the audio path alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedMaterialPreviewActivity.class)
                .putParcelableArrayListExtra("EXTRA_DATA_SELECT", new ArrayList<AudioSegementEntity>())
                .putExtra("EXTRA_DATA_AUDIO", audio);

        Robolectric.buildActivity(SelectedMaterialPreviewActivity.class, intent).setup().pause().stop().destroy();

        // One player means the track was opened once across the whole lifecycle.
        assertEquals(1, players.size());
        // END is the shadow state reached after release().
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
