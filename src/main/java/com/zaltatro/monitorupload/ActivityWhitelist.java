package com.zaltatro.monitorupload;

import java.util.List;

/**
 * Class names of the screens on the monitor's whitelist.
 */
class ActivityWhitelist {
    final List<String> names = new ActivityWhitelist$1(this);
}
