/*
 * Lazily loaded list of posts from followed users. On the first page it requests recommended users
 * through a coroutine call tied to the fragment lifecycle and hands them, or null, to
 * SelfCareAdapter. Only then does it ask SelfPostListLoader for posts; later pages go straight to
 * the loader. Results come back through onLogicCallback by event id: some branches clear stale
 * posts and ask the loader for fallback content by the current user ID, others show that content
 * or the empty view. Event-bus handlers keep the list in step with deleted or edited posts.
 */
package com.zaltatro.moe.self.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.ResponseWrapper;
import com.zaltatro.moe.common.kotlin.coroutines.MoeCoroutineApi;
import com.zaltatro.moe.common.kotlin.coroutines.ResultCallback;
import com.zaltatro.moe.community.entity.DeletePostEvent;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.self.adapter.SelfCareAdapter;
import com.zaltatro.moe.self.entity.RecommendCareUserEntity;
import com.zaltatro.moe.self.entity.SelfNoCareEntity;
import com.zaltatro.moe.self.feed.SelfPostListLoader;
import com.zaltatro.moe.user.MoeUserDao;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.util.List;

/**
 * Description 关注页
 *
 */
public class SelfCareFragment extends TDataListFragmentLazyLoading {

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    public static SelfCareFragment newInstance(){
        return new SelfCareFragment();
    }

    /**
     * Both createLogic and newLogic build their loader here, and the rest of the class casts logic
     * to SelfPostListLoader, so any override must return that type.
     */
    protected SelfPostListLoader createPresenter() {
        return new SelfPostListLoader(tag, this);
    }

    @Override
    protected void beginAction() {
        super.beginAction();

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void requestPageData() {
        // pageIndex is zero-based while the loader takes one-based pages: pageIndex 0 requests
        // page 1 after the recommend call, and pageIndex 2 requests page 3.
        if(pageIndex == 0){
            //如果加载到的是第一页的时候才加载推荐的用户信息
            loadRecommendUsers();
        }else{
            ((SelfPostListLoader) logic).loadPosts(pageIndex + 1, pageSize);
        }
    }

    private void loadRecommendUsers(){
        MoeCoroutineApi.loadRecommendCareUsers(getLifecycle(), null, new ResultCallback<List<RecommendCareUserEntity>>() {
            // Posts are requested before the response is checked, so a failed or null recommend
            // response still loads the first page.
            @Override
            public void onResult(ResponseWrapper<List<RecommendCareUserEntity>> response) {
                ((SelfPostListLoader) logic).loadPosts(pageIndex + 1, pageSize);
                // A failure, null data or an empty list clears the adapter's recommend users
                // rather than keeping older ones.
                if(response != null && response.isSuccess() && response.getData() != null && response.getData().size() > 0){
                    //有数据
                    ((SelfCareAdapter) adapter).setRecommendUsers(response.getData());
                    ((SelfCareAdapter) adapter).notifyDataSetChanged();

                }else{
                    //无数据
                    ((SelfCareAdapter) adapter).setRecommendUsers(null);
                    ((SelfCareAdapter) adapter).notifyDataSetChanged();
                }
            }
        });
    }

    protected SelfCareAdapter createAdapter() {
        // The adapter shares dataList, so changes made to dataList here appear after
        // notifyDataSetChanged.
        return new SelfCareAdapter(dataList, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's registrations; this is skipped when no adapter was created.
        if(adapter != null){
            ((SelfCareAdapter) adapter).unregisterAll();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onLogicCallback(UIGeter geter, int eventId) {
        switch (eventId) {
            // Puts the load-more footer back to normal before the base class handles the event.
            case 32500:
                //恢复加载更多状态
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                super.onLogicCallback(geter, eventId);
                break;
            case 32503:
                // totalCount 0 means the first page. Posts left from an earlier load are dropped
                // before loadByType is called with the current user ID.
                if(dataList.size() > 0 && totalCount == 0){
                    dataList.clear();
                    ((SelfCareAdapter) adapter).notifyDataSetChanged();
                }

                ((SelfPostListLoader) logic).loadByType(MoeUserDao.getUserID());
                showNoMoreView();
                break;
            case 32504: //已加载完成  无贴子内容 但是有推荐
                // Same as the branch above, plus a toast with the loader's message.
                ToastUtils.show(getContext(),geter.getMessage());
                if(dataList.size() > 0 && totalCount == 0){
                    dataList.clear();
                    ((SelfCareAdapter) adapter).notifyDataSetChanged();
                }

                ((SelfPostListLoader) logic).loadByType(MoeUserDao.getUserID());
                showNoMoreView();
                break;

            case 6://已加载完  无贴子内容  并且无推荐
                finishLoading();
                //清除空白贴子
                ((SelfCareAdapter) adapter).setNoCareEntity((SelfNoCareEntity) null);
                showEmptyView();
                break;
            case 5: //空白推荐页面的请求 加载到了推荐数据 作展示
                finishLoading();
                // The cast requires the loader to return a SelfNoCareEntity for this event.
                SelfNoCareEntity entity = (SelfNoCareEntity) geter.getReturnObject();
                // At least one entry in either the cn list or the block list is enough to show it.
                // Only when both are empty or null does it fall back to the empty state.
                if((entity.getBlock_list() == null || entity.getBlock_list().size() == 0)
                        && (entity.getCn_list() == null || entity.getCn_list().size() == 0)){
                    //没有推荐数据 展示空状态
                    showEmptyView();
                }else
                    ((SelfCareAdapter) adapter).setNoCareEntity(entity);
                break;
            default:
                super.onLogicCallback(geter, eventId);
                break;
        }
    }

    private void showNoMoreView(){
        listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
    }

    /**
     * Removes the deleted post by equality. If that empties the list, it requests the same
     * fallback content by user ID as the empty-result branches and marks no more pages. The
     * adapter is refreshed either way.
     */
    public void onEventMainThread(DeletePostEvent event) {
        if (dataList != null) {
            dataList.remove(event.getPost());
            if (dataList.size() <= 0) {
                ((SelfPostListLoader) logic).loadByType(MoeUserDao.getUserID());
                showNoMoreView();
            }
            ((SelfCareAdapter) adapter).notifyDataSetChanged();
        }
    }


    public void onEventMainThread(PostWithIndex event) {
        // Only events with index 7 are applied: dataList and the event's post are handed to
        // PostWithIndex.replacePost, then the adapter is refreshed.
        if (event.getIndex() == 7) {
            PostWithIndex.replacePost(dataList, event.getPost());
            ((SelfCareAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }
}
