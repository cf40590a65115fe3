package com.zaltatro.shortvideoapp.module.videoedit.route;

import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.video.route.module.shortvideo.ISettings;
import com.zaltatro.video.route.module.shortvideo.IStatService;

/**
 * The edit screen's settings and statistics, registered as "VideoEditSettings" and
 * "StatService": the voice-volume lock comes from the server config, the edit time goes to the
 * statistics.
 */
public class VideoEditSettings implements ISettings, IStatService {

    private static final VideoEditSettings INSTANCE = new VideoEditSettings();

    public static VideoEditSettings getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isVoiceVolumeLocked() {
        return DKConfigHelper.getInt("sv_voice_volume_locked", 0) == 1;
    }

    @Override
    public void onEditDuration(long costTime) {
        if (costTime > 0) {
            StatisticsReporter.onEvent("dk_video_edit_duration", String.valueOf(costTime));
        }
    }
}
