package com.zaltatro.fanxing.modul.mainframe.ui;

/**
 * The tabs of the main screen's bottom bar, in bar order (the record button sits between the
 * second and the third): each with its page index, its label and its icon. The icons are the
 * platform's stock menu icons, as placeholders.
 */
public enum MainTab {
    HOME(0, "首页", android.R.drawable.ic_menu_view),
    CATEGORY(1, "分类", android.R.drawable.ic_menu_sort_by_size),
    MESSAGE(2, "消息", android.R.drawable.ic_dialog_email),
    MINE(3, "我的", android.R.drawable.ic_menu_myplaces);

    private final int index;
    private final String name;
    private final int icon;

    MainTab(int index, String name, int icon) {
        this.index = index;
        this.name = name;
        this.icon = icon;
    }

    public int getIndex() {
        return index;
    }

    /** The tab's label. */
    public String getResourceName() {
        return name;
    }

    /** The tab's icon, a drawable resource. */
    public int getResourceIcon() {
        return icon;
    }
}
