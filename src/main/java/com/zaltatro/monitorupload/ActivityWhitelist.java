package com.zaltatro.monitorupload;

import java.util.ArrayList;
import java.util.List;

/**
 * Class names of the screens on the monitor's whitelist.
 */
class ActivityWhitelist {
    final List<String> names = new NameList(this);

    /**
     * Three fixed class names, added at construction in this order.
     */
    static class NameList extends ArrayList<String> {

        NameList(ActivityWhitelist whitelist) {
            this.add("com.zaltatro.common.base.MainFragmentContainer");
            this.add("com.zaltatro.android.app.MediaActivity");
            this.add("com.zaltatro.android.app.ListenSlideFragment");
        }
    }
}
