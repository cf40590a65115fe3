/*
 * Turns a recorded short-video session into a published work through a chain of steps: effect
 * merging, beat and co-star video assembly, a gallery copy, cover and animated WebP generation,
 * file uploads and a final publish request. createTask maps a step name to one of the inner Task
 * classes. All of them read and write the one shared RecordSession, so a later step depends on
 * paths and URLs that earlier steps stored there. Shared helpers build a content-hash remote name,
 * request an upload host, initialise a multipart upload and hand BaseUpload jobs to UploadManager.
 * Progress and failures go to the UploadListener as numeric states, usually with a Bundle that
 * carries the session. Media work that finishes on a callback is waited for with a CountDownLatch.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.fanxing.allinone.debug.DebugLog;
import com.zaltatro.fanxing.common.helper.ColorHelper;
import com.zaltatro.fanxing.common.helper.VideoSupportHelper;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.BitmapUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.VideoMaterialUtil;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.setting.ui.DebugActivity;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.fanxing.shortvideo.protocol.PublishVideoProtocol;
import com.zaltatro.fanxing.shortvideo.upload.listener.UploadListener;
import com.zaltatro.fanxing.webp.WebPFactory;
import com.zaltatro.fanxing.webp.WebPMuxHelper;
import com.zaltatro.framework.component.utils.ContextProvider;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.MediaStoreUtils;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.VideoDurationUtils;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.base.api.AudioExtractPcmApi;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoImportToConcatApi;
import com.zaltatro.shortvideo.media.base.api.VideoUnionApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoImportToConcat;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoMultiSnapshot;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.common.media.VideoCommentHelper;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.digest.VideoDigestProtocol;
import com.zaltatro.shortvideoapp.module.digest.builder.AudioProcessParamBuilder;
import com.zaltatro.shortvideoapp.module.digest.builder.MediaProcessBuilder;
import com.zaltatro.shortvideoapp.module.digest.builder.TranscodingEffectParamBuilder;
import com.zaltatro.shortvideoapp.module.digest.builder.VideoUnionBuilder;
import com.zaltatro.shortvideoapp.module.distinguishsong.FingerprintHelper;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResImpl;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SvSoundEffectHelper;
import com.zaltatro.shortvideoapp.module.multishow.MultiShowHelper;
import com.zaltatro.shortvideoapp.module.publish.entity.SvSaveResultEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvTranslateParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditSourceInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatTimings;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskCreator;
import com.zaltatro.task.TaskResult;
import com.zaltatro.upload.UploadManager;
import com.zaltatro.upload.listener.EmptyUploadListener;
import com.zaltatro.upload.model.BaseUpload;
import com.zaltatro.video.utils.AudioFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Implements TaskCreator so a task runner can ask for steps by name. Every task is a non-static
 * inner class, so each one shares this creator's session, its listener, the builders made in the
 * constructor and the static retryCount.
 */
public class SVUploadTaskCreator implements TaskCreator {
    /**
     * The one session all tasks work on. Tasks store generated paths and uploaded URLs on it, for
     * example setVideoFileUrl and setFirstCoverUrl. Later tasks read those values, and PublishTask
     * passes the whole session to the publish protocol.
     */
    private final RecordSession session;
    /**
     * Not final, because setListener can replace it. Most task code calls it without a null check,
     * so it must be set before any task runs.
     */
    private UploadListener listener;
    /**
     * Configured once in prepareTaskConfig. MergeEffectTask later reads its translate and
     * dynamic-picture node lists back through its getters when it builds the beat-mode effect
     * parameters.
     */
    private TranscodingEffectParamBuilder effectBuilder;
    /**
     * Holds the session-wide video settings. mergeEffectNormal sets source, output, watermark and
     * callback on this same instance and builds its MediaProcessApi from it, so settings from one
     * run stay on the builder for the next.
     */
    private MediaProcessBuilder videoProcessBuilder;
    /**
     * Also reused by mergeBeatEffect in upload mode when the beat entity has no audio.
     * buildAudioParam then overwrites its accompany path, volumes and effect list.
     */
    private AudioProcessParamBuilder audioBuilder;
    /**
     * Static, so each new creator's constructor overwrites it for every instance. The retry loops
     * below run while i <= retryCount, so a value of 1 allows two attempts and 0 allows one.
     */
    private static int retryCount = 1;//默认重试次数1

    private String tag = "SVUploadTaskCreator";

    /**
     * Carries UploadManager results back to the task that started the upload. uploadChunkFile and
     * uploadImageFile call it from the EmptyUploadListener they register for that upload id.
     */
    interface UploadCallback {
        void onUploadSuccess(BaseUpload task);

        void onUploadFailure(BaseUpload task, boolean isTimeout, String message, int errorCode);

    }


    /**
     * Reads the retry count from remote config first, defaulting to 1, and then derives all
     * builder settings from the session. prepareTaskConfig runs only here, so the session must be
     * fully filled in before the creator is built.
     */
    public SVUploadTaskCreator(RecordSession session, UploadListener listener) {
        this.session = session;
        this.listener = listener;
        retryCount = DKConfigHelper.getInt("opus_upload_task_retry_count", 1);
        prepareTaskConfig();
    }


    /**
     * Translates session flags into effect, audio and video-process settings. Some steps also
     * write back to the session: a DJ entity is created and stored if one is missing.
     */
    private void prepareTaskConfig() {
        String lyricPath = session.getLyricPath();
        // Lyrics are burned in only when a lyric file path is set, the user chose to show lyrics,
        // and the session is not marked isUgcFromTing. If any of these is false, hasLyric is 0.
        boolean isAddLyric = !TextUtils.isEmpty(lyricPath) && session.isShowLyric() && !session.isUgcFromTing();
        // A watermark is requested unless the session is flagged isRemoveCache. The same flag
        // makes MergeWaterMarkTask skip its gallery copy.
        boolean isAddWatermark = !session.isRemoveCache();
        effectBuilder = new TranscodingEffectParamBuilder()
                .setEffectList(session.getConvertEffectList())
                .setWaterId(String.valueOf(UserInfoManager.getKugouId()))
                .setWaterPath(SvDyResImpl.getInstance().getLogoMarkDir())
                .setLyricPath(lyricPath).setHasWaterMark(isAddWatermark ? 1 : 0)
                .setHasLyric(isAddLyric ? 1 : 0)
                .setOffset((int) session.getStartMls());
        SVFilterDataEntity filterDataEntity = session.getFilterData();
        // Filter settings are skipped when there is no filter data or the session origin is 10. In
        // that case the builder keeps its default filter values.
        if (filterDataEntity != null && session.getOrigin() != 10) {
            float androidStrength = filterDataEntity.getAndroid_strength();
            String model = filterDataEntity.getModel();
            effectBuilder.setFilterStrength(androidStrength)
                    .setFilterStyle(model);
        }
        //设置画面平移数据
        List<SvTranslateParam> translateParamNodes = session.getTranslateData();
        // The session's SvTranslateParam list is copied into a new list of the TranslateParamNode
        // supertype so it matches the builder's parameter type. A null list leaves the builder's
        // translate nodes unset.
        if (translateParamNodes != null) {
            List<TranslateParamNode> translateParamNodeList = new ArrayList<>();
            translateParamNodeList.addAll(translateParamNodes);
            effectBuilder.setTranslateParamNodes(translateParamNodeList);
        }
        //设置动态图片参数
        List<PictureDynamicParamNode> pictureDynamicParamNodeList = session.getPictureDynamicParamNodeList();
        if (pictureDynamicParamNodeList != null) {
            effectBuilder.setPictureDynamicParamNodes(pictureDynamicParamNodeList);
        }

        // The audio builder is always created. Its enabled flag follows isAddDJAudio, and
        // accompaniment settings are added only in accompany mode.
        audioBuilder = new AudioProcessParamBuilder().setEnabled(session.isAddDJAudio());
        if (session.isAccompanyMode()) {

            // Track volumes are passed through normalizeLevel before they reach the builder. The
            // same conversion is repeated in MergeEffectTask.buildAudioParam.
            audioBuilder.setAccompanyPath(session.getAudioPath())
                    .setAccVolume(SvSoundEffectHelper.getInstance().normalizeLevel(session.getAccompanyTrackVolume()))
                    .setRecordVolume(SvSoundEffectHelper.getInstance().normalizeLevel(session.getVoiceTrackVolume()))
                    .setEffectList(session.getConvertAEList());
        }

        if (session.isAddDJAudio()) {
            // With DJ audio on and no DJ entity yet, one is generated from the audio path, beats,
            // chords and tonality. It is stored on the session so later reads get the same object.
            if (session.getDJEntity() == null) {//没有DJ信息时动态生成一遍
                AudioDJEntity djEntity = new AudioDJEntity();
                djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                session.setDJEntity(djEntity);
            }
            AudioDJEntity djEntity = session.getDJEntity();
            // DJ material messages and the DJ offset are added only when the entity reports a DJ
            // source. Otherwise the audio builder stays enabled but carries no DJ materials.
            if (djEntity != null && djEntity.hasDJSource()) {
                audioBuilder.setMaterialMessage(djEntity.getMaterailMessage1())
                        .setExtraMaterialMessage(djEntity.getMaterailMessage2())
                        .setMusicInfo(djEntity.getMusicMsg())
                        .setTimeOffset(session.getDJOffset());
            }
        }


        // Hardware encoding follows VideoSupportHelper.isSupported. The source defaults to the
        // session's merge path, which mergeEffectNormal later sets again explicitly.
        videoProcessBuilder = new MediaProcessBuilder().setEffectParam(effectBuilder.build())
                .setUseHardware(VideoSupportHelper.isSupported())
                .setSourcePath(session.getMergePath());

        // Beat and upload modes target 720x1280, and every other mode targets 540x960.
        // MergeBeatVideoTask also uses 720x1280 for each concatenated clip.
        if (session.isBeatMode() || session.isUploadMode()) {
            videoProcessBuilder.setTargetWidth(720);
            videoProcessBuilder.setTargetHeight(1280);
        } else {
            //TODO 这里分辨率写死
            videoProcessBuilder.setTargetWidth(540);
            videoProcessBuilder.setTargetHeight(960);
        }
        if (audioBuilder != null) {
            videoProcessBuilder.setAudioParam(audioBuilder.build());
        }


        String beatTemplatePath = session.getBeatTemplatePath();
        // When a beat template path is present, it becomes the builder's extra info, and the video
        // duration, cast to int, is passed to setWaterMark. mergeEffectNormal overwrites that
        // watermark value with 0.
        if (!NumberUtils.isEmpty(beatTemplatePath)) {
            videoProcessBuilder.setExtraInfo(beatTemplatePath);
            videoProcessBuilder.setWaterMark((int) session.getVideoDuration());
        }
    }


    /**
     * Replaces the listener for all later events. The upload callbacks read
     * SVUploadTaskCreator.this.listener at the moment they fire, so events from an upload already
     * in flight go to the new listener.
     */
    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a step name to a new inner task and tags it with a numeric id. A name that is not
     * listed returns null, so the caller must check. Each call makes a fresh instance, so fields
     * such as uploadId start at zero.
     */
    @Override
    public Task createTask(String className) {
        Task task = null;
        switch (className) {
            case "MakeVideoCoverTask":
                task = new MakeVideoCoverTask();
                task.setTaskId(UploadTaskId.MakeVideoCoverTask);
                break;
            case "MergeEffectTask":
                task = new MergeEffectTask();
                task.setTaskId(UploadTaskId.MergeEffectTask);
                break;
            case "MergeWaterMarkTask":
                // 做成水印
                task = new MergeWaterMarkTask();
                task.setTaskId(UploadTaskId.MergeWaterMarkTask);
                break;
            case "MakeCoverTask":
                task = new MakeCoverTask();
                task.setTaskId(UploadTaskId.MakeCoverTask);
                break;
            case "MakeWebpImgTask":
                // 生成动图
                task = new MakeWebpImgTask();
                task.setTaskId(UploadTaskId.MakeWebpImgTask);
                break;
            // The key is "MergeCostarVideo", the same name MergeCostarVideoTask passes to its
            // super constructor, not the class name.
            case "MergeCostarVideo":
                //合并合演视频
                task = new MergeCostarVideoTask();
                task.setTaskId(UploadTaskId.MergeCostarVideo);
                break;
            case "UploadCostarFileTask":
                //上传合演文件
                task = new UploadCostarFileTask();
                task.setTaskId(UploadTaskId.UploadCostarFileTask);
                break;
            case "MakeCostarVideoCoverTask":
                //制作合演封面
                task = new MakeCostarVideoCoverTask();
                task.setTaskId(UploadTaskId.MakeCostarVideoCoverTask);
                break;
            case "UploadCostarVideoCoverTask":
                //上传合演封面
                task = new UploadCostarVideoCoverTask();
                task.setTaskId(UploadTaskId.UploadCostarVideoCoverTask);
                break;
            case "MakeCostarListCoverTask":
                //制作合演列表页封面
                task = new MakeCostarListCoverTask();
                task.setTaskId(UploadTaskId.MakeCostarListCoverTask);
                break;
            case "UploadCostarListCoverTask":
                //上传合演列表页封面
                task = new UploadCostarListCoverTask();
                task.setTaskId(UploadTaskId.UploadCostarListCoverTask);
                break;
            case "UploadUserAudioTask":
                //上传用户原声
                task = new UploadUserAudioTask();
                task.setTaskId(UploadTaskId.UploadUserAudioTask);
                break;
            case "UploadVideoTask":
                //上传录制文件
                task = new UploadVideoTask();
                task.setTaskId(UploadTaskId.UploadVideoTask);
                break;
            case "UploadVideoCoverTask":
                //上传封面
                task = new UploadVideoCoverTask();
                task.setTaskId(UploadTaskId.UploadVideoCoverTask);
                break;
            case "UploadGifWebpCoverTask":
                //上传动图
                task = new UploadGifWebpCoverTask();
                task.setTaskId(UploadTaskId.UploadGifWebpCoverTask);
                break;
            case "UploadListCoverTask":
                //上传列表页封面
                task = new UploadListCoverTask();
                // Uses the literal 16, the value UploadTaskId gives UploadWebpTask, because
                // UploadTaskId has no entry named for this task.
                task.setTaskId(16);
                break;
            case "PublishTask":
                //发布作品
                task = new PublishTask();
                task.setTaskId(UploadTaskId.PublishTask);
                break;
            case "ClippingBeatVideoTask":
                //节拍视频裁剪
                task = new ClippingBeatVideoTask();
                task.setTaskId(UploadTaskId.ClippingBeatVideoTask);
                break;
            case "MergeCanvasVideoTask":
                //合并画板视频
                task = new MergeCanvasVideoTask();
                task.setTaskId(UploadTaskId.MergeCanvasVideoTask);
                break;
            case "MergeBeatVideoTask":
                //合并节拍步骤
                task = new MergeBeatVideoTask();
                task.setTaskId(UploadTaskId.MergeBeatVideoTask);
                break;

        }
        return task;
    }

    /**
     * Skips the delete when the file is absent. Any exception from the delete is printed and
     * swallowed, so the caller continues either way.
     */
    private void deleteFileIfExists(String path) {
        if (!AudioFileUtil.exists(path))
            return;
        try {
            AudioFileUtil.delete(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers DCIM/Camera, then DCIM itself when Camera is missing. Only when DCIM does not exist
     * does it create and return shortvideo/Camera under external storage. The result of mkdirs is
     * not checked.
     */
    private File getCameraDirectory() {
        File dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcimDirectory.exists()) {
            File file = new File(dcimDirectory, "Camera");
            if (file.exists()) {
                return file;
            }
            return dcimDirectory;
        }
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/shortvideo/Camera");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Names an upload by the MD5 of the file's full contents, so identical files get identical
     * remote names. If hashing yields an empty string or throws, the name falls back to the MD5 of
     * the session id plus the current time in milliseconds, which differs on every call.
     */
    private String md5NameOrFallback(String filePath) {
        String result = null;
        try {
            // Reads the whole file into memory before hashing, so memory use grows with the size
            // of the video or audio file.
            byte[] fileBytes = FileUtils.readBytes(filePath);
            result = CacheKeyUtils.md5(fileBytes);
            if (TextUtils.isEmpty(result)) {
                result = CacheKeyUtils.md5(session.getSessionId() + System.currentTimeMillis());
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(result)) {
                result = CacheKeyUtils.md5(session.getSessionId() + System.currentTimeMillis());
            }
        }
        return result;
    }

    /**
     * Builds a chunked, non-concurrent upload job from a multipart-init response and queues it
     * with UploadManager. The upload id and external host come from the init response, and the
     * auth host comes from requestAuth. Callers read link on the returned object to decide whether
     * the upload succeeded.
     */
    private BaseUpload uploadChunkFile(String path, String remoteName, String host,
                                       int step, UploadResponse initVideoResponse, UploadCallback callback) {
        BaseUpload task = new BaseUpload();
        task.uploadId = Long.valueOf(initVideoResponse.getData().getUpload_id());
        task.host = initVideoResponse.getData().getExternal_host();
        task.fileName = remoteName;
        task.path = path;
        task.size = FileUtils.getFileSize(path);
        // The parameter called host is the value requestAuth returned, and it is stored as the
        // job's auth field.
        task.auth = host;
        task.step = step;
        task.isChunkUpload = true;
        task.isConcurrent = false;
        // Progress states are the step number with bit 0x8000 set. For step 6 (UploadVideoTask)
        // that is 6 | 0x8000 = 32774, the same state the task posts when the upload succeeds.
        final int chunkStep = task.step | 0x8000;
        final int netStep = task.step;
        // The listener is keyed by the upload id from the init response, so an upload id reused
        // while a listener is still registered would mix their events.
        UploadManager.getInstance().addListener(task.uploadId, new EmptyUploadListener() {
            @Override
            public void onStart(BaseUpload task1) {
                super.onStart(task1);
                // Events for an upload that was cancelled are dropped, so a stopped task gets no
                // further progress or callbacks from it.
                if (task1.isCancelUpload) {
                    return;
                }
                SVUploadTaskCreator.this.listener.onStateChanged(chunkStep, 0, null);
            }

            @Override
            public void onProgress(BaseUpload task1, float uploadPC, float speed) {
                super.onProgress(task1, uploadPC, speed);
                if (task1.isCancelUpload) {
                    return;
                }
                // Progress is a float percentage, truncated to an int before it is posted. For
                // example, 57.9 becomes 57.
                SVUploadTaskCreator.this.listener.onStateChanged(chunkStep, (int) uploadPC, null);
            }

            @Override
            public void onError(BaseUpload task1, boolean isTimeout, String message, int errorCode) {
                super.onError(task1, isTimeout, message, errorCode);
                if (task1.isCancelUpload) {
                    return;
                }
                if (callback != null) {
                    callback.onUploadFailure(task1, isTimeout, message, errorCode);
                }
            }

            @Override
            public void onSuccess(BaseUpload task1) {
                super.onSuccess(task1);
                if (task1.isCancelUpload) {
                    return;
                }
                if (callback != null) {
                    callback.onUploadSuccess(task1);
                }
            }

            // onFinish has no cancel check, so the listener is removed even for a cancelled upload
            // and does not stay registered.
            @Override
            public void onFinish(BaseUpload task1) {
                super.onFinish(task1);
                UploadManager.getInstance().removeListener(task1.uploadId);
            }
        });
        UploadManager.getInstance().add(task, false, false);
        return task;
    }

    /**
     * Sends the session to the publish protocol after all uploads have stored their URLs on it. A
     * return code of 0 means success.
     */
    public class PublishTask extends Task {

        private PublishTask() {
            super("PublishTask");
        }

        @Override
        public boolean run() {
            boolean success = false;
            int errorCode = 0;
            // Up to retryCount + 1 attempts, and the loop stops at the first code of 0. Each
            // attempt posts state 8 again through publishSession.
            for (int i = 0; i <= retryCount; i++) {
                errorCode = publishSession(session);
                success = errorCode == 0;
                if (success)
                    break;
            }
            if (!success) {
                // After the last failed attempt, the protocol error code goes into the task error
                // info and a 16392 bundle. The report key is the string "8309" followed by the
                // code, so 500 gives "8309500".
                Bundle bundle = newTaskBundle();
                setErrorInfo(TaskErrorCode.ERROR_PROTOCOL, errorCode);
                bundle.putInt("errorCode", errorCode);
                listener.onStateChanged(16392, 0, bundle);
                listener.reportError("8309" + errorCode, 2);
            }
            return success;

        }

        /**
         * Posts state 8, calls the publish protocol, and on success posts 32776 (8 | 0x8000) with
         * the new work's id, title, status and the session's cover and video URLs.
         */
        private int publishSession(RecordSession session) {
            Logger.debug("PublishTask", "publish");
            listener.onStateChanged(8, 0, null);
            PublishVideoProtocol protocol = new PublishVideoProtocol(AppContext.getContext());
            FxProtocolClient.ResultHandler resultHandler = protocol.publish(session);
            if (resultHandler.isRequestSuccess()) {
                // Works that replaced or partly used an audio track log an extra statistics event
                // before the result is parsed.
                if (session.isReplaceAudio() || session.isPartAudio()) {
                    StatisticsReporter.onEvent("dk_publish_success_paid_music");
                }
                // A body that does not parse leaves entity null, and the bundle then carries an
                // empty id and title and no status.
                SvSaveResultEntity entity = JsonUtils.fromJson(resultHandler.getData(),
                        SvSaveResultEntity.class);
                Bundle bundle = newTaskBundle();
                String id = "", title = "";
                if (entity != null) {
                    id = entity.id;
                    title = entity.title;
                    bundle.putInt("status", entity.status);
                }
                bundle.putString("id", id);
                bundle.putString("gif", session.getFirstCoverUrl());
                bundle.putString("link", session.getVideoFileUrl());
                bundle.putString("title", title);
                Logger.debug("PublishTask", "id = " + id + "GifCoverUrl = " + session.getFirstCoverUrl() + " VideoFileUrl = " + session.getVideoFileUrl());
                listener.onStateChanged(32776, 100, bundle);
                return 0;
            } else {
                // run treats a return of 0 as success, so this branch relies on resultHandler.code
                // being nonzero whenever the request failed.
                reportUploadError("调用发布接口", resultHandler.code, resultHandler.getData());
            }
            return resultHandler.code;
        }

    }

    /**
     * Writes a JPEG cover of the first frame of videoPath to coverPath. It returns true only when
     * a bitmap was produced and the cover file exists afterwards. Any exception yields false.
     */
    private boolean makeCover(String videoPath, String coverPath) {
        Logger.debug(tag, "makeCover...");
        File file = new File(AppConfig.CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Each call uses a new millisecond-named JPEG path in the cache directory for the snapshot
        // helper, and creates that directory first if needed.
        String snapPath = AppConfig.CACHE_DIR + System.currentTimeMillis() + ".jpeg";
        VideoSnapshot snapshot = new VideoSnapshot(videoPath, snapPath);
        ByteArrayOutputStream byteArrayOutputStream;
        FileOutputStream fileOutputStream;
        byteArrayOutputStream = null;
        fileOutputStream = null;
        try {
            // Asks VideoSnapshot for the frame at time 0. When that returns null,
            // ImageUtils.extractFrame is tried as a second way to get the same frame.
            Bitmap bitmap = snapshot
                    .setMediaTime(0L);
            if (bitmap == null) {
                bitmap = ImageUtils.extractFrame(videoPath, 0, 0L);
            }
            if (bitmap != null) {
                fileOutputStream = new FileOutputStream(coverPath);
                // Compression targets 150 * 1024 = 153600 bytes starting from quality 90. The
                // stream is written into the open file before both streams are closed in finally.
                byteArrayOutputStream = ImageUtils.compressToTarget(bitmap, 150 * 1024, 90);
                byteArrayOutputStream.writeTo(fileOutputStream);
                byteArrayOutputStream.flush();
            }
            Logger.error(tag, "makeCover complete bitmap = " + bitmap);
            if (bitmap != null && AudioFileUtil.exists(coverPath)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Deletes any partial cover so a re-run's file-exists check does not accept it, then posts
     * 16387 with error 880001. The error log entry is written only when an exception is passed in.
     */
    private void reportCoverError(Exception e, String coverPath) {
        Logger.error(tag, "makeCover exception");
        FileUtils.deleteFile(coverPath);
        Bundle bundle = newTaskBundle();
        bundle.putInt("errorCode", 880001);
        listener.onStateChanged(16387, 0, bundle);
        if (e != null)
            reportUploadError("生成封面", 880001, Arrays.toString(e.getStackTrace()));
    }

    /**
     * Announces first publish or republish from the session's publish count, then builds a preview
     * thumbnail and posts state 3 with the cover path and the bitmap. It always returns true, even
     * when the thumbnail is null.
     */
    public class MakeVideoCoverTask extends Task {

        private MakeVideoCoverTask() {
            super("MakeVideoCoverTask");
        }

        @Override
        public boolean run() throws IOException {
            // A publish count of 0 means first publish. Any other value is passed to onRepublish
            // unchanged.
            if (session.mPubCnt == 0) {
                listener.onFirstPublish();
            } else {
                listener.onRepublish(session.mPubCnt);
            }
            Bitmap gifBitmap = makeThumbnail();

            Bundle bundle = newTaskBundle();
            bundle.putString("gifLocalPath", session.getVideoCover());
            // The bitmap travels as a Parcelable in the bundle and may be null when no frame could
            // be read.
            bundle.putParcelable("thum_bitmap", gifBitmap);
            listener.onStateChanged(3, 0, bundle);
            return true;
        }


        @Override
        public String toString() {
            return "MakeVideoCoverTask";
        }

        /**
         * Picks the thumbnail source by mode. Multi-show sessions use MultiShowHelper, beat and
         * upload modes use the first edit item, and every other mode uses the merged recording.
         * The result is null when the chosen media file is missing.
         */
        private Bitmap makeThumbnail() throws IOException {
            Bitmap gifBitmap = null;
            String mediaPath = null;
            long position = 0;
            Logger.debug("MakeVideoCoverTask", "makeThums... isMultiShow = " + session.isMultiShowMode() + " mSession.getMergePath" + session.getMergePath());
            if (session.isMultiShowMode()) {

                gifBitmap = MultiShowHelper.getInstance().createCoverBitmap(session, false, true);

            } else {
                if (session.isBeatMode() || session.isUploadMode()) {

                    // Reads item 0 of the beat entity's edit list, so beat and upload sessions
                    // must have a non-empty list here.
                    VideoEditPlayParam playParam = session.getBeatEntity().mEditPlayParamList.get(0);
                    if (playParam.isImageType) {
                        int resultW = ImageUtils.dpToPx(ContextProvider.get().getContext(), 161f);
                        // Height is width divided by 0.56. For a resultW of 483 that is 483 / 0.56
                        // = 862.5, truncated to 862.
                        int resultH = (int) (resultW / 0.56);
                        Logger.debug("MakeVideoCoverTask", "makeThums... resultW = " + resultW + " resultH =" + resultH);
                        Bitmap resultBitmap = BitmapUtils.decodeFile(new File(playParam.mergePath), resultW, resultH);
                        return resultBitmap;
                    } else {
                        mediaPath = playParam.path;
                        // For a video first item, the frame is taken at that item's startTime
                        // rather than at the start of the file.
                        position = playParam.startTime;
                    }
                } else {
                    if (AudioFileUtil.exists(session.getMergePath())) {
                        mediaPath = session.getMergePath();
                    }
                }
                if (AudioFileUtil.exists(mediaPath)) {
                    gifBitmap = ImageUtils.extractFrame(mediaPath, 2, position);
                } else {
                    Logger.debug("MakeVideoCoverTask", " 文件不存在 mSession.getMergePath" + mediaPath);
                }
            }
            return gifBitmap;
        }

    }

    /**
     * Copies the converted video into the camera folder under a random .mp4 name and registers it
     * with the media store and the media scanner. The gallery path is posted as watermarkLocalPath
     * with state 32769.
     */
    public class MergeWaterMarkTask extends Task {
        /**
         * The MD5 of a constant is the same for every instance, so each run reuses, and first
         * deletes, the same temporary file name in the camera folder.
         */
        private String tmpName = CacheKeyUtils.md5("WATER_TMP_PATH");
        /**
         * Kept on the instance so a re-run of a successful task can report the earlier path
         * without copying again.
         */
        String outputPath = "";


        MediaProcessApi processApi;

        public MergeWaterMarkTask() {
            super("MergeWaterMarkTask");
        }

        @Override
        public boolean run() {
            // A re-run reports outputPath from this same instance's earlier run instead of
            // copying again.
            if (isSuccess()) {
                Bundle bundle = newTaskBundle();
                bundle.putString("watermarkLocalPath", outputPath);
                listener.onStateChanged(32769, 100, bundle);
                return true;
            }

            return mergeWaterMark();
        }


        @Override
        public void stop() {
            super.stop();
            // The callback is cleared before cancel, so no event raised during cancellation
            // reaches a stopped task.
            if (processApi != null) {
                processApi.setCallback(null);
                processApi.cancel();
            }
        }


        /**
         * 视频特效添加水印
         */
        private boolean mergeWaterMark() {
            Logger.info("MergeWaterMarkTask", "mergeWaterMark... isRemoveCache = " + session.isRemoveCache());
            // When the session is flagged isRemoveCache, nothing is copied and no
            // watermarkLocalPath state is posted, but the step still counts as done.
            if (session.isRemoveCache())
                return true;
            if (TextUtils.isEmpty(tmpName)) {
                tmpName = "WATER_TMP_PATH";
            }
            String input = session.getConvertPath();
            String outputDirName = getCameraDirectory().getAbsolutePath() + File.separator;
            String tmpPath = outputDirName + tmpName + ".tmp";
            // A leftover temp file from an earlier run is removed first, so the copy never appends
            // to or trips over an old file.
            deleteFileIfExists(tmpPath);
            // A new UUID name is chosen on every run, so repeated runs leave separate files in the
            // gallery.
            outputPath = outputDirName + UUID.randomUUID().toString() + ".mp4";
            // Copying to the temp name and then renaming means the .mp4 name only appears once the
            // copy has finished.
            if (AudioFileUtil.copyFile(input, tmpPath)) {
                // If the rename fails, the temp path is used for the duration, the media store
                // entry, the scan and the posted path instead of outputPath.
                boolean isCopy = AudioFileUtil.renameFile(tmpPath, outputPath);
                Logger.debug("scannerCameraFolder mergeWaterMark " + isCopy + outputPath);
                Context context = AppContext.getContext();
                long duration = VideoDurationUtils.getDuration(isCopy ? outputPath : tmpPath);
                MediaStoreUtils.insertVideo(context, isCopy ? outputPath : tmpPath, System.currentTimeMillis(), duration);
                File file = new File(isCopy ? outputPath : tmpPath);
                // A content Uri is obtained through PermissionManager.getUriForFile and sent in a
                // media-scanner broadcast so the new file shows up in the gallery.
                Uri contentUri = PermissionManager.getUriForFile(context, file);  // 得到uri

                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                Bundle bundle = newTaskBundle();
                bundle.putString("watermarkLocalPath", isCopy ? outputPath : tmpPath);
                if (listener != null)
                    listener.onStateChanged(32769, 100, bundle);
            } else {
                // A failed copy only records error info. The method still returns true, so the
                // task chain goes on.
                setErrorInfo(TaskErrorCode.ERROR, 0);
            }
            return true;
        }
    }

    /**
     * Produces the session's first-cover JPEG from the converted video and, outside multi-show,
     * uses it as the video cover when none exists yet.
     */
    public class MakeCoverTask extends Task {
        private MakeCoverTask() {
            super("MakeCoverTask");
        }

        @Override
        public boolean run() {
            String videoPath = session.getConvertPath();
            // When DebugActivity.debugTask equals this task's id, the video path becomes the fixed
            // string shown, and the existence check below runs on that string instead.
            if (DebugActivity.debugTask == getTaskId()) {
                videoPath = "11111";
            }
            // A re-run skips work only if it succeeded before and the cover file is still on disk.
            // Otherwise the cover is made again.
            if (isSuccess() && AudioFileUtil.exists(session.getFirstCover())) {
                return isSuccess();
            }
            boolean makeCoverSuccess = false;
            if (AudioFileUtil.exists(videoPath)) {
                // Up to retryCount + 1 calls to makeCover. On failure, the partial cover is
                // deleted and a conversion error is recorded.
                for (int i = 0; i <= retryCount; i++) {
                    makeCoverSuccess = makeCover(videoPath, session.getFirstCover());
                    if (makeCoverSuccess)
                        break;
                }
                if (!makeCoverSuccess) {
                    reportCoverError(new Exception("封面获取失败"), session.getFirstCover());
                    setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                }
            } else {
                // A missing source video is reported as a cover error with the file-missing code
                // and returns false at once.
                reportCoverError(new Exception("封面获取失败"), session.getFirstCover());
                setErrorInfo(TaskErrorCode.ERROR_FILE_NO_EXIST, 0);
                return makeCoverSuccess;
            }
            // The video cover is replaced by the first cover only when its file does not exist.
            // UploadListCoverTask then sees both paths equal and reuses the first-cover URL.
            if (!session.isMultiShowMode() && !FileUtils.exists(session.getVideoCover())) {
                session.setVideoCover(session.getFirstCover());
            }
            return makeCoverSuccess;
        }
    }

    /**
     * Uploads the first-cover JPEG as an image and stores the resulting link as the session's
     * first-cover URL. Progress goes through state 32775 at 20, 40 and 100.
     */
    public class UploadVideoCoverTask extends Task {
        private long uploadId;

        private UploadVideoCoverTask() {
            super("UploadVideoCoverTask");
        }

        @Override
        public boolean run() {
            // An earlier success means the URL is already on the session, so nothing is
            // re-uploaded.
            if (isSuccess()) return true;
            boolean success = false;
            for (int i = 0; i <= retryCount; i++) {
                success = uploadVideoCover(session);
                if (success)
                    break;
            }
            return success;

        }

        @Override
        public void stop() {
            super.stop();
            // A zero uploadId means no upload has been queued yet, so there is nothing to cancel.
            if (uploadId != 0)
                UploadManager.getInstance().cancelUpload(uploadId);
        }

        private boolean uploadVideoCover(RecordSession session) {

            // A missing cover returns false without error info or a state, so run simply tries
            // again until its attempts run out.
            if (!AudioFileUtil.exists(session.getFirstCover())) return false;
            String remoteName = buildRemoteFileName(session.getFirstCover(), "jpg");
            if (remoteName == null) {
                setErrorInfo(TaskErrorCode.ERROR, 0);
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 880002);
                listener.onStateChanged(16388, 0, bundle);
                listener.reportError(8303, 3);
                return false;
            } else {
                listener.onStateChanged(32775, 20, null);
            }
            // Authorisation asks with file type 2, the value every image upload here uses. Video
            // and audio uploads pass 1.
            TaskResult<String> hostResult = authWithRetry(remoteName, 2);
            if (!hostResult.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_AUTH_UPLOAD_FAIL, hostResult.getErrorCode());
                Logger.debug("UploadVideoCoverTask", "uploadVideoCover auth failed");
                listener.reportError(8303, 3);
                return false;
            } else {
                listener.onStateChanged(32775, 40, null);
            }
            String uploadHost = hostResult.getData();
            // The current time in milliseconds serves as both the UploadManager listener key and
            // the cancel handle for this image upload.
            uploadId = System.currentTimeMillis();
            BaseUpload uploadCoverTask = uploadImageFile(uploadHost, session.getFirstCover(), remoteName, "jpg", uploadId, new UploadCallback() {
                @Override
                public void onUploadSuccess(BaseUpload task) {
                    listener.onStateChanged(32775, 100, null);
                }

                @Override
                public void onUploadFailure(BaseUpload task, boolean isTimeout, String message, int errorCode) {
                    setErrorInfo(TaskErrorCode.ERROR_NORMAL_UPLOAD_FAIL, errorCode);
                    Bundle bundle = newTaskBundle();
                    bundle.putInt("errorCode", errorCode);
                    listener.onStateChanged(16391, 0, bundle);
                    reportUploadError("上传封面", errorCode, message);
                }
            });
            // A null link counts as failure and posts 16391 (7 | 0x4000), with step 7 being the
            // fixed step of image uploads. The failure callback may already have posted the same
            // state with an error code.
            if (uploadCoverTask.link == null) {
                listener.onStateChanged(16391, 0, null);
                return false;
            }
            listener.onStateChanged(32775, 100, null);
            // UploadListCoverTask reuses this URL when the list cover is the same file as the
            // first cover.
            session.setFirstCoverUrl(uploadCoverTask.link);

            return true;
        }
    }

    /**
     * Provides the list-page cover URL: it uploads the video cover when it differs from the first
     * cover, and otherwise copies the first-cover URL. It is disabled for multi-show sessions.
     */
    public class UploadListCoverTask extends Task {
        private long uploadId;

        private UploadListCoverTask() {
            super("UploadListCoverTask");
        }

        @Override
        public boolean run() {
            if (isSuccess()) return true;
            boolean success = false;
            for (int i = 0; i <= retryCount; i++) {
                success = uploadListCover(session);
                if (success)
                    break;
            }
            return success;

        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0)
                UploadManager.getInstance().cancelUpload(uploadId);
        }

        boolean uploadListCover(RecordSession session) {
            // An upload is needed when the two cover paths differ or the video cover file is
            // missing. Equal paths with the file present reuse getFirstCoverUrl, so
            // UploadVideoCoverTask must have run first.
            if (!TextUtils.equals(session.getVideoCover(), session.getFirstCover()) || !AudioFileUtil.exists(session.getVideoCover())) {
                String remoteName = buildRemoteFileName(session.getVideoCover(), "jpg");
                if (remoteName == null) {
                    setErrorInfo(TaskErrorCode.ERROR, 0);
                    return false;
                }
                TaskResult<String> hostResult = authWithRetry(remoteName, 2);
                if (!hostResult.isSuccess()) {
                    setErrorInfo(TaskErrorCode.ERROR_AUTH_UPLOAD_FAIL, hostResult.getErrorCode());
                    Logger.debug("UploadListCoverTask", "uploadVideoCover listcover auth failed");
                    return false;
                }
                String uploadHost = hostResult.getData();
                uploadId = System.currentTimeMillis();
                BaseUpload uploadCoverTask = uploadImageFile(uploadHost, session.getVideoCover(), remoteName, "jpg", uploadId, new UploadCallback() {
                    @Override
                    public void onUploadSuccess(BaseUpload task) {
                        listener.onStateChanged(32775, 100, null);
                    }

                    @Override
                    public void onUploadFailure(BaseUpload task, boolean isTimeout, String message, int errorCode) {
                        setErrorInfo(TaskErrorCode.ERROR_NORMAL_UPLOAD_FAIL, errorCode);
                        reportUploadError("上传封面", errorCode, message);
                    }
                });
                if (uploadCoverTask.link == null) {
                    setErrorInfo(TaskErrorCode.ERROR_NORMAL_UPLOAD_FAIL, 0);
                    return false;
                }
                session.setVideoCoverUrl(uploadCoverTask.link);
            } else {
                session.setVideoCoverUrl(session.getFirstCoverUrl());
            }
            return true;
        }

        /**
         * Multi-show sessions get their list cover from the co-star tasks instead.
         */
        @Override
        public boolean isEnabled() {
            return !session.isMultiShowMode();
        }
    }

    /**
     * Uploads the converted video in chunks, or reuses a file name the server already returned,
     * and stores the result as the session's video URL.
     */
    public class UploadVideoTask extends Task {
        private long uploadId;

        private UploadVideoTask() {
            super("UploadVideoTask");
        }

        @Override
        public boolean run() {
            // On a re-run after success, only the completion state 32774 is posted again.
            if (isSuccess()) {
                listener.onStateChanged(32774, 100, null);
                return true;
            }
            return uploadVideo(session);

        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0) {
                UploadManager.getInstance().cancelUpload(uploadId);
                // Resetting uploadId makes later callbacks from the cancelled upload fail the id
                // comparison in uploadVideo and be ignored.
                uploadId = 0L;
            }

        }

        /**
         * Runs name, auth, multipart init and then chunk upload. Each failure posts its own state
         * and statistic and returns false without retrying, apart from the retry built into the
         * auth and init helpers.
         */
        boolean uploadVideo(RecordSession session) {

            String path = session.getConvertPath();
            String remoteName = buildRemoteFileName(path, "mp4");
            // Statistic base for video upload failures. Later failures report it as an int or as
            // the string "8301" followed by the error code.
            Integer statisticCode = 8301;
            if (remoteName == null) {
                setErrorInfo(TaskErrorCode.ERROR, 0);
                Logger.debug("UploadVideoTask", "uploadRecordFile getMd5ByFile exception");
                listener.reportError(statisticCode, 3);
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 880002);
                listener.onStateChanged(16388, 0, bundle);
                return false;
            }
            // File type 1 is what every video and audio upload here passes. Image uploads pass 2.
            TaskResult<String> hostResult = authWithRetry(remoteName, 1);
            if (!hostResult.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_AUTH_UPLOAD_FAIL, hostResult.getErrorCode());
                Logger.debug("UploadVideoTask", "uploadRecordFile auth failed");
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 880002);
                listener.onStateChanged(16389, 0, bundle);
                listener.reportError(statisticCode, 3);
                return false;
            }
            String uploadHost = hostResult.getData();
            TaskResult<UploadResponse> initVideoResponse = initUploadWithRetry(uploadHost, remoteName);
            if (!initVideoResponse.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_INIT_UPLOAD_FAIL, initVideoResponse.getErrorCode());
                Logger.debug("UploadVideoTask", "uploadRecordFile init failed");
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 880002);
                listener.onStateChanged(16389, 0, bundle);
                listener.reportError(statisticCode, 3);
                return false;
            }
            UploadResponse initResponse = initVideoResponse.getData();
            // The chunk upload is skipped only when init returned a non-empty xbssfilename and the
            // user is logged in. When not logged in, ensureLoggedIn posts state 9 and the chunk
            // upload still runs.
            if (TextUtils.isEmpty(initResponse.getData().getXbssfilename()) || !ensureLoggedIn()) {
                uploadId = Long.valueOf(initResponse.getData().getUpload_id());
                // Step 6 makes the chunk progress state 6 | 0x8000 = 32774.
                BaseUpload uploadTask = uploadChunkFile(session.getConvertPath(), remoteName, uploadHost, 6, initResponse, new UploadCallback() {
                    @Override
                    public void onUploadSuccess(BaseUpload task) {
                        if (interrupter.isInterrupted()) return;
                        // Callbacks are acted on only if their upload id still matches this
                        // task's, which stop sets to 0. Events from a cancelled or stale upload
                        // are therefore ignored.
                        if (task.uploadId == uploadId) {
                            listener.onStateChanged(32774, 100, null);
                        }
                    }

                    @Override
                    public void onUploadFailure(BaseUpload task, boolean isTimeout, String message, int errorCode) {
                        if (interrupter.isInterrupted()) return;
                        if (task.uploadId == uploadId) {
                            setErrorInfo(TaskErrorCode.ERROR_CHUNK_UPLOAD_FAIL, errorCode);
                            // The upload step number, not errorCode, is passed as the code to the
                            // error log.
                            reportUploadError("上传文件失败", task.step, message);
                        }

                    }
                });
                // A null link posts 16390 (6 | 0x4000) with the stored task error code. The report
                // key is "8301" plus that code, so 5000000 gives "83015000000".
                if (uploadTask.link == null) {
                    Bundle bundle = newTaskBundle();
                    int errorCode = getErrorCode();
                    bundle.putInt("errorCode", errorCode);
                    listener.onStateChanged(16390, 0, bundle);
                    listener.reportError("8301" + errorCode, 3);

                    return false;
                }
                // Network retry flags add up across uploads with OR, so once any upload sets
                // isNetRetry the session keeps it.
                session.isNetRetry = session.isNetRetry | uploadTask.isNetRetry;
                session.setVideoFileUrl(uploadTask.link);
            } else {
                // When the init response already names a stored file, that name is used as the
                // video URL and the chunk upload is skipped.
                session.setVideoFileUrl(initResponse.getData().getXbssfilename());
                listener.onStateChanged(32774, 100, null);
            }
            return true;
        }

    }

    /**
     * Extracts the user's own voice track, uploads it in chunks and stores the link as the
     * session's user audio file name. It does nothing when the session does not request audio
     * extraction.
     */
    public class UploadUserAudioTask extends Task {
        private long uploadId;
        private Subscription subscription;

        private UploadUserAudioTask() {
            super("UploadUserAudioTask");
        }

        @Override
        public boolean run() {
            // Sessions that do not extract audio pass this step without posting any state.
            if (!session.isExtractAudio()) {
                return true;
            }
            if (isSuccess()) {
                listener.onStateChanged(32785, 100, null);
                return true;
            }
            return uploadUserAudio(session);

        }

        @Override
        public void stop() {
            super.stop();
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (uploadId != 0)
                UploadManager.getInstance().cancelUpload(uploadId);

        }

        private boolean uploadUserAudio(RecordSession session) {
            // The extraction subscription is kept so stop can unsubscribe it. The path is read
            // right after, so the extracted file is expected to exist by the time
            // buildRemoteFileName checks it.
            subscription = FingerprintHelper.getInstance().extractUserAudio(session, false, true);
            String path = session.getUserAudioPath();
            String remoteName = buildRemoteFileName(path, "m4a");
            Integer statisticCode = 8308;
            if (remoteName == null) {
                setErrorInfo(TaskErrorCode.ERROR, 0);
                Logger.error("UploadUserAudioTask", "uploadUserAudio getMd5ByFile exception");
                listener.reportError(statisticCode, 3);
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 880002);
                listener.onStateChanged(16388, 0, bundle);
                reportUploadError("上传用户原声", 16388, "uploadUserAudio getMd5ByFile exception");
                return false;
            }
            TaskResult<String> hostResult = authWithRetry(remoteName, 1);
            if (!hostResult.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_AUTH_UPLOAD_FAIL, hostResult.getErrorCode());
                Logger.debug("UploadUserAudioTask", "uploadUserAudio auth failed");
                listener.reportError(statisticCode, 3);
                return false;
            }
            String uploadHost = hostResult.getData();
            TaskResult<UploadResponse> initVideoResponse = initUploadWithRetry(uploadHost, remoteName);
            if (!initVideoResponse.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_INIT_UPLOAD_FAIL, initVideoResponse.getErrorCode());
                Logger.debug("UploadUserAudioTask", "uploadUserAudio init failed");
                listener.reportError(statisticCode, 3);
                return false;
            }
            UploadResponse initResponse = initVideoResponse.getData();
            if (TextUtils.isEmpty(initResponse.getData().getXbssfilename()) || !ensureLoggedIn()) {
                uploadId = Long.valueOf(initResponse.getData().getUpload_id());
                // Step 17 gives progress state 17 | 0x8000 = 32785, the same state posted on
                // success and on a re-run.
                BaseUpload uploadTask = uploadChunkFile(session.getUserAudioPath(), remoteName, uploadHost, 17, initResponse, new UploadCallback() {
                    @Override
                    public void onUploadSuccess(BaseUpload task) {
                        if (interrupter.isInterrupted()) return;
                        listener.onStateChanged(32785, 100, null);
                    }

                    @Override
                    public void onUploadFailure(BaseUpload task, boolean isTimeout, String message, int errorCode) {
                        if (interrupter.isInterrupted()) return;
                        setErrorInfo(TaskErrorCode.ERROR_NORMAL_UPLOAD_FAIL, errorCode);
                        Bundle bundle = newTaskBundle();
                        bundle.putInt("errorCode", errorCode);
                        listener.onStateChanged(16401, 0, bundle);
                        listener.reportError("8308" + errorCode, 2);
                        reportUploadError("上传文件失败", task.step, message);

                    }
                });
                if (uploadTask.link == null) {
                    return false;
                }
                session.isNetRetry = session.isNetRetry | uploadTask.isNetRetry;
                session.setUser_audio_filename(uploadTask.link);
                // The blocked check runs after a successful upload. If uploading is no longer
                // allowed or the user is logged out, the step posts 17 | 0x4000 = 16401 with error
                // -1 and fails even though the link is already stored.
                if (isUploadBlocked()) {
                    Bundle bundle = newTaskBundle();
                    bundle.putInt("errorCode", -1);
                    listener.onStateChanged(uploadTask.step | 0x4000, 0, bundle);
                    Logger.debug("UploadUserAudioTask", "uploadUserAudio upload failed");
                    return false;
                }
            } else {
                // When the server already has the file, its name from the init response is used
                // and no upload starts.
                session.setUser_audio_filename(initResponse.getData().getXbssfilename());
                listener.onStateChanged(32785, 100, null);
            }

            return true;
        }

    }

    /**
     * Uploads the animated WebP cover, but only for sessions where MakeWebpImgTask would have
     * produced one. Its link is stored as the session's WebP URL.
     */
    public class UploadGifWebpCoverTask extends Task {
        private long uploadId;

        private UploadGifWebpCoverTask() {
            super("UploadGifWebpCoverTask");
        }

        @Override
        public boolean run() {
            if (isSuccess()) return true;
            // Same condition MakeWebpImgTask uses to decide whether to build the WebP: either a
            // cover layer file exists or a cover start time is set.
            if (FileUtils.exists(session.mCoverLayerPath) || session.mCoverStartTime > 0) {
                for (int i = 0; i <= retryCount; i++) {
                    boolean success = uploadWebpCover(session);
                    if (success) {
                        break;
                    }
                }
            }
            // Returns true even when every attempt failed, so a missing WebP does not stop later
            // steps.
            return true;
        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0)
                UploadManager.getInstance().cancelUpload(uploadId);

        }

        boolean uploadWebpCover(RecordSession session) {
            String remoteName = buildRemoteFileName(session.getVideoWebpCover(), "webp");
            if (remoteName == null) {
                setErrorInfo(TaskErrorCode.ERROR, 0);
                return false;
            }
            TaskResult<String> hostResult = authWithRetry(remoteName, 2);
            if (!hostResult.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_AUTH_UPLOAD_FAIL, hostResult.getErrorCode());
                return false;
            }
            String uploadHost = hostResult.getData();
            uploadId = System.currentTimeMillis();
            BaseUpload uploadGifWebpCoverTask = uploadImageFile(uploadHost, session.getVideoWebpCover(), remoteName, "webp", uploadId, new UploadCallback() {
                @Override
                public void onUploadSuccess(BaseUpload task) {
                    listener.onStateChanged(32775, 100, null);
                }

                @Override
                public void onUploadFailure(BaseUpload task, boolean isTimeout, String message, int errorCode) {
                    setErrorInfo(TaskErrorCode.ERROR_NORMAL_UPLOAD_FAIL, errorCode);
                    reportUploadError("上传封面", errorCode, message);
                }
            });
            if (uploadGifWebpCoverTask.link == null) {
                setErrorInfo(TaskErrorCode.ERROR_NORMAL_UPLOAD_FAIL, 0);
                return false;
            }
            session.setVideoWebpUrl(uploadGifWebpCoverTask.link);
            Logger.debug("UploadGifWebpCoverTask", "upload webp xbssfilename = " + uploadGifWebpCoverTask.link);

            return true;
        }

        /**
         * Multi-show sessions do not produce this WebP.
         */
        @Override
        public boolean isEnabled() {
            return !session.isMultiShowMode();
        }
    }

    /**
     * Queues a single, non-chunked upload of a local image under its remote name and extension,
     * using the caller's id as the listener key. Unlike uploadChunkFile, it posts no progress and
     * does not drop events for cancelled uploads.
     */
    private BaseUpload uploadImageFile(String uploadHost, String coverPath, String remoteName, String extendName, long uploadId, UploadCallback callback) {
        Logger.debug(tag, "uploadImgFile ");
        BaseUpload uploadImageTask = new BaseUpload();
        uploadImageTask.auth = uploadHost;
        uploadImageTask.path = coverPath;
        uploadImageTask.fileName = remoteName;
        uploadImageTask.extendName = extendName;
        // Every image upload uses step 7, which is why their states are 32775 (7 | 0x8000) and
        // 16391 (7 | 0x4000).
        uploadImageTask.step = 7;
        uploadImageTask.uploadId = uploadId;
        uploadImageTask.isConcurrent = false;
        UploadManager.getInstance().addListener(uploadImageTask.uploadId, new EmptyUploadListener() {
            @Override
            public void onSuccess(BaseUpload task) {
                super.onSuccess(task);
                if (callback != null) {
                    callback.onUploadSuccess(task);
                }
            }

            @Override
            public void onError(BaseUpload task, boolean isTimeout, String message, int errorCode) {
                super.onError(task, isTimeout, message, errorCode);
                if (callback != null) {
                    callback.onUploadFailure(task, isTimeout, message, errorCode);
                }
            }

            @Override
            public void onFinish(BaseUpload task) {
                super.onFinish(task);
                // The listener is removed when the upload finishes so the id-keyed registration
                // does not stay behind.
                UploadManager.getInstance().removeListener(task.uploadId);
            }
        });
        UploadManager.getInstance().add(uploadImageTask, false, false);
        return uploadImageTask;
    }


    /**
     * Renders the session's effects into the converted video, or into the co-star path for
     * multi-show. Beat and upload sessions go through a multi-source process, and other sessions
     * through the prepared single-source pipeline. run waits on a latch until the media callbacks
     * report completion.
     */
    public class MergeEffectTask extends Task {
        /**
         * Set by whichever merge path ran, so stop can cancel it. It is null until a merge starts.
         */
        MediaProcessApi mediaApi = null;
        /**
         * Written from the media callbacks and read by the waiting thread once the latch opens. It
         * is the task's result.
         */
        boolean success = false;
        /**
         * Set by the PCM extraction callback and checked right after extraction, together with the
         * output file's existence.
         */
        boolean initSuccess = false;

        private MergeEffectTask() {
            super("MergeEffectTask");
        }

        @Override
        public boolean run() {
            if (isSuccess()) {
                // This re-run state uses a plain Bundle without the session, unlike the bundles
                // from newTaskBundle.
                Bundle bundle = new Bundle();
                listener.onStateChanged(32770, 100, bundle);
                return true;
            }
            return mergeEffect();
        }

        @Override
        public void stop() {
            super.stop();
            if (Logger.DEBUG)
                Logger.debug("==TaskLog==", "MergeEffectTask  release");
            if (mediaApi != null) {
                mediaApi.setCallback(null);
                mediaApi.cancel();
            }
        }

        /**
         * 特效合成处理
         */
        private boolean mergeEffect() {
            Logger.debug("MergeEffectTask", "mergeRecordVideo...");

            // Reset first so a value left from an earlier attempt cannot be returned by this one.
            success = false;
            String inputPath = session.getMergePath();
            if (DebugActivity.debugTask == getTaskId()) {
                inputPath = "11111";
            }
            String outputPath = "";
            // Multi-show sessions write to the co-star path, which UploadCostarFileTask and
            // MakeCostarVideoCoverTask read later. All other sessions write to the convert path.
            if (session.isMultiShowMode()) {
                outputPath = session.getVideoCostarPath();
            } else {
                outputPath = session.getConvertPath();
            }
            // One count is enough: every callback that ends the work counts down exactly once, and
            // the merge method blocks on it.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            if (session.isBeatMode() || session.isUploadMode()) {
                success = mergeBeatEffect(outputPath, countDownLatch);
            } else {
                success = mergeEffectNormal(inputPath, outputPath, countDownLatch);
            }
            return success;
        }

        /**
         * Builds the audio parameters (upload mode only), runs MediaProcessApi over all edit items
         * into a temp MP4, then copies or audio-replaces that file into outputPath. It blocks
         * until a callback releases the latch.
         */
        private boolean mergeBeatEffect(final String outputPath, final CountDownLatch countDownLatch) {
            try {
                BeatEntity entity = session.getBeatEntity();
                AudioProcessParamBuilder tempBuilder = null;
                String tempAudioPath = null;
                AudioProcessParam audioProcessParam = null;
                // Only upload mode prepares audio here. In beat mode audioProcessParam stays null,
                // and the beat track is added later by mergeAudioReplace.
                if (session.isUploadMode()) {
                    int start = 0;
                    float beatStartOffset = 0;
                    if (entity.audio != null) {
                        AudioEntity reAudioEntity = entity.audio;

                        tempBuilder = new AudioProcessParamBuilder().setEnabled(session.isAddDJAudio());
                        String outputPathTemp = session.generateTempAccompanyPcmPath();
                        beatStartOffset = reAudioEntity.getBeatStartOffset();

                        // The beat start offset is in seconds and is turned into milliseconds. For
                        // example, 2.5 s gives 2500 ms.
                        start = (int) (beatStartOffset * 1000);
                        MediaInfo info = FfprobeApi.getMediaInfo(reAudioEntity.path);
                        if (info != null) {
                            double audioDuration = info.audio_duration * 1000;
                            // A start beyond the end of the audio resets to 0. For example, a 2.0
                            // s file gives 2000 ms, which is under 2500, so extraction starts at
                            // 0.
                            if ((int) audioDuration < start) {
                                start = 0;
                            }
                        }
                        // Extraction length is the video duration in seconds. For example, 15000
                        // ms becomes 15.0 seconds of PCM from the chosen start.
                        AudioExtractPcmApi api = new AudioExtractPcmApi(reAudioEntity.path, start, (session.getVideoDuration() / 1000.0f), outputPathTemp);
                        api.setCallback(new IProcessCallback() {
                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onSuccess() {
                                initSuccess = true;
                            }

                            @Override
                            public void onFail() {
                                initSuccess = false;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        // initSuccess is read right after execute(false) returns, so this expects
                        // the extraction callback to have run by then.
                        api.execute(false);
                        if (AudioFileUtil.exists(outputPathTemp) && initSuccess) {
                            tempAudioPath = outputPathTemp;
                            // The extracted PCM becomes the accompaniment track, with the
                            // session's normalised volumes and audio effects.
                            audioProcessParam = buildAudioParam(tempBuilder, tempAudioPath);
                        } else {
                            success = false;
                            if (Logger.DEBUG)
                                Logger.debug("MergeEffectTask", "mergeEffectWithNormal: onFail");
                            if (listener != null) {
                                listener.reportError("8101", 3);
                                reportUploadError("mergeEffectWithNormal error", 881000, "合成特效失败");
                                Bundle bundle = newTaskBundle();
                                bundle.putInt("errorCode", 881000);
                                listener.onStateChanged(16386, 0, bundle);
                            }
                            return success;
                        }
                    } else {
                        // Without beat-entity audio, the shared audio builder is used with a null
                        // accompany path.
                        audioProcessParam = buildAudioParam(audioBuilder, null);
                    }

                }


                // The merge first goes to a temp MP4 from the session, so outputPath is written
                // only after the merge finished and the file exists.
                String videoMergedPath = session.generateTempMp4File();
                List<SourceInfo> list = buildSourceInfos(session);
                boolean hardwareSupported = VideoSupportHelper.isSupported();


                mediaApi = new MediaProcessApi(hardwareSupported, list, videoMergedPath);
                mediaApi.setCallback(new IProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        Logger.debug("MergeEffectTask", "progress -- " + progress);
                        listener.onStateChanged(2, progress, null);
                    }

                    @Override
                    public void onSuccess() {
                        if (AudioFileUtil.exists(videoMergedPath)) {
                            AudioEntity audioEntity = session.getAudioEntity();
                            // Beat sessions with an audio entity get their music laid in by
                            // mergeAudioReplace, which then releases the latch itself. Upload
                            // sessions already carry audio from the PCM step and are only copied.
                            if (audioEntity != null && !session.isUploadMode()) {
                                mergeAudioReplace(audioEntity, videoMergedPath, outputPath, countDownLatch);
                            } else {
                                success = AudioFileUtil.copyFile(videoMergedPath, outputPath);
                                if (success)
                                    countDownLatch.countDown();
                                else {
                                    // A failed copy goes through this callback's own onFail, so it
                                    // reports, records the error and counts down once.
                                    onFail();
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.reportError("8101", 3);
                                reportUploadError("mergeEffectWithNormal error", 881000, "合成特效失败");
                                Bundle bundle = newTaskBundle();
                                bundle.putInt("errorCode", 881000);
                                listener.onStateChanged(16386, 0, bundle);
                            }
                            setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                            success = false;
                            countDownLatch.countDown();
                        }
                    }

                    // Cancellation only releases the latch, so success stays false and no error is
                    // reported.
                    @Override
                    public void onCancel() {
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFail() {
                        success = false;
                        if (Logger.DEBUG)
                            Logger.debug("MergeEffectTask", "mergeEffectWithNormal: onFail");
                        if (listener != null) {
                            listener.reportError("8101", 3);
                            reportUploadError("mergeEffectWithNormal error", 881000, "合成特效失败");
                            Bundle bundle = newTaskBundle();
                            bundle.putInt("errorCode", 881000);
                            listener.onStateChanged(16386, 0, bundle);
                        }
                        setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                        countDownLatch.countDown();
                    }
                });
                TranscodingEffectParam builderEffectParam = buildTranscodingParam(session);
                // The shared builder gets the session's origin and camera facing before building
                // the video parameters.
                VideoProcessParam videoParam = videoProcessBuilder.setVideoInfo(session.getOrigin(), session.getCameraFacing())
                        .buildVideoParam();
                // init must come before start. After start, the thread blocks until a callback
                // counts down.
                mediaApi.init(builderEffectParam, videoParam, audioProcessParam);
                mediaApi.start();
                countDownLatch.await();
            } catch (Exception e) {
                // An exception after an interrupt returns false quietly, so a stopped task does
                // not report a merge error.
                if ((interrupter != null) && (interrupter.isInterrupted())) {
                    return false;
                }
                setErrorInfo(TaskErrorCode.ERROR_EXCEPTION, 0);
                if (Logger.DEBUG)
                    Logger.error("MergeEffectTask", "mergeEffectWithNormal exception");
                e.printStackTrace();
                listener.reportError(8101, 3);
                reportUploadError("合成", 881000, Arrays.toString(e.getStackTrace()));
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 881000);
                listener.onStateChanged(16386, 0, bundle);
                countDownLatch.countDown();
                return false;
            }
            return success;
        }

        /**
         * Replaces the audio of the merged temp video with the beat track and writes the result to
         * outputPath. The audio starts at the track's beat offset in milliseconds. Every result
         * counts down the latch that mergeBeatEffect waits on.
         */
        private void mergeAudioReplace(AudioEntity audioEntity, String input, String outputPath, CountDownLatch countDownLatch) {
            AudioReplaceApi replaceApi = new AudioReplaceApi(input, audioEntity.path, (int) (audioEntity.getBeatStartOffset() * 1000), outputPath, true);

            // 设置音频替换接口回调
            replaceApi.setCallback(new IProcessCallback() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess() {
                    success = true;
                    countDownLatch.countDown();
                }

                @Override
                public void onFail() {
                    success = false;
                    if (Logger.DEBUG)
                        Logger.debug("MergeEffectTask", "mergeEffectWithNormal: onFail");
                    if (listener != null) {
                        listener.reportError("8101", 3);
                        reportUploadError("mergeEffectWithNormal error", 881000, "合成特效失败");
                        Bundle bundle = newTaskBundle();
                        bundle.putInt("errorCode", 881000);
                        listener.onStateChanged(16386, 0, bundle);
                    }
                    setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                    countDownLatch.countDown();
                }

                // Cancellation here is reported exactly like a failure, unlike the cancel handlers
                // in the other merges, which only release the latch.
                @Override
                public void onCancel() {
                    success = false;
                    if (Logger.DEBUG)
                        Logger.debug("MergeEffectTask", "mergeEffectWithNormal: onFail");
                    if (listener != null) {
                        listener.reportError("8101", 3);
                        reportUploadError("mergeEffectWithNormal error", 881000, "合成特效失败");
                        Bundle bundle = newTaskBundle();
                        bundle.putInt("errorCode", 881000);
                        listener.onStateChanged(16386, 0, bundle);
                    }
                    setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                    countDownLatch.countDown();
                }
            });
            // 启动音频替换接口
            replaceApi.execute(false);
        }

        /**
         * Effect rendering for recordings that are not beat or upload mode. It reuses the
         * session-wide videoProcessBuilder with this run's source and output, watermark 0 and
         * filters enabled, then blocks until a callback opens the latch.
         */
        private boolean mergeEffectNormal(String inputPath, String outputPath, CountDownLatch countDownLatch) {
            try {
                // A missing merged recording fails at once with 16386 and no media work.
                if (!AudioFileUtil.exists(inputPath)) {
                    if (listener != null) {
                        listener.reportError("8101", 3);
                        reportUploadError("mergeEffectWithNormal error", 881000, "文件不存在");
                        Bundle bundle = newTaskBundle();
                        bundle.putInt("errorCode", 881000);
                        listener.onStateChanged(16386, 0, bundle);
                    }
                    setErrorInfo(TaskErrorCode.ERROR, 0);
                    return false;
                }
                mediaApi = videoProcessBuilder
                        .setSourcePath(inputPath)
                        .setOutputPath(outputPath)
                        .setWaterMark(0)
                        .setFilterEnabled(true)
                        .setVideoInfo(session.getOrigin(), session.getCameraFacing())
                        .setCallback(new IProcessCallback() {
                            @Override
                            public void onProgress(int progress) {

                                if (Logger.DEBUG)
                                    Logger.debug("MergeEffectTask", "mergeEffectWithNormal process+" + progress);
                                if (listener != null)
                                    listener.onStateChanged(2, progress, null);
                            }

                            @Override
                            public void onSuccess() {
                                if (Logger.DEBUG)
                                    Logger.debug("MergeEffectTask", "mergeEffectWithNormal merge completed");
                                if (listener != null) {
                                    // Success here posts 32770 (2 | 0x8000) itself, while the beat
                                    // path leaves completion to the task runner.
                                    listener.onStateChanged(32770, 100, null);
                                }
                                success = true;
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onCancel() {
                                if (Logger.DEBUG)
                                    Logger.debug("MergeEffectTask", "mergeEffectWithNormal: onCancel");
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onFail() {
                                if (Logger.DEBUG)
                                    Logger.debug("MergeEffectTask", "mergeEffectWithNormal: onFail");
                                success = false;
                                if (listener != null) {
                                    listener.reportError("8101", 3);
                                    reportUploadError("mergeEffectWithNormal error", 881000, "合成特效失败");
                                    Bundle bundle = newTaskBundle();
                                    bundle.putInt("errorCode", 881000);
                                    listener.onStateChanged(16386, 0, bundle);
                                }
                                setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                                countDownLatch.countDown();
                            }
                        }).build();
                mediaApi.start();
                if (Logger.DEBUG)
                    Logger.info("MergeEffectTask", "mergeEffect await");
                // The calling thread blocks here. If a callback never counted down, run would not
                // return.
                countDownLatch.await();
            } catch (Throwable t) {
                if (interrupter != null && interrupter.isInterrupted()) {
                    return false;
                }
                setErrorInfo(TaskErrorCode.ERROR_EXCEPTION, 0);
                if (Logger.DEBUG)
                    Logger.error("MergeEffectTask", "mergeEffectWithNormal exception");
                t.printStackTrace();
                listener.reportError(8101, 3);
                reportUploadError("合成", 881000, Arrays.toString(t.getStackTrace()));
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 881000);
                listener.onStateChanged(16386, 0, bundle);
                countDownLatch.countDown();
                return false;
            }
            return success;
        }

        /**
         * Sets the accompaniment path and the session's normalised track volumes and audio effects
         * on the given builder and builds it. A null path is passed through as is.
         */
        private AudioProcessParam buildAudioParam(AudioProcessParamBuilder audioBuilder, String outputPath) {
            return audioBuilder.setAccompanyPath(outputPath)
                    .setAccVolume(SvSoundEffectHelper.getInstance().normalizeLevel(session.getAccompanyTrackVolume()))
                    .setRecordVolume(SvSoundEffectHelper.getInstance().normalizeLevel(session.getVoiceTrackVolume()))
                    .setEffectList(session.getConvertAEList())
                    .build();
        }

        /**
         * Turns each edit item into a VideoEditSourceInfo. Media type is 1 for images and 0 for
         * video, and times are in seconds.
         */
        private List<SourceInfo> buildSourceInfos(RecordSession record) {
            BeatEntity beatEntity = record.getBeatEntity();
            List<VideoEditPlayParam> editPlayParamList = beatEntity.mEditPlayParamList;
            List<SourceInfo> sourceInfoList = new ArrayList<>();
            for (VideoEditPlayParam editPlayParam : editPlayParamList) {
                VideoEditSourceInfo sourceInfo = new VideoEditSourceInfo();
                sourceInfo.meidaType = editPlayParam.isImageType ? 1 : 0;
                sourceInfo.sourceDuration = (editPlayParam.sourceDuration);
                if (editPlayParam.isImageType) {
                    sourceInfo.mSourcePath = editPlayParam.mergePath;
                } else {
                    // Items cut by ClippingBeatVideoTask use their clipped mergePath, and the rest
                    // use the original file.
                    sourceInfo.mSourcePath = editPlayParam.isClipping ? editPlayParam.mergePath : editPlayParam.originalPath;
                }
                if (DebugActivity.debugTask == getTaskId()) {
                    sourceInfo.mSourcePath = "11111";
                }
                // Clipped files already start at the right point, so only unclipped items get a
                // start offset. For example, 1500 ms becomes 1.5 s.
                if (!editPlayParam.isClipping) {
                    sourceInfo.mStartTimeS = (editPlayParam.startTime / 1000f);
                }
                sourceInfo.mDurationS = (editPlayParam.duration / 1000f);
                // Transition type is fixed at 0 for every item.
                sourceInfo.mTransitionType = 0;
                sourceInfoList.add(sourceInfo);
            }
            Logger.debug("MergeEffectTask", "SourceInfoList -" + sourceInfoList);
            return sourceInfoList;
        }

        /**
         * Builds the effect parameters for the beat path. Beat-template sessions get the template
         * folder and its config.json, plus canvas data only for template res id "2". Other
         * sessions get translate, canvas, dynamic-picture and split-screen nodes.
         */
        private TranscodingEffectParam buildTranscodingParam(RecordSession record) {
            String beatTemplatePath = record.getBeatTemplatePath();
            TranscodingEffectParam param = new TranscodingEffectParam();
            SVFilterDataEntity filterData = session.getFilterData();
            if (filterData != null) {
                param.filterStyle = filterData.getModel();
                param.filterStrength = (filterData.getAndroid_strength());
            }
            if (record.isBeatTemplate()) {
                param.templateJsonfileParentPath = beatTemplatePath;
                // Plain concatenation, so the template path must end with a separator for
                // config.json to land inside the folder.
                param.templateJsonfilePath = beatTemplatePath + "config.json";
                if (record.getBeatEntity().res != null && "2".equals(record.getBeatEntity().res.resId)) {
                    VideoCanvasEntity canvasEntity = session.getCanvasEntity();
                    param.translateParamNodeList = effectBuilder.getTranslateParamNodes();
                    if (canvasEntity != null) {
                        PictureParamNode pictureParamNode = new PictureParamNode();
                        pictureParamNode.pictureEffectMode = canvasEntity.bgType;
                        pictureParamNode.localPicPath = canvasEntity.imagePath;
                        pictureParamNode.gaussParam = canvasEntity.gauss;
                        // Background type 0 takes an RGB colour resolved from the canvas res id.
                        // Other types rely on the image path and the gauss parameter.
                        if (canvasEntity.bgType == 0) {
                            pictureParamNode.RGB = ColorHelper.getRgb(canvasEntity.resId);
                        }
                        param.pictureParamNode = pictureParamNode;
                    }
                }
            } else {
                VideoCanvasEntity canvasEntity = session.getCanvasEntity();
                param.translateParamNodeList = effectBuilder.getTranslateParamNodes();
                if (canvasEntity != null) {
                    PictureParamNode pictureParamNode = new PictureParamNode();
                    pictureParamNode.pictureEffectMode = canvasEntity.bgType;
                    pictureParamNode.localPicPath = canvasEntity.imagePath;
                    pictureParamNode.gaussParam = canvasEntity.gauss;
                    if (canvasEntity.bgType == 0) {
                        pictureParamNode.RGB = ColorHelper.getRgb(canvasEntity.resId);
                    }
                    param.pictureParamNode = pictureParamNode;
                }
                List<PictureDynamicParamNode> pictureDynamicParamNodeList = effectBuilder.getPictureDynamicParamNodes();
                if (!ListUtils.isEmpty(pictureDynamicParamNodeList)) {
                    param.pictureDynamicParamNodeList = pictureDynamicParamNodeList;
                }
                // Split-screen nodes are attached only when the session has a non-empty list.
                List videoElements = session.getSplitScreenParamNode();
                if (!ListUtils.isEmpty(videoElements)) {
                    param.splitScreenParamNodeList = videoElements;
                }
            }
            return param;
        }
    }

    /**
     * For beat and upload sessions, joins every edit item's canvas-merged clip at 720x1280 with
     * the music track from its beat offset. A valid result becomes the session's new merge path.
     * Failures post 16407 unless the task was interrupted.
     */
    public class MergeBeatVideoTask extends Task {


        /**
         * Written by the concat callback. run keeps its own local copy of the result.
         */
        private boolean success;
        VideoImportToConcatApi concatApi;

        public MergeBeatVideoTask() {
            super("MergeBeatVideoTask");
        }

        @Override
        public boolean run() {
            if (isSuccess()) {
                listener.onStateChanged(32791, 100, null);
                return true;
            }
            boolean success = mergeBeatVideo(session);
            if (success) {
                listener.onStateChanged(32791, 100, null);
            } else if (!getInterrupter().isInterrupted()) {
                // The statistic code is the task error code plus 8312, so a conversion failure of
                // 2000000 reports 2008312.
                listener.reportError(Integer.valueOf(getErrorCode() + 8312), 3);
                listener.onStateChanged(16407, 0, null);
            }
            return success;
        }


        @Override
        public void stop() {
            super.stop();

            try {
                if (concatApi != null) {
                    concatApi.setCallBack(null);
                    concatApi.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * Requires an audio entity: when it is null, the first dereference throws inside the try
         * and the method returns false with ERROR_EXCEPTION.
         */
        public boolean mergeBeatVideo(RecordSession record) {
            BeatEntity beatEntity = record.getBeatEntity();
            List<VideoEditPlayParam> editPlayParamList = beatEntity.mEditPlayParamList;
            List<VideoImportToConcat.VideoConcatInfo> videoList = new ArrayList<>();
            AudioEntity audioEntity = session.getAudioEntity();
            // outRecord is the same session object, named final so the callback can use it.
            final RecordSession outRecord = session;
            try {
                outRecord.setAlbumAudioId(audioEntity.albumAudioId);
                String outPath = outRecord.generateTempMp4File();

                for (ImportMaterial editPlayParam : editPlayParamList) {
                    VideoImportToConcat.VideoConcatInfo temp = new VideoImportToConcat.VideoConcatInfo();
                    // Each clip must already exist at its canvasMergePath. One missing file fails
                    // the whole merge before any concat work starts.
                    temp.mVideoPath = editPlayParam.canvasMergePath;
                    if (DebugActivity.debugTask == getTaskId()) {
                        temp.mVideoPath = "111";
                    }
                    if (!AudioFileUtil.exists(temp.mVideoPath)) {
                        setErrorInfo(TaskErrorCode.ERROR, 0);
                        return false;
                    }
                    temp.mDurationMS = (int) editPlayParam.duration;

                    temp.targetPicWidth = 720;
                    temp.targetPicHeight = 1280;
                    videoList.add(temp);
                }

                float beatStartOffset = audioEntity.getBeatStartOffset();
                int start = (int) (beatStartOffset * 1000);
                // Audio length comes from BeatTimings.fitToBeatDuration over the edit items and
                // the probed track duration, with the boolean set to true outside upload mode.
                int audioDuration = (int) BeatTimings.fitToBeatDuration(editPlayParamList, getAudioDuration(audioEntity), !session.isUploadMode());

                concatApi = new VideoImportToConcatApi(videoList, audioEntity.path, start, audioDuration, outPath);
                concatApi.setCallBack(new IProcessCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onProgress(int progress) {
                        Logger.debug("MergeBeatVideoTask", "progress -- " + progress);
                        listener.onStateChanged(23, progress, null);
                    }

                    @Override
                    public void onSuccess() {
                        // Success needs both the file and a readable ffprobe result. Only then is
                        // the merge path replaced, which MakeVideoCoverTask and the effect merge
                        // read later.
                        if ((AudioFileUtil.exists(outPath)) && (FfprobeApi.getMediaInfo(outPath) != null)) {
                            outRecord.setMergePath(outPath);
                            success = true;
                        } else {
                            setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                            success = false;
                        }
                    }

                    @Override
                    public void onFail() {
                        success = false;
                        setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                    }

                });
                // The result is read from the field right after execute, so a callback that fires
                // later would not be reflected in the value returned.
                concatApi.execute();
            } catch (Exception e) {
                setErrorInfo(TaskErrorCode.ERROR_EXCEPTION, 0);
                e.printStackTrace();
                return false;
            }
            return success;
        }

        @Override
        public boolean isEnabled() {
            return session.isBeatMode() || session.isUploadMode();
        }

        /**
         * Returns the probed audio duration as reported by ffprobe, or -1 when probing fails.
         */
        private float getAudioDuration(AudioEntity audioEntity) {
            float audioDuration = -1;
            MediaInfo info = FfprobeApi.getMediaInfo(audioEntity.path);
            if (info != null) {
                audioDuration = (float) info.audio_duration;
                if (LogUtil.DEBUG) {
                    LogUtil.debug("MergeBeatVideoTask", "audio_duration = " + info.audio_duration);
                }
            }
            return audioDuration;
        }

    }

    /**
     * Before beat merging, re-encodes the video items that loop more than once or exceed
     * 1080x1920, marking them isClipping so buildSourceInfos uses their new mergePath. Posts 32789
     * on success and 16405 on failure unless interrupted.
     */
    public class ClippingBeatVideoTask extends Task {

        Subscription subscription;
        boolean success = false;

        public ClippingBeatVideoTask() {
            super("ClippingBeatVideoTask");
        }

        @Override
        public boolean run() {
            if (isSuccess()) {
                listener.onStateChanged(32789, 100, null);
                return true;
            }
            boolean success = clipBeatVideo(session);
            if (success) {
                listener.onStateChanged(32789, 100, null);
            } else if (!getInterrupter().isInterrupted()) {
                listener.reportError(Integer.valueOf(getErrorCode() + 8310), 3);
                listener.onStateChanged(16405, 0, null);
            }
            return success;
        }


        @Override
        public void stop() {
            super.stop();
            // Unsubscribing stops delivery, and VideoMaterialUtil.cancelImport is called as well
            // to cancel the ongoing material work.
            if (subscription != null) {
                subscription.unsubscribe();
                VideoMaterialUtil.cancelImport();
            }
        }

        private boolean clipBeatVideo(RecordSession record) {
            BeatEntity beatEntity = record.getBeatEntity();
            List<VideoEditPlayParam> editPlayParamList = beatEntity.mEditPlayParamList;
            success = false;
            // When the debug screen selects this task's id, the step fails at once without
            // touching the materials.
            if (DebugActivity.debugTask == getTaskId()) {
                return false;
            }
            List<VideoEditPlayParam> finalEditPlayParamList = new ArrayList<>();
            for (VideoEditPlayParam editPlayParam : editPlayParamList) {
                // Still images are never clipped.
                if (editPlayParam.isImageType) {
                    continue;
                }
                MediaInfo mediaInfo = FfprobeApi.getMediaInfo(editPlayParam.originalPath);
                boolean needClip = false;
                if (editPlayParam.loopCount > 1) {
                    needClip = true;
                }
                // Either side over the limit triggers a clip. For example, 1440x2560 is over both,
                // and 1080x2400 is over on height alone. A failed probe leaves the decision to
                // loopCount.
                if (mediaInfo != null
                        && (mediaInfo.width > 1080 || mediaInfo.height > 1920)) {
                    needClip = true;
                }
                if (needClip) {
                    // The flag is set before the re-encode, so it stays set on the item even if
                    // the re-encode then fails.
                    editPlayParam.isClipping = true;
                    finalEditPlayParamList.add(editPlayParam);
                }
            }
            // With nothing to clip, the step succeeds at once without starting the merge.
            if (ListUtils.isEmpty(finalEditPlayParamList)) {
                return true;
            }
            CountDownLatch countDownLatch = new CountDownLatch(1);
            try {
                // The re-encode runs on the io scheduler while this thread waits on the latch.
                // onNext supplies progress, and onCompleted or onError release the latch.
                subscription = VideoMaterialUtil.mergeMaterials(record.getRootFolder(), finalEditPlayParamList, 2, false)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new rx.Observer() {
                            @Override
                            public void onCompleted() {
                                // Checks every clipped item's output file. The first missing file
                                // sets a conversion error and stops, and success stays true only
                                // if all exist.
                                for (VideoEditPlayParam editPlayParam : finalEditPlayParamList) {
                                    if (!editPlayParam.isImageType && !AudioFileUtil.exists(editPlayParam.mergePath)) {
                                        success = false;
                                        setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                                        break;
                                    }
                                    success = true;
                                }
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onError(Throwable e) {
                                success = false;
                                setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onNext(Object value) {
                                // Progress values arrive as Integer objects and are posted as
                                // state 21.
                                int progress = (Integer) value;
                                reportProgress(progress);
                            }

                            public void reportProgress(Integer progress) {
                                Logger.debug("ClippingBeatVideoTask", "progress -- " + progress);
                                listener.onStateChanged(21, progress, null);
                            }
                        });
                countDownLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                setErrorInfo(TaskErrorCode.ERROR_EXCEPTION, 0);
                countDownLatch.countDown();
            }
            return success;
        }

        @Override
        public boolean isEnabled() {
            return session.isBeatMode() || session.isUploadMode();
        }
    }

    /**
     * For beat and upload sessions, resets the canvas progress state for the edit items and posts
     * 32790. prepareCanvasMerge returns true, so the step succeeds whenever it runs.
     */
    public class MergeCanvasVideoTask extends Task {

        private MediaProcessApi processApi = null;
        private boolean finished;
        /**
         * Total progress scale, reset to 100 per edit item on each run.
         */
        private int totalProgress = 100;
        /**
         * Cleared on each run before the total is set.
         */
        final HashMap<String, Integer> progressMap = new HashMap<>();

        public MergeCanvasVideoTask() {
            super("MergeCanvasVideoTask");
        }

        @Override
        public boolean run() {
            if (isSuccess()) {
                listener.onStateChanged(32790, 100, null);
                return true;
            }
            boolean success = prepareCanvasMerge(session);
            if (success) {
                listener.onStateChanged(32790, 100, null);//画板合成
            } else if (!getInterrupter().isInterrupted()) {
                listener.reportError(Integer.valueOf(getErrorCode() + 8311), 3);
                listener.onStateChanged(16406, 0, null);
            }
            return success;
        }


        @Override
        public void stop() {
            super.stop();
            if (processApi != null) {
                processApi.setCallback(null);
                processApi.cancel();
            }
        }

        public boolean prepareCanvasMerge(RecordSession record) {
            BeatEntity beatEntity = record.getBeatEntity();
            List<VideoEditPlayParam> editPlayParamList = beatEntity.mEditPlayParamList;
            finished = false;
            progressMap.clear();
            // Three edit items give a total of 300, one hundred per item.
            totalProgress = editPlayParamList.size() * 100;
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isBeatMode() || session.isUploadMode();
        }
    }

    /**
     * For multi-show sessions, joins all segments into the convert path with a comment built from
     * origin and camera facing. Posts progress as state 19 and waits on a latch for the union to
     * finish.
     */
    public class MergeCostarVideoTask extends Task {
        private boolean success = false;

        private MergeCostarVideoTask() {
            super("MergeCostarVideo");
        }

        @Override
        public boolean run() {
            if (isSuccess()) {
                listener.onStateChanged(32787, 100, null);
                return true;
            }
            return mergeCostarVideo();
        }

        @Override
        public void stop() {
            super.stop();
            Logger.debug("==TaskLog==", "MergeEffectTask  release");
        }

        private boolean mergeCostarVideo() {

            Logger.debug("MergeCostarVideo", "mergeCostarVideo...");
            success = false;
            CountDownLatch countDownLatch = new CountDownLatch(1);
            try {
                VideoUnionApi concatApi = new VideoUnionBuilder().setSegments(session.getMultiShowAllSegments())
                        .setOutputPath(session.getConvertPath()).setCallback(new IProcessCallback() {
                            @Override
                            public void onProgress(int progress) {
                                if (Logger.DEBUG)
                                    Logger.debug("MergeCostarVideo", "mergeCostarVideo onInfo onProgress" + progress);
                                if (listener != null) {
                                    listener.onStateChanged(19, progress, null);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                if (Logger.DEBUG)
                                    Logger.debug("MergeCostarVideo", "mergeCostarVideo complate");
                                if (listener != null) {
                                    listener.onStateChanged(32787, 100, null);
                                }
                                success = true;
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onFail() {
                                if (Logger.DEBUG)
                                    Logger.error("MergeCostarVideo", "mergeCostarVideo onError called with: onFail");
                                if (listener != null) {
                                    listener.reportError("8102", 3);
                                    reportUploadError("合演合成失败", 881000, "onFail");
                                    Bundle bundle = newTaskBundle();
                                    bundle.putInt("errorCode", 881000);
                                    listener.onStateChanged(16403, 0, bundle);
                                }
                                setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onCancel() {
                                if (Logger.DEBUG)
                                    Logger.error("MergeCostarVideo", "mergeCostarVideo onError called with: onCancel");
                                countDownLatch.countDown();
                            }
                        }).build();
                // The comment is set after build and before executeUnion, so it is in place when
                // the union runs.
                concatApi.setCommnet(VideoCommentHelper.build(session.getOrigin(), session.getCameraFacing()));
                concatApi.executeUnion();
                if (Logger.DEBUG)
                    Logger.debug("MergeCostarVideo", "mergeCostarVideo getConvertPath: " + session.getConvertPath());
                if (Logger.DEBUG)
                    Logger.debug("MergeCostarVideo", "mergeCostarVideo isAccompanyMode: " + session
                            .isAccompanyMode());
                if (Logger.DEBUG)
                    Logger.debug("MergeCostarVideo", "mergeCostarVideo await");
                // A cancel only releases the latch, so success stays false without a failure
                // report.
                countDownLatch.await();
                return success;
            } catch (Exception e) {
                // The literal 8000000 equals TaskErrorCode.ERROR_EXCEPTION.
                setErrorInfo(8000000, 0);
                if (Logger.DEBUG)
                    Logger.debug("MergeCostarVideo", "mergeCostarVideo exception");
                listener.reportError(8102, 3);
                e.printStackTrace();
                reportUploadError("合演合成失败", 881000, Arrays.toString(e.getStackTrace()));
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 881000);
                listener.onStateChanged(16403, 0, bundle);
                countDownLatch.countDown();
                return false;
            }

        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Multi-show only: uploads the co-star video in chunks as step 18, or reuses a file name the
     * server already has, and stores it as the co-star file URL.
     */
    public class UploadCostarFileTask extends Task {

        private UploadCostarFileTask() {
            super("UploadCostarFileTask");
        }

        @Override
        public boolean run() {
            // A re-run is skipped only when it succeeded before and the URL is still on the
            // session.
            if (isSuccess() && !TextUtils.isEmpty(session.getCostarFileUrl())) {
                listener.onStateChanged(32786, 100, null);
                return true;
            }
            return uploadCostarFile(session);

        }

        private boolean uploadCostarFile(RecordSession session) {

            String path = session.getVideoCostarPath();
            String remoteName = buildRemoteFileName(path, "mp4");
            Integer statisticCode = 8305;
            if (remoteName == null) {
                setErrorInfo(TaskErrorCode.ERROR, 0);
                Logger.error("UploadCostarFileTask", "uploadCostarFile getMd5ByFile exception");
                listener.reportError(statisticCode, 3);
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 880002);
                listener.onStateChanged(16388, 0, bundle);
                reportUploadError("上传合演录制的单独文件", 16388, "uploadCostarFile getMd5ByFile exception");
                return false;
            }
            TaskResult<String> hostResult = authWithRetry(remoteName, 1);
            if (!hostResult.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_AUTH_UPLOAD_FAIL, hostResult.getErrorCode());
                Logger.error("UploadCostarFileTask", "uploadCostarFile auth failed");
                listener.reportError(statisticCode, 3);
                return false;
            }
            String uploadHost = hostResult.getData();
            TaskResult<UploadResponse> initVideoResponse = initUploadWithRetry(uploadHost, remoteName);
            if (!initVideoResponse.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_INIT_UPLOAD_FAIL, initVideoResponse.getErrorCode());
                Logger.error("UploadCostarFileTask", "uploadCostarFile init failed");
                listener.reportError(statisticCode, 3);
                return false;
            }
            UploadResponse initResponse = initVideoResponse.getData();
            if (TextUtils.isEmpty(initResponse.getData().getXbssfilename()) || !ensureLoggedIn()) {
                // Step 18 gives progress 18 | 0x8000 = 32786 and a failure state of 18 | 0x4000 =
                // 16402, the same states this task posts.
                BaseUpload uploadTask = uploadChunkFile(session.getVideoCostarPath(), remoteName, uploadHost, 18, initResponse, new UploadCallback() {
                    @Override
                    public void onUploadSuccess(BaseUpload task) {
                        if (interrupter.isInterrupted()) return;
                        listener.onStateChanged(32786, 100, null);
                    }

                    @Override
                    public void onUploadFailure(BaseUpload task, boolean isTimeout, String message, int errorCode) {
                        if (interrupter.isInterrupted()) return;
                        setErrorInfo(TaskErrorCode.ERROR_CHUNK_UPLOAD_FAIL, errorCode);
                        Bundle bundle = newTaskBundle();
                        bundle.putInt("errorCode", errorCode);
                        listener.onStateChanged(16402, 0, bundle);
                        listener.reportError("8305" + errorCode, 2);
                        reportUploadError("上传文件失败", task.step, message);
                    }
                });
                // The blocked check comes before the link check, so a blocked session fails with
                // error -1 whether or not the upload produced a link.
                if (isUploadBlocked()) {
                    Bundle bundle = newTaskBundle();
                    bundle.putInt("errorCode", -1);
                    listener.onStateChanged(uploadTask.step | 0x4000, 0, bundle);
                    Logger.debug("UploadCostarFileTask", "uploadRecordFile upload failed");
                    return false;
                }
                // Both null and empty links count as failure here, unlike the other uploads, which
                // test only for null.
                if (TextUtils.isEmpty(uploadTask.link)) {
                    return false;
                }
                session.isNetRetry = session.isNetRetry | uploadTask.isNetRetry;
                session.setCostarFileUrl(uploadTask.link);
            } else {
                session.setCostarFileUrl(initResponse.getData().getXbssfilename());
                listener.onStateChanged(32786, 100, null);
            }
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Multi-show only: uploads the co-star video cover made by MakeCostarVideoCoverTask and stores
     * its link. A re-run after success only posts the completion state again.
     */
    public class UploadCostarVideoCoverTask extends Task {
        private long uploadId;

        private UploadCostarVideoCoverTask() {
            super("UploadCostarVideoCoverTask");
        }

        @Override
        public boolean run() {
            if (isSuccess()) {
                listener.onStateChanged(32775, 100, null);
                return true;
            }
            return uploadCostarVideoCover();

        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0)
                UploadManager.getInstance().cancelUpload(uploadId);
        }

        private boolean uploadCostarVideoCover() {
            String fileName = session.getCostarVideoCover();
            String remoteName = buildRemoteFileName(fileName, "jpg");
            if (remoteName == null) {
                setErrorInfo(TaskErrorCode.ERROR, 0);
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 880002);
                listener.onStateChanged(16388, 0, bundle);
                return false;
            }
            TaskResult<String> hostResult = authWithRetry(remoteName, 2);
            if (!hostResult.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_AUTH_UPLOAD_FAIL, hostResult.getErrorCode());
                Logger.error("UploadCostarVideoCoverTask", "uploadCostarFile cover auth failed");
                listener.reportError(8306, 3);
                return false;
            }
            String uploadHost = hostResult.getData();
            uploadId = System.currentTimeMillis();
            BaseUpload uploadImageTask = uploadImageFile(uploadHost, fileName, remoteName, "jpg", uploadId, new UploadCallback() {
                @Override
                public void onUploadSuccess(BaseUpload task) {
                    listener.onStateChanged(32775, 100, null);
                }

                @Override
                public void onUploadFailure(BaseUpload task, boolean isTimeout, String message, int errorCode) {
                    setErrorInfo(TaskErrorCode.ERROR_NORMAL_UPLOAD_FAIL, errorCode);
                    Bundle bundle = newTaskBundle();
                    bundle.putInt("errorCode", errorCode);
                    listener.onStateChanged(16391, 0, bundle);
                    reportUploadError("上传封面", errorCode, message);
                }
            });

            // Checked after queuing the upload. A blocked session posts 7 | 0x4000 = 16391 with
            // error -1 and reports statistic 8306.
            if (isUploadBlocked()) {
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", -1);
                listener.onStateChanged(uploadImageTask.step | 0x4000, 0, bundle);
                Logger.error("UploadCostarVideoCoverTask", "uploadCostarFile cover upload failed");
                listener.reportError(8306, 3);
                return false;
            }
            if (uploadImageTask.link == null) {
                return false;
            }
            session.setCostarVideoCoverUrl(uploadImageTask.link);
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Multi-show only: uploads the list-page cover from getCostarListCoverPath, which
     * MakeCostarListCoverTask produces, and stores its link as the co-star list cover URL.
     */
    public class UploadCostarListCoverTask extends Task {
        private long uploadId;

        private UploadCostarListCoverTask() {
            super("UploadCostarListCoverTask");
        }

        @Override
        public boolean run() {
            if (isSuccess()) {
                listener.onStateChanged(32775, 100, null);
                return true;
            }
            return uploadCostarListCover(session);

        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0)
                UploadManager.getInstance().cancelUpload(uploadId);

        }

        public boolean uploadCostarListCover(RecordSession session) {
            String fileName = session.getCostarListCoverPath();
            String remoteName = buildRemoteFileName(fileName, "jpg");
            if (remoteName == null) {
                setErrorInfo(TaskErrorCode.ERROR, 0);
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", 880002);
                listener.onStateChanged(16388, 0, bundle);
                return false;
            }
            TaskResult<String> hostResult = authWithRetry(remoteName, 2);
            if (!hostResult.isSuccess()) {
                setErrorInfo(TaskErrorCode.ERROR_AUTH_UPLOAD_FAIL, hostResult.getErrorCode());
                Logger.error("UploadCostarListCoverTask", "uploadCostarFile list cover auth failed");
                listener.reportError(8307, 3);
                return false;
            }
            String uploadHost = hostResult.getData();
            uploadId = System.currentTimeMillis();
            BaseUpload uploadCoverTask = uploadImageFile(uploadHost, fileName, remoteName, "jpg", uploadId, new UploadCallback() {
                @Override
                public void onUploadSuccess(BaseUpload task) {
                    listener.onStateChanged(32775, 100, null);
                }

                @Override
                public void onUploadFailure(BaseUpload task, boolean isTimeout, String message, int errorCode) {
                    setErrorInfo(TaskErrorCode.ERROR_NORMAL_UPLOAD_FAIL, errorCode);
                    Bundle bundle = newTaskBundle();
                    bundle.putInt("errorCode", errorCode);
                    listener.onStateChanged(16391, 0, bundle);
                    reportUploadError("上传封面", errorCode, message);
                }
            });
            if (isUploadBlocked()) {
                Bundle bundle = newTaskBundle();
                bundle.putInt("errorCode", -1);
                listener.onStateChanged(uploadCoverTask.step | 0x4000, 0, bundle);
                Logger.error("UploadCostarListCoverTask", "uploadCostarFile list cover upload failed");
                listener.reportError(8307, 3);
                return false;
            }
            if (uploadCoverTask.link == null) {
                return false;
            }
            session.setCostarListCoverUrl(uploadCoverTask.link);
            return true;
        }


        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Multi-show only: makes a JPEG cover from the co-star video. Unlike MakeCoverTask, it makes a
     * single attempt with no retry loop.
     */
    public class MakeCostarVideoCoverTask extends Task {

        private MakeCostarVideoCoverTask() {
            super("MakeCostarVideoCoverTask");
        }

        @Override
        public boolean run() {
            if (isSuccess() && AudioFileUtil.exists(session.getCostarVideoCover())) {
                return isSuccess();
            }
            boolean makeCoverSuccess = makeCover(session.getVideoCostarPath(), session.getCostarVideoCover());
            if (!makeCoverSuccess) {
                reportCoverError(new Exception("生成合演封面失败"), session.getCostarVideoCover());
                setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
            }
            return makeCoverSuccess;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Multi-show only: asks MultiShowHelper to build the list cover. Failures arrive only through
     * onException, so the step itself always returns true.
     */
    public class MakeCostarListCoverTask extends Task {

        private MakeCostarListCoverTask() {
            super("MakeCostarListCoverTask");
        }

        @Override
        public boolean run() throws IOException {
            if (isSuccess()) {
                return true;
            }
            return makeCostarListCover(session);

        }

        private boolean makeCostarListCover(RecordSession session) throws IOException {

            // onException posts 16387 with error 880001, the same state reportCoverError uses, but
            // does not change the value this method returns.
            MultiShowHelper.getInstance().createListCover(session, false, false, new MultiShowHelper.MultiShowCallback() {
                @Override
                public void onException() {
                    Logger.error("MakeCostarListCoverTask", "uploadCostarFile create list cover exception");
                    listener.reportError(8205, 3);
                    Bundle bundle = newTaskBundle();
                    bundle.putInt("errorCode", 880001);
                    listener.onStateChanged(16387, 0, bundle);
                }

            });
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Builds the animated WebP cover: five frames, 50 ms apart, taken around the chosen cover
     * time, each scaled to 270 px wide with the optional cover layer drawn on top, then muxed back
     * and forth into one file. The step never fails the task chain.
     */
    public class MakeWebpImgTask extends Task {
        /**
         * Target width in pixels for every frame and for the cover layer.
         */
        private int GIF_SIZE = 270;

        private MakeWebpImgTask() {
            super("MakeWebpImgTask");
        }

        @Override
        public boolean run() {
            // && binds tighter than ||, so this skips when the task already succeeded, or when
            // there is neither a cover layer file nor a cover start time.
            if (isSuccess() || !FileUtils.exists(session.mCoverLayerPath) && session.mCoverStartTime <= 0) {
                Bundle bundle = newTaskBundle();
                bundle.putString("webpImgLocalPath", session.getVideoWebpCover());
                listener.onStateChanged(32784, 100, bundle);
                return true;
            }
            boolean makeWebpImgSuccess = false;
            for (int i = 0; i <= retryCount; i++) {
                makeWebpImgSuccess = makeWebpImg(session);
                if (makeWebpImgSuccess) {
                    break;
                }
            }
            // After the final failed attempt, the partial WebP is deleted so
            // UploadGifWebpCoverTask's file check does not pick it up.
            if (!makeWebpImgSuccess) {
                FileUtils.deleteFile(session.getVideoWebpCover());
            }
            // Returns true even after all attempts failed, so a missing animated cover never
            // blocks publishing.
            return true;
        }

        @Override
        public boolean isEnabled() {
            return !session.isMultiShowMode();
        }

        /**
         * 处理动态图并合成Webp
         */
        private boolean makeWebpImg(RecordSession session) {
            Logger.error("MakeWebpImgTask", "makeWebpImg...");
            long coverDuration = 50;
            // Starts one frame step before the chosen time, clamped at 0. For example, a cover
            // time of 1000 ms gives 950, and 30 ms gives 0.
            long startTime = session.mCoverStartTime - coverDuration;
            startTime = startTime <= 0 ? 0 : startTime;
            List<WebpFrame> webpFrames = new ArrayList<>();

            // Frame times are in microseconds: start × 1000 plus k × 50 000. With a start of 950
            // ms, frames fall at 1 000 000, 1 050 000 and so on up to 1 200 000.
            WebpFrame webp1 = new WebpFrame(startTime * 1000 + 1 * coverDuration * 1000, "+100+0+0+0-b");
            WebpFrame webp2 = new WebpFrame(startTime * 1000 + 2 * coverDuration * 1000, "+100+0+0+0-b");
            WebpFrame webp3 = new WebpFrame(startTime * 1000 + 3 * coverDuration * 1000, "+100+0+0+0-b");
            WebpFrame webp4 = new WebpFrame(startTime * 1000 + 4 * coverDuration * 1000, "+100+0+0+0-b");
            WebpFrame webp5 = new WebpFrame(startTime * 1000 + 5 * coverDuration * 1000, "+100+0+0+0-b");

            webpFrames.add(webp1);
            webpFrames.add(webp2);
            webpFrames.add(webp3);
            webpFrames.add(webp4);
            webpFrames.add(webp5);


            try {
                Bundle bundle = newTaskBundle();
                bundle.putString("webpImgLocalPath", session.getVideoWebpCover());
                // Progress goes through state 16, at 20 before frames are grabbed and at 80 before
                // muxing, each with the target WebP path.
                listener.onStateChanged(16, 20, bundle);

                Bitmap layerBitmap = null;
                if (FileUtils.exists(session.mCoverLayerPath)) {
                    layerBitmap = BitmapFactory.decodeFile(session.mCoverLayerPath);
                }
                if (layerBitmap != null) {
                    // The layer is scaled once to the frame width so it can be drawn over each
                    // frame.
                    layerBitmap = ImageUtils.scaleToWidth(layerBitmap, GIF_SIZE);//缩放大小
                }
                String saveFiledir = AppConfig.CACHE_DIR + "image";
                File saveFile = new File(saveFiledir);
                if (!saveFile.exists()) {
                    saveFile.mkdirs();//保存图片地址
                }
                VideoMultiSnapshot multiSnapshot = new VideoMultiSnapshot(session.getConvertPath(), saveFiledir);
                // Frames are extracted from the converted video, starting at startTime with
                // coverDuration as the third argument, and written into the image cache folder
                // before decoding.
                multiSnapshot.setData((int) startTime, 283, (int) coverDuration, null);
                multiSnapshot.transcode(false);
                boolean success = true;
                for (int i = 0; i < webpFrames.size(); i++) {
                    WebpFrame webpFrame = webpFrames.get(i);
                    // Frames are read back as numbered JPEGs, image1 to image5. The first one that
                    // is missing or cannot be scaled or layered ends the loop and fails the
                    // attempt.
                    String filePath = AppConfig.CACHE_DIR + "image" + (i + 1) + ".jpeg";
                    Bitmap bitmap = multiSnapshot.decodeFile(filePath);
                    if (bitmap == null) {
                        success = false;
                        break;
                    }
                    bitmap = ImageUtils.scaleToWidth(bitmap, GIF_SIZE);//缩放大小
                    if (bitmap == null) {
                        success = false;
                        break;
                    }
                    if (layerBitmap != null) {
                        bitmap = ImageUtils.overlayBitmaps(bitmap, layerBitmap);
                    }
                    if (bitmap == null) {
                        success = false;
                        break;
                    }
                    // Each frame is encoded as WebP at quality 70 into its own numbered file, and
                    // its path is stored on the matching WebpFrame for muxing.
                    byte[] webpData = WebPFactory.nativeEncodeBitmap(bitmap, 70);
                    String webpPath = AppConfig.CACHE_DIR + "img" + (i + 1) + ".webp";
                    AudioFileUtil.writeBytes(webpData, webpPath);
                    if (AudioFileUtil.exists(webpPath)) {
                        webpFrame.setFilePath(webpPath);
                    } else {
                        success = false;
                        break;
                    }

                }
                // On failure the completion state 32784 is still posted, with no bundle, so
                // listeners see the step end without a WebP path.
                if (!success) {
                    setErrorInfo(TaskErrorCode.ERROR_CONVERT_FAIL, 0);
                    listener.reportError(8203, 3);
                    Logger.error("MakeWebpImgTask", "image conver to webp image exception");//生成动图
                    reportUploadError("生成动图", 880001, "image conver to webp image exception");
                    listener.onStateChanged(32784, 100, null);//生成动图
                    return false;
                }
                Bundle progressBundle = newTaskBundle();
                progressBundle.putString("webpImgLocalPath", session.getVideoWebpCover());
                listener.onStateChanged(16, 80, progressBundle);//生成动图
                String outPath = session.getVideoWebpCover();
                File webpFile = new File(outPath);
                // An old output file is removed first so the mux writes a fresh file.
                if (webpFile.exists()) {
                    webpFile.delete();
                }
                // Frames are ordered 1-2-3-4-5-4-3-2-1, nine frames in all, so the animation plays
                // forward and then back to where it started.
                WebPMuxHelper.nativeWebpMux(new String[]{
                        "-frame", webpFrames.get(0).getFilePath(), webpFrames.get(0).getFrameOptions(),
                        "-frame", webpFrames.get(1).getFilePath(), webpFrames.get(1).getFrameOptions(),
                        "-frame", webpFrames.get(2).getFilePath(), webpFrames.get(2).getFrameOptions(),
                        "-frame", webpFrames.get(3).getFilePath(), webpFrames.get(3).getFrameOptions(),
                        "-frame", webpFrames.get(4).getFilePath(), webpFrames.get(4).getFrameOptions(),
                        "-frame", webpFrames.get(3).getFilePath(), webpFrames.get(3).getFrameOptions(),
                        "-frame", webpFrames.get(2).getFilePath(), webpFrames.get(2).getFrameOptions(),
                        "-frame", webpFrames.get(1).getFilePath(), webpFrames.get(1).getFrameOptions(),
                        "-frame", webpFrames.get(0).getFilePath(), webpFrames.get(0).getFrameOptions(),
                        "-o", outPath});
                Log.d("MakeWebpImgTask", "makeWebpImg sucesss  " + outPath);
                Bundle doneBundle = newTaskBundle();
                doneBundle.putString("webpImgLocalPath", session.getVideoWebpCover());
                listener.onStateChanged(32784, 100, doneBundle);


            } catch (Exception e) {
                setErrorInfo(TaskErrorCode.ERROR_EXCEPTION, 0);
                e.printStackTrace();
                Logger.error("MakeWebpImgTask", "makeWebpImg exception");
                reportUploadError("生成动图", 880001, Arrays.toString(e.getStackTrace()));
                return false;
            }
            return true;
        }
    }

    /**
     * Numeric ids that createTask assigns to each task. UploadWebpTask (16) is the id given to
     * UploadListCoverTask. NetworkDetectionTask (18) is not assigned by createTask.
     */
    public @interface UploadTaskId {
        int MakeVideoCoverTask = 1;
        int MergeEffectTask = 2;
        int MergeWaterMarkTask = 3;
        int MakeCoverTask = 4;
        int MakeWebpImgTask = 5;
        int MergeCostarVideo = 6;
        int UploadCostarFileTask = 7;
        int MakeCostarVideoCoverTask = 8;
        int UploadCostarVideoCoverTask = 9;
        int MakeCostarListCoverTask = 10;
        int UploadCostarListCoverTask = 11;
        int UploadUserAudioTask = 12;
        int UploadVideoTask = 13;
        int UploadVideoCoverTask = 14;
        int UploadGifWebpCoverTask = 15;
        int UploadWebpTask = 16;
        int PublishTask = 17;
        int NetworkDetectionTask = 18;
        int ClippingBeatVideoTask = 19;
        int MergeCanvasVideoTask = 20;
        int MergeBeatVideoTask = 21;

    }

    /**
     * Error categories are multiples of one million, so adding a small statistic base such as 8310
     * to 8312 keeps the category readable in the result.
     */
    public @interface TaskErrorCode {
        /**
         * Shares the value 1000000 with ERROR, so the two cannot be told apart from the code
         * alone.
         */
        int ERROR_FILE_NO_EXIST = 1000000;//文件不存在
        int ERROR = 1000000;
        int ERROR_CONVERT_FAIL = 2000000;//转换失败
        int ERROR_EXCEPTION = 8000000;//异常
        int ERROR_PROTOCOL = 9000000;//协议错误
        int ERROR_AUTH_UPLOAD_FAIL = 3000000;//Auth失败
        int ERROR_INIT_UPLOAD_FAIL = 4000000;//初始化失败
        int ERROR_NORMAL_UPLOAD_FAIL = 6000000;//普通上传失败
        int ERROR_CHUNK_UPLOAD_FAIL = 5000000;//Chunk上传失败
        /**
         * Declared here, but no task in this class sets it.
         */
        int ERROR_CHUNK_UPLOAD_COMPLETE_FAIL = 7000000;//Chunk上传完成失败

    }


    /**
     * Returns whether the user is logged in. When not, it also posts state 9 with error 1100001,
     * so every call on a logged-out session emits that state again.
     */
    private boolean ensureLoggedIn() {
        Logger.debug(tag, "checkLogin");
        if (UserInfoManager.isLogin()) {
            return true;
        } else {
            Bundle bundle = newTaskBundle();
            bundle.putInt("errorCode", 1100001);
            listener.onStateChanged(9, 0, bundle);
            return false;
        }
    }

    /**
     * canUpload is checked first. ensureLoggedIn, and its state 9, only runs when uploading is
     * allowed, because the || stops at the first true operand.
     */
    private boolean isUploadBlocked() {
        return !listener.canUpload() || !ensureLoggedIn();
    }


    /**
     * Calls requestInitUpload up to retryCount + 1 times and stops at the first non-null result. A
     * failure is signalled inside the returned result, so callers must check isSuccess.
     */
    private TaskResult<UploadResponse> initUploadWithRetry(String uploadHost, String remoteName) {
        TaskResult<UploadResponse> initVideoResponse = null;
        for (int i = 0; i <= retryCount; i++) {
            initVideoResponse = requestInitUpload(uploadHost, remoteName);
            if (initVideoResponse != null)
                break;
        }
        return initVideoResponse;
    }


    /**
     * Posts state 5 and sends a multipart init request for the remote name. On an HTTP success
     * whose body parses with error_code 0, it stores the response and posts 32773. Otherwise it
     * records an error code and logs the body.
     */
    private TaskResult<UploadResponse> requestInitUpload(String uploadHost, String remoteName) {
        TaskResult<UploadResponse> initVideoResponse = new TaskResult<>();
        Logger.debug(tag, "initing ....");
        listener.onStateChanged(5, 0, null);//初始化
        MultipartInitRequest request = null;
        int errorCode = 0;
        UploadResponseHandler uploadResponseHandler = null;
        try {
            request = new MultipartInitRequest(uploadHost, remoteName);
            uploadResponseHandler = request.execute();
        } catch (Exception e) {
            initVideoResponse.setErrorCode(100001);
            e.printStackTrace();
        }
        UploadResponse initResponse = null;
        if (uploadResponseHandler != null && uploadResponseHandler.success) {
            initResponse = JsonUtils.fromJson(uploadResponseHandler.body,
                    UploadResponse.class);
        }
        // Both a parsed body and error_code 0 are required, so a 2xx response carrying an error
        // code still counts as failure.
        if (initResponse != null && initResponse.getError_code() == 0) {
            initVideoResponse.setData(initResponse);//返回init成功
            initVideoResponse.setErrorCode(initResponse.getError_code());//返回init成功
            listener.onStateChanged(32773, 100, null);
        } else {
            Bundle bundle = newTaskBundle();
            errorCode = uploadResponseHandler != null ? uploadResponseHandler.statusCode : 0;
            // A 200 status with a failure body takes its code from the body's error_code field.
            // For example, a body with error_code 30001 records 30001 instead of 200.
            if (errorCode == 200) {
                errorCode = parseErrorCode(uploadResponseHandler.body);
            }
            initVideoResponse.setErrorCode(errorCode);//返回init失败
            reportUploadError("初始化上传", errorCode, uploadResponseHandler == null ? "" : uploadResponseHandler.body);
        }
        return initVideoResponse;
    }

    /**
     * Returns the MD5-based name plus the extension, such as a 32-character hash followed by
     * ".mp4". It returns null when the file is missing or anything throws, and every caller treats
     * null as a naming error.
     */
    private String buildRemoteFileName(String filePath, String fileType) {
        try {
            boolean exists = FileUtils.exists(filePath);
            return exists ? (md5NameOrFallback(filePath) + "." + fileType) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Requests an upload host up to retryCount + 1 times and stops at the first non-null result.
     * fileType is 1 for video and audio and 2 for images in the calls above.
     */
    private TaskResult<String> authWithRetry(String fileName, int fileType) {
        TaskResult<String> hostResult = null;
        for (int i = 0; i <= retryCount; i++) {
            hostResult = requestAuth(fileName, fileType);
            if (hostResult != null)
                break;
        }
        return hostResult;
    }


    /**
     * Asks VideoDigestProtocol for an upload host for the file. On success the returned host is
     * the data, the code is 0 and state 32772 is posted. Otherwise the code comes from the
     * callback's errorCode.
     */
    private TaskResult<String> requestAuth(String fileName, int fileType) {
        Logger.debug(tag, "auth ....");
        TaskResult<String> hostResult = new TaskResult<>();
        VideoDigestProtocol.VideoDigestCallback callback = new VideoDigestProtocol.VideoDigestCallback();
        try {
            VideoDigestProtocol digestProtocol = new VideoDigestProtocol(AppContext.getContext());
            digestProtocol.requestDigest(fileName, fileType, callback);
        } catch (Exception e) {
            hostResult.setErrorCode(100001);//返回auth失败
            e.printStackTrace();
        }
        // The callback is read right after requestDigest returns, so this expects the digest
        // request to complete on the calling thread.
        if (callback.isSuccess()) {
            hostResult.setData(callback.getResult());//返回auth成功
            hostResult.setErrorCode(0);//返回auth成功
            listener.onStateChanged(32772, 100, null);
        } else {
            hostResult.setErrorCode(callback.errorCode);//返回auth失败
        }
        return hostResult;
    }


    /**
     * Every state bundle built here carries the session under the key "session", so listeners can
     * read its current paths and URLs.
     */
    public Bundle newTaskBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("session", session);
        return bundle;
    }

    /**
     * Reads error_code from a JSON body. A body that does not parse or has no such field gives 0.
     */
    private int parseErrorCode(String response) {
        int errorCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            errorCode = jsonObject.getInt("error_code");
        } catch (JSONException e) {
            errorCode = 0;
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * Writes a debug log line with the user id, step name, code and reason. Any Throwable from
     * logging is swallowed so error reporting never breaks a task.
     */
    private void reportUploadError(String step, int errorCode, String message) {
        try {
            DebugLog.log(tag, "作品上传失败，kugouid:" + UserInfoManager.getKugouId()
                    + ",step：" + step + ",code:" + errorCode + ",reason:" + message);
        } catch (Throwable ignored) {
        }
    }
}
