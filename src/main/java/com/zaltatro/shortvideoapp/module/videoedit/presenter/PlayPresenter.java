/*
 * Connects the play view to the event dispatcher in both directions. The send methods turn player
 * state (playing flag, progress, seek position, clip index) into dispatcher events, and
 * handleMessage turns incoming event ids into calls on the view that start, pause, loop, seek or
 * reconfigure playback. Edit state is shared through the inherited editContext, which holds the
 * play index, the split-screen flag and the split, transition and picture nodes. The constructor
 * gives the view that same EditContext, so the presenter and the view read one set of data.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PlayContract.PlayCallback;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PlayContract.PlayView;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import java.util.List;

public class PlayPresenter extends BasePresenter implements PlayCallback {

    private PlayView view;
    /**
     * Reused by the progress and seek senders. It is cleared before each fill, so only the one key
     * written for that event is present when it is posted.
     */
    private Bundle extraBundle = new Bundle();

    public PlayPresenter(PlayView view, EditContext provider, EventDispatcher dispatcher) {
        super(view, provider, dispatcher);
        this.view = view;
        view.setEditContext(provider);
    }

    @Override
    public void sendPlayingState(boolean is) {
        // This local bundle hides the field, so the playing flag goes out as event 3 in a fresh
        // bundle rather than the shared one.
        Bundle extraBundle = new Bundle();
        extraBundle.putBoolean("is_playing", is);
        dispatcher.postEvent(this, 3, extraBundle);
    }

    @Override
    public void sendPlayProgress(long playTime) {
        // Clearing drops the key left by the previous post before the value goes out as event 4
        // under "play_progress".
        extraBundle.clear();
        extraBundle.putLong("play_progress", playTime);
        dispatcher.postEvent(this, 4, extraBundle);
    }

    @Override
    public void sendSeekProgress(long seekTo) {
        // Uses the same key as play progress but event id 50. SplitPresenter handles id 50 by
        // reading "play_progress" and passing it to its view's onProgress.
        extraBundle.clear();
        extraBundle.putLong("play_progress", seekTo);
        dispatcher.postEvent(this, 50, extraBundle);
    }

    @Override
    public void sendFragIndex(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("cur_play_frag_index", index);
        // Event 27 carries the index of the clip now playing.
        dispatcher.postEvent(this, 27, bundle);
    }

    @Override
    public boolean isViewPlaying() {
        return view.isPlaying();
    }

    @Override
    public boolean isViewReady() {
        return view.isReady();
    }

    @Override
    public boolean isViewSplitScreen() {
        // The split-screen flag and the play index come from the shared editContext, not from the
        // view.
        return editContext.isPreviewSplitScreen();
    }

    @Override
    public int getViewIndex() {
        return editContext.getPlayIndex();
    }

    @Override
    public void applyFilter(String path, int strength) {
        view.setFilter(path, strength);

    }

    @Override
    public void setViewIndex(int index) {
        editContext.setPlayIndex(index);
    }

    @Override
    public boolean isViewLoopEnabled() {
        return view.isLoopPlaying();
    }

    @Override
    public void setVoiceVolume(int volume) {
        view.setVolume(volume);
    }

    @Override
    public void setMusicVolume(String audioPath, int volume) {
        view.setBackgroundAudioVolume(audioPath, volume);
    }

    @Override
    public void handleMessage(int id, Bundle msg) {
        // Ids not listed here are ignored. Every case that reads msg except 56 needs a non-null
        // bundle, because only 56 tests it for null.
        switch (id) {
            case 1:
                view.startPlayback();
                break;
            case 2:
                view.pausePlayback();
                break;
            case 57:
                view.pauseLoop();
                break;
            case 5: {
                // Bundle.getInt returns 0 when the key is absent, so a bundle without
                // "seek_position" seeks the main player to 0.
                int position = msg.getInt("seek_position");
                view.seekMainPlayer(position);
            }
            break;
            case 8:
                // Loop playing is turned off before pausing, and the play button is hidden.
                // PublishPresenter also answers ids 8, 9, 37 and 46 by hiding its buttons.
                view.setLoopEnabled(false);
                view.pausePlayback();
                view.setPlayButtonVisibility(View.INVISIBLE);
                break;
            case 9:
            case 37:
            {
                VideoEditPlayParam param = msg.getParcelable("play_param");
                // A missing param leaves the player as it is.
                if (param == null) {
                    break;
                }
                view.pausePlayback();
                // The loop runs from startTime to startTime plus duration, both cast to int. For
                // example, startTime 1500 and duration 2000 loop 1500 to 3500. Case 46 makes the
                // same call but passes true as the last flag.
                view.startLoop(param.itemIndex, (int) param.startTime, (int) (param.startTime + param.duration), false, false);
                view.setPlayButtonVisibility(View.INVISIBLE);
            }

                break;
            case 13: {
                int index = msg.getInt("play_param_index");
                long start = msg.getLong("video_start_play_position");
                long end = msg.getLong("video_end_play_position");
                // SplitPresenter.sendLoopPlayRange posts this id and always sets
                // "video_loop_play_start" to true.
                boolean seekToStart = msg.getBoolean("video_loop_play_start");
                view.startLoopRange(index, start, end, seekToStart);
            }
            break;
            case 44:
                view.prepareMainPlayer(0, 0, true);
                break;
            case 14:
                view.stopAllPlayers();
                break;

            case 10:
                String path = msg.getString("filter_model_path");
                float strength = msg.getFloat("filter_strength");
                view.setFilter(path, strength);
                break;
            case 21:
            case 22:
            view.setLoopEnabled(true);
            // The play button is shown only while paused, so it never covers a video that is
            // playing.
            if (!view.isPlaying()) {
                view.setPlayButtonVisibility(View.VISIBLE);
            }
            break;
            case 23:
            case 49:
                // Ids 23 and 49 here, and 48 below, run the same steps. SplitPresenter sends 49
                // from sendPreparePlayer and 48 after applying split segments.
                view.stopLoop();
                if (!view.isPlaying()) {
                    view.setPlayButtonVisibility(View.VISIBLE);
                }
                break;
            case 20:
                view.stopLoop();
                view.pausePlayback();
                // The isPlaying check runs after the pause, so the play button normally becomes
                // visible.
                if (!view.isPlaying()) {
                    view.setPlayButtonVisibility(View.VISIBLE);
                }
                break;
            case 28: {
                // The clips changed: the player reloads them at the selected clip.
                view.seekToPosition(0);
            }
            break;
            case 48:
                view.stopLoop();
                if (!view.isPlaying()) {
                    view.setPlayButtonVisibility(View.VISIBLE);
                }
                break;
            case 54: {
                // Split nodes are rebuilt from editContext on each event rather than carried in
                // the bundle.
                List params = editContext.buildSplitNodes();
                view.setSplitScreenParams(params);
            }
            break;
            case 55: {
                boolean show = msg.getBoolean("split_screen_show");
                // Showing split screen pauses playback, disables looping and hides the button.
                // Hiding it turns looping back on.
                if (show) {
                    view.pausePlayback();
                    view.setLoopEnabled(false);
                    view.setPlayButtonVisibility(View.INVISIBLE);
                } else {
                    view.setLoopEnabled(true);
                    if (!view.isPlaying()) {
                        view.setPlayButtonVisibility(View.VISIBLE);
                    }
                }
            }
            break;
            case 56:
                // SplitPresenter sends this id with "ENABLE_PLAYER_CLICK" set to true.
                if(msg!=null) {
                    boolean clickToPlay = msg.getBoolean("ENABLE_PLAYER_CLICK");
                    view.setClickToPlay(clickToPlay);
                }
                break;
            case -1:
                if (view != null) {
                    view.stopAllPlayers();
                }
                break;
            case 35: {
                // Ids 34 and 35 run the same steps: leave edit mode, allow playing, reload split
                // screen params from the editContext.
                view.setRepeatPlay(false);
                view.setLoopEnabled(true);
                List params = editContext.buildSplitNodes();
                view.setSplitScreenParams(params);
            }
            break;
            case 34:
            {
                // Id 33 below sets repeat play to true, and ids 34 and 35 set it back to false.
                view.setRepeatPlay(false);
                view.setLoopEnabled(true);
                List params = editContext.buildSplitNodes();
                view.setSplitScreenParams(params);
            }
            break;
            case 41: {
                List<TranslateParamNode> retList = editContext.buildPreviewTranslates();
                view.setTranslateParams(retList);
                List pictureList = editContext.buildPictureNodes();
                // The picture nodes are stored in editContext before being read back, so the view
                // gets exactly what editContext holds. PublishPresenter later copies
                // getPreviewPictureNodes into the record session. Id 43 runs the same steps.
                editContext.setPreviewPictureNodes(pictureList);
                List<PictureDynamicParamNode> tmpList = editContext.getPreviewPictureNodes();
                view.setPictureDynamicParams(tmpList);
            }
            break;
            case 43: {
                List<TranslateParamNode> retList = editContext.buildPreviewTranslates();
                view.setTranslateParams(retList);
                List pictureList = editContext.buildPictureNodes();
                editContext.setPreviewPictureNodes(pictureList);
                List<PictureDynamicParamNode> tmpList = editContext.getPreviewPictureNodes();
                view.setPictureDynamicParams(tmpList);
            }
            break;
            case 39: {
                // The transition preview gets a clip index, a seek position and a duration from
                // the bundle.
                int curIndex = msg.getInt("translate_preview_index");
                int transIndex = msg.getInt("translate_preview_seek_position");
                long duration = msg.getLong("translate_preview_duration");
                view.startTranslatePreview(curIndex, transIndex, duration);
            }
            break;
            case 46: {
                // This is the same as ids 9 and 37 except for the last startLoop flag.
                // SplitPresenter also handles 46, by opening its panel with this same
                // "play_param".
                VideoEditPlayParam param = msg.getParcelable("play_param");
                if (param == null) {
                    break;
                }
                view.pausePlayback();
                view.startLoop(param.itemIndex, (int) param.startTime, (int) (param.startTime + param.duration), false, true);
                view.setPlayButtonVisibility(View.INVISIBLE);
            }
            break;
            case 33: {
                view.setRepeatPlay(true);
                view.setLoopEnabled(true);
            }
            break;
            case 36: {
                VideoCanvasEntity entity = msg.getParcelable("paint_param");
                // While playing, the seek stays -1. When paused, the seek is the time before the
                // current clip plus the transition overlap; for example, 4000 ms before and an
                // overlap of 300 give 4300.
                long seek = -1L;
                if (false == view.isPlaying()) {
                    int index = editContext.getCurrentPlayParam().itemIndex;
                    seek = editContext.getDurationBeforeMs(index) + editContext.getTransitionOverlap(index, 20);
                }
                view.changeVideoCanvas(entity, (int) seek);
            }
            break;
            case 51: {
                // SplitPresenter.sendLoopSeek posts this value as an int.
                int seek = msg.getInt("loop_play_seek_to");
                view.seekLoopPlayer(seek);
            }
            break;
            case 52 : {
                // SplitPresenter.requestPlayerUpdate posts id 52. It runs the same seek as id 28.
                view.seekToPosition(0);
            }
            break;
        }
    }
}
