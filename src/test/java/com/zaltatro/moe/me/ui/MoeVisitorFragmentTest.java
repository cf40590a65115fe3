/*
 * Opens the visitor page for user 7 against a server that accepts the profile request and never
 * answers it, then scrolls the page or pulls its header. Each test passes if nothing throws while
 * the profile is still pending.
 */
package com.zaltatro.moe.me.ui;

import android.content.Intent;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertNotNull;

/** Another user's page while its profile request has not yet been answered. */
@RunWith(RobolectricTestRunner.class)
public class MoeVisitorFragmentTest {

    /**
     * A fresh server for each test, with one queued reply whose NO_RESPONSE policy keeps the first
     * request hanging.
     */
    private MockWebServer server;

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.start();
        // Both static base URLs point at this test's server before the screen is built.
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void scrollingBeforeTheProfileArrivesKeepsThePage() throws Exception {
        try (ActivityController<MoeVisitorActivity> controller = openWhileProfileLoads()) {
            controller.get().findViewById(R.id.sl_root).scrollTo(0, 10);
        }
    }

    /** A 150 dp pull on the header, let go, reloads after a second. */
    @Test
    public void pullingTheHeaderBeforeTheProfileArrivesKeepsThePage() throws Exception {
        try (ActivityController<MoeVisitorActivity> controller = openWhileProfileLoads()) {
            // 150 dp is converted to pixels for the current density before the zoom is released.
            controller.get().contentFragment.animateZoomClose(DimenUtils.dpToPx(controller.get(), 150));
            // Advances the main looper's clock by 2 s, so delayed work queued by the release runs
            // inside the test.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
    }

    private ActivityController<MoeVisitorActivity> openWhileProfileLoads() throws InterruptedException {
        Intent intent = new Intent().putExtra(AppConstants.USER_ID_KEY, "7");
        ActivityController<MoeVisitorActivity> controller = Robolectric.buildActivity(MoeVisitorActivity.class, intent).setup();
        // Waits up to 5 s for the profile request to reach the server, so the test acts while that
        // request is in flight; a null here fails.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        return controller;
    }
}
