/*
 * Persists one object per key, first as JSON in shared preferences and otherwise as a
 * Java-serialized private file named after the key. load tries the JSON and falls back to the file
 * when it is empty or unreadable. save writes JSON and writes the file only if that throws, while
 * saving null clears both. Preferences go through the application context, files through the
 * constructor's context.
 */
package com.zaltatro.moe.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.gson.GsonUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStore<T> {
    private final String key;
    private final Context context;

    public ObjectStore(Context paramContext, String key) {
        this.context = paramContext;
        this.key = key;
    }

    /**
     * Returns null when neither the preference nor the file yields an object; a JSON parse error
     * is printed only in debug builds.
     */
    public T load(Class<T> tClass) {
        T object = null;

        try {
            String jsonStr = SharedPrefsUtil.getSharedString(MyApplication.getContext(),key);
            if (!TextUtils.isEmpty(jsonStr))
                object = GsonUtils.getGson().fromJson(jsonStr, tClass);
        } catch (Exception e) {
            if(KGLog.isDebug())
                e.printStackTrace();
        }
        if (object == null)
            return loadFromFile();

        return object;
    }

    public void save(T paramT) {
        try {

            // An empty string is what load treats as absent, and deleting the file keeps the
            // fallback from returning the old value.
            if (paramT==null) {
                SharedPrefsUtil.putSharedString(MyApplication.getContext(), key,"");
                context.deleteFile(key);
            } else {
                SharedPrefsUtil.putSharedString(MyApplication.getContext(), key, GsonUtils.getGson().toJson(paramT));
            }
        } catch (Exception e) {
            if(KGLog.isDebug())
                e.printStackTrace();
            // The file is written only when JSON storage throws; load reads it back while the
            // preference stays empty.
            saveToFile(paramT);
        }
    }

    @Deprecated
    public T loadFromFile() {
        T object = null;
        FileInputStream in = null;
        ObjectInputStream ois = null;
        try {
            in = context.openFileInput(key);
            ois = new ObjectInputStream(in);
            object = (T) ois.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            KGLog.d(e.getMessage());
        } finally {
            // 关闭流
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    KGLog.d(e.getMessage());
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    KGLog.d(e.getMessage());
                }
            }
        }
        return object;
    }

    @Deprecated
    public void saveToFile(T object) {
        FileOutputStream outputStream = null;
        ObjectOutputStream os = null;
        try {
            outputStream = context.openFileOutput(key, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(outputStream);
            // T must be Serializable here; otherwise writeObject throws NotSerializableException,
            // which is only logged.
            os.writeObject(object);
            os.flush();
        } catch (IOException e) {
            KGLog.d(e.getMessage());
        } finally {
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    KGLog.d(e.getMessage());
                }

            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    KGLog.d(e.getMessage());
                }
        }
    }

}
