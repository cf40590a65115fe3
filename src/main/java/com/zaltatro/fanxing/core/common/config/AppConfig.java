package com.zaltatro.fanxing.core.common.config;

import android.net.Uri;
import android.os.Environment;

import com.meituan.android.walle.WalleChannelReader;
import com.zaltatro.framework.component.utils.ContextProvider;

/**
 * The app's settings: storage folders, server addresses, channel and switches. The API base
 * address comes from the system property fx.api.base.url when it is set.
 */
public class AppConfig {

    private static final String DEFAULT_API_BASE_URL = "https://api.host.example/";

    /** The app's folder on the shared storage, ending with "/". */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fanxing/";
    public static final String VIDEO_CACHE_DIR = CACHE_DIR + "video_cache/";
    public static final String IMAGE_CACHE_DIR = CACHE_DIR + "image_cache/";
    /** Images the user saves from web pages. */
    public static final String IMAGE_DIR = CACHE_DIR + "image/";
    public static final String DRAFT_DIR = CACHE_DIR + "draft/";
    public static final String WORKS_DIR = CACHE_DIR + "works/";

    public static String getApiBaseUrl() {
        String url = System.getProperty("fx.api.base.url");
        return url != null && url.length() > 0 ? url : DEFAULT_API_BASE_URL;
    }

    /** The channel that the packer wrote into the APK, read with Walle; null when it has none. */
    public static String getChannel() {
        return WalleChannelReader.getChannel(ContextProvider.get().getContext());
    }

    public static boolean isUmsReportEnabled() {
        return true;
    }

    public static boolean isCrashReportEnabled() {
        return true;
    }

    /** The follow guide on the player page. */
    public static boolean isFeatureEnabled() {
        return true;
    }

    /** Milliseconds between two checks of the server addresses; 0 or less turns them off. */
    public static long getAckInterval() {
        return 10 * 60 * 1000L;
    }

    /** The API host, which answers the address checks when nothing else is known. */
    public static String getDefaultAckServer() {
        String host = Uri.parse(getApiBaseUrl()).getHost();
        return host != null ? host : "";
    }

    /** Further hosts for the address checks, comma-separated; none. */
    public static String getBackupAckServers() {
        return "";
    }
}
