/*
 * Shows locally saved recording drafts as a list, lets the user delete one or all of them, and
 * returns a chosen draft to the caller as an activity result. requestPageData reads every draft
 * from DraftsManager on a background thread. It marks a draft enabled when its path appears in the
 * SearchHistoryManager history, then hands the list back on the UI thread through onLogicCallback.
 * The DraftsAdapter reports item actions to itemCallBack, and each delete removes both the
 * DraftsManager record and the file at the draft's path. The adapter gets its listener in
 * beginAction, and onResume, onPause and onDestroy forward lifecycle steps to it.
 */
package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.common.adapter.ItemCallback;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.community.adapter.DraftsAdapter;
import com.zaltatro.moe.community.drafts.DraftsManager;
import com.zaltatro.moe.community.entity.DraftsEntity;
import com.zaltatro.moe.community.logic.DraftsList;
import com.zaltatro.moe.community.utils.SearchHistoryManager;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import java.io.File;
import java.util.ArrayList;

/**
 * dataList and adapter come from the template list base class and are shared by every handler
 * below, including the background loader.
 */
public class DraftsActivity extends TDataListActivity<JsonListLoader, DraftsEntity, RecyclerView.Adapter> implements ItemCallback {

    /**
     * Key under which finishWithEntity stores the chosen draft as a Parcelable in the result
     * intent.
     */
    public static final String KEY_DRAFTS_ENTITY = "key_drafts_entity";

    /**
     * Result code passed to setResult when a draft is chosen, so the caller can tell this result
     * apart in onActivityResult.
     */
    public static final int RESULT_DRAFTS = 103;
    /**
     * Intent extra read in getCreateData; when it is absent the default is true, so the confirm
     * dialog before choosing a draft is shown.
     */
    public static final String KEY_SHOWTIPS = "key_showtips";

    protected TextView titleView;
    protected TextView clearButton;
    protected ImageView backButton;

    private ConfirmDialog dialog;

    /**
     * When true, choosing a draft asks the user to confirm first; see case 2 of itemCallBack.
     */
    private boolean showTips = true;

    /**
     * Both base hooks go through creatLogic, so each call builds a new DraftsList bound to this
     * activity's TAG.
     */
    @Override
    protected JsonListLoader newLogic() {
        return creatLogic();
    }

    @Override
    protected RecyclerView.Adapter getDataAdapter() {
        return createAdapter();
    }

    @Override
    protected DraftsList creatLogic() {
        return new DraftsList(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        showTips = intent.getBooleanExtra(KEY_SHOWTIPS, true);
    }

    @Override
    protected void findViews() {
        super.findViews();
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_iv);
        // The shared title bar's help text view is reused as the clear-all button.
        clearButton = (TextView) findViewById(R.id.common_help_tv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("草稿箱");

        clearButton.setText("清空");

        // Passing null drops the pull-to-refresh view; isRefreshEnabled also returns false.
        listView.setRefreshView(null);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Tapping the title closes the screen, the same as the back button.
        titleView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                DraftsActivity.this.finish();
            }
        });

        clearButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // With an empty list no dialog is built, so the tap does nothing.
                if (dataList.size() > 0) {
                    dialog = new ConfirmDialog(DraftsActivity.this);
                    dialog.setMessage("确定清空草稿箱内容?");
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // For each draft both its manager record and its file at item.path are
                            // removed; the boolean from delete is not checked, so a missing file
                            // does not stop the loop.
                            for (int i = 0; i < dataList.size(); i++) {
                                DraftsEntity item = dataList.get(i);
                                DraftsManager.remove(item);
                                File file = new File(item.path);
                                file.delete();
                            }
                            // The list is cleared only after the loop, because the loop reads
                            // dataList by index.
                            dataList.clear();
                            showEmptyView();
                            adapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            }
        });

        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                DraftsActivity.this.finish();
            }
        });
    }

    @Override
    protected void beginAction() {
        // The cast relies on createAdapter returning a DraftsAdapter; from here on, item actions
        // reach itemCallBack.
        super.beginAction();
        ((DraftsAdapter) adapter).setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume calls the adapter's onDetach, guarded against a null adapter.
        if (adapter != null) {
            ((DraftsAdapter) adapter).onDetach();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing resets the adapter's item state.
        if(adapter != null) {
            ((DraftsAdapter) adapter).resetState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's player is released when the activity is destroyed.
        if (adapter != null) {
            ((DraftsAdapter) adapter).releasePlayer();
        }
    }

    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void requestPageData() {
        // Drafts are read on a plain background thread; view and list updates are posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DraftsEntity> drafts = DraftsManager.getAll();
                if (drafts != null) {
                    ArrayList<String> history = SearchHistoryManager.getInstance().getHistory();
                    // With no history, every draft keeps the enabled value that getAll gave it.
                    if (history != null && history.size() > 0) {
                        for (DraftsEntity draft : drafts) {
                            // A draft whose path is in the history is marked enabled, and the
                            // clear button is dimmed to half alpha and disabled, so clear-all is
                            // blocked while such a draft is listed.
                            if (history.contains(draft.path)) {
                                draft.enabled = true;
                                if (clearButton.isEnabled()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            clearButton.setAlpha(0.5f);
                                            clearButton.setEnabled(false);
                                        }
                                    });
                                }
                            } else {
                                draft.enabled = false;
                            }
                        }
                    }
                }

                // A null or empty result is reported as a failure with no return object; otherwise
                // the draft list becomes the return object. Each response code is passed unchanged
                // to onLogicCallback.
                final UIGeter geter = new UIGeter();
                if (drafts == null || drafts.size() <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            geter.setSuccess(false);
                            onLogicCallback(geter, 32503);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            geter.setSuccess(true);
                            geter.setReturnObject(drafts);
                            onLogicCallback(geter, 32500);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 创建适配器
     */
    protected DraftsAdapter createAdapter() {
        // The adapter gets the application context rather than this activity, along with the
        // shared dataList and TAG.
        return new DraftsAdapter(this.getApplicationContext(), dataList, TAG);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected String getEmptyMessage() {
        return "还没有录音哦";
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_drafts;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * 列表不支持上提加载
     */
    @Override
    public void onLogicCallback(UIGeter geter, int responseType) {
        // After the base class handles each response, the footer is forced to NO_MORE, because all
        // drafts arrive in a single load.
        super.onLogicCallback(geter, responseType);
        listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
    }

    @Override
    public void itemCallBack(final TempletItemState itemState) {
        // The adapter packs its event into the item state: the payload is the draft, the height
        // field carries its list position, and the width field carries the action, where 1 deletes
        // and 2 chooses.
        final DraftsEntity entity = (DraftsEntity) itemState.getPayload();
        final int position = itemState.getItemHeight();
        int viewType = itemState.getItemWidth();
        switch (viewType) {
            // 删除
            case 1:
                dialog = new ConfirmDialog(this);
                dialog.setMessage("是否确定删除该录音？");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The manager record and the file are removed before the list entry, so
                        // both go even when the list is already empty.
                        DraftsManager.remove(entity);
                        File file = new File(entity.path);
                        file.delete();
                        // The size check keeps remove(position) from running on an emptied list.
                        // showEmptyView only runs once the last draft is gone.
                        if (dataList.size() > 0) {
                            dataList.remove(position);
                        }
                        if (dataList.size() == 0) {
                            showEmptyView();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            // 选择
            case 2:
                File file = new File(entity.path);
                // When the path is missing or is not a regular file, a toast is shown and no
                // result is returned.
                if (!file.isFile()) {
                    showToast("发布失败：本地文件不存在");
                    return;
                }

                if (showTips) {
                    dialog = new ConfirmDialog(this);
                    dialog.setMessage("确定放弃当前录音？");
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finishWithEntity(entity);
                        }
                    });
                    dialog.show();
                } else {
                    finishWithEntity(entity);
                }
                break;
        }
    }

    /**
     * Reports the detail-open event, puts the draft under KEY_DRAFTS_ENTITY in a Bundle, sets
     * RESULT_DRAFTS and closes; DraftsEntity must be Parcelable for putParcelable.
     */
    private void finishWithEntity(DraftsEntity entity) {
        DetailTracker.reportDetailOpen("5");
        Intent data = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_DRAFTS_ENTITY, entity);
        data.putExtras(extras);
        setResult(RESULT_DRAFTS, data);
        finish();
    }
}
