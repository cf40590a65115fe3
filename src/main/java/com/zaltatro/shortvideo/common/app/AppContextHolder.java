/*
 * Base for an application delegate that works out which of the app's processes it runs in and
 * exposes process-wide static state. onBaseContextAttached must run first: it stores the
 * application as the static context, resolves processName and processType by matching the current
 * pid against the running processes, then builds an AppDelegate and initialises AppContext with
 * it. Subclasses supply token and key values through the abstract getters and may override the
 * process-name getters to change which names map to types 0, 2 and 3. Apart from the memory
 * callbacks, the lifecycle methods are empty hooks.
 */
package com.zaltatro.shortvideo.common.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.utils.LogUtil;

import java.util.List;

/**
 * Description BaseCommonApplication 基类
 */
public abstract class AppContextHolder {



    protected Application application;
    private static AppDelegate appDelegate;
    public static boolean isBackgroundProcess;
    /**
     * isVisible and isForeground are read by getProcessFlag but not assigned in this class.
     */
    protected static boolean isVisible;

    protected static boolean isForeground;
    protected static int appFlag;

    /**
     * 进程类型，-1 表示未识别
     */
    public static int processType = -1;

    /**
     * 当前进程名,刚创建时可能为空
     */
    public static String processName;

    /**
     * 进程名是否已初始化
     */
    public static boolean processInitialized;
    protected static boolean isLaunching;
    /**
     * 主进程
     */
    private final String mainProcessName ="com.zaltatro.shortvideoapp";

    /**
     * 文件下载进程
     */
    private final String fileDownloaderProcessName = "com.zaltatro.shortvideoapp:filedownloader";

    /**
     * push 进程
     */
    private final String pushProcessName = "com.zaltatro.shortvideoapp.pushservice";

    protected static Context context;

    public AppContextHolder(Application application) {
        this.application = application;
    }
    public void onCreate() {

    }

    /**
     * Compares with TextUtils.equals, so an empty name from getCurrentProcessName matches none of
     * the non-empty names and gives -1, and a null type-3 name never matches a real process.
     * Example: running as the ":filedownloader" process gives type 0, and the main package name
     * gives 1.
     */
    private void initProcessType() {
        processName = getCurrentProcessName();
        if (TextUtils.equals(getMainProcessName(), processName)) {
            processType = 1;
        } else if (TextUtils.equals(getType0ProcessName(), processName)) {
            processType = 0;
        } else if (TextUtils.equals(getType2ProcessName(), processName)) {
            processType = 2;
        } else if (TextUtils.equals(getType3ProcessName(), processName)) {
            processType = 3;
        } else {
            processType = -1;
        }

        // Set even when the type stays -1, so it marks that detection ran, not that it found a
        // match.
        processInitialized = true;

        Log.i("BaseCommonApplication", "initProcessType " + processName + ", " + processType + ",pid=" + android.os.Process.myPid());
    }

    /**
     * Returns an empty string when the activity manager or the process list is unavailable or no
     * entry has this pid.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = (manager != null) ? manager.getRunningAppProcesses() : null;

        if (runningProcesses != null && runningProcesses.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return "";
    }

    public static boolean isType3Process() {
        return processType == 3;
    }

    public static boolean isMainProcess() {
        return processType == 1;
    }

    public void onTerminate() {

    }


    public void onConfigurationChanged(Configuration config) {

    }

    public Application getApplication() {
        return application;
    }

    /**
     * Passes the event on to AppContext before logging it.
     */
    public void onLowMemory() {
        AppContext.onLowMemory();
        LogUtil.debug("BaseCommonApplication", "--->onLowMemory");
    }

    public void onTrimMemory(int level) {
        AppContext.onTrimMemory(level);
    }

    public void onBaseContextAttached(Context base) {
        // Stores the Application, not the base context passed in; getContext returns null until
        // this runs.
        context = getApplication();
        initProcessType();
        if (!isMainProcess()) {
                Log.d("BaseCommonApplication", "onBaseContextAttached: getApplication="+getApplication());
                appDelegate = new AppDelegate(getApplication());
        }
        else {
            Log.d("BaseCommonApplication", "onBaseContextAttached: getApplication="+getApplication());
            appDelegate = new AppDelegate(getApplication());
        }
        // AppContext is initialised in every process, including unrecognised ones with type -1.
        AppContext.init(appDelegate);
    }
    public static Context getContext(){
        return context;
    }
    /**
     * Only the main process reports a flag: "2" when in the foreground but not visible, "1" when
     * in the foreground and visible, otherwise empty. Example: isForeground true and isVisible
     * false return "2".
     */
    public static String getProcessFlag() {
        if (isMainProcess()) {
            if (!isVisible && isForeground)
                return "2";
            if (isForeground)
                return "1";
        }
        return "";
    }

    /**
     * @return 主进程名
     */
    protected String getMainProcessName() {
        return mainProcessName;
    }

    /**
     * @return processType 为 0 的进程名: the file downloader's process
     */
    protected String getType0ProcessName() {
        return fileDownloaderProcessName;
    }

    /**
     * @return processType 为 3 的进程名; none by default
     */
    protected String getType3ProcessName() {
        return null;
    }

    /**
     * @return processType 为 2 的进程名: the push process
     */
    protected String getType2ProcessName() {
        return pushProcessName;
    }

    public static boolean isDownloadProcess() {
        return processType == 0;
    }

    /**
     * Subclasses supply these values; nothing in this class calls them.
     */
    public abstract String getTk();

    public abstract String getOemAppKey();

    public abstract String getClientVersion();

    public abstract String getTkAppKey();
}
