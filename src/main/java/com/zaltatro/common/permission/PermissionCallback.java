package com.zaltatro.common.permission;

/**
 * Receives the outcome of a permission request: the permissions granted or denied, or the file
 * to install.
 */
public interface PermissionCallback<T> {
    void onAction(T data);
}
