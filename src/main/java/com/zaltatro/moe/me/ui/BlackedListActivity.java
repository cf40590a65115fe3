/*
 * Lists the users on the current user's blacklist and lets each one be removed after confirmation.
 * The list template pages data through requestPageData, and the adapter is built over the shared
 * dataList. beginAction installs a click listener that reads the tapped user from the view tag,
 * confirms with a dialog, shows a loading dialog and calls the logic. onLogicCallback dismisses
 * that dialog and lets the template handle its own statuses. On 100008 it then drops selectedUser
 * from dataList and refreshes, and on 40008 it toasts the message.
 */
package com.zaltatro.moe.me.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.PlayerTracker;
import com.zaltatro.moe.me.adapter.BlackedListAdpater;
import com.zaltatro.moe.me.logic.UserSearchLogic;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;

public class BlackedListActivity extends TDataListActivity {

    /**
     * Overwritten by each tap on a remove button, so the 100008 callback removes whichever user
     * was tapped last.
     */
    MoeUserEntity selectedUser;
    /**
     * A new dialog is created for each confirmed removal, and onLogicCallback dismisses only the
     * latest one.
     */
    LoadingDialog2 progressDialog;

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_blacked_list;
    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected JsonListLoader newLogic() {
        return creatLogic();
    }

    @Override
    protected RecyclerView.Adapter getDataAdapter() {
        return createAdapter();
    }

    @Override
    protected void findViews() {
        super.findViews();
        initTitleBar();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText("黑名单");
    }

    @Override
    protected UserSearchLogic creatLogic() {
        return new UserSearchLogic(TAG, this);
    }

    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    public void onLogicCallback(UIGeter returnObj, int status) {
        // Dismissed before any status handling, so the loading dialog closes for every status.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onLogicCallback(returnObj, status);
        switch (status) {
            case 100008://移除黑名单成功
                // Removal is by object, so it depends on the entity's equality. When the list
                // becomes empty, the empty view is shown.
                dataList.remove(selectedUser);
                showToast("移除成功");
                ((BlackedListAdpater) adapter).notifyDataSetChanged();
                if (dataList.size() == 0) {
                    showEmptyView();
                }
                break;
            case 40008://移除黑名单失败
                showToast(returnObj.getMessage());
                break;
        }
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        ((BlackedListAdpater) adapter).setClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUser = (MoeUserEntity) v.getTag();
                // Views without a MoeUserEntity tag are ignored.
                if (selectedUser != null) {
                    PlayerTracker.reportPlayerLike();
                    ConfirmDialog dialog = new ConfirmDialog(v.getContext());
                    dialog.setMessage("确定将该用户从黑名单中移除吗？");
                    dialog.setCancelText("取消");
                    dialog.setConfirmText("确定");
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            progressDialog = new LoadingDialog2(BlackedListActivity.this);
                            progressDialog.show();
                            ((UserSearchLogic) logic).loadUserList(selectedUser.getUserId());
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void requestPageData() {
        ((UserSearchLogic) logic).loadPagedUsers(MoeUserDao.getUserID(), pageIndex + 1, pageSize);
    }

    protected BlackedListAdpater createAdapter() {
        return new BlackedListAdpater(this, dataList);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BlackedListActivity.class);
        context.startActivity(intent);
    }
}
