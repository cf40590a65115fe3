/*
 * Checks what AuthenticateImpl reports when the camera permission is already granted. The impl is
 * built on a plain host activity with submitH5Result left empty, and a status listener collects
 * every access status it receives. The listener must have received exactly one status, 0, by the
 * time addStatusListener returns, and no dialog may have been shown.
 */
package com.zaltatro.moe.h5.authenticate.impl;

import android.Manifest;
import android.app.Activity;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.h5.authenticate.a.AuthStatusListener;
import com.zaltatro.moe.h5.authenticate.b.H5Result;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The camera permission asked for the face check of the authentication page. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateImplTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void grantedCameraReportsZeroWithoutAskingToEnableIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted on the application before the impl is built, so no permission
        // request is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final List<Integer> statuses = new ArrayList<>();
        // An anonymous subclass with an empty submitH5Result, so nothing is sent back to the page.
        new AuthenticateImpl(host) {
            @Override
            public void submitH5Result(H5Result h5Result) {
            }
        }.addStatusListener(new AuthStatusListener() {
            @Override
            public void onAccessStatus(int status) {
                // Statuses are collected in arrival order, so both a repeated report and a
                // different code break the single-element check below.
                statuses.add(status);
            }

            @Override
            public void onOpenPlatInfo(int status, String openId, String accessToken, String thirdAppid, String partner) {
            }
        });
        // The looper is never run, so the 0 must be delivered synchronously during construction or
        // registration.
        assertEquals(java.util.Collections.singletonList(0), statuses);
        // With the camera already granted, no dialog of any kind may appear.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
