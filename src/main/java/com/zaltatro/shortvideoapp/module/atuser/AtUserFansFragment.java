/*
 * Followers tab of the mention screen, listing fans of the current user page by page.
 * FansFollowPresenter hands itself to setPresenter. Results come back through showResult, which
 * replaces the adapter data on a refresh and appends it otherwise. Failures come back through
 * showFailure and showNetworkError. Later pages are driven by a PtrActivityDelegate scroll
 * listener attached to the RecyclerView in createAdapter.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter;
import com.zaltatro.shortvideoapp.module.atuser.presenter.FansFollowPresenter;
import com.zaltatro.shortvideoapp.widget.PtrActivityDelegate;

import java.util.List;

public class AtUserFansFragment extends AtUserContentFragment implements ListContract.View<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    /**
     * Built in onCreate, so it exists when onCreateView calls createAdapter.
     */
    private PtrActivityDelegate scrollListener;

    public static AtUserFansFragment newInstance(int offset, int maxNum, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> initList) {
        Bundle bundle = createArguments(offset, maxNum, initList);
        AtUserFansFragment fragment = new AtUserFansFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is made, and hands itself to setPresenter, before super.onCreate reads the arguments.
        new FansFollowPresenter(this, UserInfoManager.getUserId());
        // PtrActivityDelegate gets the loader value current at this moment. A later setPresenter only
        // changes this fragment's field.
        scrollListener=new PtrActivityDelegate<>(getActivity(),loadListener);
        super.onCreate(savedInstanceState);
    }

    @Override
    public AtUserListAdapter createAdapter() {
        // Type 0 is this list's adapter mode. The host activity must implement ItemSelectListener,
        // or the cast throws ClassCastException.
        adapter = new AtUserListAdapter(0, maxNum, (AtUserListAdapter.ItemSelectListener) hostActivity);
        adapter.setOffset(offset);
        recyclerView.addOnScrollListener(scrollListener);
        return adapter;
    }

    @Override
    public void addUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
        adapter.addSelectedUser(data);
    }

    @Override
    public void removeUser(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
        adapter.removeSelectedUser(data);
    }
    @Override
    public void setPresenter(ListContract.Presenter loadListener) {
        this.loadListener=loadListener;
    }

    @Override
    public void showFailure(boolean isRefresh, int messageId, String msg) {
        // A blank server message is replaced with a fixed fallback text.
        if (TextUtils.isEmpty(msg)){
            msg="加载失败";
        }
        // A failed refresh shows the error status view with retry. A failed later page only shows
        // a toast, so rows already loaded stay visible.
        if (isRefresh){
            showErrorMessage(msg);
        }else {
            ToastUtils.showToast(hostActivity,msg);
        }
    }

    @Override
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void showResult(boolean isRefresh, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> entities) {
        if (adapter != null) {
            if (isRefresh) {
                adapter.setDataList(entities);
            }else {
                adapter.appendDataList(entities);
            }
        }
        // Chooses between the empty view and the list after every result, including appended
        // pages.
        if (adapter.isEmpty()) {
            showEmptyView();
        } else {
                hideStatusView();
        }
        onDataLoaded(isRefresh);
    }

    @Override
    public void setLoading(boolean successed) {
        if (successed) {
            showLoading();
        } else {
            hideLoading();
        }

    }

    @Override
    public boolean isEmpty() {
        return adapter == null || adapter.isEmpty();
    }




    @Override
    public void showNetworkError() {
        showRetryView();
    }

    @Override
    protected String getEmptyText() {
        return "还没有粉丝哦";
    }

    @Override
    public CharSequence getTitle() {
        return "粉丝";
    }
}
