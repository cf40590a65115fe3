/*
 * Exercises the networking layer against one MockWebServer shared by the class. One helper makes a
 * lifecycle-bound getGiftList call and polls the main looper for its callback. Another uploads a
 * temp file synchronously and keeps the recorded request. Other tests cancel a running call by tag
 * on the shared OkHttp client, and build a client from the two interceptors to check host
 * switching. Because the server is shared, every test takes from it each request it caused, so the
 * next test's takeRequest sees only its own.
 */
package com.zaltatro.moe.common;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import com.facebook.soloader.SoLoader;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.common.interceptor.CommonParamsInterceptor;
import com.zaltatro.moe.common.interceptor.DomainNameInterceptor;
import com.zaltatro.moe.common.kotlin.RxLifecycleKtKt;
import com.zaltatro.moe.plan.api.PlanApi;
import com.zaltatro.moe.plan.entity.GiftEntity;
import com.zaltatro.moe.utils.AppConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The program's two API clients talk to a local server. A Retrofit service made by
 * RetrofitApiClient and bound to a lifecycle the way the screens bind it hands replies back as
 * UIGeter with the callback key offset by outcome; ApiClient's image upload, on the shared OkHttp
 * client, parses its reply into a UIGeter. Each test class runs in a JVM of its own (surefire), so
 * AppConstants and RetrofitApiClient load after the server's URL is set.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Replies are served in the order they are enqueued, one per request, across all tests of the
     * class.
     */
    private static final MockWebServer server = new MockWebServer();

    @BeforeClass
    public static void startServer() throws IOException {
        SoLoader.setInTestMode();
        server.start();
        // server.url("/") ends in a slash, so service paths resolve beneath it.
        System.setProperty("moe.api.base.url", server.url("/").toString());
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    /**
     * A LifecycleOwner whose getLifecycle returns null. The registry needs it only to be
     * constructed, and the test moves the registry's state by hand.
     */
    private final LifecycleOwner owner = () -> null;
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(owner);
    private RecordedRequest upload;
    private UIGeter geter;
    private int action;

    /** Calls getGiftList with callback key 100 and waits for the callback on the main thread. */
    private RecordedRequest giftList(MockResponse reply) throws InterruptedException {
        server.enqueue(reply);
        // Cleared so that the poll below waits for this call's callback and not an earlier one's.
        geter = null;
        // Moved to RESUMED, as for a screen in front.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        PlanApi api = RetrofitApiClient.getInstance().createService(PlanApi.class);
        // Actions expected in the tests below: 300 for a success, 504 for status_code 1001, and
        // 100 + 32501 for a server failure.
        RxLifecycleKtKt.bindLifecycleCallback(api.getGiftList(), lifecycle, (g, a) -> {
            geter = g;
            action = a;
        }, 100);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        // Up to 250 rounds of 20 ms, about 5 s, idling the main looper, where the callback is
        // delivered.
        for (int i = 0; i < 250 && geter == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no callback", geter);
        return request;
    }

    @Test
    public void successReplyIsParsedIntoDataAndRequestCarriesCommonParams() throws Exception {
        RecordedRequest request = giftList(new MockResponse().setBody(
                "{\"status_code\":0,\"message\":\"ok\",\"data\":[{\"id\":\"3\",\"name\":\"rose\",\"price\":2.5}]}"));

        assertEquals("/train/get_gift_list/", request.getRequestUrl().encodedPath());
        // Token and dateline query parameters, a Platform header and a Token header are added to
        // the request on its way out.
        assertNotNull(request.getRequestUrl().queryParameter("token"));
        assertNotNull(request.getRequestUrl().queryParameter("dateline"));
        assertEquals("android", request.getHeader("Platform"));
        assertNotNull(request.getHeader("Token"));
        // Key 100 plus 200 on success.
        assertEquals(300, action);
        assertTrue(geter.isSuccess());
        @SuppressWarnings("unchecked")
        List<GiftEntity> gifts = (List<GiftEntity>) geter.getReturnObject();
        assertEquals(1, gifts.size());
        assertEquals("3", gifts.get(0).getGiftId());
        assertEquals("rose", gifts.get(0).getName());
    }

    @Test
    public void errorCodeAndServerFailureReachTheCallbackAsErrors() throws Exception {
        // HTTP 200 but a nonzero status_code, so the call counts as an error.
        giftList(new MockResponse().setBody("{\"status_code\":1001,\"message\":\"not enough coins\"}"));
        assertEquals(504, action);
        assertFalse(geter.isSuccess());
        assertEquals("not enough coins", geter.getMessage());
        assertEquals(1001, geter.getReturnCode());
        // An error reply carries its message and code but no data.
        assertNull(geter.getReturnObject());

        // Every call, not only the first one, asks once more after a 5xx before it counts.
        for (int call = 0; call < 2; call++) {
            // Queued first, so the first attempt gets 500 and the retry gets the 502 that giftList
            // queues. Both are server errors, so the call fails.
            server.enqueue(new MockResponse().setResponseCode(500));
            giftList(new MockResponse().setResponseCode(502));
            // giftList took the first attempt; this takes the retry, which leaves the queue empty
            // for the next round.
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            assertEquals(100 + 32501, action);
            assertFalse(geter.isSuccess());
            // The message comes from the server_err string resource, not from the reply.
            assertEquals(RuntimeEnvironment.getApplication().getString(com.zaltatro.moe.R.string.server_err),
                    geter.getMessage());
        }
    }

    /** Uploads a small image file as the post screens do, on the shared OkHttp client. */
    private UIGeter uploadImage(String reply) throws Exception {
        server.enqueue(new MockResponse().setBody(reply));
        File image = File.createTempFile("cover", ".png");
        // Seven bytes, so the file_size part below must read 7.
        Files.write(image.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
        // The upload is synchronous: the UIGeter comes back once the reply is parsed, so the
        // request is already recorded.
        UIGeter result = ApiClient.getInstance().uploadImage(OkHttpClientUtil.getInstall().getOkHttpClient(), image, "t");
        upload = server.takeRequest(5, TimeUnit.SECONDS);
        return result;
    }

    @Test
    public void imageUploadSendsSignedMultipartAndReturnsTheUrl() throws Exception {
        UIGeter result = uploadImage("{\"status_code\":0,\"data\":{\"url\":\"http://img.local/1.png\"}}");

        RecordedRequest request = upload;
        assertEquals("POST", request.getMethod());
        assertEquals("/upload/upload_img/", request.getPath());
        assertTrue(request.getHeader("Authorization").startsWith("Client-ID "));
        assertEquals("android", request.getHeader("Platform"));
        String body = request.getBody().readUtf8();
        // The file_size field holds 7 as one character, hence its Content-Length of 1.
        assertTrue(body.contains("name=\"file_size\"\r\nContent-Length: 1\r\n\r\n7"));
        assertTrue(body.contains("name=\"token\""));
        assertTrue(body.contains("PNGDATA"));
        // The temp file's own name is not sent as the part's filename.
        assertFalse(body.contains("filename=\"cover"));
        assertTrue(result.isSuccess());
        // The returned object is the url from the reply's data.
        assertEquals("http://img.local/1.png", result.getReturnObject());
    }

    @Test
    public void imageUploadErrorAndMissingUrlAreFailures() throws Exception {
        UIGeter result = uploadImage("{\"status_code\":1003,\"message\":\"too big\"}");
        assertFalse(result.isSuccess());
        assertEquals("too big", result.getMessage());
        assertEquals(1003, result.getReturnCode());

        // status_code 0 is not enough: without a url in data, the upload still fails.
        result = uploadImage("{\"status_code\":0,\"data\":{}}");
        assertFalse(result.isSuccess());
        assertNull(result.getReturnObject());
    }

    @Test
    public void cancelTagStopsATaggedCallThatIsAlreadyRunning() throws Exception {
        // The server takes the request and never answers, so the call stays running until it is
        // cancelled.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        CountDownLatch failed = new CountDownLatch(1);
        OkHttpClientUtil.getInstall().getOkHttpClient().newCall(new Request.Builder()
                .url(server.url("/slow/")).tag("screen").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
        // Once the server has the request, the call is in flight, so cancelTag meets a running
        // call rather than a queued one.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));

        OkHttpClientUtil.getInstall().cancelTag("screen");
        // Cancelling ends the call in onFailure; the latch waits up to 5 s for it.
        assertTrue("the running call was not cancelled", failed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void domainNameHeaderMovesTheCallToItsHostWhichGetsNoCommonParams() throws Exception {
        // Maps the name kglogin to 127.0.0.1. The moved request still reaches the server's port,
        // so only the host is taken from the mapping.
        Map<String, String> domains = Collections.singletonMap("kglogin", "http://127.0.0.1/");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DomainNameInterceptor(domains))
                .addInterceptor(new CommonParamsInterceptor())
                .build();
        HttpUrl api = HttpUrl.parse(AppConstants.API_BASE_URL).resolve("code/send/");
        assertNotEquals("127.0.0.1", api.host());

        server.enqueue(new MockResponse());
        client.newCall(new Request.Builder().url(api).header("Domain-Name", "kglogin").build()).execute().close();
        RecordedRequest moved = server.takeRequest(5, TimeUnit.SECONDS);
        // Only the host changed; the port stayed the server's.
        assertEquals("127.0.0.1:" + server.getPort(), moved.getHeader("Host"));
        assertNull(moved.getHeader("Domain-Name"));
        // The moved call gets neither the Platform header nor the token parameter.
        assertNull(moved.getHeader("Platform"));
        assertNull(moved.getRequestUrl().queryParameter("token"));

        server.enqueue(new MockResponse());
        // An unknown name leaves the request where it was, header included, and the common params
        // are added as usual.
        client.newCall(new Request.Builder().url(api).header("Domain-Name", "other").build()).execute().close();
        RecordedRequest kept = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(api.host() + ":" + server.getPort(), kept.getHeader("Host"));
        assertEquals("other", kept.getHeader("Domain-Name"));
        assertEquals("android", kept.getHeader("Platform"));
    }
}
