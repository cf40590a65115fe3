/*
 * Asks for the camera permission, which setUp denies at the start of each test, and follows the
 * request through PermissionActivity with Robolectric shadows in place of the system dialog.
 * askAndAnswer starts the request, builds PermissionActivity from the intent the host started,
 * hands it a granted or denied result and checks that it finishes. The tests then check which
 * callback list received CAMERA. When the permission is already held, no activity starts and
 * onGranted is called directly.
 */
package com.zaltatro.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A runtime permission asked through the permission classes: the request goes through
 * PermissionActivity, and the caller hears whether it was granted or refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {

    private Activity host;
    /**
     * Filled by onGranted and onDenied; JUnit makes a new instance for each test, so both lists
     * start empty.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    }

    private void askAndAnswer(boolean grant) {
        PermissionManager.with(host).runtime().permission(Manifest.permission.CAMERA)
                .onGranted(granted::addAll).onDenied(denied::addAll).start();
        // Robolectric does not start the activity itself; its intent is taken from the host and
        // the activity is built by hand below.
        Intent request = shadowOf(host).getNextStartedActivity();
        assertNotNull(request);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Exactly one permission, CAMERA, must have been asked of the system.
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), java.util.Arrays.asList(asked.requestedPermissions));
        if (grant) {
            // Granting on the application as well keeps the held state in step with the result
            // passed below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The permission screen closes itself after handing on the result.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionReachesOnGranted() {
        askAndAnswer(true);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), granted);
        assertTrue(denied.isEmpty());
    }

    @Test
    public void refusedPermissionReachesOnDenied() {
        askAndAnswer(false);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), denied);
        assertTrue(granted.isEmpty());
    }

    @Test
    public void permissionAlreadyHeldIsGrantedWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionManager.with(host).runtime().permission(Manifest.permission.CAMERA)
                .onGranted(granted::addAll).onDenied(denied::addAll).start();
        // No started intent means the request never went through PermissionActivity.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), granted);
    }
}
