/*
 * Maps a SourcePath and an event name to a code held in EventCodeTable, using a key that joins
 * path, other name and name with hyphens. A null path, or a key with no entry, yields an empty
 * string.
 */
package com.zaltatro.moe.common.report;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.path.SourcePath;

import javax.annotation.Nonnull;

public class EventCodeResolver extends EventCodeTable {

    public static String resolveEventCode(SourcePath sourcePath, @Nonnull String name) {
        if (null == sourcePath) {
            return "";
        }
        //根据传入的path , otherName , name 中转一下
        String mapPath = String.format("%s-%s-%s", sourcePath.getSourcePath(), sourcePath.getOtherName(), name);
        // Example: path "RecPostActivity-RecommendedCircleFragment", other name "" and name
        // "EventCircleClick" give "RecPostActivity-RecommendedCircleFragment--EventCircleClick",
        // which maps to "30". A null other name formats as "null".
        String result = eventCodes.get(mapPath);
        if (KGLog.isDebug()) {
            KGLog.d("mapPath :" + mapPath + "   result :" + result);
        }
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        // The exception is thrown only to print a stack trace for the missing key; callers never
        // see it and get "" instead.
        try {
            throw new Exception("mapPath :" + mapPath + " is not exits!!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
