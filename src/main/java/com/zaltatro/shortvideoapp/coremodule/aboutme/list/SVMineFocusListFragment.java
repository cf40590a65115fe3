/*
 * Reuses the fans list as a list of followed users: it switches to FollowListPresenter, turns
 * follow mode off on the parent's adapter so onShow picks the other title, returns 6 so the focus
 * statistics fire, and always shows the generic empty state. On the user's own list, a follow
 * change removes the row and lowers the count instead of redrawing it.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FansListAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;

public class SVMineFocusListFragment extends SVMineFasListFragment {
    /**
     * Hides the parent's private field and holds the same instance that super.createAdapter
     * returns.
     */
    private DelegateViewAdapter<SVMineFansFollowEntity, BaseCallback.ItemHolder<SVMineFansFollowEntity>> adapter;

    @Override
    public void showLoading(boolean pullDown) {
        // Runs after super so the generic hint and the hidden action replace the parent's own-list
        // choice.
        super.showLoading(pullDown);
        if (needsTertiaryPresenter()) {
            getTertiaryPresenter().showIcon(R.string.dk_common_list_is_empty);
            getTertiaryPresenter().setActionVisible(false);
        }
    }

    @Override
    protected int getMessageType() {
        return 0;
    }

    @Override
    public int clearUnreadMessages() {
        return 6;
    }

    @Override
    protected ListContract.Presenter createDataSource() {
        return new FollowListPresenter(this, getArguments());
    }

    @Override
    public DelegateViewAdapter<SVMineFansFollowEntity, BaseCallback.ItemHolder<SVMineFansFollowEntity>> createAdapter() {
        adapter = super.createAdapter();
        FansListAdapter fansAdapter = (FansListAdapter) adapter;
        // Runs after the parent has set follow mode to true, so the final value is false.
        fansAdapter.setFollowMode(false);
        return adapter;
    }


    @Override
    protected void refreshItem(int position) {
        if (adapter != null) {
            if (dataSource != null) {
                // On the user's own list, an unfollow means the row no longer belongs, so the
                // count drops and the row is removed; on other lists it is only redrawn.
                if (dataSource.isSelf()) {
                    ((FansListAdapter) adapter).decrementCount();
                    adapter.removeItem(position);
                } else {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }
}
