/*
 * Carries the checked permission array; PermissionUtils2.checkPermissions posts it on EventBus
 * when those permissions aren't granted.
 */
package com.zaltatro.common.permissions;

/**
 * 说明：权限拒绝事件
 *
 */
public class PermissionDeniedEvent {

    String[] permissions;

    public PermissionDeniedEvent(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public PermissionDeniedEvent(){

    }
}
