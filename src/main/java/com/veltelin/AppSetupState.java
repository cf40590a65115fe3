/*
 * A single, eagerly created instance reads and writes install state in shared preferences, and the
 * install reporter also updates that state after a successful report.
 */
package com.veltelin;

import android.content.Context;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;

/**
 * A global state that memorize information about first install and it's related.
 * 全新安装或沿用旧版本信息，也包括判断是否激活用户的状态。
 */
public class AppSetupState {
    private static final AppSetupState INSTANCE = new AppSetupState();
    /**
     * Read once when the class loads, so MyApplication's context must already exist by the first
     * getInstance call.
     */
    private Context context = MyApplication.getContext();

    public static AppSetupState getInstance() {
        return INSTANCE;
    }

    private AppSetupState() {
    }

    /**
     * 调用此方法以初始化用户激活后的信息
     */
    public void initUserState() {
        long newUserId = SharedPrefsUtil.getSharedLong(context,
                "moe_new_user_key", 8888L);
        // 8888 is the lookup's default, so this branch runs while no timestamp has been stored
        // under moe_new_user_key.
        if (8888L == newUserId) {
            SharedPrefsUtil.putSharedInt(context,
                    "moe_sign_in_version_key", 11550);
        } else {
            if (isFirstInApp()) {
                SharedPrefsUtil.putSharedBoolean(context,
                        "moe_first_in_app_key", false);
            }
        }
    }

    /**
     * 是否全新安装
     */
    public boolean isFirstInApp() {
        return SharedPrefsUtil.getSharedBoolean(context,
                "moe_first_in_app_key", true);
    }
}
