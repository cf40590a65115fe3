package com.zaltatro.moe.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test help for the community screens: a local server that answers each API path with the body
 * given for it (others with an empty success), keeps the requests it got, and a logged-in user.
 * One server serves all tests of a JVM, since the program's clients (RetrofitApiClient) keep the
 * address they were built with.
 */
public class Served {

    private static MockWebServer shared;
    public final MockWebServer server;
    private final Map<String, String> bodies = new LinkedHashMap<>();
    public final List<RecordedRequest> requests = new ArrayList<>();
    /** What the server answers: each path's body, kept requests. */
    public final Dispatcher answers;

    public Served() throws IOException {
        boolean first = shared == null;
        if (first) shared = new MockWebServer();
        server = shared;
        answers = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) {
                    requests.add(request);
                }
                String body = bodies.get(request.getRequestUrl().encodedPath());
                return new MockResponse().setBody(body != null ? body : ok("{}"));
            }
        };
        server.setDispatcher(answers);
        if (first) server.start();
        System.setProperty("moe.api.base.url", server.url("/").toString());
        System.setProperty("moe.h5.base.url", server.url("/").toString());
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
        MoeUserEntity user = new MoeUserEntity();
        user.setUserId("42");
        user.setNickname("me");
        MoeUserDao.saveUserID("42");
        MoeUserDao.saveUserEntity(user);
        MoeUserDao.loginSuccsess();
    }

    public static String ok(String data) {
        return "{\"success\":true,\"code\":0,\"status_code\":0,\"message\":\"done\",\"data\":" + data + "}";
    }

    /** Answers the path (e.g. "/circle/post_detail/") with this body from now on. */
    public Served on(String path, String body) {
        bodies.put(path, body);
        return this;
    }

    /** The last request to the path, after waiting for it while the main looper runs. */
    public RecordedRequest request(String path) throws InterruptedException {
        await(() -> find(path) != null);
        RecordedRequest request = find(path);
        assertNotNull("no request to " + path + " in " + paths(), request);
        return request;
    }

    /** The first request to the path whose parameter has that value, after waiting for it. */
    public RecordedRequest request(String path, String name, String value) throws InterruptedException {
        await(() -> find(path, name, value) != null);
        return find(path, name, value);
    }

    private RecordedRequest find(String path, String name, String value) {
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                if (r.getRequestUrl().encodedPath().equals(path) && value.equals(param(r, name))) return r;
            }
        }
        return null;
    }

    public RecordedRequest find(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).getRequestUrl().encodedPath().equals(path)) return requests.get(i);
            }
        }
        return null;
    }

    public List<String> paths() {
        List<String> paths = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest r : requests) paths.add(r.getRequestUrl().encodedPath());
        }
        return paths;
    }

    /** A parameter of the request, from its query or its form body. */
    public static String param(RecordedRequest request, String name) {
        String value = request.getRequestUrl().queryParameter(name);
        if (value != null) return value;
        String body = request.getBody().clone().readUtf8();
        if (body.startsWith("{")) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(body);
                return json.has(name) ? json.get(name).toString() : null;
            } catch (org.json.JSONException e) {
                throw new AssertionError(body, e);
            }
        }
        okhttp3.HttpUrl form = okhttp3.HttpUrl.parse("http://x/?" + body);
        return form == null ? null : form.queryParameter(name);
    }

    /** Runs the main looper, its clock going with the time waited, until the condition holds (replies come from OkHttp's threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void awaitRows(RecyclerView rows, int count) throws InterruptedException {
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= count);
    }

    /** The activity that the last startActivity of the application asked for, set up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The server stays up for the JVM's next test. */
    public void shutdown() {
    }
}
