/*
 * Builds a one-line bracketed log header from fixed protocol and scheme tags, the app version
 * code, device maker and model, Android SDK level, a one-letter request-type code, a one-letter
 * connection code and the current local time.
 */
package com.zaltatro.shortvideoapp.common;

import android.os.Build;

import com.zaltatro.shortvideo.common.base.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 设备信息 */
public class DeviceInfoFormatter {

    public static String buildLogHeader(int httpType, int connectType) {
        final String protocolSign = "dk";
        final String androidVersion = String.valueOf(Build.VERSION.SDK_INT);// Android系统版本
        String httpStr = "";
        // Only httpType 1, 2 and 10 map to a letter; any other value leaves the slot empty, so it
        // prints as [].
        if (httpType == 1) {
            httpStr = "r";
        } else if (httpType == 2) {
            httpStr = "i";
        } else if (httpType == 10) {
            httpStr = "b";
        } else {
            httpStr = "";
        }
        String https = "h";
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());

        String connectTypeStr = "";
        // connectType 1 gives f and every other value gives b, so an unknown type is reported as
        // b.
        if (connectType == 1) {
            connectTypeStr = "f";
        } else {
            connectTypeStr = "b";
        }
        return String.format("[p:%s][%s][%s][%s][Android %s][%s][%s][%s][%s]", protocolSign,
                String.valueOf(AppContext.getVersionCode()), Build.MANUFACTURER, Build.MODEL, androidVersion, httpStr, https,
                connectTypeStr, timeStamp);
    }

}
