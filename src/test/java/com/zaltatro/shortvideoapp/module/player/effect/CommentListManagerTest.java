/*
 * Checks the page requests CommentListManager makes while paging a video's comments. Setup puts a
 * stub protocol into the SvRequestManager singleton. The stub records each requested page and
 * keeps the last response handler, which the test then feeds a loaded first page or a failure.
 * Teardown clears the stub.
 */
package com.zaltatro.shortvideoapp.module.player.effect;

import android.app.Application;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.entity.SVCommentListResult;
import com.zaltatro.shortvideoapp.module.player.protocol.CommentPageProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * Paging of a video's comment list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentListManagerTest {

    /**
     * Page numbers, in the order the stub was asked for them.
     */
    private final ArrayList<Integer> pages = new ArrayList<>();
    /**
     * Overwritten by each request, so it always answers the latest one.
     */
    private CommentPageProtocol.JsonResponseHandler<SVCommentListResult> handler;

    @Before
    public void recordRequests() throws Exception {
        AppContext.init(new AppDelegate(RuntimeEnvironment.getApplication()));
        setProtocol(new CommentPageProtocol(null) {
            @Override
            @SuppressWarnings("unchecked")
            public void fetchComments(String childrenId, int page, int pageSize, FxProtocolClient.ResponseHandler h) {
                pages.add(page);
                // Throws ClassCastException here if the manager passes a handler of another class.
                handler = (CommentPageProtocol.JsonResponseHandler<SVCommentListResult>) h;
            }
        });
    }

    @After
    public void forgetProtocol() throws Exception {
        setProtocol(null);
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        CommentListManager manager = new CommentListManager();
        manager.loadPage("v1", 1);
        SVCommentListResult first = new SVCommentListResult();
        first.childrenid = "v1";
        // Three pages in all, so page 2 is still there to fetch.
        first.maxPage = 3;
        first.list = new ArrayList<>();
        SVComment comment = new SVComment();
        comment.id = "c1";
        first.list.add(comment);
        // Answers the page 1 request and ends it.
        handler.onPageLoaded(first);

        manager.loadNextPage("v1");
        // Page 2 is still in flight, so this call must not request it again.
        manager.loadNextPage("v1");
        // Fails the page 2 request, so the next call must retry page 2 rather than skip to page 3.
        handler.onFail(500, "");
        manager.loadNextPage("v1");

        // Page 1 comes from loadPage and page 2 from the first loadNextPage. The second
        // loadNextPage adds nothing, and page 2 comes again after the failure.
        assertEquals("[1, 2, 2]", pages.toString());
    }

    private static void setProtocol(CommentPageProtocol protocol) throws Exception {
        // The field is found by name, so renaming it breaks setup.
        Field field = SvRequestManager.class.getDeclaredField("commentPageProtocol");
        field.setAccessible(true);
        field.set(SvRequestManager.getInstance(), protocol);
    }
}
