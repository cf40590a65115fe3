/*
 * Following tab of the mention screen, listing followed users grouped by initial letter.
 * CatalogPresenter hands itself to setPresenter. showResult gives the groups to the adapter on a
 * refresh and passes them to letterListener.onCatalogLoaded so a letter index can be built. While
 * the list scrolls, a listener reports the initial letter of the first visible user whenever it
 * differs from the last one. The base class's findPositionByLetter and scrollToPosition serve the
 * opposite direction, from letter to row.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter;
import com.zaltatro.shortvideoapp.module.atuser.presenter.CatalogPresenter;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;

import java.util.List;

public class AtUserFocusFragment extends AtUserContentFragment implements ListContract.View<UserCatalogGroupEntity> {
    /**
     * Starts empty, so the first real letter seen is always reported.
     */
    private String currentLetter = "";


    /**
     * Set through setLetterListener. While it is null, letter changes and catalog loads are not
     * reported.
     */
    private CatalogListener letterListener;

    public static AtUserFocusFragment newInstance(int offset, int maxNum, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> initList) {
        Bundle bundle = createArguments(offset, maxNum, initList);
        AtUserFocusFragment fragment = new AtUserFocusFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate. The presenter's setPresenter call fills loadListener
        // before the base class uses it.
        new CatalogPresenter(this, UserInfoManager.getUserId());
        super.onCreate(savedInstanceState);
    }

    @Override
    public AtUserListAdapter createAdapter() {
        // Registered before the adapter exists, which is why onScrolled checks adapter for null.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Reports the initial letter of the first visible item whenever it changes.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter == null || adapter.isEmpty() || layoutManager == null) {
                    return;
                }
                if (adapter.getItemCount() <= 0) {
                    return;
                }
                int firstItemPos = layoutManager.findFirstVisibleItemPosition();
                // getItem can return null, for example on a row that holds no user. That case is
                // skipped below.
                SVMineFansFollowListEntity.SVMineFansFollowEntity data = adapter.getItem(firstItemPos);

                if (data == null || TextUtils.isEmpty(data.letter)) {
                    return;
                }
                // Only the first character is compared. Scrolling from a user lettered "A..." to
                // one lettered "B..." fires onLetterChanged("B") once, and further scrolling
                // within B fires nothing.
                String letter = data.letter.substring(0, 1);
                if (!TextUtils.isEmpty(letter)) {
                    if (!letter.equals(currentLetter)) {
                        if (letterListener != null) {
                            letterListener.onLetterChanged(letter);
                        }

                    }
                    // Stored even when no listener is set, so attaching one later does not cause a
                    // repeated report.
                    currentLetter = letter;
                }
            }
        });
        // Type 1 puts the adapter in its grouped catalog mode, where the Fans tab uses 0.
        adapter = new AtUserListAdapter(1, maxNum, (AtUserListAdapter.ItemSelectListener) hostActivity);
        adapter.setOffset(offset);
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
        this.loadListener = loadListener;
    }

    @Override
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void showFailure(boolean isRefresh, int messageId, String msg) {
        if (TextUtils.isEmpty(msg)){
            msg="加载失败";
        }
        if (isRefresh){
            showErrorMessage(msg);
        }else {
            ToastUtils.showToast(hostActivity,msg);
        }
    }

    @Override
    public void showResult(boolean isRefresh, List<UserCatalogGroupEntity> entities) {
        if (adapter != null) {
            // Only refresh results reach the adapter. Results for later pages are not appended
            // here.
            if (isRefresh) {
                adapter.setCatalogGroups(entities);
            }

        }
        // The listener receives the entities on every result, whether refresh or not.
        if (letterListener != null) {
            letterListener.onCatalogLoaded(entities);
        }
        // Shows the empty view when the adapter ends up with no rows, and hides the status overlay
        // otherwise.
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

    public void setLetterListener(CatalogListener letterListener) {
        this.letterListener = letterListener;
    }

    @Override
    protected String getEmptyText() {
        return "还没有关注的人哦";
    }

    @Override
    public CharSequence getTitle() {
        return "关注";
    }

    /**
     * Implemented by whoever shows the letter index. It is told about the current letter while
     * scrolling and about the group list after each load.
     */
    public interface CatalogListener {
        void onLetterChanged(String letter);

        void onCatalogLoaded(List<UserCatalogGroupEntity> data);
    }
}
