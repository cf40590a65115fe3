/*
 * Describes the shared state of one edit session through one interface. BasePresenter's
 * constructor stores the instance each presenter is given, and BeautyPresenter and CanvasPresenter
 * also hand it to their panel through setEditContext. Panels and presenters that receive the same
 * instance therefore read and write one set of clips, beats, canvases, transitions and split
 * screens. The build methods return node lists for the player, while the set methods store lists
 * and flags for later reads.
 */
package com.zaltatro.shortvideoapp.module.videoedit.model;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvSplitScreenParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import java.util.List;

/**
 * The data of one video-edit session that the edit screen's panels and presenters share: the
 * clips and their play params, the audio and beats, filters, transitions, canvases and split
 * screens. {@link com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider}
 * holds it.
 */
public interface EditContext {
    void mergeRecommendCanvases(List<RecommentCanvas> canvases);
    /**
     * BeautyPresenter.confirmClips calls this only when its currentIndex is 0 or more, so a
     * negative index from the clip panel keeps the play index as it was.
     */
    void setPlayIndex(int index);
    int getPlayIndex();
    void setStartMs(long startMs);
    long getStartMs();
    List<VideoFunEntity> getEditFuns();
    List<VideoEditPlayParam> getEditPlayParams();
    List<SourceInfo> getSourceInfos();
    List<VideoFunEntity> getFilterFuns();
    List<VideoFunEntity> getTransitionFuns();
    long getBeatTimelineMs();
    void updateMaxBeat();
    VideoEditPlayParam getPlayParam(int index);
    int getBeatStartMs();
    int getTimelineEndMs();
    long getTotalDurationMs();
    String formatSeconds(long millis);
    /**
     * After writing back every edited clip, BeautyPresenter.confirmClips calls applyBeats and then
     * updateMaxBeat; a caller that changes clip durations follows the same order.
     */
    void applyBeats();
    long getDurationBeforeMs(int index);
    int getTransitionOverlap(int index, int timelineOffset);
    AudioEntity getAudio();
    /** The audio's length in ms, or -1 when there is no audio file or no probe result. */
    long getAudioDuration();
    BeatEntity.ConfBean getBeatConf();
    /**
     * Takes one clip at a time: confirmClips passes each value of its SparseArray here, in
     * ascending key order.
     */
    void updatePlayParam(VideoEditPlayParam param);
    int getPlayParamCount();
    void setFilterData(SVFilterDataEntity data);
    SVFilterDataEntity getFilterData();
    VideoEditPlayParam getCurrentPlayParam();
    RecordSession getSession();
    void setSession(RecordSession session);
    void updateVoiceVolume();
    boolean isBeatsAvailable();
    List<VideoCanvasEntity> getCanvasEntities();
    void setCanvasIndex(int index);
    int getCanvasIndex();
    void selectCanvas(VideoCanvasEntity entity);
    LruMemoryCache getImageCache();
    void setDataReady(boolean ready);
    boolean isDataReady();
    void setTranslateType(int type);
    int getTranslateType();
    int getEditType();
    boolean hasLocalPath();
    String getLocalPath();
    void setLocalPath(String path);
    String getHash();
    /**
     * TranslateParamNode carries startTime, endTime and filterType, the three fields
     * SvTranslateParam writes to its Parcel.
     */
    List<TranslateParamNode> buildPreviewTranslates();
    void setApplyAllTransform(boolean isCheck);
    boolean isApplyAllTransform();
    void applyTranslates();
    /**
     * node is the Parcelable subclass, whose Parcel holds only partCount.
     */
    void applySplitScreenNode(int partCount, SvSplitScreenParamNode node, boolean isApplyAll);
    int getTransformType(int index);
    void setPreviewTranslates(List<TranslateParamNode> nodes);
    List<TranslateParamNode> getPreviewTranslates();
    void syncPreviewData();
    void setPreviewMode(boolean preview);
    boolean isPreviewMode();
    void setFilterTypeAt(int index, int filterType);
    void setAllFilterTypes(int filterType);
    /**
     * The wildcard type lets a List of SvPictureDynamicParamNode, the per-clip subclass, be passed
     * in without building a new list.
     */
    void setPreviewPictureNodes(List<? extends PictureDynamicParamNode> nodes);
    List<PictureDynamicParamNode> getPreviewPictureNodes();
    List<? extends PictureDynamicParamNode> buildPictureNodes();
    List<? extends SplitScreenParamNode> buildSplitNodes();
    void setPreviewSplitNodes(List<? extends SplitScreenParamNode> nodes);
    void clearPreviewSplitNodes();
    SplitScreenParamNode getSplitNode(int index);
    void refreshSplitState();
    void setPartCount(int index, int partCount, boolean applyAll);
    void setPreviewSplitScreen(boolean isSplit);
    boolean isPreviewSplitScreen();
    void setSplitPartCount(int partCount);
    int getSplitPartCount();
    void setSameSplitCount(boolean same);
    boolean isSameSplitCount();
    int getVoiceTrackProgress();
    int getMaxMediaCount();
    int getMinMediaCount();
    /** Whether some clip plays its source more than once, and at most twice, to fill its slot. */
    boolean isMaterialLoopFirst();
    /** Whether some clip plays its source more than twice to fill its slot. */
    boolean isMaterialLoopSecond();
}
