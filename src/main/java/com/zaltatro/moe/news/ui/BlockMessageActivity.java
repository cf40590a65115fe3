/*
 * Shows one notice feed, picked by a category passed in the launching intent, as a list that pages
 * by message id instead of by page number. Each request sends the id held in lastMessageId with a
 * page size of 20. Each returned page is reversed and put at the front of dataList, after which
 * onDataChanged takes the next cursor from row 0, so pulling down loads the next page instead of
 * reloading. The screen also reacts to post-click events by fetching the post and opening it or
 * starting an edit.
 */
package com.zaltatro.moe.news.ui;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.ResponseWrapper;
import com.zaltatro.moe.common.RetrofitApiClient;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.helper.PostActionHelper;
import com.zaltatro.moe.news.adapter.BlockNotityAdapter;
import com.zaltatro.moe.news.api.NewsApi;
import com.zaltatro.moe.news.entity.BlockMessageEvent;
import com.zaltatro.moe.news.entity.DotEvent;
import com.zaltatro.moe.news.entity.NewsBlockEntity;
import com.zaltatro.moe.news.logic.NewsBlockLogic;
import com.zaltatro.moe.user.MoeUserDao;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;

public class BlockMessageActivity extends TDataListActivity<JsonListLoader, NewsBlockEntity, RecyclerView.Adapter> {


    public static final int CATEGORY_BLOCK = 10;//圈子通知
    public static final int CATEGORY_SYSTEM_NOTIFICATION = 11;//系统通知
    public static final String CATEGORY_KEY = "category";
    private int category;
    private int tabIndex;
    /**
     * Paging cursor sent with every request; it starts at 0 and is replaced from the front row of
     * dataList whenever data changes.
     */
    private int lastMessageId;
    /**
     * Created on the first post-click event of type 9 and reused after that.
     */
    NewsApi messageApi;

    @Override
    protected JsonListLoader newLogic() {
        return creatLogic();
    }

    @Override
    protected RecyclerView.Adapter getDataAdapter() {
        return createBlockAdapter();
    }

    /**
     * Packs the category and tab index into the extras that getCreateData reads back; a tab index
     * of -1 makes the new screen throw while starting.
     */
    public static void startActivity(Context context, int category, int tabIndex) {
        Intent intent = new Intent(context, BlockMessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_KEY, category);
        bundle.putInt(BaseMessageFragment.KEY_TAB_INDEX, tabIndex);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void findViews() {
        super.findViews();
        initTitleBar();

    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // Any category other than the two constants gets an empty title.
        switch (category) {
            case CATEGORY_BLOCK:
                titleText.setText("圈子消息");
                break;
            case CATEGORY_SYSTEM_NOTIFICATION:
                titleText.setText("系统通知");
                break;
            default:
                titleText.setText("");
        }
        enableScroll();
    }

    @Override
    public void onRefresh() {
        // Goes through the parent's load-more path, so pulling down fetches the next page with the
        // current cursor instead of clearing the list.
        super.onLoadMore();
    }

    @Override
    protected void updateLoadMoreState(ArrayList arrayList) {
        if (listView.getLoadMoreView() != null) {
            listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
        }
        if (listView.getRefreshView() != null) {
            if (arrayList.size() == 0) {
                listView.setRefreshView(null);
            } else {
                listView.getRefreshView().stopRefresh();
            }
        }
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // After appendData the front row is the last item of the page just received, so its id
        // becomes the cursor for the next request.
        lastMessageId = dataList.get(0).getM_id();
    }

    @Override
    protected void handleEmpty() {
        // When rows exist, the refresh view is removed, not just stopped.
        if (dataList.size() == 0) {
            showEmptyView();
        } else {
            if (listView.getRefreshView() != null) {
                listView.setRefreshView(null);
            }
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_musician_message;
    }

    @Override
    protected NewsBlockLogic creatLogic() {
        return new NewsBlockLogic(TAG, this);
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
        // The category is read before the null check and falls back to CATEGORY_BLOCK when the
        // extra is absent.
        category = intent.getIntExtra(CATEGORY_KEY, CATEGORY_BLOCK);
        if (intent != null && intent.getExtras() != null) {
            // Missing extras leave tabIndex at 0, while extras without the key give -1 and fail
            // the check below.
            tabIndex = intent.getExtras().getInt(BaseMessageFragment.KEY_TAB_INDEX, -1);
        }
        if (tabIndex == -1) {
            throw new RuntimeException("tabIndex不能为-1");
        }
    }

    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void requestPageData() {
        // Only the two known categories send a request, differing just in the feed name string;
        // any other category loads nothing.
        if (category == CATEGORY_BLOCK) {
            ((NewsBlockLogic) logic).requestNews(MoeUserDao.getUserID(), "notice_circle", lastMessageId, 20);
        } else if (category == CATEGORY_SYSTEM_NOTIFICATION) {
            ((NewsBlockLogic) logic).requestNews(MoeUserDao.getUserID(), "notice_sys", lastMessageId, 20);
        }
    }

    @Override
    protected void appendData(ArrayList appendData) {
        // Example: a page [a, b, c] arriving with two rows already present becomes [c, b, a] and
        // goes ahead of them, giving [c, b, a, old1, old2]. totalCount grows by 3 and the cursor
        // becomes c's id.
        Collections.reverse(appendData);
        int preSize = dataList.size();
        //加入dataList
        dataList.addAll(0, appendData);
        totalCount += appendData.size();
        onDataChanged();

        final LinearLayoutManager layoutManager = ((LinearLayoutManager) listView.getRecyclerView().getLayoutManager());
        // On the first page the list is redrawn in full and moved to its last row. Later pages are
        // announced as an insertion at positions 0 to n-1, so existing rows keep their views.
        if (preSize == 0) {
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(0, appendData.size());
            // After a 100 ms delay the list jumps to one row above the first visible one; a result
            // of 0 or less leaves the position alone.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    int moveBy = layoutManager.findFirstVisibleItemPosition() - 1;
                    if (moveBy <= 0) {
                        return;
                    }
                    listView.getRecyclerView().scrollToPosition(moveBy);
                }
            }, 100);
        }
    }

    protected BlockNotityAdapter createBlockAdapter() {
        BlockNotityAdapter adapter = new BlockNotityAdapter(this, dataList);
        return adapter;
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestId) {
        super.onLogicCallback(uiGeter, requestId);
        switch (requestId) {
            // Request id 32500 posts a DotEvent, built from this screen's tab index and the fixed
            // values 0 and 2, to the default EventBus.
            case 32500:
                EventBus.getDefault().post(new DotEvent(tabIndex, 0, 2));
                break;
        }
    }

    /**
     * Named for EventBus main-thread delivery. Only click type 9 is handled: the post detail is
     * fetched on the io scheduler, the result is handled on the main thread, and the subscription
     * is disposed at ON_DESTROY.
     */
    public void onEventMainThread(BlockMessageEvent event) {
        if (event == null) {
            return;
        }
        if (event.getClickType() == 9) {
            if (messageApi == null) {
                messageApi = RetrofitApiClient.getInstance().createService(NewsApi.class);
            }
            try {
                messageApi.getPostDetail(event.getPost_id(), 1, 0)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(BlockMessageActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(new Consumer<ResponseWrapper<Post>>() {
                            @Override
                            public void accept(ResponseWrapper<Post> postResponseWrapper) throws Exception {
                                handleResponse(postResponseWrapper);
                            }

                            public void handleResponse(ResponseWrapper<Post> postData) throws Exception {
                                // A null wrapper or null data does nothing.
                                if (postData != null && postData.getData() != null) {
                                    Post entity = postData.getData();
                                    // The fetched post's own edit click type decides the action: 4
                                    // opens the post detail, 9 starts an edit through
                                    // PostActionHelper, and any other value shows the update-tips
                                    // string.
                                    if (entity.getEdit_click_type() == 4) {
                                        AppNavigator.openPostDetail(BlockMessageActivity.this, entity.getPost_id(), null, entity.getViewType(), BlockMessageActivity.this);
                                    } else if (entity.getEdit_click_type() == 9) {
                                        PostActionHelper helper = new PostActionHelper(BlockMessageActivity.this);
                                        helper.editPost(postData.getData());
                                    } else {
                                        showToast(getResources().getString(R.string.app_update_tips));
                                    }
                                }

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Request failures, like exceptions thrown while building the
                                // request, are only printed when KGLog reports debug mode; the
                                // user sees nothing.
                                if (KGLog.isDebug()) {
                                    throwable.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }


}
