package com.zaltatro.moe;

import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;

/**
 * A local server for the screen tests: each path answers the body given for it (a 404 otherwise),
 * every request is kept, and a logged-in user is saved so the screens ask with an id. One server
 * serves all tests of a JVM, since the program's clients keep the address they were built with.
 */
public class LocalServer {
    private static MockWebServer shared;
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, String> bodies = new ConcurrentHashMap<>();
    public final MockWebServer server;

    public LocalServer() throws IOException {
        requests.clear();
        bodies.clear();
        boolean first = shared == null;
        if (first) shared = new MockWebServer();
        server = shared;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                okhttp3.HttpUrl url = request.getRequestUrl();
                String body = null;
                for (Map.Entry<String, String> e : bodies.entrySet()) {
                    okhttp3.HttpUrl key = url.resolve(e.getKey());
                    boolean same = key.encodedPath().equals(url.encodedPath());
                    for (String name : key.queryParameterNames()) {
                        same &= key.queryParameter(name).equals(url.queryParameter(name));
                    }
                    if (same && (body == null || key.querySize() > 0)) body = e.getValue();
                }
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        if (first) server.start();
        String url = server.url("/").toString();
        System.setProperty("moe.api.base.url", url);
        System.setProperty("moe.h5.base.url", url);
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = url;
        MoeUserEntity user = new MoeUserEntity();
        user.setUserId("42");
        user.setNickname("me");
        MoeUserDao.saveUserID("42");
        MoeUserDao.saveUserEntity(user);
        MoeUserDao.loginSuccsess();
    }

    /** Serves the path (with the query parameters it names, if any) with a wrapper of status 0 around the data (the plan API's replies). */
    public LocalServer serve(String path, String data) {
        bodies.put(path, "{\"status_code\":0,\"success\":true,\"message\":\"\",\"data\":" + data + "}");
        return this;
    }

    public LocalServer serveRaw(String path, String body) {
        bodies.put(path, body);
        return this;
    }

    /** The first request to the path, waiting for it while the main looper runs. */
    public RecordedRequest request(String path) throws InterruptedException {
        await(() -> find(path) != null);
        RecordedRequest found = find(path);
        assertTrue("no request to " + path + " in " + paths(), found != null);
        return found;
    }

    private RecordedRequest find(String path) {
        for (RecordedRequest r : requests) {
            if (r.getRequestUrl().encodedPath().equals(path)) return r;
        }
        return null;
    }

    public String paths() {
        StringBuilder b = new StringBuilder();
        for (RecordedRequest r : requests) b.append(r.getMethod()).append(' ').append(r.getPath()).append('\n');
        return b.toString();
    }

    /** Idles the main looper until the condition holds, the replies coming from other threads. */
    public static void await(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 250 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Whether a shown TextView under the view holds the text. */
    public static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown()
                && ((android.widget.TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The shown texts under the view, for a failed assertion's message. */
    public static String texts(android.view.View view) {
        if (view instanceof android.widget.TextView && view.isShown()) return ((android.widget.TextView) view).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) b.append(texts(group.getChildAt(i)));
        }
        return b.toString();
    }

    /** The views under the root with the id, in tree order. */
    public static java.util.List<android.view.View> views(android.view.View root, int id) {
        java.util.List<android.view.View> found = new java.util.ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), id));
        }
        return found;
    }

    /** A finger's tap on the view where it shows: a touch down and up at its middle, given to its window. */
    public static void touch(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    public void shutdown() {
        bodies.clear();
    }
}
