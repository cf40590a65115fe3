/*
 * Drives the long-press delete of a comment in SVMineCommentListFragment without a network. Setup
 * puts a stub delete protocol into the SvRequestManager singleton; the stub keeps the response
 * handler. Setup also fills the fragment's adapter with one comment. Each test clicks the delete
 * menu item with that comment as the anchor's tag, then answers the kept handler with a JSON
 * reply. Teardown clears the stub from the singleton.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.module.player.effect.SvRequestManager;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.protocol.DeleteCommentProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Deleting one of the received comments from its long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SVMineCommentListFragmentTest {

    /**
     * Set only when the stub receives a delete request. delete() calls it right after the click,
     * so a click that sends no request ends in a NullPointerException.
     */
    private FxProtocolClient.ResponseHandler handler;
    /**
     * Built with new and never attached; the tests use only its adapter and its menu listener.
     */
    private final SVMineCommentListFragment fragment = new SVMineCommentListFragment();
    private CommentAdapter adapter;

    @Before
    public void oneComment() throws Exception {
        // Initialised before the stub protocol and the adapter are created.
        AppContext.init(new AppDelegate(RuntimeEnvironment.getApplication()));
        setProtocol(new DeleteCommentProtocol(null) {
            @Override
            public void deleteComment(String childrenId, String commentId, ResponseHandler h) {
                handler = h;
            }
        });
        // The adapter is taken from the fragment, so the delete path must act on this same adapter
        // for the assertions to see the change.
        adapter = (CommentAdapter) fragment.createAdapter();
        SVComment comment = new SVComment();
        comment.id = "c1";
        comment.special_child_id = "v1";
        adapter.setData(Arrays.asList(comment));
    }

    @After
    public void forgetProtocol() throws Exception {
        // The singleton outlives the test, so the stub is removed to keep it from answering later
        // tests.
        setProtocol(null);
    }

    @Test
    public void aRefusedDeleteKeepsTheRow() {
        // Status 0 is the reply this test treats as a refusal.
        delete("{\"status\":0}");

        assertEquals(1, adapter.getItems().size());
    }

    @Test
    public void deletingTheLastCommentReportsTheTrailingRowGoneToo() {
        // Expanding adds the trailing row, which the removal count must include.
        adapter.setExpanded(true);
        final int[] removed = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });

        delete("{\"status\":1}");

        // One for the comment row and one for the trailing row, which goes when the list becomes
        // empty.
        assertEquals(2, removed[0]);
    }

    private void delete(String reply) {
        View anchor = new View(RuntimeEnvironment.getApplication());
        // The menu listener reads the clicked comment from this tag.
        anchor.setTag(R.id.fx_tag_click, adapter.getItem(0));
        fragment.menuListener.onMenuItemClick(
                new RoboMenuItem(R.id.fx_sv_comment_pop_rightmenu_delete), 0, anchor);
        handler.onSuccess(reply);
    }

    private static void setProtocol(DeleteCommentProtocol protocol) throws Exception {
        // The field is found by name, so renaming it in SvRequestManager breaks setup.
        Field field = SvRequestManager.class.getDeclaredField("deleteCommentProtocol");
        field.setAccessible(true);
        field.set(SvRequestManager.getInstance(), protocol);
    }
}
