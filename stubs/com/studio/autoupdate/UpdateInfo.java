// Stand-in for the app auto-update library (com.studio.autoupdate): UpdateInfo, an offered version.
package com.studio.autoupdate;

public class UpdateInfo {

    public String versionName;
    public String desc;
    /** 1 when the update must be installed. */
    public int forceUpdate;
}
