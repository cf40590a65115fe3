/*
 * Lists posts in one vertical column and lets the user open a send dialog from an apply button.
 * PostListLoader fetches the pages. onLogicCallback handles two result codes: 1 stores a
 * FaceEntity, hands it to the adapter and shows the button, and 2 shows the message as a toast.
 * handleEmpty counts the FaceEntity as content. onActivityResult forwards results to the dialog,
 * and onDestroy unregisters the adapter's events.
 */
package com.zaltatro.moe.subject.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.dialog.CommunitySendDialog;
import com.zaltatro.moe.subject.adapter.FaceSubjectPostAdapter;
import com.zaltatro.moe.subject.entity.FaceEntity;
import com.zaltatro.moe.subject.loader.PostListLoader;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

public class SubjectFaceActivity extends TDataListActivity {

    /**
     * Null until callback code 1 arrives. handleEmpty reads it, so a face with no posts still
     * counts as content.
     */
    private FaceEntity face;
    /**
     * Looked up in findViews and made visible only after callback 1 delivers a face. addListeners
     * depends on findViews having run first, or this field would still be null.
     */
    private ImageView applyButton;
    /**
     * Created lazily by showSendDialog and reused after that; onActivityResult does nothing while
     * it is null.
     */
    CommunitySendDialog sendDialog;

    @Override
    protected JsonListLoader newLogic() {
        return creatLogic();
    }

    @Override
    protected RecyclerView.Adapter getDataAdapter() {
        return createPostAdapter();
    }

    public static void startActivtiy(Context context) {
        context.startActivity(new Intent(context, SubjectFaceActivity.class));
    }

    @Override
    protected PostListLoader creatLogic() {
        return new PostListLoader(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
    }

    @Override
    protected void findViews() {
        super.findViews();
        initTitleBar();
        applyButton = (ImageView) findViewById(R.id.to_apply);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText("约拍面基");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showSendDialog();
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    /**
     * Requests page pageIndex + 1, page first then size.
     */
    @Override
    protected void requestPageData() {
        ((PostListLoader) logic).loadPosts(pageIndex + 1, pageSize);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected FaceSubjectPostAdapter createPostAdapter() {
        return new FaceSubjectPostAdapter(this, dataList);
    }

    @Override
    public void onLogicCallback(UIGeter geter, int what) {
        // Codes other than 1 and 2 match no case. Every code, including those, still reaches
        // super.onLogicCallback after the switch.
        switch (what) {
            case 1:
                // The cast assumes code 1 always carries a FaceEntity. The adapter receives it
                // before notifyDataSetChanged, so the redraw can use it.
                face = (FaceEntity) geter.getReturnObject();
                ((FaceSubjectPostAdapter) adapter).setFaceEntity(face);
                applyButton.setVisibility(View.VISIBLE);
                ((FaceSubjectPostAdapter) adapter).notifyDataSetChanged();
                break;
            case 2:
                showToast(geter.getMessage());
                break;
        }
        super.onLogicCallback(geter, what);
    }

    @Override
    protected void onDestroy() {
        // The adapter is null if onDestroy runs before it was created, and unregistering is then
        // skipped.
        if (adapter != null) {
            ((FaceSubjectPostAdapter) adapter).unregisterEvents();
        }
        super.onDestroy();
    }

    @Override
    protected void handleEmpty() {
        // Shows the empty view only when there are no posts and no face. For example, 0 posts with
        // a face set goes to the else branch, which marks the load-more footer as NO_MORE instead.
        if (dataList.size() == 0 && face == null) {
            showEmptyView();
        } else {
            // The list may have no load-more view, so it is checked before its state is set.
            if (listView.getLoadMoreView() != null) {
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first, and then the dialog gets the same request code,
        // result code and data.
        super.onActivityResult(requestCode, resultCode, data);
        if (sendDialog != null) {
            sendDialog.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_blacked_list;
    }

    private void showSendDialog() {
        // The dialog is created only once, so onActivityResult always forwards to the same
        // instance that was shown.
        if (sendDialog == null) {
            sendDialog = new CommunitySendDialog(this);
        }
        sendDialog.show();
    }
}
