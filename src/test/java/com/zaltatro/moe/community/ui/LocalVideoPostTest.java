/*
 * Checks that opening the post screen in video mode turns the picked clip at FolderManager's
 * cut-out path into the final output file without further input. A MockWebServer is started and
 * set as the API base both as a system property and in AppConstants before the screen exists, so
 * any request the screen makes goes to it. The shadow metadata retriever supplies the clip's size
 * and duration, and the test then polls for the output file while running the main looper.
 */
package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.videoupload.util.FolderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * A local video post: the screen transcodes the picked video, as soon as it opens, into the file
 * that the post then uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoPostTest {

    private MockWebServer server;

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start();
        // Both the system property and the AppConstants fields are set, so code that reads either
        // one gets the local server's address.
        System.setProperty("moe.api.base.url", server.url("/").toString());
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
    }

    @After
    public void tearDown() throws IOException {
        // Stops the server after each test so that every test begins with a fresh server on a new
        // port.
        server.shutdown();
    }

    @Test
    public void pickedVideoIsTranscodedIntoTheFileToUpload() throws Exception {
        File cut = new File(FolderManager.getManager().getCutOutVideo());
        byte[] video = "picked video".getBytes(StandardCharsets.UTF_8);
        Files.write(cut.toPath(), video);
        // The shadow retriever answers only for this exact path, giving a 1280x720 clip 3000 ms
        // long; the clip's bytes themselves are never parsed.
        ShadowMediaMetadataRetriever.addMetadata(cut.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(cut.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(cut.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendVideoPostActivity.class)
                .putExtra(SendVideoPostActivity.KEY_IS_VIDEO, true);

        try (ActivityController<SendVideoPostActivity> post = Robolectric.buildActivity(SendVideoPostActivity.class, intent).setup()) {
            File out = new File(FolderManager.getManager().getFinalOutVideo());
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 seconds for an output file whose length matches the input; the main
            // looper is run on each pass so that callbacks posted by the transcoding thread are
            // delivered.
            while (!(out.isFile() && out.length() == video.length) && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(out.isFile());
            // The output must hold exactly the picked bytes; a file that is merely present but
            // different fails here.
            assertArrayEquals(video, Files.readAllBytes(out.toPath()));
        }
    }
}
