/*
 * Loads drawables from a user-chosen skin folder on external storage, falling back to the app's
 * own drawable resources. A single shared instance reads the current skin name from the "skin"
 * SharedPreferences at creation. changeSkin stores a new name there and notifies every registered
 * listener, after which getDrawable looks up SKINPATH/skinName/iconName. An empty name means no
 * skin, so only bundled resources are used.
 */
package com.zaltatro.framework.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ChangeSkin {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().toString();
    /**
     * SKINFILENAME is a compile-time constant, so it is inlined here even though it is declared
     * below, giving a path ending in "/skin".
     */
    public static final String SKINPATH = ROOT_DIR + "/Android/data/com.zaltatro.voicecommunity/" + ChangeSkin.SKINFILENAME;
    private static final String SKINFILENAME = "skin";
    private static final String SKINNAME = "skinname";
    private Context mContext;
    private String skinName;
    private static ChangeSkin instances;

    private ArrayList<OnSkinChangedListener> skinChangedListeners = new ArrayList<OnSkinChangedListener>();

    private ChangeSkin(Context mContext) {
        skinName = getString(mContext, SKINNAME, "");
        this.mContext = mContext;
    }

    /**
     * Lazily creates the single instance; the Context from the first call is kept and later ones
     * are ignored.
     */
    public static ChangeSkin getInstances(Context mContext) {
        if (instances==null){
            instances = new ChangeSkin(mContext);
        }
         return instances;
    }

    private SharedPreferences getSharedPreferences(Context c) {
        return c.getSharedPreferences(SKINFILENAME, Context.MODE_MULTI_PROCESS);
    }

    private boolean putString(Context c, String key, String value) {
        boolean result = false;
        // commit writes synchronously and returns whether the write succeeded; changeSkin ignores
        // the result.
        result = getSharedPreferences(c).edit().putString(key, value).commit();
        return result;
    }

    private String getString(Context c, String key, String value) {
        return getSharedPreferences(c).getString(key, value);
    }

    public Drawable getDrawable(String iconName) {
        Drawable drawable = null;
        FileInputStream fis = null;

        if (skinName != null && !"".equals(skinName)) {
            try {
                // A missing file raises FileNotFoundException, an IOException, so the catch falls
                // back to the drawable resource with the same name.
                String file = SKINPATH + "/" + skinName + "/" + iconName;
                fis = new FileInputStream(new File(file));
                drawable = Drawable.createFromStream(fis, null);
                fis.close();
            } catch (IOException e) {
                if (mContext != null) {
                    int resID = mContext.getResources().
                            getIdentifier(iconName, "drawable", mContext.getPackageName());
                    drawable = mContext.getResources().getDrawable(resID);
                }
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (mContext != null) {
                int resID = mContext.getResources().
                        getIdentifier(iconName, "drawable", mContext.getPackageName());
                drawable = mContext.getResources().getDrawable(resID);
            }
        }
        return drawable;
    }

    public void changeSkin(String skinName) {
        // The field is updated before listeners run, so a listener calling getDrawable already
        // sees the new skin.
        this.skinName = skinName;
        putString(mContext, SKINNAME, skinName);
        for (ChangeSkin.OnSkinChangedListener listener : skinChangedListeners) {
            listener.onSkinChanged(skinName);
        }
    }

    public void setOnSkinChangedListener(OnSkinChangedListener skinChangedListener) {
        // Null listeners are ignored; adding the same listener twice makes it receive each change
        // twice.
        if (skinChangedListener != null) {
            this.skinChangedListeners.add(skinChangedListener);
        }
    }

    /**
     * 标记皮肤修改了
     */
    public interface OnSkinChangedListener {
        void onSkinChanged(String skinName);
    }

}
