package com.zaltatro.moe;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The manifest's application: Tinker loads any installed patch, then creates
 * {@link MyApplication} and hands every lifecycle call on to it.
 */
public class MoeTinkerApplication extends TinkerApplication {

    public MoeTinkerApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.zaltatro.moe.MyApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
