/*
 * Both fields start as empty strings, so a fresh instance produces empty values rather than
 * dropping the keys.
 */
package com.zaltatro.moe.h5.authenticate.b;

public class VersionInfo {

    String status = "";
    String version = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
