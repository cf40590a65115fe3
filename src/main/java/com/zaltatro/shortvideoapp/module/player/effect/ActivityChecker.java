/*
 * Tells whether enough live instances of one activity class are already open, by scanning the weak
 * references that AppContext keeps.
 */
package com.zaltatro.shortvideoapp.module.player.effect;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.AppContext;

import java.lang.ref.WeakReference;

public class ActivityChecker {

    /**
     * Cleared references and finishing activities don't count, and classes are matched by name;
     * with instanceMax 2, one live and one finishing instance give false.
     */
    public static boolean hasActivityInstances(Class activityClass,int instanceMax) {
        if(instanceMax <= 0) {
            return false;
        }
        int count = 0;
        for (WeakReference<Activity> ref : AppContext.getActivityRefs()) {
            if (ref == null) continue;
            Activity ac = ref.get();
            if (ac == null || ac.isFinishing()) continue;
            if (TextUtils.equals(ac.getClass().getName(), activityClass.getName())) {
                count++;
                if(count >= instanceMax) {
                    return true;
                }
            }
        }
        return false;
    }


}
