// Stand-in for the Umeng analytics SDK: MobclickAgent. Umeng analytics is not rebuilt; the
// settings are kept and nothing is sent anywhere.
package com.umeng.analytics;

public class MobclickAgent {

    private static PageMode pageMode;
    private static long sessionContinueMillis;

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }
}
