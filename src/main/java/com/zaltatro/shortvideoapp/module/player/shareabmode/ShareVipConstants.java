package com.zaltatro.shortvideoapp.module.player.shareabmode;

/**
 * Constants of the share-for-VIP flow.
 */
public class ShareVipConstants {
    /** Request code of the bind-phone page opened from the VIP prize dialog. */
    public static final int BIND_PHONE_REQUEST_CODE = 1101;
}
