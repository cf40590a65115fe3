/*
 * Gates entry into short-video recording and upload on runtime permissions, dynamic resources and
 * upload state, and requests missing permissions through the permission library or system
 * settings. Recording checks probe the hardware: collectPermissionStatus combines the runtime
 * grant, a real Camera.open or AudioRecord read, and an app-op check into CAMERA, RECORD and
 * STORAGE flags. fetchPermissionStatus runs that probe on an IO thread and delivers the result on
 * the main thread. The static permissionCache is shared by checkRecordPermissions,
 * collectPermissionStatus and showMissingPermissionDialog under the class lock, so a later check
 * reuses the last probe until the missing-permission dialog clears it. The remaining helpers wrap
 * PermissionManager requests, route the granted or denied outcome to caller Runnables, and fall
 * back to a rationale dialog that links to settings.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;

import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.common.permission.SettingRequest;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.dynamicres.download.SvDyResManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShortVideoPermissionHelper {

    /**
     * Last probe result, keyed by PermissionType. An empty cache means "not probed yet", and
     * checkRecordPermissions then runs a fresh probe. collectPermissionStatus refills this instance
     * and returns a copy of it, so callbacks never read the shared map. It is cleared after the
     * missing-permission dialog so the next check probes again.
     */
    private static SparseArrayCompat<Boolean> permissionCache = new SparseArrayCompat<>();

    /**
     * 权限体系常量
     */
    /**
     * 基础权限列表
     */
    public static final String[] basicPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * 通讯录权限
     */
    public static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Everything recording needs. requestRecordPermissions asks for the whole set at once, and
     * hasRequiredPermissions passes only when all four are held.
     */
    private static final String[] cameraAndRecordPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Both read and write must be held for hasStoragePermissions to pass.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 定位权限
     */
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * True on API 18 and above. checkRecordingAllowed and checkRecordPermissions stop below it
     * with a system-version toast.
     */
    public static boolean isJellyBeanMr2OrLater() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only when the dynamic resources are ready and SenseArManager already reports
     * access; every other path returns false and starts loading instead. If the resources are not
     * ready, it starts their init and shows a toast, and callback is never called for that
     * attempt. If only SenseAr is unavailable, it shows a loading dialog and reports the load
     * outcome to callback later, so false means "wait for callback" in that case.
     */
    public static boolean checkSenseArLoaded(final Context context, final SenseArManager.OnSenseArLoadingListener callback) {
        //检查st资源是否加载成功
        if (!SvDyResManager.getInstance().isReady()) {
            SvDyResManager.getInstance().init(context);
            String text = "正在加载资源";
            ToastUtils.showToast(context, text, 0);
            return false;
        }

        if(SenseArManager.getInstance().isAccessable()){
            return true;
        }else{
            // The listener below captures this dialog so either outcome can dismiss it. Errors
            // while dismissing are caught and printed, so the caller's callback still runs
            // afterwards.
            final Dialog dialog = DialogUtils.showLoading(context,
                (CharSequence) context.getString(R.string.fx_sv_loading_sense_ar));

            final SenseArManager.OnSenseArLoadingListener listener = new SenseArManager.OnSenseArLoadingListener() {
                @Override
                public void onLoading(int progress, String msg) {
                }

                @Override
                public void loadFailed() {
                    try {
                        ToastUtils.showToast(context, R.string.fx_sv_sense_time_not_accessable);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // callback is optional; the toast and dismissal above happen even without it.
                    if (callback != null)
                        callback.loadFailed();
                }

                @Override
                public void loadSucceed() {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (callback != null)
                        callback.loadSucceed();
                }
            };

            // The listener is registered before the cancel handler is attached, so the cancel
            // handler can remove the same instance.
            SenseArManager.getInstance().init(listener);

            // Cancelling the loading dialog unregisters the listener, so neither loadFailed nor
            // loadSucceed reaches callback for this attempt.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SenseArManager.getInstance().removeListener(listener);
                    dialog.dismiss();
                }
            });
            return false;
        }
    }

    /**
     * 检查确保存储可用
     */
    public static boolean checkStorageAccess(final Activity activity) {
        //检查st资源是否加载成功
        if (!SvDyResManager.getInstance().isReady()) {
            // Same resource gate as checkSenseArLoaded: it starts loading and returns false with a
            // toast until the dynamic resources are ready.
            SvDyResManager.getInstance().init(activity);
            String text = "正在加载资源";
            ToastUtils.showToast(activity, text, 0);
            return false;
        }

        // Fast path: SenseAr access, no upload running and both storage permissions. Otherwise a
        // running upload is reported first with a toast. After that, holding both storage
        // permissions still returns true even when SenseAr is not accessible, so only missing
        // storage reaches the dialogs below.
        if(SenseArManager.getInstance().isAccessable() && !UploadManager.getInstance().isUploading()
                && hasStoragePermissions(activity)){
            return true;
        }else{
            if (UploadManager.getInstance().isUploading()){
                String msg = "当前视频发布完成后才可以继续录制哦";
                ToastUtils.showToast(activity, msg);
                return false;
            }

            // Storage is checked again through DeviceUtil rather than PermissionManager; both
            // grants are needed to return true.
            boolean writeStorage = DeviceUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean readStorage = DeviceUtil.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if(readStorage&&writeStorage) return true;
            // From API 23 on, the dialog only informs, and both buttons just dismiss it. Below API
            // 23, the positive button opens this app's permission settings through
            // openAppPermissionSettings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DialogUtils.showTwoButtonDialog(activity, "没有存储权限", "允许访问设备上的媒体文件才能开始上传哦", "确定", new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            } else {
                String titleString = "打开存储权限";

                DialogUtils.showConfirmDialogOptions(activity,
                        titleString, "允许访问设备上的媒体文件才能开始上传哦",
                        "去设置", "取消", true, true,
                        new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                dialog.dismiss();
                                openAppPermissionSettings(activity);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }
            // Returns false after either dialog; nothing here re-checks storage once the user
            // comes back from settings.
            return false;
        }
    }

    /**
     * Checks only the API level and upload state, in the same order and with the same toasts as
     * the first two gates of checkRecordPermissions, without probing any permission.
     */
    public static boolean checkRecordingAllowed(final Context context){

        if (!isJellyBeanMr2OrLater()) {
            ToastUtils.showToast(context, R.string.fx_sv_system_version_limit);
            return false;
        }

        if (UploadManager.getInstance().isUploading()) {
            String msg = "当前视频发布完成后才可以继续录制哦";
            ToastUtils.showToast(context, msg);
            return false;
        }

        return true;
    }
    
    /**
     * grant must hold all three PermissionType keys, because each get is unboxed, and at least one
     * of them must be false. The names of false entries are joined with "、", and the trailing
     * separator is cut at lastIndexOf; with nothing appended that index is -1 and substring
     * throws. Example: camera and storage denied gives "camera、storage、", which is trimmed to
     * "camera、storage".
     */
    private static void showMissingPermissionDialog(final Context context, SparseArrayCompat<Boolean> grant) {

        Resources res = context.getResources();
        String open_permission = res.getString(R.string.fx_sv_open_permission);
        String allow_recording = res.getString(R.string.fx_sv_allow_recording);
        String camera = res.getString(R.string.fx_sv_camera);
        String record = res.getString(R.string.fx_sv_record);

        StringBuilder message = new StringBuilder();
        if (!grant.get(PermissionType.CAMERA)) {
            message.append(camera).append("、");
        }
        if (!grant.get(PermissionType.RECORD)) {
            message.append(record).append("、");
        }
        if (!grant.get(PermissionType.STORAGE)) {
            message.append("存储").append("、");
        }

        String permissions = message.toString();
        permissions = permissions.substring(0, permissions.lastIndexOf("、"));

        // The two resource strings are used as format patterns, with the joined names as the
        // argument for both the title and the message.
        DialogUtils.showConfirmDialogOptions(context,
                String.format(open_permission, permissions),
                String.format(allow_recording, permissions),
                "去设置", "取消", true, true, new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        openAppPermissionSettings(context);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        //重新校验权限缓存
        synchronized (ShortVideoPermissionHelper.class) {
            // Takes the same class lock as the synchronized static methods, so this clear cannot
            // interleave with collectPermissionStatus filling the map. It runs right after the
            // dialog is shown, not when the user returns from settings.
            permissionCache.clear();
        }
    }

    /**
     * Always returns false; success is signalled only by running granted, either at once from the
     * cache or later on the main thread after a fresh probe. While it holds the class lock it only
     * reads permissionCache. On an empty cache it schedules fetchPermissionStatus and returns, and
     * the synchronized probe cannot start until this method has released the lock.
     */
    public synchronized static boolean checkRecordPermissions(final Context context, final Runnable granted) {
        if (!isJellyBeanMr2OrLater()) {
            ToastUtils.showToast(context, R.string.fx_sv_system_version_limit);
            return false;
        }

        if (UploadManager.getInstance().isUploading()){
            String msg = "当前视频发布完成后才可以继续录制哦";
            ToastUtils.showToast(context, msg);
            return false;
        }

        if (permissionCache.size() != 0) {
            if (allPermissionsGranted(permissionCache)) {
                if (granted != null) {
                    granted.run();
                }
            } else {
                showMissingPermissionDialog(context, permissionCache);
            }
        } else {
            // The callback receives the clone made by collectPermissionStatus, so it reads a
            // snapshot even if a dialog clears the shared cache in the meantime.
            fetchPermissionStatus(context, new PermissionCallback() {
                @Override
                public void onResult(SparseArrayCompat<Boolean> grant) {
                    if (allPermissionsGranted(grant)) {
                        if (granted != null) {
                            granted.run();
                        }
                    } else {
                        showMissingPermissionDialog(context, grant);
                    }
                }
            });
        }

        return false;
    }

    /**
     * Runs collectPermissionStatus on an RxJava IO thread, since the probe opens the camera and
     * records audio, and delivers the snapshot on the Android main thread. If the probe throws,
     * SimpleErrorAction receives the error and callback is not invoked. The elapsed time from this
     * call to delivery is logged at debug level.
     */
    public static void fetchPermissionStatus(final Context context, final PermissionCallback callback) {

        final long l = System.currentTimeMillis();

        Observable.create(new Observable.OnSubscribe<SparseArrayCompat<Boolean>>() {
            @Override
            public void call(Subscriber<? super SparseArrayCompat<Boolean>> subscriber) {
                subscriber.onNext(collectPermissionStatus(context));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SparseArrayCompat<Boolean>>() {
                    @Override
                    public void call(SparseArrayCompat<Boolean> permissionCache) {
                        Logger.debug("dbg getCheckPermissionList time =" + (System.currentTimeMillis() - l));
                        if (callback != null) {
                            callback.onResult(permissionCache);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Holds the class lock while it clears and refills permissionCache. CAMERA and RECORD each
     * need the runtime grant, a live hardware probe and then checkAppOp, which && evaluates only
     * when the first two are true. Both hardware probes run before that combination, whatever the
     * runtime result. Example: camera granted at runtime but Camera.open failing gives CAMERA
     * false. STORAGE needs both read and write, so write alone gives false.
     */
    private synchronized static SparseArrayCompat<Boolean> collectPermissionStatus(Context context) {
        permissionCache.clear();
        boolean cameraPermission, recordPermission, hasCameraPermission, hasRecordPermission;
        boolean storageWritePermission, storageReadPermission;
        cameraPermission = DeviceUtil.hasPermission(context, Manifest.permission.CAMERA);
        recordPermission = DeviceUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO);
        hasCameraPermission = hasCameraPermission();
        hasRecordPermission = hasMicrophonePermission();
        storageWritePermission = DeviceUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storageReadPermission = DeviceUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        // 26 / 27: app-op codes for camera and audio recording
        hasCameraPermission = hasCameraPermission && cameraPermission &&
                ShortVideoPermissionHelper.checkAppOp(context, 26);
        hasRecordPermission = hasRecordPermission && recordPermission &&
                ShortVideoPermissionHelper.checkAppOp(context, 27);
        boolean storagePermission = storageReadPermission && storageWritePermission;
        Logger.debug("SHORT_VIDEO_PERMISSION", "cameraPermission:" + cameraPermission + " "
                + "recordPermission:" + recordPermission + " " + "hasCameraPermission:"
                + hasCameraPermission + " " + "hasRecordPermission:" + hasRecordPermission +
                "storageWritePermission: "+storageWritePermission+"storageReadPermission: "+storageReadPermission);

        permissionCache.put(PermissionType.CAMERA, hasCameraPermission);
        permissionCache.put(PermissionType.RECORD, hasRecordPermission);
        permissionCache.put(PermissionType.STORAGE, storagePermission);
        return permissionCache.clone();
    }

    /**
     * Null or empty counts as not granted, so an unprobed cache never passes. Otherwise every
     * value is ANDed together: {CAMERA true, RECORD false, STORAGE true} gives false. A null value
     * in the map would throw when it is unboxed.
     */
    private static boolean allPermissionsGranted(SparseArrayCompat<Boolean> permission) {
        if (permission == null || permission.size() == 0) {
            return false;
        }
        boolean granted = true;
        for (int i = 0, len = permission.size(); i < len; i++) {
            granted &= permission.valueAt(i);
        }
        return granted;
    }

    /**
     * Serves only as a holder of int keys for the SparseArray. Values 0 to 2 are the keys that
     * collectPermissionStatus writes and showMissingPermissionDialog reads.
     */
    public @interface PermissionType {
        int CAMERA = 0;
        int RECORD = 1;
        int STORAGE=2;
    }

    /**
     * Only a successful read of audio data counts; both failure codes, -1 and 0, give false.
     */
    public static boolean hasMicrophonePermission() {
        return checkAudioRecordState() == 1;
    }

    /**
     * Probes the microphone by really recording: 44100 Hz mono 16-bit PCM from the default source,
     * with twice the minimum buffer size, then one read into a buffer of the minimum size. Returns
     * -1 when construction or start throws or when the read yields no samples. Returns 0 when the
     * recorder never enters the recording state, and 1 when samples arrive. Each path that stops
     * the recorder also releases it.
     */
    public static int checkAudioRecordState() {
        final String LOG_TAG = "SHORT_VIDEO_PERMISSION";
        final int[] RECORDER_SAMPLERATES = new int[]{ 8000, 11025, 22050, 44100 };
        // Index 3 picks 44100; the other rates in the array are not used.
        int sampleRate = RECORDER_SAMPLERATES[3];
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, encoding);
        short bufferShort[] = new short[bufferSize];
        AudioRecord audioRecorder = null;
        try {
            audioRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate,
                    channel, encoding, bufferSize * 2);

            Log.i(LOG_TAG, "status: " + audioRecorder.getState());
            audioRecorder.startRecording();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "catch, 捕捉到异常, 无录音权限, e = " + ex.getMessage());

            if (audioRecorder != null) {
                if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecorder.release();
                }
                Log.i(LOG_TAG, "catch, 返回对象非空,释放资源");
            } else {
                Log.i(LOG_TAG, "catch, 返回对象非空");
            }

            return -1;
        }

        if (audioRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecorder.stop();
                audioRecorder.release();
                Log.e(LOG_TAG, "无法启动录音, 无法录音");
            }
            return 0;
        } else {
            // A non-positive count, including an error code from read, is treated as no recording
            // permission.
            int readSize = audioRecorder.read(bufferShort, 0, bufferShort.length);
            if (readSize <= 0) {
                audioRecorder.stop();
                audioRecorder.release();
                Log.e(LOG_TAG, "没有获取到录音数据，无录音权限");
                return -1;
            }

            audioRecorder.stop();
            audioRecorder.release();
            Log.i(LOG_TAG, "获取到录音数据, 有录音权限");
            return 1;
        }
    }

    /**
     * Synchronized on the class, so it waits while another thread holds the lock in
     * checkRecordPermissions or collectPermissionStatus. Opens the default camera and releases it
     * at once; any exception or a null camera gives false.
     */
    public synchronized static boolean hasCameraPermission() {
        final String LOG_TAG = "SHORT_VIDEO_PERMISSION";
        boolean result = true;

        Camera mCamera = null;
        try {
            // Camera.open returns null when there is no back-facing camera, and the finally block
            // treats that the same as a refused open.
            mCamera = Camera.open();
        } catch (Exception e) {
            result = false;
            Log.e(LOG_TAG, "catch, 捕捉到异常, 无摄像头权限");
            Log.e(LOG_TAG, "catch, 对象为空");
        } finally {
            if (mCamera != null) {
                Log.i(LOG_TAG, "finally, 对象非空,释放资源." + mCamera);
                mCamera.release();
            } else if (mCamera == null) {
                result = false;
                Log.e(LOG_TAG, "finally, 对象为空");
            }
        }

        Log.i(LOG_TAG, "返回");
        return result;
    }


    /**
     * When isMiuiRom is true, it tries two vendor permission-editor actions in turn. For each it
     * first checks that the bare action resolves, and only then pins an explicit component. If
     * neither resolves it opens the standard application details screen, and any exception on that
     * path also ends there. On other devices it opens the standard screen for this package
     * directly.
     */
    public static void openAppPermissionSettings(Context context) {
        if (isMiuiRom()) {
            PackageManager pm = context.getPackageManager();
            try {
                // The package to edit is passed as an extra rather than as intent data.
                Intent sIntent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
                sIntent.putExtra("extra_pkgname", context.getPackageName());
                if (sIntent.resolveActivity(pm) != null) {
                    sIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    context.startActivity(sIntent);
                } else {
                    sIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    sIntent.putExtra("extra_pkgname", context.getPackageName());
                    if (sIntent.resolveActivity(pm) != null) {
                        sIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        context.startActivity(sIntent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    public interface PermissionCallback {
        void onResult(SparseArrayCompat<Boolean> result);
    }

    /**
     * 检查操作是否正常
     *
     * @return true 正常 false 操作失败
     */
    public static boolean checkAppOp(Context context, int op) {
        // Off the vendor ROM, or below API 19, the op counts as allowed. Otherwise the hidden
        // checkOp(int, int, String) is called through reflection with Binder.getCallingUid, which
        // is this app's own uid outside an incoming binder call. Only MODE_ALLOWED passes, and a
        // reflection failure returns false, which fails the camera or microphone flag.
        if (isMiuiRom()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                try {
                    Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int
                            .class, String.class);
                    return ((Integer) method.invoke(ops, op, Binder.getCallingUid(),
                            context.getPackageName())) == AppOpsManager.MODE_ALLOWED;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否为小米rom
     */
    private static boolean isMiuiRom() {
        // Reads build.prop from the system directory only for that manufacturer string. Any one of
        // the three properties marks the ROM, and an unreadable file gives false. The file is read
        // again on each call, and both checkAppOp and openAppPermissionSettings call this method.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equals("Xiaomi")) {
            try {
                Properties properties = new Properties();
                properties.load(new FileInputStream(new File(Environment.getRootDirectory(),
                        "build.prop")));
                return properties.getProperty("ro.miui.ui.version.code", null) != null
                        || properties.getProperty("ro.miui.ui.version.name", null) != null
                        || properties.getProperty("ro.miui.internal.storage", null) != null;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 检查基础权限,
     * 目前支持 存储,电话
     */
    public static void checkBasicPermissions(final Context context, final DialogInterface
            .OnClickListener listener) {
        // Checks storage before phone state and shows at most one dialog, for the first missing
        // permission. The order of basicPermissions matters because indices 0 and 1 are used here.
        // The location entries are not checked.
        if (!PermissionManager.hasPermissions(context, basicPermissions[0])) {
            String msg = context.getString(R.string.permission_denied_write_external_storage);
            showPermissionDeniedDialog(context, msg, listener);
        } else if (!PermissionManager.hasPermissions(context, basicPermissions[1])) {
            String msg = context.getString(R.string.permission_denied_read_phone_state);
            showPermissionDeniedDialog(context, msg, listener);
        }
    }

    /**
     * 目前基础权限有 存储和电话
     *
     * @return true 有基础权限
     */
    public static boolean hasBasicPermissions(Context context) {
        // Only the first two entries count, so missing location never makes this false.
        return PermissionManager.hasPermissions(context, new String[]{basicPermissions[0],
                basicPermissions[1]});
    }

    /**
     * The title is a fixed resource and permissionName becomes the message body. The positive
     * button opens the library's settings request with no callback; the negative button forwards
     * to listener with which = 0.
     */
    private static void showPermissionDeniedDialog(final Context context, String permissionName, final DialogInterface.OnClickListener listener) {
        DialogUtils.showConfirmDialogOptions(context,
                context.getString(R.string.permission_denied_title),
                permissionName,
                "去设置", "取消", false, true, new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        requestPermissionsWithCallback(context, null);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, 0);
                        }
                    }
                });
    }

    /**
     * onGranted and onDenied must be non-null, because both are run without checks once the
     * positive button has been pressed. The negative button only dismisses the dialog and runs
     * neither of them.
     */
    public static void requestPermissionsWithRationale(final Context context, final Runnable onGranted, final Runnable onDenied, final DialogInterface.OnClickListener listener) {
        String content = context.getString(R.string.permission_acquire_title);
        String notice = context.getString(R.string.permission_request_notice);
        DialogUtils.showHighlightDialog(context, content, notice, "确定", false, true, new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                onGranted.run();
                requestBasicPermissions(context, new Runnable() {
                    @Override
                    public void run() {
                        onDenied.run();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                });
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests every entry of basicPermissions, location included. A denial still runs onGranted
     * when storage and phone state are held, because hasBasicPermissions ignores location; denying
     * only location ends in the same callback as granting everything.
     */
    private static void requestBasicPermissions(final Context context, final Runnable onGranted, final DialogInterface.OnClickListener listener) {
        PermissionManager.with(context).runtime().permission(basicPermissions)
                .onDenied(new com.zaltatro.common.permission.PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (hasBasicPermissions(context)) onGranted.run();
                    }
                }).onGranted(new com.zaltatro.common.permission.PermissionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                onGranted.run();
            }
        })
                .start();
    }

    /**
     * Opens the library's settings page. callback may be null, which is what
     * showPermissionDeniedDialog passes.
     */
    private static void requestPermissionsWithCallback(Context context, SettingRequest.Callback callback) {
        PermissionManager.with(context).runtime().setting().callback(callback).start();
    }

    /**
     * On denial it re-checks CAMERA and runs grantedRunnable if it is held after all; otherwise it
     * shows the rationale dialog with message.
     */
    public static void requestCameraPermission(final Context context, final String message, final Runnable grantedRunnable, final Runnable deniedRunnable) {
        PermissionManager.with(context).runtime().permission(Manifest.permission.CAMERA)
                .onDenied(new com.zaltatro.common.permission.PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (PermissionManager.hasPermissions(context, Manifest.permission.CAMERA)) {
                            grantedRunnable.run();
                        } else {
                            showPermissionRationale(context, message);
                        }
                    }
                }).onGranted(new com.zaltatro.common.permission.PermissionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                grantedRunnable.run();
            }
        })
                .start();
    }

    /**
     * Asks for camera, microphone and both storage permissions together. A denial re-checks all
     * four; if they are held after all, grantedRunnable runs. Otherwise the rationale dialog is
     * shown and deniedRunnable runs at once, before the user answers that dialog.
     */
    public static void requestRecordPermissions(final Context context, final String message,
                                                final Runnable grantedRunnable, final Runnable deniedRunnable) {
        PermissionManager.with(context).runtime().permission(cameraAndRecordPermissions)
                .onDenied(new com.zaltatro.common.permission.PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (PermissionManager.hasPermissions(context, cameraAndRecordPermissions)) {
                            grantedRunnable.run();
                        } else {
                            showPermissionRationale(context, message);
                            deniedRunnable.run();
                        }
                    }
                }).onGranted(new com.zaltatro.common.permission.PermissionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                grantedRunnable.run();
            }
        })
                .start();
    }

    /**
     * The positive button opens the library's settings page without a result callback, so nothing
     * here learns when the user returns; the other button only dismisses the dialog.
     */
    private static void showPermissionRationale(final Context context, String message) {
        String setting = "去设置";
        String noIdea = "我知道了";
        DialogUtils.showConfirmDialogOptions(context,
                "权限申请", message, setting, noIdea, false, true, new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        PermissionManager.with(context).runtime().setting().start();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /** Camera, microphone and storage, all that recording needs, are granted. */
    public static boolean hasRequiredPermissions(Context context) {
        return PermissionManager.hasPermissions(context, cameraAndRecordPermissions);
    }

    public static boolean hasStoragePermissions(Context context) {
        return PermissionManager.hasPermissions(context, storagePermissions);
    }

    /**
     * Uses the application context from AppContext, so it can be called without a Context.
     */
    public static boolean hasLocationPermissions() {
        return PermissionManager.hasPermissions(AppContext.getContext(), locationPermissions);
    }

    /**
     * 申请定位权限
     */
    public static void requestLocationPermissions(final Context context, final Runnable grantedRunnable, final Runnable deniedRunnable) {
        // Unlike the camera and record requests, a denial goes straight to deniedRunnable, with no
        // re-check and no rationale dialog.
        PermissionManager.with(context).runtime().permission(locationPermissions)
                .onDenied(new com.zaltatro.common.permission.PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        deniedRunnable.run();
                    }
                }).onGranted(new com.zaltatro.common.permission.PermissionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                grantedRunnable.run();
            }
        })
                .start();
    }
}
