/*
 * Each save writes all five fields through one editor and apply(), so they change together and the
 * disk write happens in the background. The getters read each field separately from the same file.
 * They go through the application context, so any Context can be passed.
 */
package com.zaltatro.shortvideo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The location the user picked or that was located, kept in preferences: its type, the province
 * (area id and name) and the city (Gaode city code and name).
 */
public class LocationPrefs {

    /**
     * Renaming the file or any key loses the values saved under the old name.
     */
    private static final String PREFS_NAME = "sv_location";
    private static final String KEY_TYPE = "location_type";
    private static final String KEY_AREA_ID = "area_id";
    private static final String KEY_PROVINCE_NAME = "province_name";
    private static final String KEY_GAODE_CODE = "gaode_code";
    private static final String KEY_CITY_NAME = "city_name";

    public static void saveLocation(Context context, int locationType, String areaId, String provinceName,
                                    String gaodeCode, String cityName) {
        // A null string is stored as a removal, because putString with null removes the key, so
        // the matching getter then returns null.
        prefs(context).edit()
                .putInt(KEY_TYPE, locationType)
                .putString(KEY_AREA_ID, areaId)
                .putString(KEY_PROVINCE_NAME, provinceName)
                .putString(KEY_GAODE_CODE, gaodeCode)
                .putString(KEY_CITY_NAME, cityName)
                .apply();
    }

    /** 0 when none was saved. */
    public static int getLocationType(Context context) {
        return prefs(context).getInt(KEY_TYPE, 0);
    }

    public static String getAreaId(Context context) {
        // This returns null when nothing was saved or null was saved; the same holds for the other
        // string getters.
        return prefs(context).getString(KEY_AREA_ID, null);
    }

    public static String getProvinceName(Context context) {
        return prefs(context).getString(KEY_PROVINCE_NAME, null);
    }

    public static String getGaodeCode(Context context) {
        return prefs(context).getString(KEY_GAODE_CODE, null);
    }

    public static String getCityName(Context context) {
        return prefs(context).getString(KEY_CITY_NAME, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
