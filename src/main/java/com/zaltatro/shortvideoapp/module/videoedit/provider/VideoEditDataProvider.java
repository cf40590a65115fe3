/*
 * Holds the editing state for a short-video editor and implements EditContext over it: the
 * RecordSession whose beat entity owns the clip list (VideoEditPlayParam), the menus of edit,
 * filter and split-screen functions, the canvas list, and preview copies of transition,
 * picture-animation and split-screen nodes. setSession must come first, because every clip query
 * goes through session.getBeatEntity(). applyBeats fits clip lengths to the music beats. It then
 * refreshes the beat maximum, the preview lists and the split state, in that order. While
 * previewMode is on, the build methods return the live preview lists instead of building new ones
 * from the clips; the apply methods copy preview choices back onto the clips.
 */
package com.zaltatro.shortvideoapp.module.videoedit.provider;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.app.R;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.SvPictureDynamicManager;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.SvPictureDynamicParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvSplitScreenParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditSourceInfo;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatTimings;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.video.route.VideoRouter;
import com.zaltatro.video.utils.AudioFileUtil;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import java.util.ArrayList;
import java.util.List;

public class VideoEditDataProvider implements EditContext {
    private RecordSession session;// session
    private int playIndex = 0;// play param
    private long startMs = 0;// start time
    private long maxBeatMs = -1;// max beat duration in ms, negative when none
    /**
     * Starts at 1, which after construction is the canvas with id "12" (the second entry);
     * mergeRecommendCanvases keeps this pointing at the same canvas id when it inserts entries.
     */
    private int canvasIndex = 1;// index canvas selected
    private boolean previewMode = false;// just preview or ok
    /**
     * Reused by getSourceInfos, which clears and refills it on every call, so a list returned
     * earlier changes under its holder.
     */
    private List<SourceInfo> sourceInfos = new ArrayList();
    private List<VideoFunEntity> editFuns = new ArrayList();
    private List<VideoCanvasEntity> canvasEntities = new ArrayList();
    private List<VideoFunEntity> filterFuns = new ArrayList();
    // filter
    private List<TranslateParamNode> previewTranslates = new ArrayList();
    // 图片mv动画
    private List<? super PictureDynamicParamNode> previewPictureNodes = new ArrayList();
    private boolean previewSplitScreen = false;// is need apply split effect
    private List<VideoFunEntity> transitionFuns = new ArrayList(); // split screen data
    /**
     * Both this list and previewPictureNodes use "? super" wildcards, so nodes can be added but
     * reads come back as Object; that is why readers here cast to SplitScreenParamNode or
     * SvPictureDynamicParamNode.
     */
    private List<? super SplitScreenParamNode> previewSplitNodes = new ArrayList();//分屏
    /**
     * Set by refreshSplitState to the first clip's part count, or left at -1 when there are no
     * clips.
     */
    private int splitPartCount = -1;//分屏等分数
    private List<Object> pendingItems = new ArrayList();
    private int largeIconPx;
    private int smallIconPx;
    /**
     * cache image maxsize from the system
     */
    private final int cacheBytes;
    /**
     * cache image
     */
    private LruMemoryCache imageCache;
    private boolean dataReady;
    /**
     * Only used by applyTranslates when applyAllTransform is set, where it becomes every clip's
     * transformType.
     */
    private int translateType;
    private int editType;
    private String localPath;
    private boolean applyAllTransform;//应用于所有过渡
    private boolean beatsAvailable;//beat是否合法
    private boolean sameSplitCount;//是否全是同等分屏数的

    public static float transitionSeconds = 0.075f; // offset transition seconds
    /**
     * Evaluated once at class load, so later changes to transitionSeconds do not update it; with
     * the default 0.075 s this is about 175 ms, used by getTransitionOverlap.
     */
    public static int overlapMs = (int) ((transitionSeconds + 0.1f) * 1000); //过渡参数间overlap offset,
    /**
     * Also fixed at class load: transitionSeconds plus half a second, in ms, about 575 ms with the
     * default.
     */
    public static long halfOverlapMs = (long) ((transitionSeconds + 0.5f) * 1000); //过渡参数间overlap offset,
    /**
     * The longest stretch of a clip, in ms, that a transition or clip preview plays.
     */
    public static long maxPreviewDuration = 3000;

    /**
     * The edit menu depends on type: 1 gives five entries, 2 gives two, 3 gives five with the
     * split entry, and any other value leaves editFuns empty. Canvas, filter and split-screen
     * menus are the same for every type.
     */
    public VideoEditDataProvider(int type) {
        this.editType = type;
        largeIconPx = DisplayUtils.dip2px(AppContext.getContext(), 25);
        smallIconPx = DisplayUtils.dip2px(AppContext.getContext(), 6);
        // The image cache may use 15% of the heap limit, e.g. 256 MB of max memory gives about 38
        // MB.
        cacheBytes = (int) (Runtime.getRuntime().maxMemory() * 0.15f);
        imageCache = new LruMemoryCache(cacheBytes);

        // edit funcs
        VideoFunEntity filter = new VideoFunEntity(R.drawable.dk_edit_icon_lens, "滤镜", 1);
        VideoFunEntity add = new VideoFunEntity(R.drawable.dk_edit_icon_jiequ, "截取", 2);
        VideoFunEntity swap = new VideoFunEntity(R.drawable.dk_edit_icon_swap, "调序", 4);
        VideoFunEntity replacec = new VideoFunEntity(R.drawable.dk_edit_icon_replace, "替换", 5);
        VideoFunEntity delete = new VideoFunEntity(R.drawable.dk_edit_icon_delete, "删除", 6);
        VideoFunEntity beautify = new VideoFunEntity(R.drawable.dk_edit_icon_meihua_60x60, "美化", 7);
        VideoFunEntity special = new VideoFunEntity(R.drawable.dk_edit_icon_texiao_60x60, "特效", 8);
        VideoFunEntity rotation = new VideoFunEntity(R.drawable.dk_edit_icon_rotate, "旋转", 3);
        VideoFunEntity split = new VideoFunEntity(R.drawable.dk_edit_icon_qiege_60x60, "切割", 9);

        if (editType == 1) {
            editFuns.add(filter);
            editFuns.add(add);
            editFuns.add(swap);
            editFuns.add(replacec);
            editFuns.add(delete);
        } else if (editType == 2) {
            editFuns.add(add);
            editFuns.add(replacec);
        } else if (editType == 3) {
            editFuns.add(filter);
            editFuns.add(split);
            editFuns.add(add);
            editFuns.add(swap);
            editFuns.add(delete);
        }


        // canvas
        VideoCanvasEntity canvas_scroll = new VideoCanvasEntity(2, 2,
                R.drawable.dk_edit_icon_zidingyi_50x66, "", 1.f, "12");
        VideoCanvasEntity canvas_full = new VideoCanvasEntity(1, 1,
                R.drawable.dk_edit_icon_zidingyi_50x66, "", 1.f, "11");
        VideoCanvasEntity canvas_yellow = new VideoCanvasEntity(4, 0,
                R.color.fx_c_FFE090, "", 0, "13");
        VideoCanvasEntity canvas_green = new VideoCanvasEntity(4, 0,
                R.color.fx_c_9EE684, "", 0, "14");
        VideoCanvasEntity canvas_red = new VideoCanvasEntity(4, 0,
                R.color.fx_c_FFA9A9, "", 0, "15");
        VideoCanvasEntity canvas_pur = new VideoCanvasEntity(4, 0,
                R.color.fx_c_C2A1FF, "", 0, "16");
        VideoCanvasEntity canvas_blue = new VideoCanvasEntity(4, 0,
                R.color.fx_c_484D97, "", 0, "17");
        VideoCanvasEntity canvas_brown = new VideoCanvasEntity(4, 0,
                R.color.fx_c_45535E, "", 0, "18");
        // Order matters: index 0 is the "11" canvas and index 1 the "12" canvas. Recommended
        // canvases are inserted at index 2, after these two, so the colour canvases move down.
        canvasEntities.add(canvas_full);
        canvasEntities.add(canvas_scroll);
        canvasEntities.add(canvas_yellow);
        canvasEntities.add(canvas_green);
        canvasEntities.add(canvas_red);
        canvasEntities.add(canvas_pur);
        canvasEntities.add(canvas_blue);
        canvasEntities.add(canvas_brown);


        // filter,transform type
        VideoFunEntity original = new VideoFunEntity(R.drawable.dk_edit_icon_none_60x60,
                R.drawable.dk_edit_icon_none_l_60x60, "无", -1);
        VideoFunEntity dynical = new VideoFunEntity(R.drawable.dk_edit_icon_dgtp_60x60,
                R.drawable.dk_edit_icon_dgtp_l_60x60, "动感图片", -2);
        VideoFunEntity pump = new VideoFunEntity(R.drawable.dk_edit_icon_cc_60x60,
                R.drawable.dk_edit_icon_cc_l_60x60, "抽出", 2);
        VideoFunEntity zoom = new VideoFunEntity(R.drawable.dk_edit_icon_sf_60x60,
                R.drawable.dk_edit_icon_sf_l_60x60, "缩放", 1);
        VideoFunEntity rotate = new VideoFunEntity(R.drawable.dk_edit_icon_xz_60x60,
                R.drawable.dk_edit_icon_xz_l_60x60, "旋转", 0);
        filterFuns.add(original);
        filterFuns.add(dynical);
        filterFuns.add(pump);
        filterFuns.add(zoom);
        filterFuns.add(rotate);


        // split screen
        VideoFunEntity ycc = new VideoFunEntity(R.drawable.dk_edit_icon_yuanchicun_60x60,
                R.drawable.dk_edit_icon_yuanchicun_l_60x60, "原尺寸", -1);
        VideoFunEntity dqby = new VideoFunEntity(R.drawable.dk_edit_icon_dqby_60x60,
                R.drawable.dk_edit_icon_dqby_l_60x60, "对齐边缘", 1);
        VideoFunEntity efp = new VideoFunEntity(R.drawable.dk_edit_icon_efp_60x60,
                R.drawable.dk_edit_icon_efp_l_60x60, "二分屏幕", 2);
        VideoFunEntity sfp = new VideoFunEntity(R.drawable.dk_edit_icon_sfp_60x60,
                R.drawable.dk_edit_icon_sfp_l_60x60, "三分屏幕", 3);
        transitionFuns.add(ycc);
        transitionFuns.add(dqby);
        transitionFuns.add(efp);
        transitionFuns.add(sfp);

    }

    /**
     * Adds recommended canvases whose id is not already in the list and whose targetPath exists on
     * disk, each as a type-3 entry with its thumb if present. It then finds the previously
     * selected canvas again by id. Example: if a colour canvas at index 3 was selected and three
     * new entries are inserted at 2, canvasIndex becomes 6. canvasIndex must be in range on entry,
     * since the current entity is read before anything changes.
     */
    @Override
    public void mergeRecommendCanvases(List<RecommentCanvas> canvases) {
        final VideoCanvasEntity selectedEntity = canvasEntities.get(canvasIndex);
        String entityId = selectedEntity.canvasId;

        // new list entity
        List<VideoCanvasEntity> temp = new ArrayList<>();
        for (int i = 0; i < canvases.size(); i++) {
            RecommentCanvas data = canvases.get(i);
            boolean isFound = false;
            for (VideoCanvasEntity item : canvasEntities) {
                if (item.canvasId != null && item.canvasId.equals(data.id)) {
                    isFound = true;
                    break;
                }
            }
            // Existing ids are compared against canvasEntities as it stood before this call, not
            // against entries collected into temp.
            if (!isFound && AudioFileUtil.exists(data.targetPath)) {
                VideoCanvasEntity item = new VideoCanvasEntity(3, 1,
                        R.drawable.dk_edit_icon_zidingyi_50x66, data.targetPath, 1.f, data.id);
                if (!TextUtils.isEmpty(data.thumb)) {
                    item.thumb = data.thumb;
                }
                temp.add(item);
            }
        }

        canvasEntities.addAll(2, temp);
        // reselect the current item
        for (int i = 0; i < canvasEntities.size(); i++) {
            VideoCanvasEntity item = canvasEntities.get(i);
            String id = item.canvasId;
            if (!TextUtils.isEmpty(id) && id.equals(entityId)) {
                canvasIndex = i;
            }
        }
    }

    /**
     * Out-of-range indexes, including negatives, are ignored, so playIndex keeps its last valid
     * value.
     */
    @Override
    public void setPlayIndex(int index) {
        final List<VideoEditPlayParam> params = getEditPlayParams();
        if (index > -1 && index < params.size()) {
            playIndex = index;
        }
    }


    @Override
    public int getPlayIndex() {
        return playIndex;
    }

    @Override
    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    /** The last play position in ms that the player reported. */
    @Override
    public long getStartMs() {
        return startMs;
    }

    @Override
    public List<VideoFunEntity> getEditFuns() {
        return editFuns;
    }

    /**
     * Returns the beat entity's own list, not a copy, so edits made through it change the session
     * directly.
     */
    @Override
    public List<VideoEditPlayParam> getEditPlayParams() {
        return session.getBeatEntity().mEditPlayParamList;
    }

    /**
     * Builds one VideoEditSourceInfo per clip. Image clips use mergePath and media type 1, videos
     * use path and type 0. Times go from ms to seconds, e.g. startTime 1500 becomes 1.5. The
     * transition type is always 0, and scale carries the clip's loopCount.
     */
    @Override
    public List<SourceInfo> getSourceInfos() {
        sourceInfos.clear();
        List<VideoEditPlayParam> playParams = getEditPlayParams();
        for (int i = 0; i < playParams.size(); i++) {
            VideoEditPlayParam video = playParams.get(i);
            VideoEditSourceInfo videoEditSourceInfo = new VideoEditSourceInfo();
            videoEditSourceInfo.meidaType = video.isImageType ? 1 : 0;
            videoEditSourceInfo.sourceDuration = video.sourceDuration;
            videoEditSourceInfo.mSourcePath = video.isImageType ? video.mergePath : video.path;
            videoEditSourceInfo.mStartTimeS = video.startTime / 1000f;
            videoEditSourceInfo.mDurationS = video.duration / 1000f;

            videoEditSourceInfo.mTransitionType = 0;
            videoEditSourceInfo.scale = video.loopCount;//视频重复次数
            sourceInfos.add(videoEditSourceInfo);
        }
        return sourceInfos;
    }

    @Override
    public List<VideoFunEntity> getFilterFuns() {
        return filterFuns;
    }

    @Override
    public List<VideoFunEntity> getTransitionFuns() {
        return transitionFuns;
    }

    /**
     * Probes the audio file with ffprobe on every call; returns -1 when there is no audio, the
     * file is missing, or the probe returns no info.
     */
    private float getAudioDurationSeconds() {
        if (getAudio() != null && AudioFileUtil.exists(getAudio().path)) {
            MediaInfo mediaInfo = FfprobeApi.getMediaInfo(getAudio().path);
            if (mediaInfo != null) {
                if (LogUtil.DEBUG) LogUtil.debug("VideoEditDataProvider", "audio_duration = " + mediaInfo.audio_duration);
                return (float) mediaInfo.audio_duration;
            }
        }
        return -1;
    }

    /**
     * Converts the probed seconds to ms and keeps -1 as the "no audio" marker, e.g. 12.5 s becomes
     * 12500.
     */
    @Override
    public long getAudioDuration() {
        float seconds = getAudioDurationSeconds();
        return seconds < 0 ? -1 : (long) (seconds * 1000);
    }

    /**
     * 返回beats最大时长（毫秒，含起始偏移），没有时为-1
     */
    @Override
    public long getBeatTimelineMs() {
        if (LogUtil.DEBUG) LogUtil.debug("VideoEditDataProvider", "start = " + getBeatStartMs() + ",maxBeatMs = " + maxBeatMs);
        if (maxBeatMs < 0) {
            return -1l;
        }

        return getBeatStartMs() + maxBeatMs;
    }

    /**
     * The last argument is true for every edit type except 3. beatsAvailable is only true for a
     * strictly positive result, so 0 counts as unavailable.
     */
    @Override
    public void updateMaxBeat() {
        final List<VideoEditPlayParam> params = getEditPlayParams();
        //beats最大秒数，以此为准，计算
        this.maxBeatMs = BeatTimings.fitToBeatDuration(params, getAudioDurationSeconds(), editType != 3);
        beatsAvailable = this.maxBeatMs > 0;
    }

    /**
     * Returns null instead of throwing for indexes outside the clip list.
     */
    @Override
    public VideoEditPlayParam getPlayParam(int index) {
        final List<VideoEditPlayParam> params = getEditPlayParams();
        if (index >= 0 && index <= params.size() - 1) {
            return params.get(index);
        }
        return null;
    }


    /**
     * beats start offset
     */
    @Override
    public int getBeatStartMs() {
        if (getAudio() != null) {
            return (int) (getAudio().getBeatStartOffset() * 1000);
        }
        return 0;
    }

    /**
     * 折算beat后的时长，包含音频的offset
     */
    @Override
    public int getTimelineEndMs() {
        return (int) (getTotalDurationMs() + getBeatStartMs());
    }

    /**
     * 所选视频的总时长
     */
    @Override
    public long getTotalDurationMs() {
        long duration = 0;

        final List<VideoEditPlayParam> params = getEditPlayParams();
        for (VideoEditPlayParam item : params) {
            duration += item.duration;
        }
        return duration;
    }

    /**
     * 截取时长处理
     */
    @Override
    public String formatSeconds(long millis) {
        return NumberUtils.formatDecimal(millis / 1000.f, 1) + "s";
    }

    /**
     * 根据beat配置信息，满足beat配置项目？
     */
    @Override
    public void applyBeats() {
        if (editType == 3) {
            List<VideoEditPlayParam> params = getEditPlayParams();
            for (int i = 0; i < params.size(); i++) {
                VideoEditPlayParam param = params.get(i);
                param.itemIndex = i;
                if (param.sourceDuration > param.duration) {
                    // Example: source 10000, duration 4000, start 8000 would end at 12000, so
                    // start becomes 6000. When the source is no longer than the duration, start
                    // goes to 0.
                    if (param.startTime + param.duration > param.sourceDuration) {
                        param.startTime = param.sourceDuration - param.duration;
                    }
                } else {
                    param.startTime = 0;
                }
                BeatTimings.computeLoopCount(param);
                param.updateDynamicPicDuration(param.duration);
            }
        } else {
            BeatEntity beatEntity = session.getBeatEntity();
            // Without audio there are no beats, so this returns before the clips, the beat maximum
            // or the previews are touched.
            if (beatEntity.audio == null) {
                return;
            }

            List<VideoEditPlayParam> params = getEditPlayParams();
            //beat时长
            List<Float> durations = BeatTimings.toIntervals(BeatTimings.getBeatsFrom(beatEntity.audio, 1, beatEntity.audio.getBeatStartOffset()),
                    beatEntity.audio.getBeatStartOffset(), params.size());

            for (int i = 0; i < params.size(); i++) {
                VideoEditPlayParam param = params.get(i);
                param.itemIndex = i;
                // Beat gaps are in seconds, e.g. 0.8 gives 800 ms; a null list or a missing entry
                // falls back to 3000 ms.
                long duration = durations != null && durations.size() > i ? (long) (1000 * durations.get(i)) : 3000;
                if (param.sourceDuration > duration) {
                    if (param.startTime + duration > param.sourceDuration) {
                        param.startTime = param.sourceDuration - duration;
                    }
                } else {
                    param.startTime = 0;
                }
                param.duration = duration;
                // 图片循环次数计算
                BeatTimings.computeLoopCount(param);
                param.updateDynamicPicDuration(duration);
            }
        }
        updateMaxBeat();

        syncPreviewData();
        refreshSplitState();
    }

    /**
     * 计算index前的合计时长
     */
    @Override
    public long getDurationBeforeMs(int index) {
        long duration = 0;

        final List<VideoEditPlayParam> params = getEditPlayParams();
        for (int i = 0; i < params.size() && i < index; i++) {
            VideoEditPlayParam item = params.get(i);
            duration += item.duration;
        }
        return duration;
    }

    /**
     * 后添加的片段有过渡的时长，需要加上。
     */
    @Override
    public int getTransitionOverlap(int index, int timelineOffset) {
        if (index > 0) {
            List<TranslateParamNode> translates = buildPreviewTranslates();
            VideoEditPlayParam param = getPlayParam(index);
            int translateIndex = index - 1;
            if (translateIndex >= 0 && translateIndex < translates.size()) {
                TranslateParamNode translate = translates.get(translateIndex);
                if (translate.filterType != -1) {
                    timelineOffset = overlapMs < param.duration ? overlapMs : 0;
                }
            }
        }
        return timelineOffset;
    }

    /**
     * 音乐数据
     */
    @Override
    public AudioEntity getAudio() {
        if (session != null && session.getBeatEntity() != null) {
            return session.getBeatEntity().audio;
        } else {
            return null;
        }
    }

    @Override
    public BeatEntity.ConfBean getBeatConf() {
        return session.getBeatEntity().conf;
    }

    /**
     * Matches on itemIndex, not list position, and updates only the first match; if no clip has
     * that itemIndex, nothing changes.
     */
    @Override
    public void updatePlayParam(VideoEditPlayParam param) {
        List<VideoEditPlayParam> params = getEditPlayParams();
        for (int i = 0; i < params.size(); i++) {
            VideoEditPlayParam item = params.get(i);
            if (item.itemIndex == param.itemIndex) {
                item.update(param);
                break;
            }
        }
    }

    @Override
    public int getPlayParamCount() {
        List<VideoEditPlayParam> params = getEditPlayParams();
        return params != null ? params.size() : 0;
    }

    @Override
    public void setFilterData(SVFilterDataEntity data) {
        session.setFilterData(data);
    }

    @Override
    public SVFilterDataEntity getFilterData() {
        return session.getFilterData();
    }

    @Override
    public VideoEditPlayParam getCurrentPlayParam() {
        return getPlayParam(getPlayIndex());
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    /**
     * Order matters: the session must be stored before the volume update and updateMaxBeat, which
     * both read it. updateMaxBeat also probes the audio file, so this call does file I/O.
     */
    @Override
    public void setSession(RecordSession session) {
        this.session = session;
        if (!VideoRouter.getInstance().settings.isVoiceVolumeLocked()) {
            updateVoiceVolume();
        }
        updateMaxBeat();//刷新截取的beat最大值
    }

    /**
     * In upload mode the voice track gets 2 with music or 5 without, otherwise 0. Through
     * clampVoiceVolume these show as progress -3, 0 and -5.
     */
    @Override
    public void updateVoiceVolume() {
        int voice = 0;
        if (session.isUploadMode()) {
            voice = getAudio() != null ? 2 : 5;
        }
        session.setVoiceTrackVolume(voice);
    }

    @Override
    public boolean isBeatsAvailable() {
        return beatsAvailable;
    }

    @Override
    public List<VideoCanvasEntity> getCanvasEntities() {
        return canvasEntities;
    }

    @Override
    public void setCanvasIndex(int index) {
        canvasIndex = index;
    }

    @Override
    public int getCanvasIndex() {
        return canvasIndex;
    }

    /**
     * Finds the entity with List.indexOf, so matching follows VideoCanvasEntity.equals; an entity
     * not in the list leaves the selection as it was.
     */
    @Override
    public void selectCanvas(VideoCanvasEntity entity) {
        int index = canvasEntities.indexOf(entity);
        if (index != -1) {
            canvasIndex = index;
        }
    }

    @Override
    public LruMemoryCache getImageCache() {
        return imageCache;
    }

    @Override
    public void setDataReady(boolean ready) {
        dataReady = ready;
    }

    @Override
    public boolean isDataReady() {
        return dataReady;
    }

    @Override
    public void setTranslateType(int type) {
        translateType = type;
    }

    @Override
    public int getTranslateType() {
        return translateType;
    }

    @Override
    public int getEditType() {
        return editType;
    }

    @Override
    public boolean hasLocalPath() {
        return !TextUtils.isEmpty(localPath);
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setLocalPath(String path) {
        localPath = path;
    }

    @Override
    public String getHash() {
        if (getAudio() != null) {
            return getAudio().hash;
        }
        return "";
    }

    /**
     * 需要单独构建以备同步使用
     */
    @Override
    public List<TranslateParamNode> buildPreviewTranslates() {
        if (previewMode) {
            return previewTranslates;
        }

        List<TranslateParamNode> nodes = new ArrayList<>();
        List<VideoEditPlayParam> params = getEditPlayParams();
        if (!params.isEmpty()) {
            for (int i = 0; i < params.size() - 1; i++) {
                TranslateParamNode node = new TranslateParamNode();
                node.startTime = getDurationBeforeMs(i + 1) * 1.f / 1000 - transitionSeconds;
                node.endTime = getDurationBeforeMs(i + 1) * 1.f / 1000 + transitionSeconds;
                node.filterType = params.get(i).transformType;
                nodes.add(node);
            }
        }
        return nodes;
    }

    @Override
    public void setApplyAllTransform(boolean isCheck) {
        applyAllTransform = isCheck;
    }

    @Override
    public boolean isApplyAllTransform() {
        return applyAllTransform;
    }

    /**
     * With applyAll, every clip takes translateType and the session records that type. Otherwise
     * clip i takes preview transition i, and the session records -1.
     */
    @Override
    public void applyTranslates() {
        List<VideoEditPlayParam> params = getEditPlayParams();

        if (applyAllTransform) {
            for (int i = 0; i < params.size(); i++) {
                VideoEditPlayParam playParam = params.get(i);
                playParam.transformType = translateType;

                // A transform type of -2 is passed as the flag to the picture-animation manager
                // for this clip.
                applyPictureDynamic(i,playParam.mDynamicParamNode, playParam.transformType == -2);
            }

            //记录扩展
            session.setTranslateApplyAllType(translateType);
        } else {
            for (int i = 0; i < params.size(); i++) {
                VideoEditPlayParam playParam = params.get(i);
                // There are one fewer preview transitions than clips, so the last clip falls to
                // the else branch and ends with type -1.
                if (i < previewTranslates.size()) {
                    TranslateParamNode translateParamNode = previewTranslates.get(i);
                    playParam.transformType = translateParamNode.filterType;

                    applyPictureDynamic(i,playParam.mDynamicParamNode, playParam.transformType == -2);
                } else {
                    playParam.transformType = -1;
                }
                // The last clip has no transition of its own, so its picture animation is applied
                // when the loop is at the clip before it, using that clip's -2 flag.
                if(i+1==params.size()-1){
                    applyPictureDynamic(i+1,params.get(i+1).mDynamicParamNode, playParam.transformType == -2);
                }

            }

            //记录扩展
            session.setTranslateApplyAllType(-1);
        }
    }

    /**
     * 统一应用分屏
     */
    @Override
    public void applySplitScreenNode(int partCount, SvSplitScreenParamNode node, boolean isApplyAll) {
        List<VideoEditPlayParam> params = getEditPlayParams();
        if (isApplyAll) {
            //拷贝，为了尺寸等同
            for (VideoEditPlayParam item : params) {
                if (item.mSplitScreenParamNode != null) {
                    item.mSplitScreenParamNode.update(node);
                }
            }
        } else {
            if (partCount >= 0 && partCount < params.size()) {
                VideoEditPlayParam item = params.get(partCount);
                if (item.mSplitScreenParamNode != null) {
                    item.mSplitScreenParamNode.update(node);
                }
            }
        }
    }

    /**
     * Indexes beyond the preview picture list are ignored. Entries must be
     * SvPictureDynamicParamNode for the cast. After the manager applies the flag, the preview
     * node's values are copied into the clip's node when it exists.
     */
    private void applyPictureDynamic(int index, SvPictureDynamicParamNode current, boolean isApplyAll) {
        if(index<previewPictureNodes.size()){
            SvPictureDynamicParamNode previewNode = (SvPictureDynamicParamNode) previewPictureNodes.get(index);
            SvPictureDynamicManager.getInstance().apply(previewNode,isApplyAll);
            if(current!=null){
                current.copyFrom(previewNode);
            }
        }
    }

    /**
     * Reads the preview list in preview mode and the clips otherwise; out-of-range indexes give -1
     * either way.
     */
    @Override
    public int getTransformType(int index) {
        if (previewMode) {
            if (index >= 0 && index < previewTranslates.size()) {
                TranslateParamNode item = previewTranslates.get(index);
                return item.filterType;
            }
        } else {
            List<VideoEditPlayParam> params = getEditPlayParams();
            if (index >= 0 && index < params.size()) {
                VideoEditPlayParam item = params.get(index);
                return item.transformType;
            }
        }

        return -1;
    }

    /**
     * Null is ignored. Passing the preview list itself is also ignored, because clearing it first
     * would empty the source before addAll.
     */
    @Override
    public synchronized void setPreviewTranslates(List<TranslateParamNode> nodes) {
        if (nodes != null && previewTranslates != nodes) {
            if (LogUtil.DEBUG) LogUtil.debug("setPreviewTranslateData step1: " + nodes.size());
            previewTranslates.clear();
            if (LogUtil.DEBUG) LogUtil.debug("setPreviewTranslateData step2: " + nodes.size());
            previewTranslates.addAll(nodes);
        }
    }

    @Override
    public List<TranslateParamNode> getPreviewTranslates() {
        return previewTranslates;
    }

    /**
     * Outside preview mode, both build calls return new lists made from the clips, and this
     * replaces the preview transition and picture lists with them.
     */
    @Override
    public void syncPreviewData() {
        List<TranslateParamNode> translates = buildPreviewTranslates();
        previewTranslates.clear();
        previewTranslates.addAll(translates);

        List<? extends PictureDynamicParamNode> mvPictures = buildPictureNodes();
        previewPictureNodes.clear();
        previewPictureNodes.addAll(mvPictures);
    }

    @Override
    public void setPreviewMode(boolean preview) {
        previewMode = preview;
    }

    @Override
    public boolean isPreviewMode() {
        return previewMode;
    }

    /**
     * Synchronized on this, the same lock as setPreviewTranslates and setAllFilterTypes; an index
     * outside the preview list is ignored.
     */
    @Override
    public synchronized void setFilterTypeAt(int index, int filterType) {
        if (index >= 0 && index < previewTranslates.size()) {
            TranslateParamNode item = previewTranslates.get(index);
            item.filterType = filterType;
        }
    }

    @Override
    public synchronized void setAllFilterTypes(int filterType) {
        for (TranslateParamNode item : previewTranslates) {
            item.filterType = filterType;
        }
    }

    /**
     * Same guard as setPreviewTranslates: null and the preview list itself are ignored so the list
     * is not cleared before being read.
     */
    @Override
    public void setPreviewPictureNodes(List<? extends PictureDynamicParamNode> nodes) {
        if (nodes != null && previewPictureNodes != nodes) {
            previewPictureNodes.clear();
            previewPictureNodes.addAll(nodes);
        }
    }

    /**
     * 按过渡类型重新应用预览的图片动态参数
     */
    @Override
    public List<PictureDynamicParamNode> getPreviewPictureNodes() {
        int translates = previewTranslates.size();
        int dynamics = previewPictureNodes.size();
        for (int i = 0; i < translates; i++) {
            TranslateParamNode item = previewTranslates.get(i);
            boolean isApplyAll =  item.filterType==-2;
            if(i<dynamics){
                SvPictureDynamicParamNode nodePre = (SvPictureDynamicParamNode) previewPictureNodes.get(i);
                SvPictureDynamicManager.getInstance().apply(nodePre,isApplyAll);
                if(i+1==dynamics-1){
                    boolean enabled = nodePre.enable;
                    SvPictureDynamicParamNode nodeNext = (SvPictureDynamicParamNode) previewPictureNodes.get(i+1);
                    SvPictureDynamicManager.getInstance().apply(nodeNext,isApplyAll);
                }
            }
        }
        Log.d("DynamicPicLog", "getPreviewDynamicPicData: "+ JsonUtils.toJson(previewPictureNodes));
        return (List<PictureDynamicParamNode>) previewPictureNodes;
    }

    /**
     * In preview mode this returns the live preview list. Otherwise it builds a new
     * SvPictureDynamicParamNode from each clip's mDynamicParamNode, one per clip; no clips give an
     * empty list.
     */
    @Override
    public List<? extends PictureDynamicParamNode> buildPictureNodes() {
        if (previewMode) {
            return (List<? extends PictureDynamicParamNode>) previewPictureNodes;
        } else {
            List<PictureDynamicParamNode> pictureDynamicParamNodes = new ArrayList<>();
            List<VideoEditPlayParam> params = getEditPlayParams();
            if (!params.isEmpty()) {
                for (VideoEditPlayParam item : params) {
                    PictureDynamicParamNode node = new SvPictureDynamicParamNode(item.mDynamicParamNode);
                    pictureDynamicParamNodes.add(node);
                }
            }
            return pictureDynamicParamNodes;
        }
    }

    /**
     * Uses the live preview list only when split preview is on and the list has entries; otherwise
     * it falls back to new nodes built from each clip's split node.
     */
    @Override
    public List<? extends SplitScreenParamNode> buildSplitNodes() {
        if (previewSplitScreen) {
            if (!previewSplitNodes.isEmpty()) {
                return (List<? extends SplitScreenParamNode>) previewSplitNodes;
            }
        }

        List<SplitScreenParamNode> splitScreenParamNodes = new ArrayList<>();

        List<VideoEditPlayParam> params = getEditPlayParams();
        if (!params.isEmpty()) {
            for (VideoEditPlayParam item : params) {
                SplitScreenParamNode node = new SvSplitScreenParamNode(item.mSplitScreenParamNode);
                splitScreenParamNodes.add(node);
            }
        }
        return splitScreenParamNodes;
    }

    @Override
    public void setPreviewSplitNodes(List<? extends SplitScreenParamNode> nodes) {
        if (nodes != null && previewSplitNodes != nodes) {
            previewSplitNodes.clear();
            previewSplitNodes.addAll(nodes);
        }
    }

    /**
     * 恢复默认分屏状态
     */
    @Override
    public void clearPreviewSplitNodes() {
        if (previewSplitNodes != null) {
            previewSplitNodes.clear();
        }
    }

    /**
     * Reads only the preview split list, so it returns null until refreshSplitState or
     * setPreviewSplitNodes has filled it.
     */
    @Override
    public SplitScreenParamNode getSplitNode(int index) {
        if (index >= 0 && index < previewSplitNodes.size()) {
            return (SplitScreenParamNode) previewSplitNodes.get(index);
        }
        return null;
    }


    /**
     * 统一刷新状态
     */
    @Override
    public void refreshSplitState() {
        List<SplitScreenParamNode> nodes = new ArrayList<>();
        List<VideoEditPlayParam> params = getEditPlayParams();
        boolean same = true;
        int lastCount = -1;
        if (!params.isEmpty()) {
            for (int i = 0; i < params.size(); i++) {
                VideoEditPlayParam item = params.get(i);
                if (i == 0) {
                    lastCount = item.mSplitScreenParamNode.partCount;
                } else {
                    final int currentCount = item.mSplitScreenParamNode.partCount;
                    if (lastCount != currentCount) {
                        same = false;
                    }
                }
                SvSplitScreenParamNode node = new SvSplitScreenParamNode(item.mSplitScreenParamNode);
                nodes.add(node);
            }
        }
        sameSplitCount = same;
        splitPartCount = lastCount;
        setPreviewSplitNodes(nodes);
    }

    /**
     * Only changes the preview split nodes, not the clips; applySplitScreenNode is what writes
     * back to a clip. An index outside the preview list is ignored.
     */
    @Override
    public void setPartCount(int index, int partCount, boolean applyAll) {
        if (applyAll) {
            for (Object item : previewSplitNodes) {
                ((SplitScreenParamNode) item).partCount = partCount;
            }
        } else {
            if (index >= 0 && index < previewSplitNodes.size()) {
                ((SplitScreenParamNode) previewSplitNodes.get(index)).partCount = partCount;
            }
        }
    }

    /**
     * 是否应用预览分屏
     */
    @Override
    public void setPreviewSplitScreen(boolean isSplit) {
        previewSplitScreen = isSplit;
    }

    @Override
    public boolean isPreviewSplitScreen() {
        return previewSplitScreen;
    }

    @Override
    public void setSplitPartCount(int partCount) {
        splitPartCount = partCount;
    }

    @Override
    public int getSplitPartCount() {
        return splitPartCount;
    }

    @Override
    public void setSameSplitCount(boolean same) {
        sameSplitCount = same;
    }

    @Override
    public boolean isSameSplitCount() {
        return sameSplitCount;
    }

    /**
     * The session stores 0..10; the result is shifted to -5..5 by clampVoiceVolume, e.g. a stored
     * 8 gives 3.
     */
    @Override
    public int getVoiceTrackProgress() {
        final int value = session.getVoiceTrackVolume();
        return clampVoiceVolume(value);
    }

    /**
     * Type 3 allows 1 to 20 media; other types take both limits from the beat entity's conf, which
     * requires a session.
     */
    @Override
    public int getMaxMediaCount() {
        return getEditType() == 3 ? 20 : getBeatConf().max_media;
    }

    @Override
    public int getMinMediaCount() {
        return editType == 3 ? 1 : getBeatConf().min_media;
    }

    /**
     * True when any clip's loopCount is above 1 and at most 2. isMaterialLoopSecond tests above 2,
     * so both can be true for the same clip list.
     */
    @Override
    public boolean isMaterialLoopFirst() {
        for (VideoEditPlayParam param : getEditPlayParams()) {
            if (param.loopCount > 1 && param.loopCount <= 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMaterialLoopSecond() {
        for (VideoEditPlayParam param : getEditPlayParams()) {
            if (param.loopCount > 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * A track volume as the session keeps it (0..10) to the player's percent (0..100).
     */
    public static int toPlayerVolume(int value) {
        // Examples: 7 gives 70, 12 is capped to 10 and gives 100, and -3 is raised to 0 and gives
        // 0.
        return Math.max(0, Math.min(10, value)) * 10;
    }

    /**
     * Clamps to 0..10, then subtracts 5, so the result is always in -5..5; e.g. 14 gives 5, -2
     * gives -5, and 5 gives 0.
     */
    public static int clampVoiceVolume(int value) {
        if (value > 10) {
            value = 10;
        }
        if (value < 0) {
            value = 0;
        }
        return value - 5;
    }
}
