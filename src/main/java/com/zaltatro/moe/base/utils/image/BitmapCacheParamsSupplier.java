package com.zaltatro.moe.base.utils.image;

import android.app.ActivityManager;

import com.facebook.imagepipeline.cache.DefaultBitmapMemoryCacheParamsSupplier;

/**
 * Sizes Fresco's bitmap memory cache from the memory class of the device.
 */
public class BitmapCacheParamsSupplier extends DefaultBitmapMemoryCacheParamsSupplier {

    public BitmapCacheParamsSupplier(ActivityManager activityManager) {
        super(activityManager);
    }
}
