package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.fanxing.core.common.config.AppConfig;

/**
 * The base addresses of the protocols that do not use the API base address.
 */
public class UrlConfig {

    /** The base of the start config, which is fetched before any other config is known. */
    public static String getStartProtocolUrl() {
        return AppConfig.getApiBaseUrl();
    }

    /** The base set on the debug page, or the API base without one. */
    public static String getCustomBaseUrl() {
        String custom = System.getProperty("fx.custom.base.url");
        return custom != null && custom.length() > 0 ? custom : AppConfig.getApiBaseUrl();
    }
}
