/*
 * Screen for choosing users to mention. A caller starts it with toAtUserActivity or
 * startAtUserForResutl, which put a copy of the preselected users and the selection cap into the
 * intent. onCreate builds AtUserPresenter, gets SelectedUserManager from it and loads the intent
 * data into that manager. Only then does it run presenter.onCreate and attach the root view. Item
 * taps come back through onItemSelected and are turned into ACTION_ADD or ACTION_REMOVE presenter
 * events. Pressing back hands the final selection out twice: as the activity result and as an
 * AtUserEvent on the default EventBus.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter;
import com.zaltatro.shortvideoapp.module.atuser.selection.SelectedUserManager;
import com.zaltatro.shortvideoapp.module.atuser.entity.AtUserEvent;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AtUserActivity extends BaseUIActivity implements FacadeHolder, AtUserListAdapter.ItemSelectListener {

    /**
     * Created in onCreate. It receives every lifecycle call and every event forwarded by this
     * activity.
     */
    private AtUserPresenter presenter;
    /**
     * Holds the current selection. It is a service owned by presenter, not a separate object made
     * here.
     */
    private SelectedUserManager selectPresenter;
    public static final String KEY_SELECT_USER_LIST = "key_select_user_list";
    public static final String KEY_MAX_NUM = "key_max_num";

    /**
     * The list is copied into a new ArrayList because putParcelableArrayListExtra needs one. A
     * null users argument becomes an empty list rather than a missing extra.
     */
    public static void toAtUserActivity(Context context, int maxNum, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        Intent intent = new Intent(context, AtUserActivity.class);
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
        if (users != null) {
            list.addAll(users);
        }
        intent.putParcelableArrayListExtra(KEY_SELECT_USER_LIST, list);
        intent.putExtra(KEY_MAX_NUM, maxNum);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context, such as an application or service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Packs the same extras as toAtUserActivity. The caller later reads the chosen users under
     * KEY_SELECT_USER_LIST, with RESULT_OK, in onActivityResult.
     */
    public static void startAtUserForResutl(Activity context, int requestCode, int maxNum, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        Intent intent = new Intent(context, AtUserActivity.class);
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
        if (users != null) {
            list.addAll(users);
        }
        intent.putParcelableArrayListExtra(KEY_SELECT_USER_LIST, list);
        intent.putExtra(KEY_MAX_NUM, maxNum);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk_sv_at_nest_scroll_layout);
        presenter = new AtUserPresenter(this);
        // Must follow the presenter's construction, because the manager is looked up through it.
        // initTopBar below depends on this field being set.
        selectPresenter = presenter.getService(SelectedUserManager.class);
        // Seeds the max count and the preselected users before presenter.onCreate and attachView
        // run.
        initTopBar();
        presenter.onCreate();
        View rootView = findView(R.id.sv_at_root);
        presenter.attachView(rootView);
        setSlidingEnabled(false);
    }

    private void initTopBar() {
        Intent intent = getIntent();
        // Falls back to 10 when the launcher did not supply a cap.
        int maxNum = intent.getIntExtra(KEY_MAX_NUM, 10);
        selectPresenter.setMaxNum(maxNum);
        // Can be null if the intent carries no list. It is passed on unchanged.
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = intent.getParcelableArrayListExtra(KEY_SELECT_USER_LIST);
        selectPresenter.setSelectedUsers(users);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public ComponentHost getFacade() {
        return presenter;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result gets its own copy, which is empty when the manager returns null.
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
        if (selectPresenter.getSelectedUsers() != null) {
            list.addAll(selectPresenter.getSelectedUsers());
        }
        intent.putParcelableArrayListExtra(KEY_SELECT_USER_LIST, list);
        setResult(RESULT_OK, intent);
        AtUserEvent atUserEvent=new AtUserEvent();
        // The event carries the manager's list object itself, not the copy placed in the result
        // intent.
        atUserEvent.users=selectPresenter.getSelectedUsers();
        EventBus.getDefault().post(atUserEvent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void dispatchEvent(int eventId, Bundle data) {
        presenter.onEvent(eventId, data);
    }

    @Override
    public void onItemSelected(boolean isSelected, SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_key_object", data);
        if (isSelected) {
            presenter.onEvent(AtUserAction.ACTION_ADD, bundle);
        } else {
            presenter.onEvent(AtUserAction.ACTION_REMOVE, bundle);
        }

    }
}
