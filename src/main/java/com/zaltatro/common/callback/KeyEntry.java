package com.zaltatro.common.callback;

/**
 * An entry of a choice list, such as a share target: its icon, its title and the code that tells
 * the entries apart (also read as its type or key).
 */
public class KeyEntry {
    private final int iconRes;
    private final String title;
    private final int code;

    public KeyEntry(int iconRes, String title, int code) {
        this.iconRes = iconRes;
        this.title = title;
        this.code = code;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return code;
    }

    public int getKey() {
        return code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
