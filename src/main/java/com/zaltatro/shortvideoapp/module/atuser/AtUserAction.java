package com.zaltatro.shortvideoapp.module.atuser;

/**
 * The actions the mention picker's components send each other: a user was added to or removed
 * from the selection, and multi-select was switched on or off.
 */
public final class AtUserAction {
    public static final int ACTION_ADD = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_SELECT_ON = 3;
    public static final int ACTION_SELECT_OFF = 4;

    private AtUserAction() {
    }
}
