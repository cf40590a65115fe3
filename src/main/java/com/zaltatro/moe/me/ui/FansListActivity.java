/*
 * Shows a paged list of a user's fans or of the users they follow, chosen by the "Type" extra
 * ("listfanss" or "listfriends"), for the user id in the "ID" extra. startActivity packs both
 * extras, and getCreateData reads them back, closes the screen when the id is empty and sets
 * isSelf by comparing it with the logged-in user's id. Each page request goes through
 * FollowListLogic.loadSearchResults. Tapping an item's add view calls loadFollowList behind a
 * loading dialog, which onLogicCallback dismisses.
 */
package com.zaltatro.moe.me.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.me.adapter.FansListAdapter;
import com.zaltatro.moe.me.logic.FollowListLogic;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.dialog.LoadingDialog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.util.ArrayList;

public class FansListActivity extends TDataListActivity implements FansListAdapter.OnFansItemClickListener {

    /**
     * Id of the user whose list is shown; an empty value closes the screen in getCreateData.
     */
    private String targetId;
    private LoadingDialog loadingDialog;
    private String listType;
    /**
     * New-fans marker handed to the adapter; it starts at 0 and requestPageData only ever sets it
     * back to 0.
     */
    private long lastId = 0;
    private boolean isSelf;//判断是自己
    /**
     * Lets requestPageData skip the marker reset on the first request only.
     */
    private boolean isFirstLoad = true;
    private MoeUserEntity userEntity;

    @Override
    protected JsonListLoader newLogic() {
        return creatLogic();
    }

    @Override
    protected RecyclerView.Adapter getDataAdapter() {
        return createAdapter();
    }

    public static void startActivity(Context context, String targetId, String listType) {
        Intent intent = new Intent();
        intent.setClass(context, FansListActivity.class);
        intent.putExtra("Type", listType);
        intent.putExtra("ID", targetId);
        context.startActivity(intent);
    }

    @Override
    protected FollowListLogic creatLogic() {
        return new FollowListLogic(TAG, this);
    }

    @Override
    protected void findViews() {
        super.findViews();

        initTitleBar();
        // Only the two known types set a title; any other type leaves the title text unchanged.
        if (listType != null && listType.equals("listfanss")) {
            titleText.setText("粉丝");
        } else if (listType != null && listType.equals("listfriends")) {
            titleText.setText("关注");
        }
        backButton.setVisibility(View.VISIBLE);
        loadingDialog = new LoadingDialog(this);

        helpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getEmptyMessage() {
        if (listType != null && listType.equals("listfanss")) {
            return "还木有粉丝!";
        } else if (listType != null && listType.equals("listfriends")) {
            return "还木有关注人!";
        }
        // A missing or unknown type gives an empty message.
        return "";
    }

    @Override
    protected void updateLoadMoreState(ArrayList data) {
        if (listView.getLoadMoreView() != null) {
            // An empty page puts the footer into the no-more state; any non-empty page, even a
            // short one, keeps it in the normal state.
            if (data.size() == 0)
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            else {
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
            }

        }
    }

    @Override
    protected void getCreateData(Intent data) {
        if (data != null && data.getExtras() != null) {
            // Defaults to "" so that a missing id is caught by the emptiness check below.
            targetId = data.getExtras().getString("ID", "");
            listType = data.getExtras().getString("Type");
        }
        // An empty id always gives false, even if the logged-in user id is also empty.
        isSelf = !TextUtils.isEmpty(targetId) && TextUtils.equals(targetId, MoeUserDao.getUserID());
        if (TextUtils.isEmpty(targetId)) {

            // The toast is still shown after finish is requested, so the user sees why the screen
            // closed.
            finish();
            showToast("参数传递错误");
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected void beginAction() {
        ((FansListAdapter) adapter).setNewFansCount(lastId);
        super.beginAction();
        ((FansListAdapter) adapter).setListener(this);
    }

    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void requestPageData() {

        // every load after the first one resets the new-fans marker
        if (!isFirstLoad) {
            ((FansListAdapter) adapter).setNewFansCount(lastId = 0);
        }else {
            isFirstLoad = false;
        }
        ((FollowListLogic) logic).loadSearchResults(String.valueOf(targetId), pageIndex + 1, pageSize, listType);
    }

    protected FansListAdapter createAdapter() {
        return new FansListAdapter(this, dataList, listType, isSelf, userEntity);
    }

    @Override
    public void onLogicCallback(UIGeter action, int status) {
        // Runs on every callback, for a page load or a follow action, before the base class
        // handles the result.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onLogicCallback(action, status);
    }

    //===================Listener

    @Override
    public void onFansListItemOnClick(View v) {
        // Each clickable view carries its row's MoeUserEntity as its tag; views without a tag are
        // ignored.
        if (v != null && v.getTag() != null) {
            MoeUserEntity userBean = (MoeUserEntity) v.getTag();
            switch (v.getId()) {
                case R.id.user_name:
                    openVisitorPage(userBean);
                    break;
                case R.id.add:
                    // Only logged-in users can follow; anyone else is sent to the login screen.
                    if (MyApplication.getInstance().isLogin) {
                        loadingDialog.showWithMessage("正在操作,请稍候...");
                        ((FollowListLogic) logic).loadFollowList(userBean.getUserId());
                    } else {
                        toLogin();
                    }
                    break;
                // Taps on any other tagged view open the user's visitor page, as the name view
                // does.
                default:
                    openVisitorPage(userBean);
                    break;
            }
        }
    }

    private void openVisitorPage(MoeUserEntity bean) {
        MoeVisitorActivity.startActivity(this, bean.getUserId());
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_fans_list;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
