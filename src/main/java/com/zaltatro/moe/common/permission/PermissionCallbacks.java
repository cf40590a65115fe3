package com.zaltatro.moe.common.permission;

/**
 * Callbacks that {@link EachPermissionFragment} delivers permission results to.
 */
public interface PermissionCallbacks {

    /** Told once whether every permission of one request was granted. */
    interface SinglePermissionCallback {
        void onResult(boolean granted);
    }

    /** Told the result of each permission of one request. */
    interface MultiPermissionCallback {
        void onPermission(Permission permission);
    }
}
