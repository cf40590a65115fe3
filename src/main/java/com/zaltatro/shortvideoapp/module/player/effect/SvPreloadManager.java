/*
 * Tracks the list of works and the position being watched. When the viewer moves forward, it asks
 * for the next work's play URL to be fetched ahead by posting it in a ShareContentEvent. Callers
 * hand over the list and position through preload, or through updateOpusList and updateIndex, and
 * then call preloadNext. reset returns the indexes to their start values.
 */
package com.zaltatro.shortvideoapp.module.player.effect;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.player.event.ShareContentEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Desc: 短视频预加载
 */

public class SvPreloadManager {

    /**
     * Re-read from config on each updateOpusList, defaulting to on. Checked by preloadNext and stopPreload.
     */
    private boolean enabled = true;
    private List<OpusInfo> opusList;
    private int currentIndex;
    private int lastIndex = -1;
    private String url;

    /**
     * Logs download progress and unregisters itself once the URL is fully cached.
     */
    private DownLoadProgressListener progressListener = new DownLoadProgressListener() {
        @Override
        public void onProgress(String url, int percentsAvailable, float speedKbps) {
            LogUtil.debug("SVPreLoadMgr", "preDownloadSv--onProgress: url=" + url + " percentAvailable=" + percentsAvailable);
            if (percentsAvailable == 100) {
                MediaDownload.getProxy().unregisterCacheListener(this, url);
            }
        }
    };

    private SvPreloadManager() {}

    /**
     * The holder creates the single instance on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static final SvPreloadManager INSTANCE = new SvPreloadManager();
    }
    public static SvPreloadManager getInstance() {
        return SvPreloadManager.Holder.INSTANCE;
    }


    public void preload(List<OpusInfo> opusList, int currentIndex) {
        updateOpusList(opusList);
        updateIndex(currentIndex);
    }

    public void updateOpusList(List<OpusInfo> opusList) {
        enabled = DKConfigHelper.getInt("dk_sv_pre_download_enable", 1) == 1;
        this.opusList = opusList;
    }

    public void updateIndex(int currentIndex) {
        // The first index after start or reset also becomes the previous one, so the first
        // preloadNext counts as forward. Later calls keep the prior index: 3 then 2 leaves
        // lastIndex 3 and currentIndex 2, and nothing is preloaded.
        if (lastIndex == -1) {
            lastIndex = currentIndex;
        } else {
            lastIndex = this.currentIndex;
        }
        this.currentIndex = currentIndex;
    }

    public void preloadNext() {
        if (!enabled) return;
        /**
         * 只向后加载，向前不加载
         */
        if (currentIndex >= lastIndex) {
            if (opusList != null && opusList.size() > currentIndex + 1) {
                OpusInfo nextOpusInfo = opusList.get(currentIndex + 1);
                if (nextOpusInfo != null && !TextUtils.isEmpty(nextOpusInfo.getId())) {
                    EventBus.getDefault().post(new ShareContentEvent(nextOpusInfo.getPlayUrl()));
                }
            }
        }
    }

    private void stopPreload() {
        if (!enabled) return;
        if (!TextUtils.isEmpty(url)) {
            MediaDownload.getProxy().unregisterCacheListener(progressListener, url);
            LogUtil.debug("SVPreLoadMgr", "stop preDownloadSv : url=" + url);
            MediaDownload.shutdownClient(url);
        }
    }

    /**
     * Both indexes go back to -1 so the next updateIndex starts fresh.
     */
    public void reset() {
        lastIndex = -1;
        currentIndex = -1;
        opusList = null;
        stopPreload();
    }
}
