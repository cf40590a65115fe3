/*
 * Base application delegate that classifies the current process by name and then runs subclass
 * initialization in a fixed order. onCreate calls the parent and sets processType. It then runs
 * initBaseProcessRes and initProcessRes on the main thread, and finally delayInitProcessRes on a
 * new background thread after a 500 ms pause. Subclasses can read getProcessType to decide what
 * each process sets up.
 */
package com.zaltatro.moe.base;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jaltavio.Moe_DK_BaseApplicationLike;

public abstract class MultiProcessApplication extends Moe_DK_BaseApplicationLike {
    /**
     * Handler on the main looper, usable from delayInitProcessRes to get back onto the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final String appKey = "YOUR_APP_KEY";
    public static final String proId = "24";
    public Application application;
    public static final int PROCESS_TYPE_BACK = 0; //后台进程
    public static final int PROCESS_TYPE_FORE = 1;//前台进程
    public static final int PROCESS_TYPE_PUSH = 2;//推送服务
    public static final int PROCESS_TYPE_OTHER = 3;
    /**
     * Stays -1 when the process name matches no case in initProcessType.
     */
    private int processType = -1;

    public MultiProcessApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Process type is set first so the init hooks that follow can branch on it.
        initProcessType();
        initBaseProcessRes();
        initProcessRes();
        toDelayInitProcessRes();
    }

    private void toDelayInitProcessRes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If interrupted, the sleep is cut short and delayed init runs at once.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                delayInitProcessRes();
            }
        }).start();
    }

    public abstract void delayInitProcessRes();

    public abstract void initProcessRes();

    public abstract void initBaseProcessRes();

    public int getProcessType() {
        return processType;
    }

    private void initProcessType() {
        // application is filled in here, so getForeProcess returns null before onCreate.
        application = getApplication();
        switch (getCurrentProcessName()) {
            case "com.zaltatro.moe":
                //前台进程
                processType = PROCESS_TYPE_FORE;
                break;
            case "com.cosama.moe.background":
                //后台进程
                processType = PROCESS_TYPE_BACK;
                break;
            case "com.cosama.moe:pushservice":
            case "com.cosama.moe:pushcore":
                processType = PROCESS_TYPE_PUSH;
                break;
            case "com.client.sing.guard":
                processType = PROCESS_TYPE_OTHER;
                break;
        }
    }

    public Application getForeProcess() {
        return application;
    }
}
