/*
 * Uploads a single image file through ApiClient using the app-wide OkHttpClient, passing the tag
 * "MoeUploadImageUtils" with the request. uploadImageAsync runs uploadAndNotify on a new thread
 * and posts the outcome to the main thread. uploadAndNotify turns the UIGeter from uploadFile into
 * one callback call, and uploadFile turns any exception into a failed result. cancelUploads
 * cancels queued and running calls on the shared dispatcher whose request tag equals that string.
 */
package com.zaltatro.moe.utils;

import android.os.Handler;
import android.os.Looper;

import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.moe.common.ApiClient;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * 图片上传工具类（单例模式）
 */
public class ImageUploader {

    /**
     * 上传回调接口
     */
    public interface UploadCallback {
        /**
         * Receives the UIGeter return object cast to String.
         */
        void onSuccess(String uploadPath);
        void onFailure(String errorMessage);
    }

    /** 主线程 Handler */
    protected static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /** OkHttpClient 客户端 */
    private OkHttpClient httpClient;

    /**
     * 私有构造函数，防止外部实例化
     */
    private ImageUploader() {
        // Runs once, because SingletonHolder builds the only instance on first use.
        initHttpClient();
    }

    /**
     * 单例静态内部类持有者
     */
    private static class SingletonHolder {
        /**
         * The JVM initialises this holder class on the first getInstance call, and class
         * initialisation is thread-safe, so exactly one instance is created without locking.
         */
        static final ImageUploader INSTANCE = new ImageUploader();
    }

    /**
     * 获取单例实例
     * @return ImageUploader 实例
     */
    public static ImageUploader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化 OkHttpClient（使用应用全局客户端）
     */
    private void initHttpClient() {
        if (httpClient == null) {
            // The client is shared with the rest of the app, so its dispatcher holds unrelated
            // calls too; that is why cancelUploads filters by tag.
            httpClient = OkHttpClientUtil.getInstall().getOkHttpClient();
        }
    }

    /**
     * 异步上传图片文件
     * @param imageFile 要上传的图片文件
     * @param callback  上传结果回调
     */
    public void uploadImageAsync(File imageFile, UploadCallback callback) {
        // Every call starts a new thread with no pool or limit; callback is called without a null
        // check, so it must be non-null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadAndNotify(imageFile, new UploadCallback() {
                    @Override
                    public void onSuccess(final String uploadPath) {
                        // Both outcomes are posted to the main looper, so the caller's callback
                        // can touch UI.
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(uploadPath);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String errorMessage) {
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(errorMessage);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 上传图片并触发回调
     * @param imageFile 图片文件
     * @param callback  回调接口
     */
    public void uploadAndNotify(File imageFile, UploadCallback callback) {
        // Synchronous: it blocks the calling thread for the whole request, and the callback runs
        // on that same thread.
        UIGeter result = uploadFile(imageFile);
        if (result.isSuccess()) {
            // A non-String return object would throw ClassCastException here.
            callback.onSuccess((String) result.getReturnObject());
        } else {
            callback.onFailure(result.getMessage());
        }
    }

    /**
     * 执行实际的文件上传请求
     * @param imageFile 图片文件
     * @return 上传结果（包含成功/失败状态和返回数据）
     */
    public UIGeter uploadFile(File imageFile) {
        try {
            // Any exception from the request becomes a failed UIGeter with a fixed user-facing
            // message, so through uploadAndNotify the caller sees onFailure instead of a thrown
            // exception.
            return ApiClient.getInstance().uploadImage(
                httpClient,
                imageFile,
                "MoeUploadImageUtils"
            );
        } catch (Exception e) {
            UIGeter result = new UIGeter();
            result.setSuccess(false);
            result.setMessage("上传失败，请稍后再试");
            return result;
        }
    }

    /**
     * 取消所有上传请求
     */
    public void cancelUploads() {
        // With no client there are no calls to cancel.
        if (httpClient == null) return;
        // 遍历并取消所有带有 "MoeUploadImageUtils" 标签的请求
        for (okhttp3.Call call : httpClient.dispatcher().queuedCalls()) {
            if ("MoeUploadImageUtils".equals(call.request().tag())) {
                call.cancel();
            }
        }
        // The dispatcher keeps queued and running calls in separate lists, so both must be
        // scanned.
        for (okhttp3.Call call : httpClient.dispatcher().runningCalls()) {
            if ("MoeUploadImageUtils".equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
