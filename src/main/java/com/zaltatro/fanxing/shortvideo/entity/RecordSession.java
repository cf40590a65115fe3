package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.TrackSongEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvTranslateParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * One short-video session from recording (or import) to publishing: its clips, music, effects,
 * covers, the files made on the way and the links the upload returns. It is kept as JSON in
 * preferences and in draft files, and handed between screens in a Bundle (as its JSON).
 * <p>
 * origin says where the session came from: 1 recorded, 2 imported from the album, 8 an audio
 * from Ting, 10 a beat template. src says which screen it was last on (1 recorder, 3 effect
 * editor, 4 publish, 5 sound effects).
 */
public class RecordSession implements Parcelable, Cloneable {
    /** A session that has not been finished within this time is dropped (ms). */
    private static final long LIFETIME_MS = 7L * 24 * 60 * 60 * 1000;
    /** Track volume level 5 is the unchanged level of the sound-effect panel. */
    private static final int DEFAULT_VOLUME = 5;

    private String sessionId;
    private long expire;
    private String rootFolder;
    private int origin = 1;
    private int src;
    private int editType;
    private int cameraFacing;
    private String h5Source;

    private List<RecordFileSegment> fileSegments = new ArrayList<>();
    private int recordLimitIndex = -1;
    private String mergePath;
    private String originMergePath;
    private String convertPath;
    private long videoDuration;
    private int videoWidth;
    private int videoHeight;
    private String videoTitle;
    private String videoCover;
    private String firstCover;
    private boolean removeCache;
    private boolean allowCostar = true;

    private AudioEntity audioEntity;
    private AudioEntity orgAudioEntity;
    private BeatEntity beatEntity;
    private String beatTemplatePath;
    private int audioId;
    private String audioName;
    private String audioHash;
    private String audioPath;
    private String audioCover;
    private String audioAuthor;
    private String audioDbeats;
    private String audioChords;
    private String audioTonality;
    private String accompanyPath;
    private String accompanyPcmPath;
    private String lyricPath;
    public String accompanyLyricPath;
    public int lyricAdjustMs;
    public int accompanyLyricAdjust;
    private long startMls;
    private long endMls;
    private boolean openAccompany;
    public boolean isOrgAccompanyMode;
    private boolean showLyric = true;
    private boolean cutMusicMode;
    private boolean addDJAudio;
    private AudioDJEntity djEntity;
    private int djOffset;
    private boolean audioChanged;
    private int songFlag;
    private TrackSongEntity trackSongEntity;
    private SVMultiShowData multiShowData;
    private int voiceTrackVolume = DEFAULT_VOLUME;
    private int accompanyTrackVolume = DEFAULT_VOLUME;

    private SVFilterDataEntity filterData;
    private int index;
    private ArrayList<EffectParam> effectList = new ArrayList<>();
    private TreeSet<EffectNode> nodes = new TreeSet<>();
    private ArrayList<EffectParam> aeParams = new ArrayList<>();
    private int translateApplyAllType = -1;

    private String videoFileUrl;
    private String videoCoverUrl;
    private String firstCoverUrl;
    private String videoWebpUrl;
    private String costarFileUrl;
    private String costarVideoCoverUrl;
    private String costarListCoverUrl;
    private String user_audio_filename;
    private String user_audio_id;
    private int is_user_audio;
    private String albumAudioId;
    private String accompanyHash;
    private int audioFileType;
    private boolean partAudio;
    private boolean replaceAudio;

    private VideoCanvasEntity canvasEntity;
    private List<SvTranslateParam> translateData;
    private List<PictureDynamicParamNode> pictureDynamicParamNodeList;
    private List<SplitScreenParamNode> splitScreenParamNode;
    private boolean splitScreenApplyAll;
    private int splitScreenApplyAllType;
    private VideoTopicExtraInfoEntity topicInfo;
    private String coverText;
    private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers;

    public boolean isNetRetry;
    public boolean isChangeCameraZoom;
    public boolean isChangeCameraFocus;
    public boolean isChangeVolume;
    public boolean isToCoverEdit;
    public boolean mSyncKg;
    public int mPubCnt;
    public int mStackerId;
    /** 1 when the user took the song that was recognised in the video, else 0. */
    public int ocr_flag;
    public String mPreviewCover;
    public String mCoverLayerPath;
    public long mCoverStartTime;

    public RecordSession() {
        sessionId = UUID.randomUUID().toString().replace("-", "");
        expire = System.currentTimeMillis() + LIFETIME_MS;
    }

    /**
     * A point on the timeline where the time effect may change. Nodes sort by start time, and
     * the effect that holds from there is worked out by {@link #checkEffectType(EffectNode)}.
     */
    public static class EffectNode implements Comparable<EffectNode> {
        private int effectType;
        private int startTime;

        public EffectNode(int effectType, int startTime) {
            this.effectType = effectType;
            this.startTime = startTime;
        }

        public int getStartTime() {
            return startTime;
        }

        @Override
        public int compareTo(EffectNode o) {
            return Integer.compare(startTime, o.startTime);
        }
    }

    // ---- identity, lifetime and files ----

    public String getSessionId() {
        return sessionId;
    }

    public long getExpire() {
        return expire;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expire;
    }

    /**
     * The session's folder, one per session inside the user's draft folder, so a saved draft
     * and every file the session made are deleted together.
     */
    public String getRootFolder() {
        if (TextUtils.isEmpty(rootFolder)) {
            rootFolder = AppConfig.DRAFT_DIR + UserInfoManager.getUserId() + File.separator + sessionId;
        }
        File folder = new File(rootFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return rootFolder;
    }

    private String fileInRoot(String name) {
        return getRootFolder() + File.separator + name;
    }

    /** Deletes a file that the session made. */
    public void remove(String path) {
        if (!TextUtils.isEmpty(path)) {
            FileUtils.deleteFile(path);
        }
    }

    /** Deletes the session folder with every clip, merge and cover in it. */
    public void clearCaches() {
        deleteTree(new File(getRootFolder()));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public String generateTempMp4File() {
        return fileInRoot("temp_" + System.currentTimeMillis() + ".mp4");
    }

    public String generateMergePath() {
        return fileInRoot("merge_" + System.currentTimeMillis() + ".mp4");
    }

    /** The concat list that the merge reads, one clip a line. */
    public String generateMergeInputPath() {
        return fileInRoot("merge_input.txt");
    }

    public String generateTempCoverPath() {
        return fileInRoot("cover_" + System.currentTimeMillis() + ".jpg");
    }

    public String generateTempAccompanyPcmPath() {
        return fileInRoot("accompany_" + System.currentTimeMillis() + ".pcm");
    }

    /**
     * Starts a new clip at base ms on the timeline and returns the file it is recorded into;
     * the clip becomes the current segment.
     */
    public String generatorSegmentFile(long base, boolean accompany) {
        String path = fileInRoot("segment_" + fileSegments.size() + "_" + System.currentTimeMillis()
                + (accompany ? "_acc" : "") + ".mp4");
        fileSegments.add(new RecordFileSegment(path, base));
        return path;
    }

    public String getConvertPath() {
        if (TextUtils.isEmpty(convertPath)) {
            convertPath = fileInRoot("convert.mp4");
        }
        return convertPath;
    }

    public String getVideoCostarPath() {
        return fileInRoot("costar.mp4");
    }

    public String getVideoWebpCover() {
        return fileInRoot("cover.webp");
    }

    public String getCostarVideoCover() {
        return fileInRoot("costar_cover.jpg");
    }

    public String getCostarListCoverPath() {
        return fileInRoot("costar_list_cover.jpg");
    }

    public String getUserAudioPath() {
        return fileInRoot("user_audio.m4a");
    }

    public String getUserAudioFingerPath() {
        return fileInRoot("user_audio_finger.pcm");
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public boolean isRecordMode() {
        return origin == 1;
    }

    public boolean isUploadMode() {
        return origin == 2;
    }

    public boolean isBeatMode() {
        return origin == 10;
    }

    public boolean isUgcFromTing() {
        return origin == 8;
    }

    /** A beat session whose beat came from a template with an effect package. */
    public boolean isBeatTemplate() {
        return beatEntity != null && beatEntity.res != null;
    }

    public int getEditType() {
        return editType;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public String getH5Source() {
        return h5Source;
    }

    public void setH5Source(String h5Source) {
        this.h5Source = h5Source;
    }

    // ---- clips ----

    public List<RecordFileSegment> getFileSegments() {
        return fileSegments;
    }

    /** The clip being (or last) recorded, or null before the first one. */
    public RecordFileSegment getCurrentSegment() {
        return fileSegments == null || fileSegments.isEmpty() ? null : fileSegments.get(fileSegments.size() - 1);
    }

    /** Sum of the clips' lengths, in ms. */
    public long getRecordedDuration() {
        long duration = 0;
        if (fileSegments != null) {
            for (RecordFileSegment segment : fileSegments) {
                duration += segment.getDuration();
            }
        }
        return duration;
    }

    public boolean isEmptyRecord() {
        return getRecordedDuration() <= 0;
    }

    public boolean hasUserVoice() {
        if (fileSegments != null) {
            for (RecordFileSegment segment : fileSegments) {
                if (segment.hasUserVoice) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isBeautyEffect() {
        if (fileSegments != null) {
            for (RecordFileSegment segment : fileSegments) {
                if (segment.mBeautyEffect) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The AR materials used by the clips, each once, joined by commas. */
    public String getMaterialIds() {
        List<String> ids = new ArrayList<>();
        if (fileSegments != null) {
            for (RecordFileSegment segment : fileSegments) {
                if (!TextUtils.isEmpty(segment.mARId) && !ids.contains(segment.mARId)) {
                    ids.add(segment.mARId);
                }
            }
        }
        return TextUtils.join(",", ids);
    }

    public int getRecordLimitIndex() {
        return recordLimitIndex;
    }

    public void setRecordLimitIndex(int recordLimitIndex) {
        this.recordLimitIndex = recordLimitIndex;
    }

    public String getMergePath() {
        return mergePath;
    }

    public void setMergePath(String mergePath) {
        this.mergePath = mergePath;
    }

    public String getOriginMergePath() {
        return originMergePath;
    }

    public void setOriginMergePath(String originMergePath) {
        this.originMergePath = originMergePath;
    }

    /** The set length, or the recorded length when none was set (ms). */
    public long getVideoDuration() {
        return videoDuration > 0 ? videoDuration : getRecordedDuration();
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    /** The first-frame cover; made in the session folder when none was taken while recording. */
    public String getFirstCover() {
        if (TextUtils.isEmpty(firstCover)) {
            firstCover = fileInRoot("first_cover.jpg");
        }
        return firstCover;
    }

    public void setFirstCover(String firstCover) {
        this.firstCover = firstCover;
    }

    public boolean isRemoveCache() {
        return removeCache;
    }

    public void setRemoveCache(boolean removeCache) {
        this.removeCache = removeCache;
    }

    /** Whether others may perform together with this video. */
    public boolean isAllowCostar() {
        return allowCostar;
    }

    public void setAllowCostar(boolean allowCostar) {
        this.allowCostar = allowCostar;
    }

    // ---- music ----

    public AudioEntity getAudioEntity() {
        return audioEntity;
    }

    public void setAudioEntity(AudioEntity audioEntity) {
        this.audioEntity = audioEntity;
    }

    public AudioEntity getOrgAudioEntity() {
        return orgAudioEntity;
    }

    public void setOrgAudioEntity(AudioEntity orgAudioEntity) {
        this.orgAudioEntity = orgAudioEntity;
    }

    public BeatEntity getBeatEntity() {
        return beatEntity;
    }

    public void setBeatEntity(BeatEntity beatEntity) {
        this.beatEntity = beatEntity;
    }

    public String getBeatTemplatePath() {
        return beatTemplatePath;
    }

    public void setBeatTemplatePath(String beatTemplatePath) {
        this.beatTemplatePath = beatTemplatePath;
    }

    public boolean hasMusic() {
        return !TextUtils.isEmpty(audioPath);
    }

    public boolean hasAccompany() {
        return !TextUtils.isEmpty(accompanyPath);
    }

    /** Recording over the accompaniment (the song without its voice) instead of the song. */
    public boolean isAccompanyMode() {
        return openAccompany && hasAccompany();
    }

    /** Type 2 is mp3 and type 1 aac; an unknown type is told by the file's suffix. */
    public boolean isAudioFileTypeMP3() {
        if (audioFileType != 0) {
            return audioFileType == 2;
        }
        return audioPath != null && audioPath.toLowerCase().endsWith(".mp3");
    }

    public void setAudioFileType(int audioFileType) {
        this.audioFileType = audioFileType;
    }

    public boolean isPartAudio() {
        return partAudio;
    }

    public void setPartAudio(boolean partAudio) {
        this.partAudio = partAudio;
    }

    public boolean isReplaceAudio() {
        return replaceAudio;
    }

    public void setReplaceAudio(boolean replaceAudio) {
        this.replaceAudio = replaceAudio;
    }

    public void setAlbumAudioId(String albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    public void setUser_audio_id(String user_audio_id) {
        this.user_audio_id = user_audio_id;
    }

    public void setIs_user_audio(int is_user_audio) {
        this.is_user_audio = is_user_audio;
    }

    public void setAccompanyHash(String accompanyHash) {
        this.accompanyHash = accompanyHash;
    }

    /** The music starts at its climax (the high point) and loops over it. */
    public boolean hasHighPoint() {
        return audioEntity != null && audioEntity.highPointCriclePlay;
    }

    /** A video recorded with its own sound and no music: that sound is extracted and uploaded. */
    public boolean isExtractAudio() {
        return !hasMusic() && hasUserVoice();
    }

    /**
     * Takes the chosen music: its file, clip, names and beats, its accompaniment and lyrics, and
     * what may be done with a paid song. Null clears the music.
     */
    public void updateAudioInfo(AudioEntity entity) {
        if (entity == null) {
            clearAudioInfo();
            return;
        }
        audioEntity = entity;
        audioPath = entity.path;
        startMls = entity.start;
        endMls = entity.end;
        audioId = entity.audio_id;
        audioName = TextUtils.isEmpty(entity.song_name) ? entity.audio_name : entity.song_name;
        audioCover = entity.cover;
        audioAuthor = entity.author_name;
        audioHash = entity.hash;
        audioChords = entity.chords;
        audioDbeats = entity.dbeats;
        audioTonality = entity.tonality;
        user_audio_id = entity.user_audio_id;
        is_user_audio = entity.is_user_audio;
        if (djEntity == null) {
            djEntity = new AudioDJEntity();
            djEntity.createMusicInfo(entity.path, entity.dbeats, entity.chords, entity.tonality);
        } else {
            djEntity.setHasInit(false);
        }
        if (entity.accompanyInfo != null && !TextUtils.isEmpty(entity.accompanyInfo.path)) {
            accompanyPath = entity.accompanyInfo.path;
            accompanyHash = entity.accompanyInfo.getRealHash();
            accompanyLyricAdjust = entity.accompanyInfo.lyricAdjustMs;
            accompanyLyricPath = entity.accompanyInfo.lyricPath;
        } else {
            accompanyPath = null;
            accompanyHash = null;
            accompanyLyricAdjust = 0;
            accompanyLyricPath = null;
        }
        lyricPath = entity.lyricPath;
        lyricAdjustMs = entity.lyricAdjustMs;
        updatePayAudioInfo(entity);
    }

    /** Takes what a paid song allows: its file type, only its climax part, replacing the sound. */
    public void updatePayAudioInfo(AudioEntity entity) {
        if (entity == null) {
            return;
        }
        audioFileType = entity.audioFileType;
        partAudio = entity.is_part;
        replaceAudio = entity.is_replace;
        albumAudioId = entity.albumAudioId;
    }

    /** Clears the chosen music and every file and setting that came with it. */
    public void clearAudioInfo() {
        audioEntity = null;
        audioId = 0;
        audioName = null;
        audioHash = null;
        audioPath = null;
        audioCover = null;
        audioAuthor = null;
        audioDbeats = null;
        audioChords = null;
        audioTonality = null;
        accompanyPath = null;
        accompanyPcmPath = null;
        lyricPath = null;
        accompanyLyricPath = null;
        lyricAdjustMs = 0;
        accompanyLyricAdjust = 0;
        startMls = 0;
        endMls = 0;
        openAccompany = false;
        addDJAudio = false;
        trackSongEntity = null;
        user_audio_id = null;
        is_user_audio = 0;
        albumAudioId = null;
        accompanyHash = null;
        audioFileType = 0;
        partAudio = false;
        replaceAudio = false;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioHash() {
        return audioHash;
    }

    public void setAudioHash(String audioHash) {
        this.audioHash = audioHash;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioCover() {
        return audioCover;
    }

    public void setAudioCover(String audioCover) {
        this.audioCover = audioCover;
    }

    public String getAudioAuthor() {
        return audioAuthor;
    }

    public void setAudioAuthor(String audioAuthor) {
        this.audioAuthor = audioAuthor;
    }

    public String getAudioDbeats() {
        return audioDbeats;
    }

    public void setAudioDbeats(String audioDbeats) {
        this.audioDbeats = audioDbeats;
    }

    public String getAudioChords() {
        return audioChords;
    }

    public void setAudioChords(String audioChords) {
        this.audioChords = audioChords;
    }

    public String getAudioTonality() {
        return audioTonality;
    }

    public void setAudioTonality(String audioTonality) {
        this.audioTonality = audioTonality;
    }

    public String getAccompanyPath() {
        return accompanyPath;
    }

    public void setAccompanyPath(String accompanyPath) {
        this.accompanyPath = accompanyPath;
    }

    public String getAccompanyPcmPath() {
        return accompanyPcmPath;
    }

    public void setAccompanyPcmPath(String accompanyPcmPath) {
        this.accompanyPcmPath = accompanyPcmPath;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public boolean hasLyricMode() {
        return !TextUtils.isEmpty(lyricPath) || !TextUtils.isEmpty(accompanyLyricPath);
    }

    /** The lyric that goes with what is played: the accompaniment's own when it has one. */
    public String getRecordLyricPath(boolean accompany) {
        return accompany && !TextUtils.isEmpty(accompanyLyricPath) ? accompanyLyricPath : lyricPath;
    }

    /** Offset of the lyric against the track being played (ms). */
    public long getAdjustMs() {
        return isAccompanyMode() ? accompanyLyricAdjust : lyricAdjustMs;
    }

    public int getPreViewAdjust() {
        return (int) getAdjustMs();
    }

    public long getStartMls() {
        return startMls;
    }

    public void setStartMls(long startMls) {
        this.startMls = startMls;
    }

    public long getEndMls() {
        return endMls;
    }

    public void setEndMls(long endMls) {
        this.endMls = endMls;
    }

    public boolean isOpenAccompany() {
        return openAccompany;
    }

    public void setOpenAccompany(boolean openAccompany) {
        this.openAccompany = openAccompany;
    }

    public boolean isShowLyric() {
        return showLyric;
    }

    public void setShowLyric(boolean showLyric) {
        this.showLyric = showLyric;
    }

    public boolean isCutMusicMode() {
        return cutMusicMode;
    }

    public void setCutMusicMode(boolean cutMusicMode) {
        this.cutMusicMode = cutMusicMode;
    }

    public AudioDJEntity getDJEntity() {
        return djEntity;
    }

    public void setDJEntity(AudioDJEntity djEntity) {
        this.djEntity = djEntity;
    }

    public boolean hasDJSource() {
        return djEntity != null && djEntity.hasDJSource();
    }

    public boolean isAddDJAudio() {
        return addDJAudio;
    }

    public void setAddDJAudio(boolean addDJAudio) {
        this.addDJAudio = addDJAudio;
    }

    public int getDJOffset() {
        return djOffset;
    }

    public void setDJOffset(int djOffset) {
        this.djOffset = djOffset;
    }

    public void setAudioChanged(boolean audioChanged) {
        this.audioChanged = audioChanged;
    }

    public void setSongFlag(int songFlag) {
        this.songFlag = songFlag;
    }

    /** 1 once the user answered the suggested-song tip. */
    public int getSongFlag() {
        return songFlag;
    }

    public void setTrackSongEntity(TrackSongEntity trackSongEntity) {
        this.trackSongEntity = trackSongEntity;
    }

    /** The song was recognised from the user's singing. */
    public boolean isDistinguishSongMode() {
        return trackSongEntity != null;
    }

    public int getVoiceTrackVolume() {
        return voiceTrackVolume;
    }

    public void setVoiceTrackVolume(int voiceTrackVolume) {
        this.voiceTrackVolume = voiceTrackVolume;
    }

    public int getAccompanyTrackVolume() {
        return accompanyTrackVolume;
    }

    public void setAccompanyTrackVolume(int accompanyTrackVolume) {
        this.accompanyTrackVolume = accompanyTrackVolume;
    }

    // ---- filter and effects ----

    public SVFilterDataEntity getFilterData() {
        return filterData;
    }

    public void setFilterData(SVFilterDataEntity filterData) {
        this.filterData = filterData;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<EffectParam> getEffectList() {
        return effectList;
    }

    public void setEffectList(ArrayList<EffectParam> effectList) {
        this.effectList = effectList != null ? effectList : new ArrayList<EffectParam>();
    }

    public TreeSet<EffectNode> getNodes() {
        return nodes;
    }

    public void setNodes(TreeSet<EffectNode> nodes) {
        this.nodes = nodes != null ? nodes : new TreeSet<EffectNode>();
    }

    public boolean hasEffect() {
        return effectList != null && !effectList.isEmpty();
    }

    /** Starts an effect; it stays the current one until another is added or it is removed. */
    public void addEffect(EffectParam effect) {
        effectList.add(effect);
        index = effectList.size() - 1;
    }

    public EffectParam getCurrentEffect() {
        return index >= 0 && index < effectList.size() ? effectList.get(index) : null;
    }

    /** Records where a finished effect starts and ends, as change points for playback. */
    public void addEffectNode(EffectParam effect) {
        nodes.add(new EffectNode(effect.getmEffectType(), effect.getmStartTime()));
        nodes.add(new EffectNode(-1, effect.getmEndTime()));
    }

    /** Drops an effect and its change points; the one before it becomes current. */
    public void removeEffect(EffectParam effect) {
        effectList.remove(effect);
        index = effectList.size() - 1;
        nodes.clear();
        for (EffectParam remaining : effectList) {
            addEffectNode(remaining);
        }
    }

    /**
     * The effect that holds at the node's time: the latest added effect that covers it, or -1
     * when none does.
     */
    public int checkEffectType(EffectNode node) {
        int time = node.getStartTime();
        for (int i = effectList.size() - 1; i >= 0; i--) {
            EffectParam effect = effectList.get(i);
            if (time >= effect.getmStartTime() && time < effect.getmEndTime()) {
                return effect.getmEffectType();
            }
        }
        return -1;
    }

    public void clearEffect() {
        effectList.clear();
        nodes.clear();
        index = 0;
    }

    /** Audio effects (reverb and the like) applied to the recorded voice. */
    public ArrayList<EffectParam> getAEParams() {
        return aeParams;
    }

    public void addAENode(EffectParam effect) {
        if (!aeParams.contains(effect)) {
            aeParams.add(effect);
        }
    }

    public ArrayList<EffectParam> getConvertAEList() {
        return new ArrayList<>(aeParams);
    }

    public ArrayList<EffectParam> getConvertEffectList() {
        return new ArrayList<>(effectList);
    }

    public void clearAE() {
        aeParams.clear();
    }

    public int getTranslateApplyAllType() {
        return translateApplyAllType;
    }

    public void setTranslateApplyAllType(int translateApplyAllType) {
        this.translateApplyAllType = translateApplyAllType;
    }

    // ---- upload results ----

    public String getVideoFileUrl() {
        return videoFileUrl;
    }

    public void setVideoFileUrl(String videoFileUrl) {
        this.videoFileUrl = videoFileUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public String getFirstCoverUrl() {
        return firstCoverUrl;
    }

    public void setFirstCoverUrl(String firstCoverUrl) {
        this.firstCoverUrl = firstCoverUrl;
    }

    public void setVideoWebpUrl(String videoWebpUrl) {
        this.videoWebpUrl = videoWebpUrl;
    }

    public String getCostarFileUrl() {
        return costarFileUrl;
    }

    public void setCostarFileUrl(String costarFileUrl) {
        this.costarFileUrl = costarFileUrl;
    }

    public void setCostarVideoCoverUrl(String costarVideoCoverUrl) {
        this.costarVideoCoverUrl = costarVideoCoverUrl;
    }

    public void setCostarListCoverUrl(String costarListCoverUrl) {
        this.costarListCoverUrl = costarListCoverUrl;
    }

    public void setUser_audio_filename(String user_audio_filename) {
        this.user_audio_filename = user_audio_filename;
    }

    // ---- edit screen: canvas, transitions, moving pictures, split screen ----

    public VideoCanvasEntity getCanvasEntity() {
        return canvasEntity;
    }

    public void setCanvasEntity(VideoCanvasEntity canvasEntity) {
        this.canvasEntity = canvasEntity;
    }

    public List<SvTranslateParam> getTranslateData() {
        return translateData;
    }

    public void setTranslateParam(List<SvTranslateParam> translateData) {
        this.translateData = translateData;
    }

    public List<PictureDynamicParamNode> getPictureDynamicParamNodeList() {
        return pictureDynamicParamNodeList;
    }

    public void setPictureDynamicParamNodeList(List<PictureDynamicParamNode> pictureDynamicParamNodeList) {
        this.pictureDynamicParamNodeList = pictureDynamicParamNodeList;
    }

    public List<SplitScreenParamNode> getSplitScreenParamNode() {
        return splitScreenParamNode;
    }

    public void setSplitScreenParamNode(List<? extends SplitScreenParamNode> nodes) {
        this.splitScreenParamNode = nodes == null ? null : new ArrayList<SplitScreenParamNode>(nodes);
    }

    public boolean isSplitScreenApplyAll() {
        return splitScreenApplyAll;
    }

    public void setSplitScreenApplyAll(boolean splitScreenApplyAll) {
        this.splitScreenApplyAll = splitScreenApplyAll;
    }

    public int getSplitScreenApplyAllType() {
        return splitScreenApplyAllType;
    }

    public void setSplitScreenApplyAllType(int splitScreenApplyAllType) {
        this.splitScreenApplyAllType = splitScreenApplyAllType;
    }

    // ---- publishing: topic, cover text, mentioned users ----

    public VideoTopicExtraInfoEntity getTopicInfo() {
        return topicInfo;
    }

    public void setTopicInfo(VideoTopicExtraInfoEntity topicInfo) {
        this.topicInfo = topicInfo;
    }

    public String getCoverText() {
        return coverText;
    }

    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getAtUsers() {
        return atUsers;
    }

    public void setAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers) {
        this.atUsers = atUsers;
    }

    // ---- multi-show (costar) ----

    public SVMultiShowData getSVMultiShowData() {
        return multiShowData;
    }

    public void setSVMultiShowData(SVMultiShowData multiShowData) {
        this.multiShowData = multiShowData;
    }

    /** The session records a video for a costar work. */
    public boolean isMultiShowMode() {
        return multiShowData != null && multiShowData.getMultiShowVideoSize() > 0;
    }

    public List<SVMultiShowVideoEntity> getMultiShowVideos() {
        return multiShowData == null ? new ArrayList<SVMultiShowVideoEntity>() : multiShowData.getMultiShowVideos();
    }

    /** Two videos side by side: one partner's and the one recorded now. */
    public boolean isMultiShowDoubleMode() {
        return isMultiShowMode() && multiShowData.getMultiShowVideoSize() == 2;
    }

    /** The videos share one piece of music. */
    public boolean isMultiShowMusicMode() {
        return isMultiShowMode() && multiShowData.audio != null;
    }

    /**
     * The microphone is kept in the recording only over shared music; otherwise the partners'
     * videos play their own sound, which the microphone would pick up again.
     */
    public boolean isMultiShowRecordSound() {
        return isMultiShowMusicMode();
    }

    /** Every partner's video is downloaded and its length known. */
    public boolean isMultiShowAllPrepared() {
        for (SVMultiShowVideoEntity video : getMultiShowVideos()) {
            if (!video.isPreviewMode() && (TextUtils.isEmpty(video.localPath) || video.durationMs <= 0)) {
                return false;
            }
        }
        return true;
    }

    /** The new video may be as long as the longest partner's video (ms). */
    public long getMultiShowRecordLimit() {
        long limit = 0;
        for (SVMultiShowVideoEntity video : getMultiShowVideos()) {
            if (!video.isPreviewMode()) {
                limit = Math.max(limit, video.durationMs);
            }
        }
        return limit;
    }

    /** The files to join into the costar work, in order: the partners' and the one recorded now. */
    public List<String> getMultiShowAllSegments() {
        List<String> segments = new ArrayList<>();
        for (SVMultiShowVideoEntity video : getMultiShowVideos()) {
            segments.add(video.isPreviewMode() ? getMergePath() : video.localPath);
        }
        return segments;
    }

    // ---- copying ----

    /**
     * Takes every value of the other session, so that those who hold this object see the new
     * state.
     */
    public void update(RecordSession other) {
        if (other == null || other == this) {
            return;
        }
        for (Field field : RecordSession.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A copy whose clip and effect lists can change without touching this session's. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        RecordSession copy = (RecordSession) super.clone();
        copy.fileSegments = new ArrayList<>(fileSegments);
        copy.effectList = new ArrayList<>(effectList);
        copy.nodes = new TreeSet<>(nodes);
        copy.aeParams = new ArrayList<>(aeParams);
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonUtils.toJson(this, JsonUtils.getGson()));
    }

    public static final Creator<RecordSession> CREATOR = new Creator<RecordSession>() {
        @Override
        public RecordSession createFromParcel(Parcel in) {
            return JsonUtils.fromJson(in.readString(), RecordSession.class, JsonUtils.getGson());
        }

        @Override
        public RecordSession[] newArray(int size) {
            return new RecordSession[size];
        }
    };
}
