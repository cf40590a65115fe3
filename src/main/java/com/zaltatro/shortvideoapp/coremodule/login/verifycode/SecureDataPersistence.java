/*
 * Stores strings encrypted in files under the app cache directory, one file per name. save and
 * clear post the write or delete to the RxJava io scheduler and only log the outcome.
 * writeEncrypted and readDecrypted run on the caller's thread and return their result directly.
 * Writing uses CipherUtil.encryptString and reading uses CipherUtil.decryptHex, both with the same
 * key, which is captured once together with the cache path when the class loads.
 */
package com.zaltatro.shortvideoapp.coremodule.login.verifycode;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.video.helper.CipherUtil;
import com.zaltatro.video.utils.AudioFileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import rx.Observable;
import rx.schedulers.Schedulers;

/*
* 客户端缓存加密工具
* */

/**
 * 安全数据持久化工具类
 */
public class SecureDataPersistence {
    /**
     * Both values are resolved once at class load; concatenating with "" turns a null result into
     * the text "null" instead of leaving the field null.
     */
    private static final String cacheDir = CacheDirUtils.getCacheDir(AppContext.getContext()) + "";
    private static final String encryptionKey = DisplayUtils.getAppKey(AppContext.getContext()) + "";

    /**
     * 保存数据到文件
     */
    public static void save(String data,String fileName) {
        Logger.debug("SecureDataPersistenceUtil","row data length ="+(data == null ? 0 : data.length()));
        // observeOn moves the map and the subscriber onto an io thread, so the caller returns
        // before the file is written; errors go to SimpleErrorAction.
        Observable.just(data)
            .observeOn(Schedulers.io())
            .map(new rx.functions.Func1<String, Boolean>() {
                @Override
                public Boolean call(String rData) {
                    return writeEncrypted(rData,fileName);
                }
            })
            .subscribe(new SimpleErrorAction<Boolean>() {
                @Override
                public void call(Boolean isSuccess) {
                    super.call(isSuccess);
                    Logger.debug("SecureDataPersistenceUtil","save isSuccess"+isSuccess);
                }
            });
    }

    /**
     * 工作方法，供本工具类内执行保存功能
     */
    public static boolean writeEncrypted(String data,String fileName) {
        File mCacheDir = new File(cacheDir);
        // mkdir creates only the last path level, so the parent folders must already exist.
        if (!mCacheDir.exists()) {
            mCacheDir.mkdir();
        }
        File cacheFile = new File(cacheDir+"/"+fileName);
        if (!cacheFile.exists()) {
            //不存在
            try {
                // A creation failure is only logged; any real problem then surfaces when
                // FileWriter opens the file below.
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter writer = null;
        try {
            String encryptData = CipherUtil.encryptString(data,encryptionKey);
            Logger.debug("SecureDataPersistenceUtil","encryptData data ="+encryptData);
            // FileWriter opens without append, so any existing contents are replaced.
            writer  = new BufferedWriter(new FileWriter(cacheFile));
            writer.write(encryptData);
            // The writer is closed here and again in finally; closing an already closed
            // BufferedWriter does nothing.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException returns false; unchecked exceptions from encryption propagate to
            // the caller, or to the error handler when called through save.
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 读取数据
     */
    public static String readDecrypted(String fileName) {
        String data = null;
        String unDecryptData;
        try {
            unDecryptData = AudioFileUtil.readFile(cacheDir+"/"+fileName);
            Logger.debug("SecureDataPersistenceUtil","unDecryptData data ="+unDecryptData);
            // A null read result or any exception leaves data null, so callers must handle a null
            // return.
            if (unDecryptData != null) {
                data = CipherUtil.decryptHex(unDecryptData,encryptionKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("SecureDataPersistenceUtil","DecryptData data length ="+(data == null ? 0 : data.length()));
        return data;
    }

    /**
     * 清除数据
     */
    public static void clear(String fileName) {
        // Deletion runs on an io thread and its result is only logged, so the caller cannot tell
        // whether the file was removed.
        Observable.just(cacheDir+"/"+fileName).observeOn(Schedulers.io())
                .map(new rx.functions.Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String filePth) {
                        return AudioFileUtil.delete(filePth);
                    }
                })
                .subscribe(new SimpleErrorAction<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        super.call(isSuccess);
                        Logger.debug("SecureDataPersistenceUtil","clearData"+" isSuccess"+isSuccess);
                    }
                });
    }
}
