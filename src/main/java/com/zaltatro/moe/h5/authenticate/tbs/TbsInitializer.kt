/*
 * Starts the X5 web core through QbSdk, returning at once when the core is already initialised;
 * both initialisation callbacks ignore their results.
 */
package com.zaltatro.moe.h5.authenticate.tbs

import com.zaltatro.moe.MyApplication
import com.tencent.smtt.sdk.QbSdk

object TbsInitializer {
    @JvmStatic
    fun init() {
        if (QbSdk.isTbsCoreInited()) {
            return
        }

        QbSdk.initX5Environment(MyApplication.getContext(), object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(p0: Boolean) {

            }

            override fun onCoreInitFinished() {

            }
        })
    }
}
