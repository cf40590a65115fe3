/*
 * Shows the type 5 message list through a MsgPicTxtAdapter and loads its pages with a
 * PixTxtPresenter. Each item tap leads to an action chosen by the entity's action_type: opening a
 * topic, the player, an H5 page or an audio collection, sending an appeal, or copying a code to
 * the clipboard. An ExposureTracker is created in onCreate and attached to the RecyclerView in
 * onViewCreated. The lifecycle callbacks resume and pause it, a load flagged noMore refreshes it,
 * and it reads completely visible rows through getPlayItems. When scrolling stops, visible
 * action_type 125 items are counted by share event and reported, and the first non-empty load
 * triggers that count once with a synthetic idle event.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.ExposureTracker;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.shortvideo.song.protocol.AppealRequest;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.MsgPicTxtAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.presenter.PixTxtPresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SVMsgPicTxtListFragment extends SVBaseListFragment<SVMsgPixTxtEntity> implements ExposureTracker.ExposureListener {

    /**
     * Built lazily by createAdapter and reused afterwards, so the click listener is installed
     * once; the load and scroll handlers read items through it.
     */
    private MsgPicTxtAdapter adapter;
    /**
     * At most one appeal loading dialog is tracked: submitAppeal dismisses any earlier one before
     * showing a new one, and each request callback dismisses it.
     */
    private Dialog loadingDialog;
    /**
     * Set by the first non-empty load, so the synthetic idle scroll that reports show statistics
     * is posted only once per fragment instance.
     */
    private boolean scrolledOnce;

    @Override
    protected int getMessageType() {
        // Handed to the base list fragment as this list's message type; the system list returns 6
        // instead.
        return 5;
    }


    @Override
    public void onDataChanged(ListContract.Presenter presenter) {

    }


    /**
     * Created in onCreate, before any view exists, so that onViewCreated can attach it to the
     * RecyclerView; this fragment is its listener and supplies rows through getPlayItems.
     */
    private ExposureTracker exposureTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        exposureTracker = new ExposureTracker();
        exposureTracker.setListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ptrLayout and recyclerView belong to the base class, and both are null-checked before
        // use.
        if (ptrLayout != null) {
            ptrLayout.setBackgroundColor(0xFFF4F4F4);
        }

        if (exposureTracker != null && recyclerView != null) {
            exposureTracker.attach(recyclerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateExposureTracking();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateExposureTracking();
    }

    /**
     * This only switches exposure tracking. Tracking resumes while the fragment
     * is both resumed and visible to the user, and pauses otherwise. Calling it from both onResume
     * and onPause keeps the tracker in step with the lifecycle.
     */
    private void updateExposureTracking() {
        if (exposureTracker != null) {
            // When onPause calls this, isResumed is already false, so the pause branch runs; from
            // onResume, tracking resumes only if the user-visible hint is also true.
            if (isResumed() && getUserVisibleHint()) {
                exposureTracker.resume(true);
            } else {
                exposureTracker.pause();
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Must stay a FixLinearLayoutManager, because getPlayItems and onScrollStateChanged cast
        // the layout manager to that type.
        return new FixLinearLayoutManager(getActivity());
    }

    @Override
    public DelegateViewAdapter<SVMsgPixTxtEntity, BaseCallback.ItemHolder<SVMsgPixTxtEntity>> createAdapter() {
        if (adapter == null) {
            adapter = new MsgPicTxtAdapter(4);
            adapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap does nothing unless LoginChecker.check passes, and the position is
                    // range-checked so that getItem only receives valid indexes.
                    if (!LoginChecker.check()) {
                        return;
                    }
                    if (position < 0 || position >= adapter.getItemCount()) {
                        return;
                    }
                    SVMsgPixTxtEntity entity = (SVMsgPixTxtEntity) adapter.getItem(position);
                    if (entity == null) {
                        return;
                    }

                    // statValue starts empty and is filled only by the topic, video and audio
                    // branches; it becomes the value of the second click event at the end.
                    int statType = entity.action_type;
                    String statValue = "";

                    // This first click event is sent for every tapped item before any branch runs,
                    // so it fires even when a branch later returns early.
                    StatisticsReporter.onEvent("dk_msg_assistant_list_enter_click", statType + "", entity.id + "");

                    // Every branch except 119 needs entity.extra and returns early without it,
                    // which also skips the trailing event report.
                    if (entity.action_type == 111) {
                        if(entity.extra == null) {
                            return;
                        }
                        ActivityHelper.openTopicFromActivity(getActivity(), entity.extra.topicId, "话题");
                        statValue = entity.extra.topicId;

                    } else if (entity.action_type == 112 || entity.action_type == 125) {
                        //跳转到视频
                        if (entity.extra == null) {
                            return;
                        }
                        // The player receives a one-item list that holds only the video id, and
                        // opens at position 0 of page 0.
                        OpusInfo info = new OpusInfo();
                        info.setId(entity.extra.videoId);

                        ArrayList<OpusInfo> infoList = new ArrayList<OpusInfo>();
                        infoList.add(info);

                        Bundle args = new Bundle();
                        args.putInt("key.from", 127);
                        args.putInt("key.position", 0);
                        args.putInt("key.page.index", 0);
                        ActivityHelper.openPlayer(getActivity(), args, infoList);

                        statValue = entity.extra.videoId;
                        // 视频奖励分享的任务
                        if (entity.action_type == 125) {
                            String statKey = "";
                            if ("share_type_1".equalsIgnoreCase(entity.extra.event)) {
                                statKey = "dk_share_reward_hot_msg_click";
                            } else if ("share_type_2".equalsIgnoreCase(entity.extra.event)) {
                                statKey = "dk_share_reward_vip_msg_click";
                            }
                            if (!TextUtils.isEmpty(statKey)) {
                                StatisticsReporter.onEvent(statKey, statValue);
                            }
                        }
                    } else if (entity.action_type == 103) {
                        if (entity.extra == null) {
                            return;
                        }
                        ActivityHelper.openH5Page(getActivity(), entity.extra.activityUrl);

                    } else if (entity.action_type == 116) {

                        if (entity.extra == null) {
                            return;
                        }
                        ActivityHelper.openAudioCollectionById(getActivity(), entity.extra.audio_id, "", entity.extra.user_audio_id, 8);
                        statValue = entity.extra.audio_id;

                    } else if (entity.action_type == 119) {

                        // Type 119 needs no extra: it sends an appeal of type 1 with no video ids.
                        submitAppeal(1, null, null);
                    } else if (entity.action_type == 120) {

                        if (entity.extra == null) {
                            return;
                        }
                        // Type 120 sends an appeal of type 2 with the video id and its original
                        // video id, both taken from extra.
                        submitAppeal(2, entity.extra.videoId, entity.extra.oriVideoId);
                    } else if (entity.action_type == 124) {
                        // The code must be non-empty: it is copied to the clipboard before the H5
                        // page opens, and the toast then confirms the copy.
                        if (entity.extra == null || TextUtils.isEmpty(entity.extra.vip_code)) {
                            return;
                        }
                        String vipCode = entity.extra.vip_code;
                        ClipboardUtil.copyText(getContext(), vipCode);
                        ActivityHelper.openH5Page(getActivity(), entity.extra.activityUrl);
                        ToastUtils.showToast(getContext(), "兑换码复制成功");
                    }
                    // Reached only when no branch returned early. For example, tapping a 116 item
                    // whose extra.event is set reports that event with the audio id as its value,
                    // while 103 and 124 report an empty value.
                    if (entity.extra != null && !TextUtils.isEmpty(entity.extra.event)) {
                        StatisticsReporter.onEvent("dk_msg_assistant_list_enter_click2", entity.extra.event, statValue);
                    }
                }
            });
        }
        return adapter;
    }

    @Override
    protected ListContract.Presenter createDataSource() {
        // The presenter receives this fragment and its arguments; onDataLoaded relies on it being
        // a PixTxtPresenter to merge pages.
        return new PixTxtPresenter(this, getArguments());
    }

    @Override
    public void showLoading(boolean show) {
        super.showLoading(show);
        // After the base class updates the loading state, the tertiary presenter, when one is
        // needed, shows the assistant-empty hint icon.
        if (needsTertiaryPresenter()) {
            getTertiaryPresenter().showIcon(R.string.dk_msg_tab_assistant_empty_hint);
        }
    }

    @Override
    public void onLoadError(boolean noMore, int code, String message) {
        super.onLoadError(noMore, code, message);
    }

    @Override
    public void onDataLoaded(boolean noMore, List<SVMsgPixTxtEntity> entityList) {
        // When noMore is false, the presenter merges the adapter's current items with the new
        // page, and the merged list goes to the base class in place of entityList; when noMore is
        // true, the page passes through unchanged.
        if (!noMore) {
            if (dataSource != null) {
                if (dataSource instanceof PixTxtPresenter) {
                    entityList = ((PixTxtPresenter) dataSource).mergeEntities(adapter.getItems(), entityList);
                }
            }
        }

        super.onDataLoaded(noMore, entityList);

        if (dataSource != null && adapter != null) {
            // The footer is shown only when the presenter reports that no further pages exist.
            adapter.setFooterVisible(!dataSource.isHasMore());
        }
        // noMore is passed in as the isRefresh flag, so the exposure tracker is refreshed only on
        // loads flagged noMore.
        updateLoadingView(noMore);

        if (!ListUtils.isEmpty(entityList) && !scrolledOnce) {
            scrolledOnce = true;
            // Feeds a synthetic idle state into onScrollStateChanged, so the rows shown by the
            // first load are counted without any user scroll.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                }
            });
        }
    }

    /**
     * Affects only the exposure tracker: a true flag calls refresh, and a false flag does nothing.
     */
    public void updateLoadingView(boolean isRefresh) {
        if (isRefresh) {
            if (exposureTracker != null) {
                exposureTracker.refresh();
            }
        }
    }

    @Override
    public List<PlayGifItem> getPlayItems() {
        if (recyclerView == null) {
            return null;
        }
        FixLinearLayoutManager lm = (FixLinearLayoutManager) recyclerView.getLayoutManager();
        if (null == lm) {
            return null;
        }
        // Only completely visible rows count. A negative last position means there are none, and a
        // negative first position is clamped to 0; for example, first -1 and last 3 pass rows 0 to
        // 3 to collectPlayItems.
        int firstVisible = lm.findFirstCompletelyVisibleItemPosition();
        int lastVisible = lm.findLastCompletelyVisibleItemPosition();
        if (lastVisible < 0) {
            return null;
        }
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        if (firstVisible > lastVisible) {
            return null;
        }
        return adapter != null ? adapter.collectPlayItems(recyclerView, firstVisible, lastVisible) : null;
    }

    /**
     * 提交申诉
     */
    private void submitAppeal(final int type, final String videoId, final String oriVideoId) {
        // Any dialog left from an earlier tap is dismissed first, so only one stays on screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = DialogUtils.showLoadingFlag(getContext(), false);
        final AppealRequest appealRequest = new AppealRequest(getActivity());
        // The user id is sent as a string, and the request carries the appeal type plus, for type
        // 2, both video ids.
        String kugouId = UserInfoManager.getKugouId() + "";
        appealRequest.request(kugouId, type, videoId, oriVideoId, new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // The dialog is dismissed before the isAlive check, so it closes even when the
                // fragment is gone and nothing further is shown.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (!isAlive) {
                    return;
                }
                if (data == null) {
                    return;
                }

                int appealed;   //申诉处理状态
                int forbidUpload;  //是否限制上传视频
                int oriAppealResult;    //原创视频申诉发起状态

                // optInt reads a missing key as 0, which the branches below treat as not appealed
                // and not forbidden.
                appealed = data.optInt("appealed");
                // For type 1: if uploads are forbidden, an appeal already on file shows a
                // processing dialog, and otherwise the feedback screen opens with type 3; if
                // uploads are not forbidden, a toast says the appeal passed.
                if (type == 1) {
                    forbidUpload = data.optInt("forbidUpload");
                    //是否限制上传视频
                    if (forbidUpload == 1) {
                        if (appealed == 1) {
                            DialogUtils.showTwoButtonDialog(getContext(), "申诉提示", "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理", "我知道了", null);

                        } else {
                            Intent intent = new Intent(getActivity(), DKFeedBackActivity.class);
                            intent.putExtra("KEY_FEEDBACK_TYPE", 3);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), "你的申诉已经通过，可以上传视频啦~");
                    }
                } else if (type == 2) {
                    // For type 2: if an appeal already exists, oriAppealResult 3, 1 or 2 picks the
                    // processing, original or non-original dialog, and any other value shows
                    // nothing; if none exists, the original-video appeal screen opens with both
                    // ids.
                    oriAppealResult = data.optInt("oriAppealResult");
                    if (appealed == 1) {
                        if (oriAppealResult == 3) {
                            DialogUtils.showTwoButtonDialog(getContext(), "申诉提示", "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理", "我知道了", null);

                        } else if (oriAppealResult == 1) {
                            DialogUtils.showTwoButtonDialog(getContext(), (CharSequence) null,
                                    "该申诉视频鉴定为原创，无须重新申诉", "确定", (DialogUtils.ButtonListener) null);

                        } else if (oriAppealResult == 2) {
                            DialogUtils.showTwoButtonDialog(getContext(), (CharSequence) null,
                                    "该申诉视频鉴定为非原创，无须重新申诉", "确定", (DialogUtils.ButtonListener) null);
                        }
                    } else {
                        DKFeedBackActivity.toOriginVideoApply(getActivity(), -1, videoId, oriVideoId);
                    }
                }

            }

            @Override
            public void onNetworkError() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A failure only closes the dialog and shows a toast; the request is not retried.
                ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(getActivity(), "请求失败");
            }
        });
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Counting runs only once scrolling stops, so rows that pass by during a fling are not
        // reported.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            //RecyclerView滚动完毕再上报
            FixLinearLayoutManager lm = (FixLinearLayoutManager) recyclerView.getLayoutManager();
            if (null == lm) {
                return;
            }
            int firstVisible = lm.findFirstCompletelyVisibleItemPosition();
            int lastVisible = lm.findLastCompletelyVisibleItemPosition();
            if (Logger.DEBUG) {
                Logger.debug("handleScrollStateChange: firstVisible=" + firstVisible + ",lastVisible" + lastVisible);
            }

            // Same clamping as getPlayItems: no completely visible row ends the count, and a
            // negative first position becomes 0.
            if (lastVisible < 0) {
                return;
            }
            if (firstVisible < 0) {
                firstVisible = 0;
            }
            if (firstVisible > lastVisible) {
                return;
            }
            if (lastVisible > adapter.getItemCount()) {
                return;
            }

            // Keys are event codes (1 for share_type_1, 2 for share_type_2) and values count the
            // visible 125 items carrying each one; for example, visible rows with share_type_1,
            // share_type_1 and share_type_2 give {1:2, 2:1}.
            SparseIntArray stats = new SparseIntArray();
            for (int i = firstVisible; i <= lastVisible; i++) {
                SVMsgPixTxtEntity entity = (SVMsgPixTxtEntity) adapter.getItem(i);
                if (entity != null && entity.action_type == 125 && entity.extra != null) {
                    int eventValue = 0;
                    if ("share_type_1".equalsIgnoreCase(entity.extra.event)) {
                        eventValue = 1;
                    } else if ("share_type_2".equalsIgnoreCase(entity.extra.event)) {
                        eventValue = 2;
                    }
                    if (eventValue > 0) {
                        int count = stats.get(eventValue, 0);
                        stats.put(eventValue, count + 1);
                    }
                }
            }

            // Sends one show event per key with its count as the value, so the example above
            // reports the hot key with 2 and the vip key with 1.
            int size = stats.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int key = stats.keyAt(i);
                    int value = stats.valueAt(i);
                    String statKey = "";
                    if (key == 1) {
                        statKey = "dk_share_reward_hot_msg_show";
                    } else if (key == 2) {
                        statKey = "dk_share_reward_vip_msg_show";
                    }
                    if (!TextUtils.isEmpty(statKey)) {
                        StatisticsReporter.onEvent(statKey, String.valueOf(value));
                    }
                }
            }
        }
    }
}
