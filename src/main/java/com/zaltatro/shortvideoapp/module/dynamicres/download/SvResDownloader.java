/*
 * A lazily created singleton downloader rooted at the svdyres folder under AppPaths.rootDir, the
 * same folder SvDyResImpl reads from. createTask wraps each item in an SvKgDownloadJob, the only
 * job type the base class actually queues.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import com.zaltatro.shortvideo.common.base.AppPaths;
import com.zaltatro.shortvideo.common.download.DownloadTask;
import com.zaltatro.shortvideoapp.module.dynamicres.SvResItem;

public class SvResDownloader extends SvBaseDownLoader<SvResItem> {

    private static SvResDownloader sInstance;

    public static SvResDownloader getInstance() {
        if (sInstance == null) {
            synchronized (SvResDownloader.class) {
                if (sInstance == null) {
                    String resDir = AppPaths.rootDir + "svdyres";
                    sInstance = new SvResDownloader(resDir);
                }
            }
        }
        return sInstance;
    }

    private SvResDownloader(String rootDir) {
        super(rootDir);
    }


    @Override
    public DownloadTask<SvResItem> createTask(SvResItem item) {
        return new SvKgDownloadJob(item);
    }
}
