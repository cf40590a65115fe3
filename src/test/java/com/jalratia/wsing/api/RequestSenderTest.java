/*
 * Runs the certificate screen and the request sender under Robolectric against a local
 * MockWebServer. It checks the signed url, how a success, a server error and a reply marked failed
 * reach the screen, and that identical requests in flight share one network call while other
 * params get their own. Each test starts a new server, points the API base url at it and saves
 * user id u7 before any request goes out. Replies arrive off the main thread, so every test drains
 * the main looper through waitFor before it checks views or callbacks.
 */
package com.jalratia.wsing.api;

import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.moe.R;
import com.zaltatro.moe.me.entity.CnCertificateInfoEntity;
import com.zaltatro.moe.me.logic.CertificateLogic;
import com.zaltatro.moe.me.ui.CnActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The certificate screen loads its data the way the program's logics send requests: UserApi signs
 * the url with ApiSigner, RequestSender sends it, and CertificateLogic parses the reply into a
 * UIGeter that the screen receives. The replies come from a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

    /**
     * A new server per test, so request counts and queued replies don't carry over between tests.
     */
    private MockWebServer server;

    @BeforeClass
    public static void noNativeLibraries() {
        // Lets code that loads native libraries through SoLoader run on the JVM host without them.
        SoLoader.setInTestMode();
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // server.url("/") ends in a slash, so relative paths such as user/coser_apply/u7/ are
        // appended to it directly.
        System.setProperty("moe.api.base.url", server.url("/").toString());
        // AppConstants may already be loaded by an earlier test in this sandbox.
        AppConstants.API_BASE_URL = System.getProperty("moe.api.base.url");
        // The request path is built from the saved user id, which the first test checks as
        // /user/coser_apply/u7/.
        MoeUserDao.saveUserID("u7");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void signedRequestReplyReachesTheScreen() throws Exception {
        // status_code 0 marks success; data.status 1 makes the submit button read 已通过.
        server.enqueue(new MockResponse().setBody("{\"status_code\":0,\"message\":\"ok\","
                + "\"data\":{\"coser_name\":\"Aki\",\"status\":1}}"));
        try (ActivityController<CnActivity> controller = Robolectric.buildActivity(CnActivity.class).setup()) {
            CnActivity activity = controller.get();
            // Waits up to 5 s for the request; a timeout returns null, which the next assert turns
            // into a failure.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            HttpUrl sent = request.getRequestUrl();
            assertEquals("GET", request.getMethod());
            assertEquals("/user/coser_apply/u7/", sent.encodedPath());
            // The request carries what ApiSigner computes for this url at the same dateline.
            LinkedHashMap<String, String> expected = new LinkedHashMap<>();
            // The dateline is read back from the sent url because the signature depends on it and
            // the test can't know the time the screen used.
            expected.put("dateline", sent.queryParameter("dateline"));
            // signParams fills key_other_params and token into the map from the dateline and the
            // full url, so both must equal what was sent.
            ApiSigner.signParams(expected, AppConstants.API_BASE_URL + "user/coser_apply/u7/");
            assertEquals(expected.get("key_other_params"), sent.queryParameter("key_other_params"));
            assertEquals(expected.get("token"), sent.queryParameter("token"));

            TextView name = activity.findViewById(R.id.tv_cn_name);
            TextView submit = activity.findViewById(R.id.tv_submit);
            // The name is set only after the reply is handed to the main thread, so the looper is
            // drained until it appears.
            waitFor(() -> "Aki".contentEquals(name.getText()));
            assertEquals("已通过", submit.getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        }
    }

    @Test
    public void serverErrorReachesTheScreenAsAnError() throws Exception {
        // The client asks once more after a 5xx reply; the error reaches the screen when both fail.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"status_code\":0}"));
        server.enqueue(new MockResponse().setResponseCode(503).setBody("{\"status_code\":0}"));
        try (ActivityController<CnActivity> controller = Robolectric.buildActivity(CnActivity.class).setup()) {
            CnActivity activity = controller.get();
            // Two requests must reach the server, the first and its retry, before the error can
            // show.
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            View tips = activity.findViewById(R.id.delegate_loadDataLayout);
            waitFor(() -> tips.getVisibility() == View.VISIBLE);
            TextView tipsText = activity.findViewById(R.id.moe_tips_tv);
            assertEquals(activity.getString(R.string.other_net_err), tipsText.getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
            // Nothing from the failed replies is filled in: the name stays empty.
            assertEquals("", ((TextView) activity.findViewById(R.id.tv_cn_name)).getText().toString());
        }
    }

    @Test
    public void replyTheServerMarksFailedShowsTheErrorAndRetryLoadsAgain() throws Exception {
        // A nonzero status_code marks the reply failed even though the HTTP code is 200, so the
        // error tips show; the count checked at the end shows that no retry followed.
        server.enqueue(new MockResponse().setBody("{\"status_code\":1001,\"message\":\"busy\"}"));
        // The other reply form: a success flag and a code in place of status_code.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"code\":0,"
                + "\"data\":{\"coser_name\":\"Bo\",\"status\":-2}}"));
        try (ActivityController<CnActivity> controller = Robolectric.buildActivity(CnActivity.class).setup()) {
            CnActivity activity = controller.get();
            View tips = activity.findViewById(R.id.delegate_loadDataLayout);
            waitFor(() -> tips.getVisibility() == View.VISIBLE);
            TextView name = activity.findViewById(R.id.tv_cn_name);
            assertEquals("", name.getText().toString());

            // The click hides the tips at once, before any reply, and loads again; the second
            // queued reply answers.
            activity.findViewById(R.id.moe_tips_layout).performClick();
            assertEquals(View.GONE, tips.getVisibility());
            waitFor(() -> "Bo".contentEquals(name.getText()));
            // data.status -2 makes the submit button read 提交.
            assertEquals("提交", ((TextView) activity.findViewById(R.id.tv_submit)).getText().toString());
            assertEquals(View.GONE, tips.getVisibility());
            assertEquals(2, server.getRequestCount());
        }
    }

    @Test
    public void identicalRequestsInFlightShareOneReply() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Holds every reply until release is counted down, so the first request is still
                // in flight when the second logic asks.
                release.await(5, TimeUnit.SECONDS);
                return new MockResponse().setBody("{\"status_code\":0,\"data\":{\"coser_name\":\"Cy\"}}");
            }
        });
        List<String> names = new ArrayList<>();
        // Both logics share this callback, which asserts that each result is a load success and
        // records the parsed name.
        BaseLogic.LogicCallback page = (geter, what) -> {
            assertEquals(CertificateLogic.LOAD_CERTIFICATE_SUCCESS, what);
            names.add(((CnCertificateInfoEntity) geter.getReturnObject()).getCoser_name());
        };
        // Two pages load the same data while the first request is still waiting for its reply.
        new CertificateLogic("a", page).loadBindInfo("u7");
        // Taking the request proves it reached the server before the second logic starts, so the
        // second finds it in flight.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        new CertificateLogic("b", page).loadBindInfo("u7");
        release.countDown();
        waitFor(() -> names.size() == 2);
        assertEquals(Arrays.asList("Cy", "Cy"), names);
        // One network call answered both callers.
        assertEquals(1, server.getRequestCount());

        // Once answered, the same request goes to the network again.
        new CertificateLogic("c", page).loadBindInfo("u7");
        waitFor(() -> names.size() == 3);
        // The count rising to 2 shows that a request which has been answered is no longer shared.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void requestWithOtherParamsToTheSameUrlKeepsItsOwnCallers() throws Exception {
        final CountDownLatch releaseFirst = new CountDownLatch(1);
        final CountDownLatch releaseSecond = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Each reply waits on the latch of its page, so the test decides whether page 1 or
                // page 2 is answered first.
                String page = request.getRequestUrl().queryParameter("page");
                ("1".equals(page) ? releaseFirst : releaseSecond).await(5, TimeUnit.SECONDS);
                // The reply echoes its page number, so each callback shows which request answered
                // it.
                return new MockResponse().setBody("{\"page\":" + page + "}");
            }
        });
        List<String> replies = Collections.synchronizedList(new ArrayList<>());
        String url = server.url("/list/").toString();
        // a asks page 1, b page 2, and c page 2 again while b still waits.
        for (String caller : new String[]{"a1", "b2", "c2"}) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // The second character of the caller name is its page: a1 asks for 1, b2 and c2 ask
            // for 2.
            params.put("page", caller.substring(1));
            // The last argument, the caller name, differs for every request, yet c2 shares b2's
            // request, so only the url and the params decide sharing.
            RequestSender.requestWithParams((json, reqCode) -> replies.add(caller + ":" + json.optInt("page")), url, params, 0, caller);
            // c2's request joins b2's in flight and never reaches the server, so taking it would
            // only wait out the timeout.
            if (!caller.equals("c2")) {
                assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            }
        }
        // The first page is answered while the second, asked twice, still waits.
        releaseFirst.countDown();
        waitFor(() -> replies.contains("a1:1"));
        releaseSecond.countDown();
        waitFor(() -> replies.size() == 3);
        // a1 is answered alone while page 2 still waits, and both page-2 callers receive page 2,
        // not page 1's reply.
        assertEquals(Arrays.asList("a1:1", "b2:2", "c2:2"), replies);
        assertEquals(2, server.getRequestCount());
    }

    /** Runs the main looper until the reply posted from OkHttp's thread has been handed on. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, before the final assert fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs the tasks posted to the main looper, where the callbacks are called.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
