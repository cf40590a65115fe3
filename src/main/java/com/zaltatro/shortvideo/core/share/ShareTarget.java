package com.zaltatro.shortvideo.core.share;

import android.os.Bundle;

/**
 * One entry of a share panel: its icon, its title, the share type the panels dispatch on
 * (1 QQ, 2 QQ zone, 3 WeChat friends, 4 WeChat moments, 5 Weibo, 10 link, 11 picture,
 * 12 save to the phone, 13 not interested) and what a click on it does with the share data.
 */
public interface ShareTarget {

    int getIconResId();

    String getTitle();

    int getItemType();

    /** Shares what args holds (as ShareInfoBuilder builds it, or the panel's own keys). */
    void onItemClick(Bundle args);
}
