/*
 * Identifies the song in a recorded session as RxJava pipelines. fingerprintUserAudio and
 * fingerprintSession run the native AudioConvert fingerprinter over the session audio or a chosen
 * clip, and emit the path of the fingerprint file. matchTrackSong sends that path in a recognition
 * request, parses the reply and keeps the highest-scoring match. recognizeSong and
 * recognizeSongWithFingerprint chain these steps, then fetch song details by hash, falling back to
 * the match's own fields. extractUserAudio separately transcodes session audio into the user audio
 * path and logs the outcome.
 */
package com.zaltatro.shortvideoapp.module.distinguishsong;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.protocol.AudioByHashProtocol;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.record.finger.AudioConvert;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.AbstractProcessCallback;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FingerprintHelper {
    /**
     * Created lazily by getInstance, which checks again inside a lock on the class so concurrent
     * first calls create only one instance.
     */
    public static FingerprintHelper instance;

    protected FingerprintHelper() {
    }

    public static FingerprintHelper getInstance() {
        if (instance == null) {
            synchronized (FingerprintHelper.class) {
                if (instance == null) {
                    instance = new FingerprintHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 请求指定指纹文件的识别信息
     */
    private String computeFingerprint(String filePath) {
        // 计算fileId
        String key = CacheKeyUtils.md5(FileUtils.getFileName(filePath));
        // The key is the md5 of the file name. If that comes back empty, the md5 of the whole path
        // is used instead.
        if (TextUtils.isEmpty(key))
            key = CacheKeyUtils.md5(filePath);
        // The id is the absolute value of the key string's hash, so the same file name always maps
        // to the same id.
        int fileId = Math.abs(key.hashCode());
        Logger.debug("FingerHelper", "call: id = " + fileId);
        // 请求指纹识别接口
        FingerReportProtocol protocol = new FingerReportProtocol(fileId, filePath);
        // send returns the reply handler directly, so the request finishes on the current thread.
        // The raw data string is returned unparsed for parseBestMatch.
        FxProtocolClient.ResultHandler resultHandler = protocol.send();
        // 返回指纹识别信息
        return resultHandler.getData();
    }

    /**
     * 解析最佳匹配歌曲
     */
    private TrackSongEntity parseBestMatch(String json) {
        JSONObject jsonObject = null;
        // A malformed reply leaves jsonObject null, and the method then returns null.
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            // Only status 1 is treated as a match. Any other status, an unparsable data field or
            // an empty list returns null.
            int status = jsonObject.optInt("status");
            if (status == 1) {
                String data = jsonObject.optString("data");
                List<TrackSongEntity> matchList = JsonUtils.fromJson(data, new TypeToken<List<TrackSongEntity>>() {
                }.getType());
                if (matchList != null && matchList.size() > 0) {
                    // 降序排列list集合
                    Collections.sort(matchList, new Comparator<TrackSongEntity>() {
                        @Override
                        public int compare(TrackSongEntity firstSong, TrackSongEntity secondSong) {
                            // Orders by descending score. For example, scores 0.4, 0.9 and 0.7
                            // sort to 0.9, 0.7, 0.4, and the 0.9 entry is returned.
                            if (firstSong.score > secondSong.score) {
                                return -1;
                            } else if (firstSong.score < secondSong.score) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    // 取第一个（得分最高的）
                    return matchList.get(0);
                }
            }
        }
        return null;
    }

    /**
     * 从用户录制的原始音频中提取音频并转码
     */
    public Subscription extractUserAudio(final RecordSession session,
                                 boolean async, final boolean useConvertPath) {
        // subscribe is called here, so the transcode starts as soon as this method runs. With
        // async false it runs on the calling thread and finishes before the Subscription is
        // returned.
        return rx.Observable.just(session)
                .subscribeOn(async ? Schedulers.io() : Schedulers.immediate())
                .map(new Func1<RecordSession, Boolean>() {
                    @Override
                    public Boolean call(RecordSession session) {
                        // useConvertPath selects the converted file as input; otherwise the merged
                        // file is used.
                        String originPath = useConvertPath ?
                                session.getConvertPath() : session.getMergePath();
                        String userAudioPath = session.getUserAudioPath();
                        AudioTranscodeApi transcodeApi = new AudioTranscodeApi(originPath, userAudioPath);
                        AbstractProcessCallback callback = new AbstractProcessCallback() {
                            @Override
                            public void onProgress(int process) {
                                Logger.debug("FingerHelper", "onProgress: progress=" + process);
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                        // The cut and transcode run in order on this thread, and the callback's
                        // result is read right after transcode returns.
                        transcodeApi.cutAudio(0F, -1, callback);
                        transcodeApi.transcode(false);
                        return callback.getResult();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isResultOk) {
                            // Only the Boolean result is logged. Errors go to SimpleErrorAction,
                            // and the caller gets just the Subscription.
                            Logger.debug("FingerHelper", "call: extractAudio result=" + isResultOk);
                        }
                    },
                        new SimpleErrorAction());
    }

    /**
     * 音频指纹处理
     *
     * @param useConvertPath 为true时，使用转码后的音频文件，否则使用转码前的文件
     */
    public rx.Observable<String> fingerprintUserAudio(RecordSession session,
                                             boolean async, final boolean useConvertPath) {
        // Nothing runs until the returned Observable is subscribed. The work then runs on an io
        // thread when async is true, or on the subscribing thread otherwise.
        return rx.Observable.just(session)
                .subscribeOn(async ? Schedulers.io() : Schedulers.immediate())
                .flatMap(new Func1<RecordSession, rx.Observable<String>>() {
                    @Override
                    public rx.Observable<String> call(RecordSession session) {
                        long startTime = SystemClock.elapsedRealtime();
                        String originPath = useConvertPath ?
                                session.getConvertPath() : session.getMergePath();
                        String userAudioFingerPath = session.getUserAudioFingerPath();
                        // The duration is the video length capped at 15000 ms. For example, 22000
                        // becomes 15000 and 8000 stays 8000. A length of 0 is sent as -1.
                        int userAudioDuration = (int) Math.min(session.getVideoDuration(), 15 * 1000);//录制时长
                        userAudioDuration = userAudioDuration == 0 ? -1 : userAudioDuration;
                        if (TextUtils.isEmpty(originPath) || TextUtils.isEmpty(userAudioFingerPath)) {
                            return null;
                        }
                        int result = -1;
                        AudioConvert fingerApi = new AudioConvert();
                        try {
                            // Fingerprints from offset 0 of the chosen file. Only a result of 0
                            // yields the output path; any other value, including the -1 kept when
                            // the call throws, does not.
                            result = fingerApi.finger_process(originPath, userAudioFingerPath, 0, userAudioDuration);
                        } catch (Throwable e) {
                            Logger.debug("FingerHelper", "fingerProcessOpt Throwable: " + Arrays.toString(e.getStackTrace()));
                        } finally {
                            // The call sits in finally so the native instance is released even
                            // when finger_process throws.
                            fingerApi.finger_destroy();
                        }
                        Logger.debug("FingerHelper", "call: result = " + result);
                        LogUtil.info("FingerHelper", "fingerProcessOpt call: time = " + (SystemClock.elapsedRealtime() - startTime));
                        // Emits the fingerprint output file path, not the fingerprint data.
                        // matchTrackSong then passes this path on for recognition.
                        return result == 0 ? rx.Observable.just(userAudioFingerPath) : null;
                    }
                });
    }

    /**
     * 视频指纹处理
     */
    public rx.Observable<String> fingerprintSession(RecordSession session, boolean async) {
        return rx.Observable.just(session)
                .subscribeOn(async ? Schedulers.io() : Schedulers.immediate())
                .flatMap(new Func1<RecordSession, rx.Observable<String>>() {
                    @Override
                    public rx.Observable<String> call(RecordSession session) {
                        long startTime = SystemClock.elapsedRealtime();
                        String originPath = "";
                        int start = 0;
                        int userAudioDuration = 0;//录制时长
                        // Only upload mode selects a clip. Otherwise originPath stays empty, and
                        // the check below returns before the fingerprinter runs.
                        if (session.isUploadMode()) {
                            List<VideoEditPlayParam> clipSourceList = session.getBeatEntity().mEditPlayParamList;
                            if (ListUtils.isEmpty(clipSourceList))
                                return null;
                            // The first clip longer than 5000 ms wins. For example, clip durations
                            // of 3000, 7000 and 9000 pick the 7000 clip, starting at its
                            // startTime.
                            for (VideoEditPlayParam entity : clipSourceList) {
                                //如果片段时长大于5秒，优先使用此片段音频
                                if (entity.duration > 5 * 1000) {
                                    originPath = entity.path;
                                    start = (int) entity.startTime;
                                    userAudioDuration = (int) entity.duration;
                                    break;
                                }
                            }
                            // Reached when no clip exceeds 5000 ms. The list was checked as
                            // non-empty above, so index 0 exists.
                            if (TextUtils.isEmpty(originPath)) {
                                //没有可用的片段，默认使用第一个视频的音频
                                VideoEditPlayParam firstEntity = clipSourceList.get(0);
                                originPath = firstEntity.path;
                                start = (int) firstEntity.startTime;
                                userAudioDuration = (int) firstEntity.duration;
                            }
                        }
                        // Caps at 15000 ms and maps 0 to -1, the same as in fingerprintUserAudio.
                        // For example, a chosen 40000 ms clip is fingerprinted for 15000 ms from
                        // its startTime.
                        userAudioDuration = Math.min(userAudioDuration, 15 * 1000);
                        userAudioDuration = userAudioDuration == 0 ? -1 : userAudioDuration;
                        String userAudioFingerPath = session.getUserAudioFingerPath();
                        if (TextUtils.isEmpty(originPath) || TextUtils.isEmpty(userAudioFingerPath)) {
                            return null;
                        }
                        int result = -1;
                        AudioConvert fingerApi = new AudioConvert();
                        try {
                            result = fingerApi.finger_process(originPath, userAudioFingerPath, start, userAudioDuration);
                        } catch (Throwable e) {
                            Logger.debug("FingerHelper", "fingerProcessOpt Throwable: " + Arrays.toString(e.getStackTrace()));
                        } finally {
                            fingerApi.finger_destroy();
                        }
                        Logger.debug("FingerHelper", "call: result = " + result);
                        LogUtil.info("FingerHelper", "fingerProcessOpt call: time = " + (SystemClock.elapsedRealtime() - startTime));
                        return result == 0 ? rx.Observable.just(userAudioFingerPath) : null;
                    }
                });
    }

    /**
     * 歌曲识别
     */
    public rx.Observable<AudioEntity> recognizeSong(final RecordSession session, boolean async, final boolean useConvert, final boolean isUpload) {
        // startTime is taken when the chain is built, so the logged total includes any delay
        // before subscription.
        final long startTime = SystemClock.elapsedRealtime();
        //获取指纹
        rx.Observable<String> fingerObservable = getInstance()
                .fingerprintSession(session, async)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Ignores the fingerprint and passes it only when isUpload is true. With
                        // false, the chain completes without emitting a song.
                        return isUpload;
                    }
                });
        //匹配歌曲
        rx.Observable<TrackSongEntity> songObservable = getInstance()
                .matchTrackSong(fingerObservable);
        //    包装返回值
        return songObservable.map(new Func1<TrackSongEntity, AudioEntity>() {
            @Override
            public AudioEntity call(TrackSongEntity trackSongEntity) {
                Logger.debug("FingerHelper", "call: " + JsonUtils.toJson(trackSongEntity));
                // Updates the session as a side effect, setting the song flag to 1 and storing the
                // match before details are fetched.
                session.setSongFlag(1);
                session.setTrackSongEntity(trackSongEntity);
                AudioEntity audioEntity = null;
                //请求歌曲详情
                AudioByHashProtocol protocol = new AudioByHashProtocol(AppContext.getContext());
                // The detail lookup by hash returns its handler directly, so it completes on the
                // pipeline's thread before mapping continues.
                FxProtocolClient.ResultHandler resultHandler = protocol.buildUrl(trackSongEntity.hash_128);
                if (resultHandler.isRequestSuccess()) {
                    audioEntity = JsonUtils.fromJson(resultHandler.getData(), AudioEntity.class);
                    if (audioEntity != null) {
                        //    存放在歌曲里面
                        trackSongEntity.cover = audioEntity.cover;
                        // The match is enriched with cover and album audio id, so the entity
                        // stored in the session above carries them too.
                        trackSongEntity.albumAudioId = audioEntity.albumAudioId;
                    }
                }
                // When the lookup fails or parses to null, an AudioEntity is built from the match
                // itself, with scid converted through NumberUtils.parseIntOrZero.
                if (audioEntity == null) {
                    audioEntity = new AudioEntity();
                    audioEntity.hash = trackSongEntity.hash_128;
                    audioEntity.audio_name = trackSongEntity.songname;
                    audioEntity.author_name = trackSongEntity.singername;
                    audioEntity.audio_id = NumberUtils.parseIntOrZero(trackSongEntity.scid);
                }
                LogUtil.info("FingerHelper", "distinguishSongOpt call:time= " + (SystemClock.elapsedRealtime() - startTime));
                return audioEntity;
            }
        });
    }

    /**
     * Same chain as recognizeSong, except the fingerprint comes from fingerprintUserAudio. The
     * session's converted or merged audio is fingerprinted from offset 0 and capped at 15000 ms,
     * instead of a chosen clip.
     */
    public rx.Observable<AudioEntity> recognizeSongWithFingerprint(final RecordSession session,
                                                          final boolean async, final boolean useConvertPath,
                                                          final boolean isUploadMode) {
        final long startTime = SystemClock.elapsedRealtime();
        /**获取指纹**/
        rx.Observable<String> fingerObservable = FingerprintHelper.getInstance()
                .fingerprintUserAudio(session, async, useConvertPath)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String fingerprint) {
                        // Passes the fingerprint only when isUploadMode is true, whatever its
                        // value.
                        return isUploadMode;
                    }
                });
        /**匹配歌曲**/
        rx.Observable<TrackSongEntity> songObservable = FingerprintHelper.getInstance()
                .matchTrackSong(fingerObservable);
        /**包装返回值**/
        return songObservable.map(new Func1<TrackSongEntity, AudioEntity>() {
            @Override
            public AudioEntity call(TrackSongEntity trackSongEntity) {
                Logger.debug("FingerHelper", "call: " + JsonUtils.toJson(trackSongEntity));
                session.setSongFlag(1);
                session.setTrackSongEntity(trackSongEntity);
                AudioEntity audioEntity = null;
                AudioByHashProtocol protocol = new AudioByHashProtocol(AppContext.getContext());
                FxProtocolClient.ResultHandler resultHandler = protocol.buildUrl(trackSongEntity.hash_128);
                if (resultHandler.isRequestSuccess()) {
                    audioEntity = JsonUtils.fromJson(resultHandler.getData(), AudioEntity.class);
                    if (audioEntity != null) {
                        trackSongEntity.cover = audioEntity.cover;
                        trackSongEntity.albumAudioId = audioEntity.albumAudioId;
                    }
                }
                if (audioEntity == null) {
                    audioEntity = new AudioEntity();
                    audioEntity.hash = trackSongEntity.hash_128;
                    audioEntity.audio_name = trackSongEntity.songname;
                    audioEntity.author_name = trackSongEntity.singername;
                    audioEntity.audio_id = NumberUtils.parseIntOrZero(trackSongEntity.scid);
                }
                LogUtil.info("FingerHelper", "distinguishSongOpt call:time= " + (SystemClock.elapsedRealtime() - startTime));
                return audioEntity;
            }
        });
    }

    /**
     * 匹配音频指纹，返回最佳匹配歌曲
     */
    public rx.Observable<TrackSongEntity> matchTrackSong(rx.Observable<String> fingerprintObservable) {
        // A null input returns null instead of an Observable. Otherwise empty paths are dropped,
        // each remaining path is sent for recognition and parsed, and null best matches are
        // filtered out, so subscribers see only real songs.
        return fingerprintObservable != null ? fingerprintObservable
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String fingerprint) {
                        return !TextUtils.isEmpty(fingerprint);
                    }
                })
                .map(new Func1<String, TrackSongEntity>() {
                    @Override
                    public TrackSongEntity call(String fingerprint) {
                        long startTime = SystemClock.elapsedRealtime();
                        // Logs whether this step runs on the main thread, because the recognition
                        // request below completes synchronously.
                        Logger.debug("FingerHelper", "call in main loop: " + (Looper.myLooper() == Looper.getMainLooper()));
                        //请求指纹识别结果
                        String result = computeFingerprint(fingerprint);
                        //匹配歌曲
                        TrackSongEntity trackSong = parseBestMatch(result);
                        LogUtil.info("FingerHelper", "trackFingerPrinter call:time =  " + (SystemClock.elapsedRealtime() - startTime));
                        return trackSong;
                    }
                }).filter(new Func1<TrackSongEntity, Boolean>() {
                    @Override
                    public Boolean call(TrackSongEntity entity) {
                        return entity != null;
                    }
                }) : null;
    }

}
