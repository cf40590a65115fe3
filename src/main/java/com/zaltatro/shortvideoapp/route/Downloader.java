/*
 * Singleton for the IDownloader route whose one job is making beat loaders.
 */
package com.zaltatro.shortvideoapp.route;

import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.video.route.module.shortvideo.IDownloader;
import com.zaltatro.video.route.module.shortvideo.ShortVideoBeatLoader;

public class Downloader implements IDownloader {

    private Downloader() {
    }

    public static Downloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final Downloader INSTANCE = new Downloader();
    }

    @Override
    public ShortVideoBeatLoader createBeatLoader() {
        return new RecordMaterialDownloadManager();
    }
}
