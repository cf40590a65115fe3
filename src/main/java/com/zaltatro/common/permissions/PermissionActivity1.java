package com.zaltatro.common.permissions;

import com.zaltatro.common.permission.PermissionActivity;

/**
 * 说明：后台进程的PermissionActivity
 *
 */

public class PermissionActivity1 extends PermissionActivity{
}
