/*
 * Stores and reads single values in the app-private share_data preferences file, picking the typed
 * SharedPreferences call from the runtime type of the value or default. put applies asynchronously
 * unless putWithCommitFlag asks for a synchronous commit; EditorCompat makes that choice and falls
 * back to commit when apply cannot be used. get must be given a default of the stored type,
 * because the default alone selects the getter.
 */
package com.zaltatro.shortvideo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

/**
 * 保存一些基本的数据，类型int，long，float，String，boolean
 *
 */

public class SharedPreferencesUtil {
    public static void put(Context context,String key,Object obj){
        putWithCommitFlag(context,key,obj,false);
    }
    public static void putWithCommitFlag(Context context,String key,Object obj,boolean commit){
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A null value goes to putString, which SharedPreferences treats as removing the key.
        if(obj == null || obj instanceof String){
            String value = (String) obj;
            editor.putString(key,value);
        }else if(obj instanceof Integer){
            int value = (int) obj;
            editor.putInt(key,value);
        }else if(obj instanceof Boolean){
            boolean value = (boolean) obj;
            editor.putBoolean(key,value);
        }else if(obj instanceof Float){
            float value = (float) obj;
            editor.putFloat(key,value);
        }else if(obj instanceof Long){
            long value = (long) obj;
            editor.putLong(key,value);
        }else{
            // Any other type, such as Double, is saved as its toString form; for example, 1.5
            // becomes the string 1.5 and must be read back with a String default.
            editor.putString(key,obj.toString());
        }
        EditorCompat.commitOrApply(editor, commit);
    }

    public static Object get(Context context,String key,Object defaultObj){
        SharedPreferences sp = context.getSharedPreferences("share_data",Context.MODE_PRIVATE);
        // A stored value of a type other than the default's makes SharedPreferences throw
        // ClassCastException, for example an Integer default for a key saved as a String.
        if(defaultObj == null || defaultObj instanceof String){
            return sp.getString(key,(String)defaultObj);
        }else if(defaultObj instanceof Integer){
            return sp.getInt(key,(Integer) defaultObj);
        }else if(defaultObj instanceof Boolean){
            return sp.getBoolean(key,(Boolean) defaultObj);
        }else if(defaultObj instanceof Float){
            return sp.getFloat(key,(Float) defaultObj);
        }else if(defaultObj instanceof Long){
            return sp.getLong(key,(Long) defaultObj);
        }
        // A default of an unsupported type, such as Double, returns null even when the key exists.
        return null;
    }

    /**
     * Source-only marker restricting key arguments to the listed constants; auto_save_imei is the
     * key DeviceUtil uses for the saved telephony id.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({key.auto_save_imei})
    public @interface key {
        String auto_save_imei = "auto_save_imei";
    }
    public static void remove(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences("share_data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // Removal goes through apply when available, so it reaches disk asynchronously.
        EditorCompat.apply(editor);
    }

    // 通过反射调用 apply，不可用或需要同步写入时使用 commit
    private static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used; null means apply is unavailable and
         * every write commits.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return null;
        }

        public static void apply(final SharedPreferences.Editor editor) {
            commitOrApply(editor, false);
        }

        /**
         * apply is tried only when commit is false and the method was found; a requested commit or
         * an exception from the reflective call drops through to the synchronous commit.
         */
        public static void commitOrApply(final SharedPreferences.Editor editor, boolean commit) {
            try {
                if (!commit) {
                    if (null != applyMethod) {
                        applyMethod.invoke(editor);
                        return;
                    }
                }
            } catch (Exception e) {
            }
            editor.commit();
        }
    }


}
