/*
 * Lets the user choose a fixed-length part of the song file at audio.path and passes it to the
 * recorder. openCutMusic packs the song and the minimum length into arguments for a container
 * page. onCreateView prepares a MediaPlayer on the file, sizes the part from the song length, and
 * builds the title, bar, range text and buttons. The bar's progress is the part's start in ms,
 * kept in startMs and read by the range text, the preview and confirm. The player is paused in
 * onPause and released in onDestroyView.
 */
package com.zaltatro.shortvideoapp.module.cutmuisc;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.Locale;

/**
 * 剪歌: picks the part of a downloaded song to record over. The part is as long as the record's
 * minimum length, and at least 15 s, but never longer than the song; the bar moves its start.
 * "试听" plays the part, "确定" opens the recorder with the song cut to it.
 */
public class SvCutMusicFragment extends BaseFragment {

    private static final String KEY_AUDIO = "key_cut_audio";
    private static final String KEY_MIN_DURATION = "key_cut_min_duration";
    /** The recorder's length when nothing else sets one. */
    private static final int DEFAULT_PART_MS = 15 * 1000;

    private AudioEntity audio;
    private MediaPlayer player;
    private int songMs;
    private int partMs;
    private int startMs;
    private TextView rangeView;

    /** Opens the cutter for a song whose file is already downloaded (audio.path). */
    public static void openCutMusic(Activity activity, AudioEntity audio, int minDurationMs) {
        // Without an activity or a song nothing opens.
        if (activity == null || audio == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_AUDIO, audio);
        bundle.putInt(KEY_MIN_DURATION, minDurationMs);
        SVFragContainerActivity.start(activity, SvCutMusicFragment.class, "剪歌", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        audio = args != null ? (AudioEntity) args.getParcelable(KEY_AUDIO) : null;
        // A missing argument gives 0, which the 15 s floor below replaces.
        int minMs = args != null ? args.getInt(KEY_MIN_DURATION) : 0;

        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(32, 32, 32, 32);
        TextView title = text(page, audio != null ? audio.audio_name : "");
        title.setTextSize(16);

        player = new MediaPlayer();
        try {
            // prepare() runs synchronously here; a null audio or a file that cannot be opened
            // lands in the catch and leaves songMs at 0, which turns off preview and confirm.
            player.setDataSource(audio.path);
            player.prepare();
            songMs = player.getDuration();
        } catch (Exception e) {
            songMs = 0;
        }
        // Examples: minMs 10000 with a 60000 ms song gives partMs 15000; minMs 20000 gives 20000;
        // an 8000 ms song gives 8000, the whole song; songMs 0 gives 0.
        partMs = Math.min(Math.max(minMs, DEFAULT_PART_MS), songMs);

        SeekBar bar = new SeekBar(inflater.getContext());
        // The largest start keeps the part inside the song: 60000 - 15000 = 45000; a song no
        // longer than the part gives 0, so the bar cannot move.
        bar.setMax(Math.max(0, songMs - partMs));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from the user or not, becomes the new start and refreshes
                // the text.
                startMs = progress;
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Letting go of the bar during a preview jumps playback to the new start; a paused
                // player is left alone, since togglePreview seeks on its next start anyway.
                if (player != null && player.isPlaying()) {
                    player.seekTo(startMs);
                }
            }
        });
        page.addView(bar);
        rangeView = text(page, "");
        // Shows 00:00 to the part's length before any move.
        showRange();

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.CENTER);
        final TextView listen = text(buttons, "试听");
        listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePreview(listen);
            }
        });
        TextView done = text(buttons, "确定");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        page.addView(buttons);
        return page;
    }

    private TextView text(LinearLayout parent, String value) {
        TextView view = new TextView(parent.getContext());
        view.setText(value);
        view.setTextColor(Color.DKGRAY);
        view.setPadding(24, 24, 24, 24);
        parent.addView(view);
        return view;
    }

    private void showRange() {
        if (rangeView != null) {
            // The end is the start plus the part, e.g. start 45000 with part 15000 gives "00:45 -
            // 01:00".
            rangeView.setText(format(startMs) + " - " + format(startMs + partMs));
        }
    }

    private static String format(int ms) {
        int s = ms / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Plays the part from its start; a second tap stops. Playback stops at the part's end. */
    private void togglePreview(final TextView button) {
        // With no player or no readable song there is nothing to preview.
        if (player == null || songMs <= 0) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            button.setText("试听");
            return;
        }
        // Each preview restarts at the part's start, not where the last one paused.
        player.seekTo(startMs);
        player.start();
        button.setText("停止");
        // The check runs every 200 ms: once the position reaches start + part the player pauses;
        // while it still plays before that, the check re-posts itself; if playback has stopped
        // some other way (a tap, onPause, release) the label is reset and checking ends, so the
        // stop can come up to about 200 ms past the part's end.
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null && player.isPlaying() && player.getCurrentPosition() >= startMs + partMs) {
                    player.pause();
                    button.setText("试听");
                } else if (player != null && player.isPlaying()) {
                    button.postDelayed(this, 200);
                } else {
                    button.setText("试听");
                }
            }
        }, 200);
    }

    private void confirm() {
        // Confirm does nothing with no song, with an unreadable one, or when isHostInvalid()
        // reports true.
        if (audio == null || songMs <= 0 || isHostInvalid()) {
            return;
        }
        // The cut is written into the entity as start and end in ms before it goes to the
        // recorder, e.g. 45000 and 60000; this page's activity then finishes.
        audio.start = startMs;
        audio.end = startMs + partMs;
        FxShortVideoRecorderActivity.start(getActivity(), audio);
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops the preview; the preview check then sees the player not playing
        // and resets the label.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            // The field is nulled after release so the preview check and the bar's release handler
            // see null and leave the player alone.
            player.release();
            player = null;
        }
    }
}
