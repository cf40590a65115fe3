/*
 * A presenter for the beat tab that loads the list of beats and, on a beat click, downloads its
 * audio and opens the audio segment chooser. loadBeats picks a path by sourceType. The path can
 * first ask the server about one audio item through requestBeatInfo, which replaces or clears the
 * beat field and then calls loadBeatList. loadBeatList pins that beat at the head of the fetched
 * list and also starts loadTopic, which stores topic details in a shared holder. Every network
 * callback first checks isViewGone, so results that arrive after the view has stopped or been
 * destroyed are dropped.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.beat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.beatlist.BeatListProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.audio.DownloadCallbackAdapter;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordBeatEntity;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.protocol.BeatInfoProtocol;
import com.zaltatro.fanxing.shortvideo.song.player.TopicInfoHolder;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicDetailRequest;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.fromting.SvChoseAudioFragment;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.request.AudioSegementRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.contract.BeatTabContract;

import java.util.ArrayList;
import java.util.List;

public class BeatTabPresenter extends BaseCommonPresenter<BeatTabContract.BeatTabView> implements BeatTabContract.Presenter {
    /**
     * Beat to pin at the top of the list. It starts as the constructor's target and
     * requestBeatInfo later replaces it with the server's beat or sets it to null.
     */
    private BeatEntity beat;
    private int audioId;
    private String audioHash;
    private String albumAudioId;
    private String topicId;
    /**
     * Created on the first click in downloadAudio and released in destroy.
     */
    private RecordMaterialDownloadManager downloader;
    private final int sourceType;

    public BeatTabPresenter(BeatTabContract.BeatTabView view, Bundle args, BeatEntity target, int audioId, String albumAudioId, String audioHash, int sourceType) {
        super(view);
        this.beat = target;
        this.audioId = audioId;
        this.albumAudioId = albumAudioId;
        this.audioHash = audioHash;
        this.sourceType = sourceType;
        if (args != null) {
            // Stays null when args is null and becomes "" when the key is absent, and in both
            // cases loadTopic does nothing.
            topicId = args.getString("topicId", "");
        }
    }

    @Override
    public void loadBeats() {
        // Case 1 uses the constructor's audio fields and case 3 always goes through
        // requestBeatInfo. Case 2 takes the ids from the target beat's audio, shows no loading
        // indicator and loads nothing if the beat or its audio is null. Any other sourceType loads
        // nothing.
        switch (sourceType) {
            default:
                break;
            case 1: {
                getView().showLoading(true);
                // With an empty audioHash but audioId above 0, requestBeatInfo still falls back to
                // loadBeatList.
                if (!TextUtils.isEmpty(audioHash) || audioId > 0) {
                    requestBeatInfo(audioId, albumAudioId, audioHash);
                } else {
                    loadBeatList();
                }
            }
            break;

            case 2: {
                if (beat != null && beat.audio != null) {
                    requestBeatInfo(beat.audio.audio_id, beat.audio.albumAudioId, beat.audio.hash);
                }
            }
            break;

            case 3: {
                getView().showLoading(true);
                requestBeatInfo(audioId, albumAudioId, audioHash);
            }
            break;
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void onMemoryLevel(int level) {

    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void onBeatClicked(BeatEntity beat) {
        downloadAudio(beat);
    }

    /**
     * Does nothing once the view is gone or the beat has no audio. Otherwise it shows loading and
     * downloads the beat's audio.
     */
    private void downloadAudio(BeatEntity beat) {
        if (beat != null && beat.audio != null && !isViewGone()) {
            if (downloader == null) downloader = new RecordMaterialDownloadManager();
            AudioEntity audio = beat.audio;
            getView().showLoading(true);
            Context context = getView().getActivity();
            downloader.downloadAudio(context, audio, new DownloadCallbackAdapter() {
                @Override
                public void onProgress(AudioEntity audioEntity, int status, int errorCode) {
                    // Status 1 is success: the downloaded path and lyric fields are copied onto
                    // the beat's own audio object before the segments are loaded. Status 5 ends
                    // quietly, and any other status shows a failure toast.
                    if (status == 1) {
                        if (audioEntity != null) {
                            audio.path = audioEntity.path;
                            audio.lyricPath = audioEntity.lyricPath;
                            audio.lyricAdjustMs = audioEntity.lyricAdjustMs;
                        }
                        loadSegments(beat);
                    } else if (status != 5) {
                        ToastUtils.showToast(context, "音乐下载失败");
                    }
                    // Loading is hidden after every callback, including right after loadSegments
                    // has started its network request.
                    BeatTabPresenter.this.getView().showLoading(false);
                }
            });
        }
    }

    private void loadSegments(final BeatEntity beat) {
        // Segments already on the beat are reused without a request.
        if (beat.mAudioSegements != null && !beat.mAudioSegements.isEmpty()) {
            openAudioChooser(beat);
            getView().showLoading(false);
        } else {
            AudioEntity audio = beat.audio;
            new AudioSegementRequest(getView().getActivity()).requestSegments(audio.albumAudioId, audio.hash, new FxProtocolClient.ListHandler<AudioSegementEntity>() {
                @Override
                public void onSuccess(List<AudioSegementEntity> list) {
                    if (!BeatTabPresenter.this.isViewGone()) {
                        AudioSegementEntity.filter(beat, list);
                        // The flag can only be cleared here, never set. An empty or null list
                        // makes it false, and a true value stays true only if segments arrived.
                        beat.has_segements &= list != null && !list.isEmpty();
                        BeatTabPresenter.this.getView().showLoading(false);
                        BeatTabPresenter.this.openAudioChooser(beat);
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!BeatTabPresenter.this.isViewGone()) {
                        // Routes through onFail so that a network error hides loading and shows an
                        // error in the same way.
                        this.onFail(600001, "当前没有网络,请检查网络设置");
                    }
                }

                @Override
                public void onFail(Integer code, String message) {
                    if (!BeatTabPresenter.this.isViewGone()) {
                        BeatTabPresenter.this.getView().showLoading(false);
                        if (TextUtils.isEmpty(message)) {
                            message = "操作失败，请重试";
                        }
                        BeatTabPresenter.this.getView().showError(message);

                    }
                }
            });
        }
    }

    /**
     * Opens the chooser only when the beat has segments, so a beat whose filtered list is empty
     * leads to no screen. The beat is passed as a Parcelable along with sourceType.
     */
    private void openAudioChooser(BeatEntity beat) {
        if (beat != null && beat.mAudioSegements != null && !beat.mAudioSegements.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.zaltatro.shortvideo.record.FROM_TING", beat);
            bundle.putInt("KEY_KANDIAN_FROM", sourceType);
            SvChoseAudioFragment.start(getView().getActivity(), bundle);
        }
    }

    /**
     * An empty hash skips the request and loads the plain list. Otherwise audioId is sent as text,
     * e.g. 0 becomes "0". Success, failure and network error all end in loadBeatList, so the list
     * loads once this request returns while the view is alive.
     */
    public void requestBeatInfo(int audioId, String albumId, String hash) {
        if (TextUtils.isEmpty(hash)) {
            loadBeatList();
        } else {
            new BeatInfoProtocol(AppContext.getContext()).request(hash, albumId, audioId + "", 1, new FxProtocolClient.TypedObjectHandler<RecordBeatEntity>() {

                @Override
                public void onSuccess(RecordBeatEntity e) {
                    if (!BeatTabPresenter.this.isViewGone()) {
                        // If the beat is usable, the server's beat (which may be null) replaces
                        // the pinned one and takes the response's play value. The event value "2"
                        // with a toast marks replaced audio, and "1" marks an unreplaced one. If
                        // the beat is unusable, nothing is pinned and the event value is "3".
                        if (e.can_use) {
                            beat = e.kadian;
                            if (beat != null) {
                                beat.play = e.play;
                                if (e.is_replace) {
                                    StatisticsReporter.onEvent("dk_shoot_beatpoint_select_paid_music", "2");
                                    // Reads e.kadian.audio directly, so it expects the returned
                                    // beat to carry its audio.
                                    String tip = AppContext.getContext().getString(R.string.fx_sv_replace_audio_tip, e.kadian.audio.audio_name);
                                    ToastUtils.showToastWithDuration(AppContext.getContext(), tip, Toast.LENGTH_LONG);
                                } else {
                                    StatisticsReporter.onEvent("dk_shoot_beatpoint_select_paid_music", "1");
                                }
                            }
                        } else {
                            beat = null;
                            String tip = AppContext.getContext().getString(R.string.fx_sv_beat_tab_can_not_use_tip);
                            ToastUtils.showToastWithDuration(AppContext.getContext(), tip, Toast.LENGTH_LONG);
                            StatisticsReporter.onEvent("dk_shoot_beatpoint_select_paid_music", "3");
                        }

                        // Runs after beat has been updated so that the list pins the new value.
                        BeatTabPresenter.this.loadBeatList();
                    }
                }

                @Override
                public void onFail(Integer code, String message) {
                    if (!BeatTabPresenter.this.isViewGone()) {
                        BeatTabPresenter.this.loadBeatList();
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!BeatTabPresenter.this.isViewGone()) {
                        BeatTabPresenter.this.loadBeatList();
                    }
                }
            });
        }
    }

    /**
     * The list request and loadTopic start together, and loadTopic does not wait for the list. A
     * success sends onLoadState(0), and a failure or network error sends onLoadState(1) without
     * calling onBeatsLoaded.
     */
    public void loadBeatList() {
        new BeatListProtocol(getView().getActivity()).request(new FxProtocolClient.ListHandler<BeatEntity>() {
            @Override
            public void onSuccess(List<BeatEntity> list) {
                if (!BeatTabPresenter.this.isViewGone() && BeatTabPresenter.this.getView() != null) {
                    // The pinned beat replaces its duplicate and goes first. For example, [A, B,
                    // C] where B shares the beat's hash becomes [beat, A, C].
                    if (BeatTabPresenter.this.beat != null) {
                        BeatTabPresenter.this.removeDuplicate(list);
                        list.add(0, BeatTabPresenter.this.beat);
                        BeatTabPresenter.this.getView().onBeatsLoaded(list);
                    } else {
                        BeatTabPresenter.this.getView().onBeatsLoaded(list);
                    }
                    BeatTabPresenter.this.getView().onLoadState(0);
                }
            }

            @Override
            public void onFail(Integer code, String message) {
                if (!BeatTabPresenter.this.isViewGone() && BeatTabPresenter.this.getView() != null) {
                    BeatTabPresenter.this.getView().onLoadState(1);
                }
            }

            @Override
            public void onNetworkError() {
                if (!BeatTabPresenter.this.isViewGone() && BeatTabPresenter.this.getView() != null)
                    BeatTabPresenter.this.getView().onLoadState(1);
            }
        });
        loadTopic();
    }

    /**
     * Reads the topic detail from cache and stores the topic id, title, mark, participants and its
     * audio id and hash pairs in the TopicInfoHolder singleton. Failures change nothing.
     */
    private void loadTopic() {
        if (TextUtils.isEmpty(this.topicId)) {
            return;
        }

        new TopicDetailRequest(AppContext.getContext()).loadCache(this.topicId, new FxProtocolClient.TypedObjectHandler<TopicDetailListEntity>() {
            @Override
            public void onSuccess(TopicDetailListEntity entity) {
                if (BeatTabPresenter.this.isViewGone() || entity == null) {
                    return;
                }

                List<TopicEntity.AudioInfo> audios = new ArrayList<>();
                if (entity != null && entity.getAudioList() != null && entity.getAudioList().size() > 0) {
                    for (int i = 0; i < entity.getAudioList().size(); i++) {
                        audios.add(new TopicEntity.AudioInfo(entity.getAudioList().get(i).audio_id, entity.getAudioList().get(i).hash));
                    }
                }
                VideoTopicExtraInfoEntity tp = new VideoTopicExtraInfoEntity(entity.getId(), entity.getTitle(),
                        entity.getMark(), entity.getParticipants(), audios);

                TopicInfoHolder.getInstance().setTopicInfo(tp);

            }

            @Override
            public void onFail(Integer code, String message) {
                if (BeatTabPresenter.this.isViewGone()) {
                    return;
                }
            }

            @Override
            public void onNetworkError() {
                if (BeatTabPresenter.this.isViewGone()) {
                    return;
                }
                this.onFail(-1, "");
            }
        });
    }

    /**
     * Removes only the first entry whose audio hash matches the pinned beat, and skips entries
     * without audio or hash. Any exception is swallowed and leaves the list as it was, e.g. when
     * the pinned beat has no audio.
     */
    private void removeDuplicate(List<BeatEntity> list) {
        if (beat == null) {
            return;
        }
        try {
            int position = -1;
            for (int i = 0; i < list.size(); i++) {
                BeatEntity data = list.get(i);
                if (data.audio != null && data.audio.hash != null && data.audio.hash.equals(beat.audio.hash)) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                list.remove(position);
            }

        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Treats onStop as gone too, so results that arrive while the screen is merely stopped are
     * also dropped.
     */
    private boolean isViewGone() {
        return getLifeStatus() == LifeStatus.ON_DESTROY
                || getLifeStatus() == LifeStatus.ON_STOP
                || getView() == null;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (downloader != null) {
            downloader.release();
        }
    }
}
