package com.zaltatro.common.permissions;

/**
 * Told once a permission request is over, whatever the user chose.
 */
public interface PermissionEndListener {
    void onEnd();
}
