/*
 * Converts dp and sp values to pixels with the display density of a given context, or of the
 * application context when none is given. Integer dp results are memoized in a shared static map
 * keyed by the value's decimal string.
 */
package com.zaltatro.moe.base.utils;

import android.content.Context;

import com.zaltatro.moe.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class DimenUtils {
    public static Map<String, Integer> cache = new HashMap<>();

    public static int getPixelSize(int size){
        final String key = String.valueOf(size);
        if(cache==null){
            cache = new HashMap<>();
        }
        // The first lookup of a size computes it with the application context, and later calls
        // return the stored result.
        if(!cache.containsKey(key)){
            cache.put(key, dpToPx(MyApplication.getContext(), size));
        }
        Integer v= cache.get(key);
        if(v==null){
            return 0;
        }else{
            return v;
        }
    }

    public static int dpToPx(Context mContext, float dp) {
        if (mContext == null) mContext = MyApplication.getContext();
        // With no context available at all, the value is returned unscaled.
        if (mContext == null) return (int) dp;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context mContext, float sp) {
        if (mContext == null) mContext = MyApplication.getContext();
        if (mContext == null) return (int) sp;
        // scaledDensity includes the user's font scale, so sp results follow text size settings.
        return (int) (sp * mContext.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
