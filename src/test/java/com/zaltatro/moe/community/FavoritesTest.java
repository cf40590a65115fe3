/*
 * Robolectric tests for favourite folders. One test drives CommunityDetailActivity through its
 * favourite dialog, creates a folder in CreateEditFavoriteActivity and collects the post into a
 * folder. The other opens FavoriteListActivity and checks its request and rows. Served stubs the
 * post detail, folder list and folder creation paths and records every request, which the tests
 * read back with Served.param. The post JSON and the list helpers are borrowed from
 * PostDetailTest, CirclesTabTest and MyCommunityListsTest.
 */
package com.zaltatro.moe.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.facebook.soloader.SoLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.community.ui.CommunityDetailActivity;
import com.zaltatro.moe.favorite.ui.CreateEditFavoriteActivity;
import com.zaltatro.moe.favorite.ui.FavoriteListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Favourites: from the post screen a folder is created and the post added to one; the folders are listed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FavoritesTest {

    private Served served;

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        served = new Served();
    }

    @After
    public void tearDown() throws Exception {
        served.shutdown();
    }

    /**
     * Two folders, 31 holding two posts and 32 empty, so a folder dialog or list shows two rows.
     */
    private static String folders() {
        return Served.ok("[{\"id\":31,\"title\":\"cos\",\"collect_post_num\":2,\"folder_type\":1},"
                + "{\"id\":32,\"title\":\"photos\",\"collect_post_num\":0,\"folder_type\":1}]");
    }

    @Test
    public void postScreenCreatesAFolderAndAddsThePostToOne() throws Exception {
        // The detail is post 5 from PostDetailTest; a created folder comes back as id 33 titled
        // new.
        served.on("/circle/post_detail/", Served.ok(PostDetailTest.post(5)))
                .on("/circle/collect_folder_list/", folders())
                .on("/circle/create_collect_folder/", Served.ok("{\"id\":33,\"title\":\"new\",\"folder_type\":1}"));
        AppNavigator.openPostDetailById(RuntimeEnvironment.getApplication(), 5);
        try (ActivityController<CommunityDetailActivity> c = Served.next(CommunityDetailActivity.class)) {
            Activity detail = c.get();
            // Reads back the detail request before touching the screen; its content is not checked
            // here.
            served.request("/circle/post_detail/");
            // The favour count is clicked only after it has a listener and the get_block_manager
            // request has been recorded.
            Served.await(() -> detail.findViewById(R.id.tv_post_favor_count).hasOnClickListeners() && served.find("/circle/get_block_manager/") != null);
            detail.findViewById(R.id.tv_post_favor_count).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView folders = dialog.findViewById(R.id.rv_favorite_list);
            Served.awaitRows(folders, 2);

            dialog.findViewById(R.id.tv_favorite_list_create).performClick();
            // The create entry starts an activity for result; the shadow returns that intent so
            // the editor can be built from it.
            ShadowActivity.IntentForResult create = shadowOf(detail).getNextStartedActivityForResult();
            try (ActivityController<CreateEditFavoriteActivity> edit = Robolectric.buildActivity(CreateEditFavoriteActivity.class, create.intent).setup()) {
                ((EditText) edit.get().findViewById(R.id.et_favorite_title)).setText("new");
                edit.get().findViewById(R.id.tv_favorite_save).performClick();
                assertEquals("new", Served.param(served.request("/circle/create_collect_folder/"), "title"));
                // The result is read only after the editor is finishing, once its result code and
                // intent are set.
                Served.await(() -> edit.get().isFinishing());
                Intent result = shadowOf(edit.get()).getResultIntent();
                // Feeding the editor's result back to the detail activity by hand is what grows
                // the dialog list from two folders to three.
                shadowOf(detail).receiveResult(create.intent, shadowOf(edit.get()).getResultCode(), result);
            }
            Served.awaitRows(folders, 3);

            // Row 1 is the second folder; clicking it must send collect_post for post 5 with
            // status 1.
            CirclesTabTest.shown(folders, 1).performClick();
            RecordedRequest collect = served.request("/circle/collect_post/");
            assertEquals("5", Served.param(collect, "post_id"));
            assertEquals("1", Served.param(collect, "status"));
        }
    }

    @Test
    public void favouritesListShowsTheFolders() throws Exception {
        served.on("/circle/collect_folder_list/", folders());
        FavoriteListActivity.Companion.start(RuntimeEnvironment.getApplication());
        try (ActivityController<FavoriteListActivity> c = Served.next(FavoriteListActivity.class)) {
            // user_id is read from the request URL's query, not from the body, and must be 42.
            assertEquals("42", served.request("/circle/collect_folder_list/").getRequestUrl().queryParameter("user_id"));
            RecyclerView rows = MyCommunityListsTest.rows(c.get());
            Served.awaitRows(rows, 2);
        }
    }
}
