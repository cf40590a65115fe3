package com.zaltatro.common.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zaltatro.moe.MyApplication;

/**
 * Hands out the colours, drawables and strings of the current skin. The app ships one skin, its
 * own resources, so each lookup reads the application's resources.
 */
public class SkinManager {

    private static volatile SkinManager instance;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    private Context context() {
        return MyApplication.getContext();
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    public String getString(int resId) {
        return context().getString(resId);
    }
}
