package com.zaltatro.moe.news.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.ItemCallback;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.ToastPresenter;
import com.zaltatro.moe.news.adapter.AllMessageAdapter;
import com.zaltatro.moe.news.entity.ChatEvent;
import com.zaltatro.moe.news.entity.DotEvent;
import com.zaltatro.moe.news.entity.ListChatEntity;
import com.zaltatro.moe.news.entity.NewMessageEvent;
import com.zaltatro.moe.news.entity.NewsInfoEntity;
import com.zaltatro.moe.news.entity.RefreshEvent;
import com.zaltatro.moe.news.logic.ChatActionPresenter;
import com.zaltatro.moe.news.logic.ChatListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Message list tab. It reloads on every resume, on each NewMessageEvent, and on pull-to-refresh.
 * Only pull-to-refresh also broadcasts a RefreshEvent.
 */
public class AllMessageFragment extends BaseMessageFragment {

    private ListChatEntity selectedChat;
    private ChatActionPresenter friendLogic;
    private NewsInfoEntity newsInfo;

    @Override
    protected BaseLogic createLogic() {
        return createMessageLogic();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createMessageLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createMessageAdapter();
    }

    public static AllMessageFragment newInstance(int index) {
        AllMessageFragment fragment = new AllMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TAB_INDEX, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected ChatListLogic createMessageLogic() {
        return new ChatListLogic(tag, this);
    }

    /**
     * Posting RefreshEvent first lets other subscribers refresh together with this list before it
     * reloads.
     */
    @Override
    protected void onRefresh() {
        EventBus.getDefault().post(new RefreshEvent());
        refreshMessages();
    }

    /**
     * Calls the base refresh directly, so resume, new-message and scroll-to-top reloads skip the
     * RefreshEvent broadcast that onRefresh adds.
     */
    private void refreshMessages(){
        super.onRefresh();
    }

    @Override
    public void requestPageData() {
        // Nothing is requested until the fragment is ready. A missing logic is rebuilt here
        // instead of failing.
        if (listView == null) return;
        if (logic == null) {
            logic = createMessageLogic();
        }
        ((ChatListLogic) logic).requestChats(pageIndex + 1, pageSize);
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestId) {
        super.onLogicCallback(uiGeter, requestId);
        switch (requestId) {
            case 1:
                dataList.remove(selectedChat);
                adapter.notifyDataSetChanged();
                showToast("删除成功");

                if (dataList.isEmpty()) {
                    showEmptyView();
                }
                break;
            case 2:
                showToast(uiGeter.getMessage());
                break;
        }
    }




    /**
     * Removes from inputList, in place, every item already shown, so a reloaded page adds no
     * duplicates. Matching uses the entities' equals. Example: shown [A, B], loaded [B, C] leaves
     * [C]. With nothing shown, the input is kept whole.
     */
    @Override
    protected void onDataLoaded(ArrayList inputList) {
        if (dataList != null && !dataList.isEmpty()) {
            ArrayList dataList1 = new ArrayList();
            for (int i = 0; i < inputList.size(); i++) {
                if (dataList.contains(inputList.get(i))) {
                    dataList1.add(inputList.get(i));
                }
            }
            inputList.removeAll(dataList1);
        }
    }

    /**
     * The footer is always set to NO_MORE, so this list never pages through the footer. An empty
     * list also switches to the empty view.
     */
    @Override
    protected void updateLoadMoreState(ArrayList list) {
        if (dataList.size() == 0) {
            if (listView.getLoadMoreView() != null) {
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            }
            showEmptyView();
        } else {
            if (listView.getLoadMoreView() != null) {
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            }
        }
    }

    protected AllMessageAdapter createMessageAdapter() {
        AllMessageAdapter adapter = new AllMessageAdapter(this, dataList);
        adapter.setListener(new ItemCallback() {
            @Override
            public void itemCallBack(TempletItemState state) {
                if (state.getViewType() == 1) {
                    ListChatEntity chat = (ListChatEntity) state.getPayload();
                    deleteChat(chat);
                }
            }
        });
        // This overload takes a HeaderClickListener, a different type from the ItemCallback
        // registered above.
        adapter.setListener(new AllMessageAdapter.HeaderClickListener() {
            @Override
            public void onHeaderClick() {
                NewFriendsActivity.start(getActivity());
            }
        });
        return adapter;
    }

    /**
     * The presenter is created once, on first use, and disposed in onDestroyView. The first dialog
     * action blocks the user and the second deletes the chat. The row leaves the list only in the
     * delete success callback.
     */
    private void deleteChat(final ListChatEntity chat) {
        if (friendLogic == null) {
            friendLogic = new ChatActionPresenter(new ToastPresenter(getActivity()));
        }
        friendLogic.showActionDialog(getActivity(), new Function0<Unit>() {
            @Override
            public Unit invoke() {
                friendLogic.blockUser(String.valueOf(chat.getFriend_id()), null);
                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                friendLogic.deleteChat(String.valueOf(chat.getFriend_id()), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        dataList.remove(chat);
                        adapter.notifyDataSetChanged();
                        showToast(R.string.delete_success);
                        // Removing the last chat switches the tab to its empty state.
                        if (dataList.isEmpty()) {
                            showEmptyView();
                        }
                        return null;
                    }
                });
                return null;
            }
        });
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_my_post_reply;
    }


    @Override
    public void loadIfEmpty() {
        // && binds tighter than ||, so a null dataList loads without checking isAdded(); isAdded()
        // only gates the empty-list case.
        if (dataList == null || dataList.size() == 0 && isAdded()) {
            requestPageData();
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        listView.getRecyclerView().scrollToPosition(0);
        refreshMessages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (friendLogic != null) {
            friendLogic.dispose();
        }
    }

    /**
     * For change type 1 with index 103, the unread count of the chat whose friend_id matches is
     * cleared. The count is read for the DotEvent and the total before it is zeroed. Example:
     * private_msg 5 and msg_cnt 2 leave 3. newsInfo must be set by setNewsInfo before this event
     * arrives.
     */
    public void onEventMainThread(ChatEvent event) {
        if (event.getChangeType() == 1) {
            if (event.getIndex() == 103) {
                for (int i = 0; i < dataList.size(); i++) {
                    ListChatEntity chat = (ListChatEntity) dataList.get(i);
                    if (chat.getFriend_id() == event.getChatUserId()) {
                        EventBus.getDefault().post(new DotEvent(103, chat.getMsg_cnt(), 1));
                        newsInfo.setPrivate_msg(newsInfo.getPrivate_msg() - chat.getMsg_cnt());
                        chat.setMsg_cnt(0);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Change type 1 clears one counter by index: 100 at, 101 reply, 102 like, 0 notice. Other
     * indexes only redraw the list.
     */
    public void onEventMainThread(DotEvent dotEvent) {
        if (dotEvent.getChangeType() == 1) {
            if (dotEvent.getIndex() == 100) {
                newsInfo.setAt(0);
            } else if (dotEvent.getIndex() == 101) {
                newsInfo.setReply(0);
            } else if (dotEvent.getIndex() == 102) {
                newsInfo.setLike(0);
            } else if (dotEvent.getIndex() == 0) {
                newsInfo.setNotice(0);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Plain onEvent is delivered on the posting thread, not forced onto the main thread.
     */
    public void onEvent(NewMessageEvent event) {
        refreshMessages();
    }

    public void setNewsInfo(NewsInfoEntity newsInfoEntity){
        this.newsInfo = newsInfoEntity;
        // Before the adapter exists, the entity is only kept in the field.
        if (adapter != null){
            ((AllMessageAdapter)adapter).setNewsInfo(newsInfoEntity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessages();
    }
}
