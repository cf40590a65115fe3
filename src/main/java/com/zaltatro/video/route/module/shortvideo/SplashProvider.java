package com.zaltatro.video.route.module.shortvideo;

import android.content.Context;

import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;

/**
 * Registered as "SplashHelper": the splash image kept from the server, and showing it.
 */
public interface SplashProvider {

    SvSplashImageEntity getCachedSplash(Context context);

    void showSplash(Context context, SvSplashImageEntity entity);
}
