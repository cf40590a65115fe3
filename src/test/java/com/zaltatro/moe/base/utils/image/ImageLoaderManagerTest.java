/*
 * Checks ImageLoaderManager's singleton end to end. An image written to the app cache dir and one
 * served by a MockWebServer must each end up as a BitmapDrawable of the exact size encoded. A
 * request the server answers with 404 must reach the listener as exactly one failure. Loading runs
 * off the main thread, so each check polls, sleeping and idling the main looper, for at most 10 s.
 */
package com.zaltatro.moe.base.utils.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.soloader.SoLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Images reach an ImageView through the app's loader, from a local file and from a server.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderManagerTest {

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void loadsFileAndServedImageIntoView() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
        // A 37 by 23 image; the sizes in the two loads differ, so a match shows that this image
        // and no other reached the view.
        Files.write(file.toPath(), png(37, 23));
        ImageView local = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderManager.getInstance().displayImage("file://" + file.getAbsolutePath(), local, 7);
        assertLoaded(local, 37, 23);

        try (MockWebServer server = new MockWebServer()) {
            // The server answers once, with a 29 by 17 PNG and an image content type.
            server.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(png(29, 17))));
            server.start();
            ImageView remote = new ImageView(RuntimeEnvironment.getApplication());
            ImageLoaderManager.getInstance().displayImage(server.url("/cover.png").toString(), remote);
            // Waits up to 10 s for the loader's request, so its path and headers can be checked
            // before the image is.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("/cover.png", request.getPath());
            // Loader requests carry a Platform header of android.
            assertEquals("android", request.getHeader("Platform"));
            assertLoaded(remote, 29, 17);
        }
    }

    @Test
    public void failedFetchReportsFailure() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The loader asks twice: once to fill its disk cache, once to decode.
            server.enqueue(new MockResponse().setResponseCode(404));
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start();
            List<FailReason> failures = new ArrayList<>();
            // Only a listener is given, no view, so the failure is observed through
            // onLoadingFailed alone.
            ImageLoaderManager.getInstance().displayImage(server.url("/missing.png").toString(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                            failures.add(reason);
                        }
                    });
            // Only the first request is taken; the second 404 is there for the loader's second
            // attempt.
            assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
            // Up to 200 rounds of 50 ms; the failure callback runs only when the main looper is
            // idled.
            for (int i = 0; i < 200 && failures.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // Exactly one report, though the server was asked twice.
            assertEquals(1, failures.size());
        }
    }

    /** Idles the main looper until the loader has set a bitmap of the given size, for at most 10 s. */
    private static void assertLoaded(ImageView view, int width, int height) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; the drawable is read again each round, since
        // the loader sets a new one.
        for (int i = 0; i < 200 && !hasBitmap(view.getDrawable(), width, height); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Drawable drawable = view.getDrawable();
        assertTrue("drawable " + drawable, hasBitmap(drawable, width, height));
    }

    /**
     * True only for a BitmapDrawable whose bitmap has exactly these dimensions; any other
     * drawable, or one of another size, counts as not loaded yet.
     */
    private static boolean hasBitmap(Drawable drawable, int width, int height) {
        return drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap().getWidth() == width
                && ((BitmapDrawable) drawable).getBitmap().getHeight() == height;
    }

    private static byte[] png(int width, int height) throws Exception {
        // Encodes an RGB image of the given size as PNG bytes with ImageIO; only the size matters
        // to the checks.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF3366);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
