/*
 * Drives the publish screen for a recorded or edited video, sitting between the view, the current
 * RecordSession and the singleton UploadManager. The constructor loads the session from
 * SessionManager, attaches itself to the view and schedules a pre-upload 200 ms later. User
 * actions open topic, cover and at-user screens whose results return through onActivityResult,
 * keyed by the same request codes used to launch them. Publishing first goes through a lazily
 * created PublishAuthFlow, which calls publish once auth passes; publish configures the upload
 * handlers and finishes the activity. release cancels the pre-upload unless publishing happened,
 * drops Rx subscriptions and removes the pending cover-edit callback.
 */
package com.zaltatro.shortvideoapp.module.preupload.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.player.TopicInfoHolder;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.ui.SelectTopicActivity;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cover.ui.CoverEditActivity;
import com.zaltatro.shortvideoapp.module.distinguishsong.FingerprintHelper;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.preupload.PublishAuthFlow;
import com.zaltatro.shortvideoapp.module.preupload.contract.PublishContract;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.video.route.module.shortvideo.DraftListener;
import com.zaltatro.video.utils.AudioFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The implementation of {@link com.zaltatro.shortvideoapp.module.preupload.contract.PublishContract.PublishPresenterContract}
 */

public class PublishPresenter implements PublishContract.PublishPresenterContract {

    private PublishContract.PublishView view;

    /**
     * Null when SessionManager had no session; loadSession then closes the view, and methods that
     * do not null-check rely on it being set.
     */
    private RecordSession recordSession;

    /**
     * Holds the latest song-recognition subscription; it is also added to subscriptions so release
     * can cancel it.
     */
    private Subscription songSubscription;

    /**
     * Created lazily by addSubscription and unsubscribed in release, so it stays null if
     * recognizeSong never subscribed.
     */
    private CompositeSubscription subscriptions;

    /**
     * Posted by scheduleCoverEdit and removed in release; it opens cover editing only when the
     * remote config "cover_edit_enable" is 1 (default 1), and openCoverEdit applies its own
     * entrance check on top.
     */
    private Runnable coverEditRunnable = new Runnable() {
        @Override
        public void run() {
            if (DKConfigHelper.getInt("cover_edit_enable", 1) ==1) {
                openCoverEdit();
            }
        }
    };
    /**
     * Set by loadSession to 4 for a beat template, 1 for beat mode, 3 for upload mode and 2
     * otherwise; passed to click and publish statistics.
     */
    private int sourceType = 1;

    /**
     * Set at the end of publish; release reads it to leave the pre-upload running once the video
     * has been handed to UploadManager.
     */
    private boolean published = false;

    private boolean inProgress = false;

    private Uri coverUri;

    /**
     * loadSession must run before scheduleCacheUpload so the delayed task sees the session; if
     * loading fails the view is closed but construction still finishes.
     */
    public PublishPresenter(PublishContract.PublishView publishView, Bundle bundle) {
        this.view = publishView;
        loadSession(bundle);
        publishView.setPresenter(this);
        scheduleCacheUpload();
    }

    private void scheduleCacheUpload() {
        ThreadExecutor.ASYNC.schedule(new Runnable() {
            @Override
            public void run() {
                // The null check covers the case where loadSession found no session and closed the
                // view.
                if(recordSession != null){
                    UploadManager.getInstance().prepare(recordSession);
                }
            }
        }, 200L);
    }

    @Override
    public void loadSession(Bundle bundle) {
        this.recordSession = createSession(bundle);
        if(this.recordSession == null){
            view.close();
            return;
        }
        if(recordSession.isBeatMode() || recordSession.isUploadMode()){
            VideoTopicExtraInfoEntity topicInfo = TopicInfoHolder.getInstance().getTopicInfo();
            boolean topicValid = false;
            if (topicInfo != null) {
                List<TopicEntity.AudioInfo> audioInfoList = topicInfo.getAudioInfoList();
                AudioEntity audioEntity = recordSession.getAudioEntity();
                if (audioInfoList != null && audioEntity != null) {
                    topicValid = audioInfoList.isEmpty();
                    for (TopicEntity.AudioInfo audioInfo : audioInfoList) {
                        if (TextUtils.equals(audioInfo.hash, audioEntity.hash)
                                && audioEntity.audio_id == audioInfo.audio_id) {
                            topicValid = true;
                            break;
                        }
                    }
                }
            }

            // A topic already set on the session is never overwritten here.
            if (recordSession.getTopicInfo()==null && topicValid) {
                this.recordSession.setTopicInfo(topicInfo);
            }
        }

        // The beat-template check comes first, so a template session that also reports beat mode
        // gets 4, not 1.
        sourceType = 2;
        if(getSession().isBeatTemplate()){
            sourceType = 4;
        }else if(getSession().isBeatMode()) {
            sourceType = 1;
        }else if(getSession().isUploadMode()){
            sourceType = 3;
        }
    }

    @Override
    public RecordSession getSession() {
        return recordSession;
    }

    /**
     * When the session has music but no DJ entity, one is built from getAudioPath, getAudioDbeats,
     * getAudioChords and getAudioTonality before the session is returned.
     */
    private RecordSession createSession(Bundle b){
        RecordSession tmp = SessionManager.getInstance().obtainSession(6);
        if (tmp != null && tmp.hasMusic() && tmp.getDJEntity() == null) {
            AudioDJEntity entity = new AudioDJEntity();
            entity.createMusicInfo(tmp.getAudioPath(), tmp.getAudioDbeats(),
                    tmp.getAudioChords(), tmp.getAudioTonality());
            tmp.setDJEntity(entity);
        }
        return tmp;
    }

    @Override
    public boolean isViewAlive() {
        return !view.isDestroyed();
    }

    @Override
    public void setVideoTitle(String videoTitle) {
        recordSession.setVideoTitle(videoTitle);
    }

    @Override
    public void setRemoveCache(boolean removeCache) {
        // The flag is stored inverted: passing true records false on the session.
        recordSession.setRemoveCache(!removeCache);
    }

    @Override
    public void setSyncKg(boolean isSyncKg) {
        recordSession.mSyncKg = isSyncKg;
    }

    @Override
    public void openTopicSelect() {
        // Click type 1 is reported before opening; the audio id and hash are passed only when the
        // session has music, otherwise null.
        BeatPointStatistics.reportPublishClick(1, sourceType);
        TopicEntity.AudioInfo entity = null;
        if(recordSession.hasMusic()){
            entity = new TopicEntity.AudioInfo(recordSession.getAudioId(), recordSession.getAudioHash());
        }
        SelectTopicActivity.startForSelectTopic((Activity)view.getContext(), entity);
    }

    @Override
    public void openCoverEdit() {
        if(!isCoverEntranceEnabled()){
            return;
        }
        // Launched with request code 2; onActivityResult handles code 2 by rebuilding the cover
        // URI whatever the result code.
        CoverEditActivity.start(view.getContext(), 2);
    }

    @Override
    public void scheduleCoverEdit() {
        // isToCoverEdit makes this fire at most once per session, and only in record mode; the 500
        // ms delayed post can be cancelled by release.
        if(!recordSession.isToCoverEdit && recordSession.isRecordMode()){
            recordSession.isToCoverEdit = true;
            AppContext.getMainHandler().postDelayed(coverEditRunnable, 500);
        }
    }

    @Override
    public void openAtUser() {
        // Request code 1004 matches the branch in onActivityResult that stores the selected users;
        // the current at-users are passed so the picker starts from them.
        AtUserActivity.startAtUserForResutl((Activity)view.getContext(), 1004, 10, recordSession.getAtUsers());
    }

    @Override
    public void saveDraft() {
        BeatPointStatistics.reportPublishClick(3, sourceType);
        // The pre-upload is cancelled before the draft is saved; navigation to the main frame
        // happens only if saving succeeded and the view is still alive.
        UploadManager.getInstance().cancelPreUpload();
        SessionManager.getInstance().saveDraftWithCallback(new DraftListener.DraftSaveResultCallback() {
            @Override
            public void onSaved(boolean success, VideoDraft videoDraft) {
                if(success && view!=null && !view.isDestroyed()) {
                    ActivityHelper.openMainFrame(view.getContext(), false);
                    view.close();
                }
            }
        });
    }

    @Override
    public void recognizeSong() {
        // Recognition runs only when the session has no audio entity yet; results are observed on
        // the main thread and errors go to SimpleErrorAction.
        RecordSession session = getSession();
        if (session != null && session.getAudioEntity() == null) {
            songSubscription = FingerprintHelper.getInstance().recognizeSong(session, true, false, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AudioEntity>() {
                        @Override
                        public void call(AudioEntity audioEntity) {
                            view.showSongName(audioEntity.audio_name);
                        }
                    }, new SimpleErrorAction());
            addSubscription(songSubscription);
        }
    }

    private void addSubscription(Subscription s) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        if (s != null) {
            subscriptions.add(s);
        }
    }

    @Override
    public void deleteMergeFile() {
        final RecordSession session = getSession();
        // Only beat and upload sessions have their merge file deleted; the path is read on the IO
        // thread at run time.
        if(session!= null && (session.isBeatMode() || session.isUploadMode())){
            ThreadExecutor.IO.execute(new Runnable() {
                @Override
                public void run() {
                    String videoPath = session.getMergePath();
                    if(videoPath != null) {
                        CacheDirUtils.deleteFile(new File(videoPath));
                    }
                }
            });
        }
    }

    @Override
    public void showPreupload() {
        // The auth flow is built on the first publish click and reused afterwards, so its state
        // carries across clicks; passing auth calls publish.
        if(preUploader == null){
            Context context = view.getContext();
            preUploader = new PublishAuthFlow(context, new PublishAuthFlow.OnAuthPassedListener() {
                @Override
                public void onAuthPassed() {
                    publish();
                }
            });
            preUploader.setHandler(new Handler(Looper.getMainLooper()));
        }
        preUploader.onPublishClick();
    }

    private void publish(){
        // Beat and upload sessions with a beat entity report material statistics before
        // publishing.
        if(recordSession.isUploadMode() || recordSession.isBeatMode()){
            BeatEntity beatEntity = recordSession.getBeatEntity();
            if(beatEntity!= null) {
                List<VideoEditPlayParam> list = beatEntity.mEditPlayParamList;
                int len = list.size();
                // 3: images only, 2: videos only, 1: mixed
                int materialType = 0;
                for (VideoEditPlayParam e : list) {
                    // Once mixed, no later item can change the result, so the remaining items are
                    // skipped.
                    if(materialType == 1){
                        continue;
                    }
                    if(e.isImageType){
                        materialType = materialType != 2 ? 3 : 1;
                    }else{
                        materialType = materialType != 3 ? 2 : 1;
                    }
                }
                // "2" marks a beat template, "1" beat mode, "3" upload mode.
                String modeType = "";
                if (recordSession.isBeatTemplate()) {
                    modeType = "2";
                } else {
                    modeType = recordSession.isBeatMode() ? "1" : "3";
                }
                // The item count is sent as the event value and the duration is integer-divided by
                // 1000.
                StatisticsReporter.onEvent("dk_beatpoint_multimaterials", len + "", "",
                        StatisticsParams.create().put("type", modeType).put("material",
                                materialType + "").put("duration", recordSession.getVideoDuration() / 1000
                                + "").build());
            }
        }
        // The id returned by preparePublish ties the publish statistics to the upload tracker.
        long id = view.preparePublish(true);
        BeatPointStatistics.reportPublish("publish", recordSession.getEditType(), id);
        UploadManager.getInstance().tracker.setPublishId(id);
        StatisticsReporter.onEvent("dk_publish_real_publish", sourceType+"");
        // A pending pre-upload task is continued: the pre-upload is cancelled, code 21 is appended
        // to the existing handler list for beat and upload sessions, and the session is uploaded.
        // Otherwise a new list of 6, 7 and 8 is built, with 21 and 2 added unless UploadManager is
        // video-only, and the upload is started.
        if (UploadManager.getInstance().hasPendingTask()) {
            UploadManager.getInstance().cancelPreUpload();
            final List<Integer> uiHandlerList = UploadManager.getInstance().getUiHandlerList();
            if (recordSession.isBeatMode() || recordSession.isUploadMode()) {
                uiHandlerList.add(21);
            }
            UploadManager.getInstance().setUiHandlerList(uiHandlerList);
            UploadManager.getInstance().upload(recordSession, true);
        } else {
            List<Integer> uiHandlerList = new ArrayList<>();
            uiHandlerList.add(6);
            uiHandlerList.add(7);
            uiHandlerList.add(8);
            if (!UploadManager.getInstance().isVideoOnly()) {
                if (recordSession.isBeatMode() || recordSession.isUploadMode()) {
                    uiHandlerList.add(21);
                }
                uiHandlerList.add(2);
            }
            UploadManager.getInstance().setUiHandlerList(uiHandlerList);
            UploadManager.getInstance().start();
            UploadManager.getInstance().notifyStarted();
        }

        // Set before the activity finishes, so release no longer cancels the pre-upload.
        published = true;
        Context context  = view.getContext();
        ActivityHelper.openMainFrame(context, true);
        // The cast assumes the view's context is an Activity, as the launch methods above also do.
        Activity activity = (Activity) context;
        activity.overridePendingTransition(0, R.anim.fx_sv_publish_out_anim);
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            TopicEntity topic = data.getParcelableExtra("topic");
            if (topic != null) {
                VideoTopicExtraInfoEntity topicInfo = new
                        VideoTopicExtraInfoEntity(topic.getId(), topic.getTitle(), null,
                        0, topic.getAudios());
                recordSession.setTopicInfo(topicInfo);
                view.showTopicTitle(topic.getTitle());
                StatisticsReporter.onEvent("dk_publish_tab_topic_success");
            } else {
                // A successful result without a topic clears both the session's topic and the
                // shown title.
                recordSession.setTopicInfo(null);
                view.showTopicTitle(null);
            }
        } else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            ArrayList atUserList = data.getParcelableArrayListExtra("key_select_user_list");
            recordSession.setAtUsers(atUserList);
            view.showAtUsers(atUserList);
        }else if(requestCode == 2){
            view.showCover(buildCoverUri());
        }else {
            if(preUploader!=null){
                preUploader.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Null until the first showPreupload call, so forwarding and pausing before then do nothing.
     */
    private PublishAuthFlow preUploader;

    @Override
    public void forwardPreuploadEvent(int requestCode) {
        if(preUploader!=null){
            // The auth event's code (1 passed, 0 failed, 2 manual check, 3 in audit, -1 left)
            // becomes the flow's mode, then the flow takes it as the real-name step's result.
            preUploader.setPublishMode(requestCode);
            // Request code 1003 is used, and only event code 1 becomes RESULT_OK; every other
            // code, -1 included, is reported as cancelled.
            preUploader.onActivityResult(1003, requestCode == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void pausePreupload() {
        if(preUploader!=null){
            // Delegates to the auth flow; without one this does nothing.
            preUploader.markMobileBound();
        }
    }

    @Override
    public void bindView() {
        // Title and topic are always shown, while beat mode skips the cover, source, multi-show
        // and at-user sections; onBindComplete is called last in every case.
        view.showVideoTitle(recordSession.getVideoTitle());
        VideoTopicExtraInfoEntity topic = recordSession.getTopicInfo();
        if (topic != null) {
            view.showTopicTitle(topic.getTitle());
        }
        if (!recordSession.isBeatMode()) {
            // The cover URI is built only on the first bind and reused afterwards.
            if(coverUri == null){
                coverUri = buildCoverUri();
            }
            view.showCover(coverUri);
            if (recordSession.isUgcFromTing()) {
                view.showTingSource();
            }
            if (recordSession.isMultiShowMode()) {
                view.showMultiShowVideos(recordSession.getMultiShowVideos());
            }
            view.showAtUsers(recordSession.getAtUsers());
        }

        view.onBindComplete();
    }

    private Uri buildCoverUri() {
        // Returns null when the cover file is missing; otherwise a file-scheme URI whose path is
        // the cover path.
        if (!AudioFileUtil.exists(recordSession.getVideoCover())) {
            return null;
        }
        return new Uri.Builder().scheme("file").path(recordSession.getVideoCover()).build();
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public boolean isCoverEntranceEnabled() {
        // Requires the remote config "shortvideo_cover_entrance_state" to be 1 (default 1) and
        // excludes multi-show and beat sessions.
        return DKConfigHelper.getInt("shortvideo_cover_entrance_state",1) ==1 && !recordSession.isMultiShowMode() && !recordSession.isBeatMode();
    }

    @Override
    public void release() {
        // Steps are independent: the upload is cancelled only if never published, then
        // subscriptions and the cover-edit post are cleared.
        if(!published){
            UploadManager.getInstance().cancelPreUpload();
        }
        if(subscriptions!= null){
            subscriptions.unsubscribe();
        }
        AppContext.getMainHandler().removeCallbacks(coverEditRunnable);
    }

    @Override
    public void verifyFile(String videoPath, final Action1<Boolean> resultAction) {
        // The path is not inspected; a non-null action receives true at once on the caller's
        // thread, and a null action is ignored.
        if(resultAction!=null){
            resultAction.call(true);
        }
    }

}
