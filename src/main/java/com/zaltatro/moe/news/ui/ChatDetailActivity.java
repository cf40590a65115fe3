/*
 * Shows a one-to-one conversation with another user and sends new messages to them. The list uses
 * a reversed LinearLayoutManager, so row 0 sits at the bottom and new messages are inserted there.
 * Sending, retrying and deleting run asynchronously: the entity involved is kept in pendingChat,
 * retryingChat or deletingChat, and onLogicCallback settles it by request id. When only a user id
 * was passed, the user's info is fetched first and messages load once it arrives.
 */
package com.zaltatro.moe.news.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.ItemCallback;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.SerializeUtils;
import com.zaltatro.moe.news.adapter.ChatAdapter;
import com.zaltatro.moe.news.entity.ChatEntity;
import com.zaltatro.moe.news.entity.ChatEvent;
import com.zaltatro.moe.news.logic.ChatMessageLogic;
import com.zaltatro.moe.plan.dialog.ChatReplyDialog;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

public class ChatDetailActivity extends TDataListActivity implements ChatReplyDialog.ReplyListener {

    private MoeUserEntity chatUser;
    private int chatUserId;
    private View replyLayout;
    /**
     * Message built by onSend and held until the send result arrives; only callback 1 or 2 puts it
     * into the list.
     */
    private ChatEntity pendingChat;
    /**
     * Row chosen for deletion, removed from the list when callback 3 arrives.
     */
    private ChatEntity deletingChat;
    /**
     * Existing row being resent; while it is set, a success updates that row instead of adding a
     * new one.
     */
    private ChatEntity retryingChat;

    @Override
    protected JsonListLoader newLogic() {
        return creatLogic();
    }

    @Override
    protected RecyclerView.Adapter getDataAdapter() {
        return createChatAdapter();
    }

    /**
     * Passes only the user id. getCreateData also accepts a serialized user under the key "user",
     * which skips the user-info request.
     */
    public static void StartActivity(Context context, int userId) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_chat_detail;
    }

    @Override
    protected ChatMessageLogic creatLogic() {
        return new ChatMessageLogic(TAG, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            chatUser = (MoeUserEntity) intent.getSerializableExtra("user");
            chatUserId = intent.getExtras().getInt("userId", 0);
            // With neither a user nor a non-zero id, the screen shows an error toast and closes.
            // If the intent has no extras at all, nothing is checked.
            if (chatUser == null && chatUserId == 0) {
                showToast("数据出错");
                finish();
            }
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        initTitleBar();
        replyLayout = findViewById(R.id.chat_reply_layout);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
        showUserTitle();
    }

    private void showUserTitle() {
        if (chatUser != null) {
            titleText.setText(chatUser.getNickname());
        }
    }

    @Override
    public void onRefresh() {
        // Offline, an empty list shows the network-error view, while a non-empty list keeps its
        // rows and only shows a toast.
        if (!ScreenUtils.isNetworkAvailable((Context) this)) {
            if (dataList.size() == 0) {
                showNetworkError();
            } else {
                showToast(R.string.err_no_net);
            }
            return;
        }
        requestPageData();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        replyLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showReplyDialog();
            }
        });
    }

    private void showReplyDialog() {
        ChatReplyDialog dialog = createReplyDialog();
        dialog.show(getSupportFragmentManager(), "chat_reply_dialog");
    }

    private ChatReplyDialog createReplyDialog() {
        ChatReplyDialog dialog = new ChatReplyDialog();
        dialog.setReplyListener(this);
        return dialog;
    }


    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        // reverseLayout is true, so position 0 is drawn at the bottom; that is why new messages go
        // to index 0 and toBottom scrolls to position 0.
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
    }

    @Override
    protected void requestPageData() {
        // Without a user, the first request fetches user info; callback 100001 stores it and calls
        // this method again to load messages, asking for page pageIndex + 1.
        if (chatUser == null) {
            ((ChatMessageLogic) logic).requestUserInfo(chatUserId);
        } else {
            ((ChatMessageLogic) logic).loadMessages(chatUser.getUserId_int(), pageIndex + 1, pageSize);
        }
    }

    public void toBottom() {
        listView.getRecyclerView().scrollToPosition(0);
    }


    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestId) {
        super.onLogicCallback(uiGeter, requestId);
        switch (requestId) {
            case 32500:
                // Request id 32500 posts a ChatEvent for this conversation's user; it reads
                // chatUser, so it relies on the user having been loaded.
                ChatEvent event = new ChatEvent(103, 0, 1);
                event.setChatUserId(chatUser.getUserId_int());
                EventBus.getDefault().post(event);
                break;
            case 200001:
                showToast(uiGeter.getMessage());
                break;
            case 100001:
                chatUser = (MoeUserEntity) uiGeter.getReturnObject();
                showUserTitle();
                requestPageData();
                break;
            case 1:
                // A send succeeded. A retried row gets its new id and loses its error mark;
                // otherwise a deep copy of the pending message, with the returned id, is added at
                // the bottom.
                if (retryingChat != null) {
                    retryingChat.setM_id(uiGeter.getArg1());
                    retryingChat.setError(false);
                    adapter.notifyDataSetChanged();
                    showToast("发送成功");
                    retryingChat = null;
                } else {
                    if (pendingChat != null) {
                        pendingChat.setM_id(uiGeter.getArg1());
                        dataList.add(0, SerializeUtils.deepCopy(pendingChat));
                        adapter.notifyDataSetChanged();
                        showToast("发送成功");
                        pendingChat = null;
                        enableScroll();
                        toBottom();
                    }
                }
                break;
            // Passes both stranger flags from the logic to the adapter.
            case 300001:
                ((ChatAdapter) adapter).setStrangerFlags(((ChatMessageLogic) logic).isStranger(), ((ChatMessageLogic) logic).isOppositeStranger());
                break;
            case 3:
                // Deletion success removes the remembered row by equality; an empty list then
                // shows the empty view.
                dataList.remove(deletingChat);
                adapter.notifyDataSetChanged();
                showToast("删除成功");
                if (dataList.isEmpty()) {
                    showEmptyView();
                }
                break;
            case 2:
                // A failed send stays visible as an error row. The entity itself is added, not a
                // copy, so a later retry of that row updates the same object.
                if (pendingChat != null) {
                    pendingChat.setError(true);
                    dataList.add(0, pendingChat);
                    adapter.notifyDataSetChanged();
                    pendingChat = null;
                    enableScroll();
                    toBottom();
                }
                // falls through to end the retry and show the error message
            case -1:
                // A failed send or retry ends the retry, so the next send adds its own row.
                retryingChat = null;
            // Case 4 only shows the message from the logic.
            case 4:
                showToast(uiGeter.getMessage());
                break;

        }
    }

    @Override
    protected String getEmptyMessage() {
        return "木有对话~";
    }

    /**
     * Two listeners are registered: one for view type 1 items, which asks for confirmation before
     * deleting, and one for retries of failed rows.
     */
    protected ChatAdapter createChatAdapter() {
        ChatAdapter adapter = new ChatAdapter(this, dataList);
        adapter.setListener(new ItemCallback() {
            @Override
            public void itemCallBack(TempletItemState state) {
                if (state.getViewType() == 1) {
                    final ChatEntity chat = (ChatEntity) state.getPayload();
                    ConfirmDialog deleteDialog = new ConfirmDialog(ChatDetailActivity.this).setMessage("确定要删除吗?\n（删除后所有聊天记录将不能恢复哦）")
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Remembers the row so callback 3 can remove it once the
                                    // request for its message id succeeds.
                                    deletingChat = chat;
                                    ((ChatMessageLogic) logic).requestChatDetail(chat.getM_id());
                                }
                            });
                    deleteDialog.show();
                }
            }

        });
        adapter.setListener(new ChatAdapter.ItemRetryListener() {
            @Override
            public void onRetry(ChatEntity chat) {
                if (chat == null) {
                    return;
                }
                // Clearing pendingChat makes callback 1 update the retried row instead of adding a
                // new one; the same text is resent to the same user.
                retryingChat = chat;
                pendingChat = null;
                ((ChatMessageLogic) logic).loadChatBySession(chat.getContent(), chatUser.getUserId_int());
                hideKeyboard(ChatDetailActivity.this);
            }
        });
        return adapter;
    }

    @Override
    public void onSend(String content) {
        // The message is filled in locally with the current user as sender and the creation time
        // in seconds (12345678 ms becomes 12345). It needs chatUser loaded and reaches the list
        // only when a result arrives.
        pendingChat = new ChatEntity();
        pendingChat.setSend_user_info(MoeUserDao.getMoeUserEntity());
        pendingChat.setContent(content);
        pendingChat.setCreate_time(System.currentTimeMillis() / 1000);
        pendingChat.setSender_id(MoeUserDao.getUserIntegerID());
        pendingChat.setUser_info(chatUser);
        pendingChat.setUser_id(chatUser.getUserId_int());
        ((ChatMessageLogic) logic).loadChatBySession(content, chatUser.getUserId_int());
    }

    public String getChatUserIdString() {
        // Falls back to the numeric id from the intent while the user has not been loaded.
        return chatUser != null ? chatUser.getUserId() : String.valueOf(chatUserId);
    }
}
