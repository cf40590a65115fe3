/*
 * Reports player performance metrics, with every report following the same sequence on an
 * ApmDataEnum entry: startRate, optional addParams, then end. Start-of-playback timing works as a
 * race: startPlayTiming posts a DelayTask on the main looper, and onPlayStateChanged with event 1,
 * 2 or 4 cancels it and reports success, error or stop. If none of those events arrives within
 * delayTime, the task reports a timeout as event 3. canStartTiming allows one timing per video
 * until reset() re-enables it. Buffering, audio buffer count, stream stats and bit rate are each
 * reported directly from the caller's values.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideoapp.module.player.share.ApmParamsBuilder;
import com.zaltatro.svplayer.IVideoPlayer;

/**
 * 类的介绍：apm上报
 */
public class PlayerApmReporter {
    public static final String TAG = PlayerApmReporter.class.getSimpleName();
    /**
     * Within this class it is only ever assigned true, here and in reset.
     */
    public boolean bufferingReady = true;
    public boolean canStartTiming = true;  //每个Video只计算一次首次播放耗时
    private Handler handler;
    private Runnable delayRun;
    /**
     * Timeout in milliseconds, read once from the config key when the reporter is constructed,
     * defaulting to 2000 ms.
     */
    private long delayTime = DKConfigHelper.getLong("apm_statistical_play_durtaion", 2000L);

    /**
     * Only the flags are restored; a DelayTask already posted stays scheduled, so a started timing
     * still ends in one report from onPlayStateChanged.
     */
    public void reset() {
        bufferingReady = true;
        canStartTiming = true;
    }

    /**
     * 开始播放耗时计时
     */
    public synchronized void startPlayTiming() {
        // A second call before reset returns without posting, so at most one timeout task is
        // posted per video.
        if (!canStartTiming) return;
        canStartTiming = false;
        // Posting through the main looper runs DelayTask on the main thread whatever thread calls
        // this; handler and delayRun are kept so onPlayStateChanged can remove the task.
        handler = new Handler(Looper.getMainLooper());
        delayRun = new DelayTask();
        handler.postDelayed(delayRun, delayTime);
    }

    /**
     * 音频和视频缓冲区状态
     *
     * @param mediatype 音频，视频
     * @param isReady   true 有数据 ;false 无数据
     */
    public synchronized void onBufferingReady(int mediatype, boolean isReady) {
        // Per the parameter doc, 0 is audio and 1 is video; any other value is only logged.
        if (mediatype == 0) {
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.startRate(isReady);
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.end();
        } else if (mediatype == 1) {
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.startRate(isReady);
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.end();
        }
        Logger.debug(TAG, "ampNoBufReady  ==>  mediaType=" + mediatype + " isBufferingReady =" + isReady);

    }

    /**
     * 缓冲区加载耗时
     *
     * @param mediatype 音频，视频
     * @param apmParams buf_time
     */
    public void reportBufferingTime(int mediatype, ApmParamsBuilder apmParams) {


        // The rate is always started as true here, and buf_time is copied from the builder;
        // apmParams must be non-null because getParam is called on it without a check.
        if (mediatype == 1) {
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.startRate(true);
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.addParams("buf_time", apmParams.getParam("buf_time"));
            ApmDataEnum.APM_PLAYER_BUFFERING_VIDEO_INFO.end();
        } else if (mediatype == 0) {
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.startRate(true);
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.addParams("buf_time", apmParams.getParam("buf_time"));
            ApmDataEnum.APM_PLAYER_BUFFERING_AUDIO_INFO.end();
        }

        Logger.debug(TAG, "mediaType =" + mediatype + "apmBufTime ==>" + apmParams);

    }

    /**
     * 音频缓冲次数
     */
    public void reportAudioBufferCount(int apmBufCount) {
        // Negative counts are clamped, so -3 is reported as "0".
        if (apmBufCount < 0) {
            apmBufCount = 0;
        }
        ApmDataEnum.APM_PLAYER_AUDIO_TOTAL_COLLECT.startRate(true);
        ApmDataEnum.APM_PLAYER_AUDIO_TOTAL_COLLECT.addParams("buf_cnt", apmBufCount + "");
        ApmDataEnum.APM_PLAYER_AUDIO_TOTAL_COLLECT.end();

        Logger.debug(TAG, "apmAudioBufCount ==>" + apmBufCount);

    }

    /**
     * 拉流统会打点上上报
     */
    public void reportPlayerStats(ApmParamsBuilder apmParams) {
        // A null builder is skipped silently, so reportStats never sees null.
        if (apmParams == null) {
            return;
        }

        reportStats(apmParams, ApmDataEnum.APM_PLAYER_VIDEO_TOTAL_COLLECT);
        Logger.debug(TAG, "  apmPlayer ==>" + apmParams);
    }

    /**
     * Copies six fixed keys from the builder into the entry, in this order, between startRate and
     * end.
     */
    private void reportStats(ApmParamsBuilder apmParams, ApmDataEnum apmDataEnum) {

        apmDataEnum.startRate(true);
        apmDataEnum.addParams("datetime", apmParams.getParam("datetime"));
        apmDataEnum.addParams("loadtime", apmParams.getParam("loadtime"));
        apmDataEnum.addParams("buf_cnt", apmParams.getParam("buf_cnt"));
        apmDataEnum.addParams("file_rate", apmParams.getParam("file_rate"));
        apmDataEnum.addParams("userdefined", apmParams.getParam("userdefined"));
        apmDataEnum.addParams("para1", apmParams.getParam("para1"));

        apmDataEnum.end();
    }

    /**
     * 计时延时到达后仍未结束，按超时上报
     */
    private class DelayTask implements Runnable {
        @Override
        public void run() {
            // The timeout goes through the same switch as outside events, as event 3.
            onPlayStateChanged(3);
        }
    }


    /**
     * 开始播放耗时---状态改变
     */
    public void onPlayStateChanged(int event) {
        switch (event) {
            case 1:  //成功
                // The report fires only while a timing is pending. Clearing delayRun makes later
                // 1, 2 or 4 events no-ops, so the first of success, error, stop or timeout wins.
                if (handler != null && delayRun != null) {
                    handler.removeCallbacks(delayRun);
                    delayRun = null;

                    Logger.debug(TAG, "apmPlaying ==>  OK");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.startRate(true);
                    ApmDataEnum.APM_PLAYER_START_PLAYING.end();
                }
                break;
            case 2: //失败
                if (handler != null && delayRun != null) {
                    handler.removeCallbacks(delayRun);
                    delayRun = null;

                    Logger.debug(TAG, "apmPlaying ==>  ERROR");
                    // Error and timeout share te E4 and differ only in fs, 1 here and 2 for
                    // timeout; stop uses E6.
                    ApmDataEnum.APM_PLAYER_START_PLAYING.startRate(false);
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("te", "E4");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("position", "01");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("fs", "1");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.end();
                }

                break;


            case 4: //假失败
                if (handler != null && delayRun != null) {
                    handler.removeCallbacks(delayRun);
                    delayRun = null;

                    Logger.debug(TAG, "apmPlaying ==>  STOP");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.startRate(false);
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("te", "E6");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("position", "01");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("fs", "1");
                    ApmDataEnum.APM_PLAYER_START_PLAYING.end();
                }

                break;

            case 3: //超时
                // Unlike the other cases, this one reports without checking handler or delayRun.
                // Nulling delayRun here stops a late success, error or stop from reporting a
                // second result.
                delayRun = null;
                Logger.debug(TAG, "apmPlaying ==>  TIME_OUT");
                ApmDataEnum.APM_PLAYER_START_PLAYING.startRate(false);
                ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("te", "E4");
                ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("position", "01");
                ApmDataEnum.APM_PLAYER_START_PLAYING.addParams("fs", "2");
                ApmDataEnum.APM_PLAYER_START_PLAYING.end();
                break;

            // Any other event value, such as 0, does nothing.
            default: //其他

                break;
        }

    }

    /**
     * 上报码率
     */
    public void reportBitRate(IVideoPlayer player) {
        // A null player sends nothing; the bit rate goes out under the key "frame" and the source
        // type under "para1".
        if (player != null) {
            long bitRate = player.getBitRate();
            int sourceType = resolveSourceType(player);
            //上报视频码率统计
            ApmDataEnum.APM_PLAYER_BIT_RATE.startRate(true);
            ApmDataEnum.APM_PLAYER_BIT_RATE.addParams("frame", bitRate + "");
            ApmDataEnum.APM_PLAYER_BIT_RATE.addParams("para1", sourceType + "");
            ApmDataEnum.APM_PLAYER_BIT_RATE.end();
            Logger.debug(TAG, "apmBitRate ==>" + bitRate);
        }
    }

    /**
     * The comment is lowercased and checked for "[r]" before "[i]". For example, "[R] iPhone"
     * gives 3, "[I] other" gives 2, and a null comment or one with neither tag gives 5. A comment
     * containing both tags is classed by "[r]".
     */
    public static int resolveSourceType(IVideoPlayer player) {
        int type = 5;
        String com = player.getComment();
        if (com == null) {
            return type;
        }
        com = com.toLowerCase();
        if (com.contains("[r]")) {
            if (com.contains("iphone")) {
                type = 3;
            } else {
                type = 4;
            }
        } else if (com.contains("[i]")) {
            if (com.contains("iphone")) {
                type = 1;
            } else {
                type = 2;
            }
        }

        return type;
    }
}
