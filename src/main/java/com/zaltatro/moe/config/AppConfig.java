/*
 * Lazily created singleton that exposes timing and config constants from AppConstants; the nested
 * holder is initialized on the first getInstance call, which the JVM makes thread-safe without
 * locking.
 */
package com.zaltatro.moe.config;

import com.zaltatro.moe.utils.AppConstants;

public class AppConfig {
    public int getTenSecondMs() {
        return AppConstants.TEN_SECOND_MS;
    }

    public int getOneMinuteMs() {
        return AppConstants.ONE_MINUTE_MS;
    }

    private static class SingletonHolder {
        final static AppConfig INSTANCE = new AppConfig();

    }

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return AppConfig.SingletonHolder.INSTANCE;
    }

    public int getConfigValue() {
        return AppConstants.CONFIG_VALUE;
    }
}
