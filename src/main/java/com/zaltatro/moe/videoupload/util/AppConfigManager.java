/*
 * Gives video length limits from an AppConfigEntity loaded from ObjectStore under the key
 * AppConfigEntity, with fixed defaults when none is stored. It also has a static check of a probed
 * video format. The shared instance is built lazily by the holder class on the first getInstance
 * call, so the config is read once for it.
 */
package com.zaltatro.moe.videoupload.util;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.ObjectStore;
import com.zaltatro.moe.splash.entity.AppConfigEntity;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

public class AppConfigManager {
    private AppConfigEntity config;

    public AppConfigManager(){
        ObjectStore store = new ObjectStore(MyApplication.getContext(), "AppConfigEntity");
        config = (AppConfigEntity) store.load(AppConfigEntity.class);
    }

    public static AppConfigManager getInstance(){
        return InstanceHolder.instance;
    }

    public int getPostVideoMaxLength(){
        if(config != null){
            // The stored value is in seconds; multiplying by 1000 gives milliseconds, so 15
            // becomes 15000.
            return config.getBlock_post_video_max_length()*1000;
        }
        return 60000;//默认60s
    }

    public int getPostVideoMinLength(){
        if(config != null){
            return config.getBlock_post_video_min_length()*1000;
        }
        return 5000;//默认5s
    }

    public int getTrainVideoMax(){
        if(config != null){
            return config.getTrain_video_max();
        }
        return 0;
    }

    private static class InstanceHolder{
        static final AppConfigManager instance = new AppConfigManager();
    }

    /**
     * Accepts only H.264 video whose major brand is present and does not start with qt and whose
     * pixel format is present and does not start with yuv422p; brand isom with yuv420p passes.
     */
    public static boolean isSupportedVideo(MediaInfo mInfo){
        return (mInfo != null && "h264".equalsIgnoreCase(mInfo.v_codec_name)
                && mInfo.major_brand != null && !mInfo.major_brand.startsWith("qt")
                && mInfo.pix_fmt != null && !mInfo.pix_fmt.startsWith("yuv422p"));
    }
}
