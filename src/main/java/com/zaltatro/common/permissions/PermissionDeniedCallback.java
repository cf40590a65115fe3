/*
 * Callback through which PermissionUtils2's permission prompt flow reports back.
 */
package com.zaltatro.common.permissions;

/**
 * 说明：权限回调
 *
 */

public interface PermissionDeniedCallback {
    void onDenied();
}
