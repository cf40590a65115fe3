/*
 * Gathers the short-video services into one lazily built singleton. The first getInstance call
 * initializes the holder class, which runs the private constructor once. The constructor reads
 * each service from ServiceRouter by its key and casts it to the interface callers use through the
 * public fields.
 */
package com.zaltatro.video.route;

import com.zaltatro.router.ServiceRouter;
import com.zaltatro.video.route.module.shortvideo.AudioPlayer;
import com.zaltatro.video.route.module.shortvideo.DraftListener;
import com.zaltatro.video.route.module.shortvideo.IClippingFrameProvider;
import com.zaltatro.video.route.module.shortvideo.IClippingVideoUtil;
import com.zaltatro.video.route.module.shortvideo.IDeviceInfo;
import com.zaltatro.video.route.module.shortvideo.IEditModule;
import com.zaltatro.video.route.module.shortvideo.IRecordModule;
import com.zaltatro.video.route.module.shortvideo.ISettings;
import com.zaltatro.video.route.module.shortvideo.IStatService;
import com.zaltatro.video.route.module.shortvideo.IDownloader;
import com.zaltatro.video.route.module.shortvideo.IFiltersProvider;
import com.zaltatro.video.route.module.shortvideo.IMaterialSelectUtil;
import com.zaltatro.video.route.module.shortvideo.IPlayerConfig;

/**
 * The short-video services, read from {@link ServiceRouter} under the names the module's route
 * registrar gives them. A service that was not registered when the router was first asked for
 * stays null.
 */
public class VideoRouter {

    /**
     * Every field is final and set only in the constructor, so a later registration never reaches
     * these values.
     */
    public final IClippingVideoUtil clippingVideoUtil;
    public final IMaterialSelectUtil materialSelectUtil;
    public final IDownloader downloader;
    public final IClippingFrameProvider clippingFrameProvider;
    public final IFiltersProvider filtersProvider;
    public final DraftListener draftListener;
    public final AudioPlayer audioPlayer;
    public final IPlayerConfig playerConfig;
    public final IDeviceInfo deviceInfo;
    public final IEditModule editModule;
    public final IRecordModule recordModule;
    public final ISettings settings;
    public final IStatService statService;

    private VideoRouter() {
        ServiceRouter router = ServiceRouter.getInstance();
        // Each cast is checked at run time. A null passes through. An object of the wrong type
        // throws ClassCastException, which fails the holder's initialization and makes later
        // getInstance calls fail too.
        clippingVideoUtil = (IClippingVideoUtil) router.get("ClippingVideoUtil");
        materialSelectUtil = (IMaterialSelectUtil) router.get("MaterialSelectUtil");
        downloader = (IDownloader) router.get("IDownloader");
        clippingFrameProvider = (IClippingFrameProvider) router.get("ClippingFrameProvider");
        filtersProvider = (IFiltersProvider) router.get("FiltersProvider");
        // Some keys differ from their field's type name. Only the key string matters to the
        // lookup, so a changed key must match what the registrar uses.
        draftListener = (DraftListener) router.get("SessionManager");
        audioPlayer = (AudioPlayer) router.get("SVMediaPlayerHelper");
        playerConfig = (IPlayerConfig) router.get("HardwareDecodeHelper");
        deviceInfo = (IDeviceInfo) router.get("BeatSupportHelper");
        editModule = (IEditModule) router.get("EditModule");
        recordModule = (IRecordModule) router.get("RecordModule");
        settings = (ISettings) router.get("VideoEditSettings");
        statService = (IStatService) router.get("StatService");
    }

    public static VideoRouter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder once, under its own lock, on first use. Concurrent callers
     * therefore share one instance without explicit synchronization.
     */
    private static class InstanceHolder {
        private static final VideoRouter INSTANCE = new VideoRouter();
    }
}
