/*
 * Writes the environment number to shared preferences under the key "env" through SharedPrefsUtil.
 */
package com.zaltatro.moe.base;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;

public class EnvConfig {

    public static void setEnv(int env) {
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "env", env);
    }
}
