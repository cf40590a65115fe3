/*
 * Singleton behind the IClippingVideoUtil route that merges imported materials into one output
 * video by handing the work to VideoMaterialUtil.
 */
package com.zaltatro.shortvideoapp.route;

import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.VideoMaterialUtil;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.video.route.module.shortvideo.IClippingVideoUtil;

import java.util.List;

public class ClippingVideoUtil implements IClippingVideoUtil {


    private ClippingVideoUtil() {
    }

    public static ClippingVideoUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ClippingVideoUtil INSTANCE = new ClippingVideoUtil();
    }

    /**
     * All seven arguments go through unchanged and in the same order; results reach the caller
     * only through listener, since this method returns nothing.
     */
    @Override
    public void mergeMaterials(Context context, String id, List<ImportMaterial> videoList, int type, String outputVideo, ClippingListener listener, boolean shouldVideoReverse) {
        VideoMaterialUtil.mergeMaterialsDefault(context,id,videoList,type,outputVideo,listener,shouldVideoReverse);
    }
}
