/*
 * A configuration lookup base that ignores every key and returns the caller's default. getString
 * routes through getStringOrDefault with an empty default, so a subclass can override either.
 */
package com.zaltatro.shortvideo.common.helper;

public class ConfigHelper {

    protected ConfigHelper() {
    }

    public String getString(String key){
        return getStringOrDefault(key, "");
    }

    public int getInt(String key,int defaultValue){
        return defaultValue;
    }

    public String getStringOrDefault(String key,String defaultValue){
        return defaultValue;
    }

    public boolean getBoolean(String key,boolean defaultValue){
        return defaultValue;
    }
}
