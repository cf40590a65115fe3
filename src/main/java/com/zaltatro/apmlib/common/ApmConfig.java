/*
 * Holds the host app's configuration as a process-wide singleton. The app subclasses ApmConfig to
 * supply identity, keys and base URL, then calls init once. init stores the config with the
 * context, sets the shared debug flag and builds the network client, while the overridable getters
 * give defaults for the optional settings.
 */
package com.zaltatro.apmlib.common;

import android.content.Context;

import com.zaltatro.apmlib.ApmDebug;

public abstract class ApmConfig {

    private static ApmConfig instance;
    private static Context appContext;
    private static boolean debugMode = false;

    public abstract String getUserId();

    public abstract String getUserToken();

    public abstract String getBaseUrl();

    public abstract String getDeviceId();

    public abstract String getAppKey();

    public abstract String getAppSecret();

    public abstract String getAppId();

    public abstract int getAppType();

    /**
     * Unless overridden: SDK and platform type 0, reporting enabled, channel "0", not a test
     * environment.
     */
    public int getSdkType() {
        return 0;
    }

    public int getPlatformType() {
        return 0;
    }

    public boolean isReportEnabled() {
        return true;
    }

    public String getChannel() {
        return "0";
    }

    public boolean isTestEnvironment() {
        return false;
    }

    public static void init(Context context, ApmConfig config, boolean debug) {
        appContext = context;
        instance = config;
        debugMode = debug;
        ApmDebug.debug = debug;
        // Must come after instance is assigned, because ApiClient.init and DomainRegistry.refresh
        // both read getInstance().getBaseUrl().
        ApiClient.init();
    }

    public static ApmConfig getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

}
