package com.zaltatro.monitorupload;

import java.util.ArrayList;

/**
 * Three fixed class names, added at construction in this order.
 */
class ActivityWhitelist$1 extends ArrayList<String> {

    ActivityWhitelist$1(ActivityWhitelist whitelist) {
        this.add("com.zaltatro.common.base.MainFragmentContainer");
        this.add("com.zaltatro.android.app.MediaActivity");
        this.add("com.zaltatro.android.app.ListenSlideFragment");
    }
}
