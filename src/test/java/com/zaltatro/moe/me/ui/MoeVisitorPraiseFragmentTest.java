/*
 * Drives MySupportActivity for logged-in user 42 against a fresh MockWebServer for each test,
 * whose queued replies are served in order, one per request. Each test enqueues its pages, builds
 * the screen, and checks each request's path and paging parameters through pathOf. It then waits
 * on the list's row count or the footer state and reads the toast or the empty-state views.
 * takeRequest blocks on the test thread until a request arrives, while replies are shown only
 * after the main looper runs, which is why the await helpers poll it.
 */
package com.zaltatro.moe.me.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.R;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The "my support" screen (MySupportActivity hosting MoeVisitorPraiseFragment, a paged list on the
 * list templates) for a logged-in user: it loads the first page, appends the next one when the
 * load-more footer is tapped, and shows the empty state for an empty first page.
 */
@RunWith(RobolectricTestRunner.class)
public class MoeVisitorPraiseFragmentTest {

    /**
     * Replaced for each test, so no queued reply carries over from one test to the next.
     */
    private MockWebServer server;

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start();
        // The property and both static base URLs point at this server before the screen is built.
        System.setProperty("moe.api.base.url", server.url("/").toString());
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
        MoeUserEntity user = new MoeUserEntity();
        user.setUserId("42");
        MoeUserDao.saveUserID("42");
        MoeUserDao.saveUserEntity(user);
        // Stores user 42 as logged in; its id appears as user_id in each list request.
        MoeUserDao.loginSuccsess();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void loadsFirstPageThenAppendsNextOnLoadMore() throws Exception {
        // Replies are queued in the order the pages are asked for: two posts, then one.
        server.enqueue(page("[" + item(1) + "," + item(2) + "]"));
        server.enqueue(page("[" + item(3) + "]"));
        try (ActivityController<MySupportActivity> controller = Robolectric.buildActivity(MySupportActivity.class).setup()) {
            PullRefreshLoadRecyclerViewFor5sing list = controller.get().findViewById(R.id.list_songs);
            RecyclerView rows = list.getRecyclerView();

            // The first request asks for page 1 with a page size of 20.
            assertEquals("/circle/liked_post/?page_index=1&page_size=20&user_id=42", pathOf(server.takeRequest(5, TimeUnit.SECONDS)));
            awaitRows(rows, 2);
            assertNotNull(rows.findViewHolderForAdapterPosition(0));
            // After a full first page the footer is idle, so the tap below can start page 2.
            assertEquals(LoadMoreView.STATE.NORMAL, list.getLoadMoreView().getState());

            list.getLoadMoreView().performClick();
            assertEquals("/circle/liked_post/?page_index=2&page_size=20&user_id=42", pathOf(server.takeRequest(5, TimeUnit.SECONDS)));
            // Page 2's one row is appended to the first two, making 3.
            awaitRows(rows, 3);
        }
    }

    /**
     * A refused next page keeps the rows and marks the footer failed; tapping it asks for the same
     * page again, and an empty later page ends the list without the empty state.
     */
    @Test
    public void refusedNextPageRetriesAndEmptyNextPageEndsList() throws Exception {
        server.enqueue(page("[" + item(1) + "]"));
        // The second reply has success false and a message, but no data.
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"message\":\"busy\"}"));
        server.enqueue(page("[]"));
        try (ActivityController<MySupportActivity> controller = Robolectric.buildActivity(MySupportActivity.class).setup()) {
            PullRefreshLoadRecyclerViewFor5sing list = controller.get().findViewById(R.id.list_songs);
            server.takeRequest(5, TimeUnit.SECONDS);
            awaitRows(list.getRecyclerView(), 1);

            list.getLoadMoreView().performClick();
            assertEquals("/circle/liked_post/?page_index=2&page_size=20&user_id=42", pathOf(server.takeRequest(5, TimeUnit.SECONDS)));
            // The refusal turns the footer to LOAD_FAIL and makes its message the toast; the row
            // count stays at 1.
            awaitFooter(list, LoadMoreView.STATE.LOAD_FAIL);
            assertEquals("busy", ShadowToast.getTextOfLatestToast());
            assertEquals(1, list.getRecyclerView().getAdapter().getItemCount());

            list.getLoadMoreView().performClick();
            // The retry asks for page 2 again, not page 3.
            assertEquals("/circle/liked_post/?page_index=2&page_size=20&user_id=42", pathOf(server.takeRequest(5, TimeUnit.SECONDS)));
            // The empty page 2 ends the list: the footer shows NO_MORE, the count stays at 1, and
            // the empty-state layer stays hidden because rows exist.
            awaitFooter(list, LoadMoreView.STATE.NO_MORE);
            assertEquals(1, list.getRecyclerView().getAdapter().getItemCount());
            assertEquals(View.GONE, controller.get().findViewById(R.id.delegate_loadDataLayout).getVisibility());
        }
    }

    @Test
    public void emptyFirstPageShowsEmptyState() throws Exception {
        server.enqueue(page("[]"));
        try (ActivityController<MySupportActivity> controller = Robolectric.buildActivity(MySupportActivity.class).setup()) {
            View tips = controller.get().findViewById(R.id.delegate_loadDataLayout);
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            // The empty-state layer shows once the empty first page has been handled.
            await(() -> tips.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, tips.getVisibility());
            assertEquals("O(∩_∩)O空空如也~\n快去给心仪的贴子应援吧~",
                    ((TextView) controller.get().findViewById(R.id.moe_tips_tv)).getText().toString());
        }
    }

    private static MockResponse page(String items) {
        // Wraps the items as the data array of a successful reply.
        return new MockResponse().setBody("{\"success\":true,\"message\":\"\",\"data\":" + items + "}");
    }

    private static String item(int postId) {
        // One list entry: a fixed create_time and a post with the given id and title, posted by
        // user 7.
        return "{\"create_time\":1500000000,\"post\":{\"post_id\":" + postId + ",\"title\":\"post " + postId
                + "\",\"user\":{\"user_id\":\"7\",\"nickname\":\"poster\"}}}";
    }

    /** The request's path with the query parameters the screen sets (the signature ones left out). */
    private static String pathOf(RecordedRequest request) {
        // A null request, from a 5 s takeRequest timeout, fails here.
        assertNotNull(request);
        okhttp3.HttpUrl url = request.getRequestUrl();
        // Rebuilds the query in a fixed order, so the check does not depend on the order the
        // screen adds parameters in; a missing parameter shows as null.
        return url.encodedPath() + "?page_index=" + url.queryParameter("page_index")
                + "&page_size=" + url.queryParameter("page_size") + "&user_id=" + url.queryParameter("user_id");
    }

    /** Idles the main looper until the reply, handed on from OkHttp's thread, has been shown. */
    private static void await(BooleanSupplier shown) throws InterruptedException {
        // At most 250 tries 20 ms apart, about 5 s. It returns quietly on timeout, and each caller
        // asserts afterwards.
        for (int i = 0; i < 250 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void awaitRows(RecyclerView rows, int count) throws InterruptedException {
        await(() -> rows.getAdapter().getItemCount() == count);
        // Asserting after the wait makes a timeout report the actual count.
        assertEquals(count, rows.getAdapter().getItemCount());
    }

    private static void awaitFooter(PullRefreshLoadRecyclerViewFor5sing list, LoadMoreView.STATE state) throws InterruptedException {
        await(() -> list.getLoadMoreView().getState() == state);
        assertEquals(state, list.getLoadMoreView().getState());
    }
}
