package com.zaltatro.common.permission;

/**
 * Which activity class carries out permission requests and settings visits; a process can swap in
 * a subclass of {@link PermissionActivity} declared for it.
 */
public class PermissionConfig {

    private static Class<? extends PermissionActivity> permissionActivityClass = PermissionActivity.class;

    public static void setPermissionActivityClass(Class<? extends PermissionActivity> cls) {
        permissionActivityClass = cls;
    }

    public static Class<? extends PermissionActivity> getPermissionActivityClass() {
        return permissionActivityClass;
    }
}
