/*
 * A lazily created singleton that answers string lookups from a held JSON object of device info
 * when present, otherwise from ConfigHelper's empty default.
 */
package com.zaltatro.shortvideo.common.helper;

import android.support.annotation.StringDef;

import org.json.JSONObject;

public class SvDeviceInfoHelper extends ConfigHelper{
    private static SvDeviceInfoHelper instance;
    private JSONObject info;

    protected SvDeviceInfoHelper() {
    }

    public static SvDeviceInfoHelper getInstance(){
        if (instance == null) {
            synchronized (SvDeviceInfoHelper.class) {
                if(instance ==null)
                instance = new SvDeviceInfoHelper();
            }
        }
        return instance;
    }

    @Override
    public String getString(String key) {
        // optString yields an empty string for a missing key, so with info set an absent key gives
        // the same result as the fallback path.
        if (info != null) {
            return info.optString(key);
        }else{
            return super.getString(key);
        }
    }

    @StringDef({
            Info.cpu_info,
    })
    public @interface Info {
        String cpu_info = "cpu_info";
    }
}
