package com.zaltatro.shortvideoapp.module.homepage.entity;

/**
 * A page with a tab in the tab bar: the tab shows the icon if it has one, else the name; the
 * red point config names the switch that marks the tab, the theme id its colours.
 */
public class FragTabClassifyEntity extends FragClassifyEntity {
    private int fragTabIconResId;
    private int fragTabNameResId;
    private String redPointConfig;
    private int themeId;

    public int getFragTabIconResId() {
        return fragTabIconResId;
    }

    public void setFragTabIconResId(int fragTabIconResId) {
        this.fragTabIconResId = fragTabIconResId;
    }

    public int getFragTabNameResId() {
        return fragTabNameResId;
    }

    public void setFragTabNameResId(int fragTabNameResId) {
        this.fragTabNameResId = fragTabNameResId;
    }

    public String getRedPointConfig() {
        return redPointConfig;
    }

    public void setRedPointConfig(String redPointConfig) {
        this.redPointConfig = redPointConfig;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
