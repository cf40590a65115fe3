/*
 * Pairs a tab index with an enabled flag, which defaults to false when only the index is given.
 * The three constants are each read from the category tab's index when the class loads.
 */
package com.zaltatro.fanxing.modul.mainframe.tab;

import com.zaltatro.fanxing.modul.mainframe.ui.MainTab;

public class TabConfig {
    public int index;
    public boolean enabled;

    public static final int CATEGORY_INDEX = MainTab.CATEGORY.getIndex();
    public static final int CATEGORY_INDEX_2 = MainTab.CATEGORY.getIndex();
    public static final int CATEGORY_INDEX_3 = MainTab.CATEGORY.getIndex();

    public TabConfig(int index) {
        this(index, false);
    }

    public TabConfig(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }
}
