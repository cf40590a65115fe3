/*
 * Exercises the main screen's messages tab for logged-in user 42 against one class-wide
 * MockWebServer, whose dispatcher answers by path and logs each request's full URL and body. Tests
 * open the tab through messagesTab and openMessagesTab and wait on row counts with await and
 * awaitRows. They then follow clicks into the chat, list and new-friends screens, building each
 * screen from the intent the previous one started. Layout checks compare window positions from
 * at(), the room left under the title bar, and the alignment of the title row. The path log and
 * the noChats flag are static and shared, so the log is cleared in @Before and the flag is reset
 * in a finally block.
 */
package com.zaltatro.moe.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.moe.LocalServer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's messages tab for a logged-in user: its chats (each once) and its @, reply,
 * like and new-friend counts, a chat opened from it (history, a sent message, a blank one
 * refused, each row's avatar sized at 411x891 dp and beside its message), the @, reply and like lists and the new
 * friends screen opened from its header, with chats and with none.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    /**
     * Started once per class. Its dispatcher picks replies by path, so any number of requests in
     * any order gets answered.
     */
    private static final MockWebServer server = new MockWebServer();
    /**
     * Each entry is the full request URL, a space, and the body; entries are written on the server
     * thread and read on the test thread.
     */
    private static final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread and read on the server thread, hence volatile. While it is true,
     * every inbox request gets an empty list.
     */
    private static volatile boolean noChats;

    @BeforeClass
    public static void startServer() throws IOException {
        SoLoader.setInTestMode();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // The full URL includes the query, so sent can match parameters such as
                // is_stranger=0.
                paths.add(request.getRequestUrl() + " " + request.getBody().readUtf8());
                if (path.equals("/message/private_message_inbox/")) {
                    // Stranger inbox requests (is_stranger=1) get friend ids 17 and 18 and others
                    // get 7 and 8, so the two lists never share ids.
                    boolean stranger = "1".equals(request.getRequestUrl().queryParameter("is_stranger"));
                    if (noChats) {
                        return ok("[]");
                    }
                    return ok("[" + chat(stranger ? 17 : 7, "Ann") + "," + chat(stranger ? 18 : 8, "Bob") + "]");
                }
                if (path.equals("/message/message_indicator/42/")) {
                    // Counts for user 42: at 3, reply 4, like 5, stranger private messages 6. The
                    // tab's new-friend count is expected to read 6.
                    return ok("{\"at\":3,\"reply\":4,\"like\":5,\"private_msg\":4,\"stranger_private_msg\":6}");
                }
                // History with friend 7: two messages.
                if (path.equals("/message/private_message_list_v2/7/")) {
                    return ok("{\"is_stranger\":0,\"oppo_is_stranger\":0,\"msg_list\":[" + message(1, "hi") + "," + message(2, "there") + "]}");
                }
                if (path.equals("/message/private_message/7/")) {
                    // The reply to a message sent to friend 7; its data is a bare number.
                    return ok("99");
                }
                // The prefix match covers the at, reply and like lists, which differ only in their
                // query; each gets two entries.
                if (path.startsWith("/message/message_list/42/")) {
                    return ok("{\"data_list\":[" + news(1) + "," + news(2) + "]}");
                }
                // Any other path, including the decode-mode address, gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("moe.api.base.url", server.url("/").toString());
        System.setProperty("moe.h5.base.url", server.url("/").toString());
        System.setProperty("moe.decode.mode.url", server.url("/decode-mode").toString());
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    @Before
    public void logIn() {
        // Both base URLs are reset to the shared server before each screen is built.
        AppConstants.API_BASE_URL = AppConstants.BASE_URL = server.url("/").toString();
        MoeUserEntity user = new MoeUserEntity();
        user.setUserId("42");
        MoeUserDao.saveUserID("42");
        MoeUserDao.saveUserEntity(user);
        // Marks user 42 as logged in; its id appears in the indicator and message-list paths.
        MoeUserDao.loginSuccsess();
        paths.clear();
    }

    /**
     * The qualifiers fix a 411x891 dp screen for the size and position checks below.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void tabListsEachChatOnceWithCountsAndChatSendsButRefusesBlank() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            RecyclerView rows = openMessagesTab(main.get());
            // The header's counts come in a separate reply from the chats, so the test waits for
            // the at-count view to show before reading any count.
            TextView at = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.news_at_me);
            await(() -> at.getVisibility() == View.VISIBLE);
            View head = rows.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("3", text(head, R.id.news_at_me));
            assertEquals("4", text(head, R.id.news_comment));
            assertEquals("5", text(head, R.id.news_support));
            assertEquals("6", text(head, R.id.tv_new_friend_news));
            assertEquals("Ann", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.nickname));
            // 2 is the chat's msg_cnt.
            assertEquals("2", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.news_num_tv));
            // the tab's avatar and new friends' one lie in one place, so neither leaves a blank square beside the other
            View chatRow = rows.findViewHolderForAdapterPosition(1).itemView;
            assertArrayEquals(at(chatRow.findViewById(R.id.iv_head)), at(chatRow.findViewById(R.id.headImgSdv)));
            // The chat list was fetched with is_stranger=0.
            assertTrue(paths.toString(), sent("/message/private_message_inbox/?", "is_stranger=0"));

            rows.findViewHolderForAdapterPosition(1).itemView.performClick();
            // The chat screen is built from the intent that the row click started.
            Intent chatIntent = shadowOf(main.get()).getNextStartedActivity();
            try (ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class, chatIntent).setup()) {
                RecyclerView messages = ((PullRefreshLoadRecyclerViewFor5sing) chat.get().findViewById(R.id.list_songs)).getRecyclerView();
                // The two history messages come from the private_message_list_v2 reply.
                await(() -> messages.getAdapter().getItemCount() == 2);
                assertEquals(2, messages.getAdapter().getItemCount());
                // the chat's loaded history clears its unread count in the tab
                ShadowLooper.idleMainLooper();
                assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_num_tv).getVisibility());
                // the list takes the room under the title bar; the reply dialog's field and send button are the dialog's alone
                int room = roomUnderTitle(chat.get()), list = chat.get().findViewById(R.id.list_songs).getHeight();
                // Integer form of "at least 90%": with 1000 px of room, the list must be at least
                // 900 px tall.
                assertTrue(list + " px of " + room, list * 10 >= room * 9);
                assertTitleRow(chat.get());
                assertNull(chat.get().findViewById(R.id.cmy_two_comment_content_et));
                assertNull(chat.get().findViewById(R.id.cmy_two_comment_send_btn));
                // 回复 is the bar under the list at the screen's bottom; the footer's room is above the oldest message, not between the two
                TextView reply = chat.get().findViewById(R.id.chat_reply_layout);
                View content = chat.get().findViewById(android.R.id.content), listBox = chat.get().findViewById(R.id.list_songs);
                assertEquals("回复", reply.getText().toString());
                // 40 dp converted to pixels through the display density.
                assertTrue(reply.getHeight() >= 40 * reply.getResources().getDisplayMetrics().density);
                // The bottoms are equal: the reply bar ends exactly where the content view ends.
                assertEquals(at(content)[1] + content.getHeight(), at(reply)[1] + reply.getHeight());
                // The reply bar's top is at or below the list's bottom, so the two do not overlap.
                assertTrue(at(reply)[1] >= at(listBox)[1] + listBox.getHeight());
                View footer = ((PullRefreshLoadRecyclerViewFor5sing) listBox).getLoadMoreView(), oldest = messages.findViewHolderForAdapterPosition(1).itemView;
                // Either the footer is hidden, or its bottom is at or above the top of the row at
                // position 1.
                assertTrue("footer at " + at(footer)[1] + ", oldest at " + at(oldest)[1], footer.getVisibility() != View.VISIBLE || at(footer)[1] + footer.getHeight() <= at(oldest)[1]);

                View dialog = openReplyDialog(chat.get());
                // the field sits in a panel at the bottom; the room above it is the outside that a tap closes
                View outside = dialog.findViewById(R.id.v_outside2), field = dialog.findViewById(R.id.cmy_two_comment_content_et);
                // The outside view must be taller than half the dialog, and the field's top must
                // be at or below the outside view's bottom.
                assertTrue(outside.getHeight() + " px above", outside.getHeight() * 2 > dialog.getHeight() && at(field)[1] >= at(outside)[1] + outside.getHeight());
                ((EditText) dialog.findViewById(R.id.cmy_two_comment_content_et)).setText("   ");
                dialog.findViewById(R.id.cmy_two_comment_send_btn).performClick();
                // Whitespace-only text is refused with this toast.
                assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

                ((EditText) dialog.findViewById(R.id.cmy_two_comment_content_et)).setText("hello");
                dialog.findViewById(R.id.cmy_two_comment_send_btn).performClick();
                // The list grows to 3 only after the real send.
                await(() -> messages.getAdapter().getItemCount() == 3);
                assertEquals(3, messages.getAdapter().getItemCount());
                for (int i = 0; i < 3; i++) { // the other's rows and the sent one show their avatars with a size, on the line of
                    // their message: the other's left of it, one's own (the sent one, first) right of it
                    View row = messages.findViewHolderForAdapterPosition(i).itemView;
                    View avatar = row.findViewById(R.id.iv_head), message = row.findViewById(R.id.content);
                    // Both sides must exceed 1 px, so a zero-size or 1 px avatar fails.
                    assertTrue(avatar.getWidth() + "x" + avatar.getHeight(), avatar.getWidth() > 1 && avatar.getHeight() > 1);
                    int[] a = at(avatar), m = at(message);
                    // Row 0 is the sent message: its message's right edge must be at or left of
                    // the avatar's left edge. In rows 1 and 2, the avatar's right edge must be at
                    // or left of the message's left edge.
                    boolean beside = i > 0 ? a[0] + avatar.getWidth() <= m[0] : m[0] + message.getWidth() <= a[0];
                    // The vertical spans must overlap: for example, an avatar at 100..140 and a
                    // message at 120..180 share 120..140.
                    boolean sameLine = a[1] < m[1] + message.getHeight() && m[1] < a[1] + avatar.getHeight();
                    assertTrue(i + ": avatar at " + a[0] + "," + a[1] + ", message at " + m[0] + "," + m[1], beside && sameLine);
                }
                // The send request's body carries the typed content.
                assertTrue(paths.toString(), sent("/message/private_message/7/", "\"content\":\"hello\""));
            }
        }
    }

    @Test
    public void headerOpensAtReplyLikeListsAndNewFriends() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            View head = openMessagesTab(main.get()).findViewHolderForAdapterPosition(0).itemView;
            // Walks the three header icons in turn, then the new-friends entry, all from the same
            // tab.
            int[] icons = {R.id.at_me, R.id.comment, R.id.support};
            // Parallel to icons: clicking icons[i] must start screens[i].
            Class<?>[] screens = {MyAtMsgActivity.class, PostReplyActivity.class, PraiseActivity.class};
            for (int i = 0; i < icons.length; i++) {
                head.findViewById(icons[i]).performClick();
                Intent intent = shadowOf(main.get()).getNextStartedActivity();
                assertEquals(screens[i].getName(), intent.getComponent().getClassName());
                // asSubclass gives buildActivity a FragmentActivity type. Each list screen must
                // show the two message_list entries.
                try (ActivityController<? extends android.support.v4.app.FragmentActivity> list = Robolectric.buildActivity(screens[i].asSubclass(android.support.v4.app.FragmentActivity.class), intent).setup()) {
                    awaitRows(listOf(list.get()), 2);
                }
            }
            // Each list was fetched with its own msg_type.
            assertTrue(paths.toString(), sent("/message/message_list/42/?", "msg_type=at") && sent("msg_type=reply") && sent("msg_type=like"));

            head.findViewById(R.id.cl_new_friend).performClick();
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            try (ActivityController<NewFriendsActivity> friends = Robolectric.buildActivity(NewFriendsActivity.class, intent).setup()) {
                RecyclerView rows = listOf(friends.get());
                awaitRows(rows, 2);
                // The new friends come from the stranger inbox.
                assertTrue(paths.toString(), sent("/message/private_message_inbox/?", "is_stranger=1"));
                // its list takes the room under the title: no blank copy of a row's views stands between them
                int room = roomUnderTitle(friends.get()), list = friends.get().findViewById(R.id.list_songs).getHeight();
                // The same 90% rule as on the chat screen.
                assertTrue(list + " px of " + room, list * 10 >= room * 9);
                assertTitleRow(friends.get());
                // Tapping the first friend's avatar opens that user's visitor page.
                rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.headImgSdv).performClick();
                Intent page = shadowOf(friends.get()).getNextStartedActivity();
                assertEquals(MoeVisitorActivity.class.getName(), page.getComponent().getClassName());
            }
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void headerOpensNewFriendsWithNoChats() throws Exception {
        // Empties every inbox reply for this test only. The flag is static, so it is reset in the
        // finally block.
        noChats = true;
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            View tab = messagesTab(main.get()), layer = tab.findViewById(R.id.delegate_loadDataLayout);
            // With no chats, the empty-state layer shows over the tab.
            await(() -> layer.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, layer.getVisibility());
            // a touch where 新朋友 shows reaches it, not the empty layer
            View newFriend = listOf(tab).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cl_new_friend);
            LocalServer.touch(newFriend);
            Intent friends = shadowOf(main.get()).getNextStartedActivity();
            // Comparing against null when nothing started keeps the failure an assertion with the
            // expected name, rather than a null dereference.
            assertEquals(NewFriendsActivity.class.getName(), friends == null ? null : friends.getComponent().getClassName());
        } finally {
            // Restores the shared flag even if an assertion above fails.
            noChats = false;
        }
    }

    /** Opens the messages tab and waits for its header and two chats, which stay two. */
    private static RecyclerView openMessagesTab(MainActivity activity) throws InterruptedException {
        // Three rows: the header plus the two chats.
        RecyclerView rows = listOf(messagesTab(activity));
        awaitRows(rows, 3);
        // Waits 300 ms more and runs the looper again, so a late second load would show up as
        // extra rows before the recount.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("each chat once", 3, rows.getAdapter().getItemCount());
        return rows;
    }

    /** Opens the messages tab; its view. */
    private static View messagesTab(MainActivity activity) {
        // Clicking tab three and idling lets the tab's fragment be added before the search below.
        activity.findViewById(R.id.main_tab_three).performClick();
        ShadowLooper.idleMainLooper();
        AllMessageFragment tab = null;
        // Keeps the last AllMessageFragment in the activity's manager; if none is found, the
        // assert fails.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AllMessageFragment) {
                tab = (AllMessageFragment) f;
            }
        }
        assertNotNull(tab);
        return tab.getView();
    }

    private static View openReplyDialog(ChatDetailActivity chat) {
        // The reply bar opens the dialog. After idling, the dialog is looked up by the tag
        // chat_reply_dialog and must not be hidden.
        chat.findViewById(R.id.chat_reply_layout).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("chat_reply_dialog");
        assertNotNull(dialog);
        assertFalse(dialog.isHidden());
        // Returns the root of the dialog's window, because the dialog's views are not in the
        // activity's hierarchy.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The height between the title's bottom and the screen's bottom. */
    private static int roomUnderTitle(Activity screen) {
        View title = screen.findViewById(R.id.client_layer_title_text), content = screen.findViewById(android.R.id.content);
        int[] titleAt = new int[2], contentAt = new int[2];
        title.getLocationInWindow(titleAt);
        content.getLocationInWindow(contentAt);
        // Content bottom minus title bottom, both in window coordinates. For example, content at 0
        // with height 2000 and a title at 100 with height 150 leave 1750.
        return contentAt[1] + content.getHeight() - titleAt[1] - title.getHeight();
    }

    /** The title bar is one row: the back mark, 40dp, and the help control stand on the title's line. */
    private static void assertTitleRow(Activity screen) {
        View title = screen.findViewById(R.id.client_layer_title_text), back = screen.findViewById(R.id.client_layer_back_button);
        // The back button must be at least 40 dp tall.
        assertTrue(back.getHeight() >= 40 * back.getResources().getDisplayMetrics().density);
        for (View mark : new View[]{back, screen.findViewById(R.id.client_layer_help_button)}) {
            // Each mark's vertical middle must lie between the title's top and bottom.
            int middle = at(mark)[1] + mark.getHeight() / 2;
            assertTrue(mark + " at " + middle + ", title at " + at(title)[1], at(title)[1] <= middle && middle <= at(title)[1] + title.getHeight());
        }
    }

    private static int[] at(View view) {
        // Window coordinates: index 0 is x and index 1 is y.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** True when a request went out whose address and body hold all the given parts. */
    private static boolean sent(String... parts) {
        // Plain substring matching over URL and body. With no parts, it is true as soon as any
        // request has been logged.
        return paths.stream().anyMatch(p -> java.util.Arrays.stream(parts).allMatch(p::contains));
    }

    private static RecyclerView listOf(Activity activity) {
        return listOf(activity.getWindow().getDecorView());
    }

    private static RecyclerView listOf(View root) {
        // Each list screen here keeps its RecyclerView inside the list_songs wrapper.
        return ((PullRefreshLoadRecyclerViewFor5sing) root.findViewById(R.id.list_songs)).getRecyclerView();
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden count reads as an empty string, so a hidden badge fails the equality checks.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static MockResponse ok(String data) {
        // A success envelope: status_code 0 with the given data.
        return new MockResponse().setBody("{\"status_code\":0,\"message\":\"\",\"data\":" + data + "}");
    }

    private static String chat(int friendId, String name) {
        // An inbox entry. The friend id doubles as the friend's user_id, and msg_cnt 2 is the
        // unread count the tab shows.
        return "{\"friend_id\":" + friendId + ",\"content\":\"last words\",\"create_time\":1500000000,\"msg_cnt\":2,"
                + "\"friend_info\":{\"user_id\":\"" + friendId + "\",\"nickname\":\"" + name + "\"}}";
    }

    private static String message(int id, String content) {
        // A message from user 7 to user 42, carrying both users' info.
        return "{\"m_id\":" + id + ",\"sender_id\":7,\"user_id\":42,\"content\":\"" + content + "\",\"create_time\":1500000000,"
                + "\"send_user_info\":{\"user_id\":\"7\",\"nickname\":\"Ann\"},\"user_info\":{\"user_id\":\"42\",\"nickname\":\"me\"}}";
    }

    private static String news(int id) {
        // An at, reply or like entry from user 7 about post 5.
        return "{\"m_id\":" + id + ",\"sender_id\":\"7\",\"sender_nickname\":\"Ann\",\"create_time\":1500000000,"
                + "\"content\":{\"post_id\":5,\"content\":\"a post\",\"reply_content\":\"a reply\",\"post_title\":\"title\"}}";
    }

    private static void await(BooleanSupplier shown) throws InterruptedException {
        // At most 250 polls 20 ms apart, about 5 s. It returns silently on timeout.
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
}
