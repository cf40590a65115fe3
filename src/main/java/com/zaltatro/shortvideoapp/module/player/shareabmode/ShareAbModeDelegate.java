/*
 * Shows the share panel for the current opus and, when the viewer can edit their own opus and it
 * carries a nonzero reward type, replaces the default panel with a reward panel. `show` calls
 * `bindOpusInfo` first, which records the opus id, ownership and reward type and drops the cached
 * panels when those change. `isRewardMode` reads that state, and `initView` and
 * `refreshShareItems` use it to pick between the custom grid and the superclass panel. Item clicks
 * and share results feed back through `onShareItemClick` and `onShareResult`, which report
 * statistics and post a `ShareAbModeEvent` for a successful reward share.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.app.Activity;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

public class ShareAbModeDelegate extends ShareDelegate {

    /**
     * Set by `bindOpusInfo` when the cached panels were dropped because edit rights, ownership or
     * reward/non-reward type changed.
     */
    private boolean needRefresh;
    private boolean isSelfOpus;
    /**
     * Reward type of the last bound opus; 0 means no reward, and `bindRewardText` treats 1 and 2
     * as distinct display variants.
     */
    private int rewardType = 0;
    private String opusId = "";
    private TextView titleTv;
    private TextView descTv;

    public ShareAbModeDelegate(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void show() {
        // Without a controller there is no current opus, so the panel is not shown at all.
        if (playerController == null) {
            return;
        }
        final OpusInfo opusInfo = playerController.getCurrentOpus();
        if (LogUtil.DEBUG) {
            LogUtil.debug("doShare: " + JsonUtils.toJson(opusInfo));
        }
        if (opusInfo != null) {
            // Binding before super.show() lets bindOpusInfo drop stale panels before the panel is
            // shown.
            bindOpusInfo(opusInfo);
        }
        isDefaultShareMode(opusInfo);
        super.show();
    }

    @Override
    protected void onShareResult(int shareTarget, boolean success) {
        // The superclass handles the result first; the reward handling below only adds an event
        // and a report.
        super.onShareResult(shareTarget, success);
        //只有奖学金情况下才处理结果
        boolean isSvTargetByAward = isRewardMode() && success && OpusInfo.SvBizExtend.isPick(shareTarget);
        if (needsCapture) {
            // When `needsCapture` is set, the result also depends on `isPick(11)`, a value
            // independent of the actual target.
            isSvTargetByAward = isSvTargetByAward & OpusInfo.SvBizExtend.isPick(11);
        }
        if (isSvTargetByAward) {
            //奖学金分享OK
            EventBus.getDefault().post(new ShareAbModeEvent(opusId, rewardType));
            StatisticsReporter.onEvent("dk_share_reward_result_ok", opusId, String.valueOf(rewardType), StatisticsParams.create()
                    .put("userflag", AppContextHolder.getProcessFlag()).put("sharetype", String.valueOf
                            (shareTarget)).build());
        }
    }

    @Override
    protected void onShareItemClick(ShareTarget target) {
        super.onShareItemClick(target);
        // Unlike the result path, any clicked target is reported in reward mode, not only picked
        // ones.
        boolean isSvTargetByAward = isRewardMode();
        if (needsCapture) {
            isSvTargetByAward = isSvTargetByAward & OpusInfo.SvBizExtend.isPick(11);
        }
        if (isSvTargetByAward) {
            StatisticsReporter.onEvent("dk_share_reward_item_click", opusId, String.valueOf(rewardType), StatisticsParams.create
                    ().put("userflag", AppContextHolder.getProcessFlag()).put("sharetype", String.valueOf
                            (target.getItemType())).build());
        }
    }

    @Override
    protected void initView() {
        if (isRewardMode()) {
            // The reward panel is stored in both fields: `sharePanelView` serves the superclass
            // and `fillShareItems`, while `panelView` gives typed access to the title, description
            // and switcher.
            panelView = new SvShareAbModePanelView(mActivity);
            sharePanelView = panelView;
            titleTv = panelView.getTitleTv();
            descTv = panelView.getDescTv();
            fillShareItems();
            bindRewardText();
        } else {
            super.initView();
        }
    }

    /**
     * Typed reference to the reward panel; `bindOpusInfo` sets it to null together with
     * `sharePanelView` when a refresh is needed.
     */
    private SvShareAbModePanelView panelView;

    public void bindOpusInfo(final OpusInfo opusInfo) {
        opusId = opusInfo.id;
        boolean canEdit = playerController.canEdit();
        //own opus check
        boolean isSelf = opusInfo.kugou_id == UserInfoManager.getKugouId();
        //bounty type check
        int rewardType = OpusInfo.SvBizExtend.getShareType(opusInfo);
        // True only when the type crosses zero. For example, 0 to 2 gives `0 != 2`, which is true;
        // 1 to 2 gives `2 == 0`, which is false; 1 to 0 is true.
        boolean isBounty = this.rewardType == 0 ? this.rewardType != rewardType : rewardType == 0;
        this.rewardType = rewardType;

        // A user who cannot edit forces a refresh on every bind, as does a change of ownership or
        // a reward/non-reward switch.
        needRefresh = !canEdit || isSelfOpus != isSelf || isBounty;
        this.isSelfOpus = isSelf;
        //以上变化才需要刷新
        if (needRefresh) {
            // Clearing both references makes `fillShareItems` return early and `bindRewardText`
            // skip the switcher until a new panel is assigned.
            sharePanelView = null;
            panelView = null;
        }
    }


    /**
     * 换皮
     */
    protected boolean isRewardMode() {
        // All three conditions are needed; before the first `bindOpusInfo`, `isSelfOpus` is false,
        // so the result is false.
        if (playerController.canEdit() && isSelfOpus && rewardType != 0) {
            return true;
        }
        return false;
    }

    /**
     * 这里修改走单独的方式还是原来的方式
     */
    protected boolean isDefaultShareMode(OpusInfo opusInfo) {
        // The result depends only on the stored reward type; the `opusInfo` argument is not read.
        if (rewardType == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void refreshShareItems() {
        // In reward mode the grid is rebuilt and the texts rebound, which also re-sends the
        // dialog-show statistic.
        if (isRewardMode()) {
            fillShareItems();
            bindRewardText();
        } else {
            super.refreshShareItems();
        }
    }

    @Override
    protected float getDefaultPanelHeight() {
        // `WRAP_CONTENT` returned as a float lets the panel size itself to the grid instead of a
        // fixed height.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void fillShareItems() {
        if (sharePanelView == null) {
            return;
        }
        List<ShareTarget> pickedTargets = OpusInfo.SvBizExtend.getPickedShareItems(getShareItems());
        GridLayout container = (GridLayout) sharePanelView.findViewById(R.id.gridlayout);
        // Old item views are removed before the early returns below, so a missing `shareHelper`
        // leaves an empty grid.
        container.removeAllViews();
        // One column per picked target puts all items in a single row; with none picked the grid
        // is set to 4 columns and stays empty.
        int itemWidth = pickedTargets.size();
        if (itemWidth == 0) {
            itemWidth = 4;
        }
        int rowCount = itemWidth / 2;
        container.setColumnCount(itemWidth);
        // Each item is a fixed 80dp wide, converted to pixels for the activity's density.
        int W = DisplayUtils.dip2px(getActivity(), 80);
        if (shareHelper == null) {
            return;
        }
        for (int i = 0; i < pickedTargets.size(); i++) {
            final ShareTarget shareTarget = pickedTargets.get(i);
            addItemView(container, W, shareTarget);
        }
    }

    private void addItemView(GridLayout container, int W, final ShareTarget shareTarget) {
        // Inflating with `attachToRoot` false lets the item be added later with explicit layout
        // params.
        View item = mActivity.getLayoutInflater().inflate(R.layout.fv_share_item_layout, container, false);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks go through onShareItemClick so reward clicks get reported.
                onShareItemClick(shareTarget);
            }
        });
        ImageView icon = (ImageView) item.findViewById(R.id.share_icon);
        TextView text = (TextView) item.findViewById(R.id.share_text);
        icon.setImageResource(shareTarget.getIconResId());
        text.setText(shareTarget.getTitle());
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(W, ViewGroup.LayoutParams.WRAP_CONTENT);
        boolean isSvTarget = OpusInfo.SvBizExtend.isPick(shareTarget.getItemType());
        if (isSvTarget) {
            ImageView imageView = (ImageView) item.findViewById(R.id.sv_share_tj_iv);
            // Reward type 2 gets the `_cj_` label and every other type the `_tj_` label; the label
            // is shown only on targets that `isPick` accepts.
            int resId = (rewardType == 2 ? R.drawable.dk_share_label_cj_34x34 :
                    R.drawable.dk_share_label_tj_34x34);
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
        container.addView(item, lp);
    }

    /**
     * 绑定奖励模式的标题和描述文案
     */
    private void bindRewardText() {
        if (isRewardMode()) {
            final boolean isHotType = rewardType == 1;
            final boolean withSwitcher = rewardType == 2;
            OpusInfo opusInfo = playerController.getCurrentOpus();
            // The shared remaining count can be negative, so it is clamped to 0 before it appears
            // in the lottery text, as -1 becomes 0.
            int localRemainCount = SvShareResultEntity.sLocalRemainCount;
            if (localRemainCount < 0) {
                localRemainCount = 0;
            }
            // Share text from the opus takes precedence; the hot-type config text or the formatted
            // lottery text is used only when it is empty.
            String shareString = opusInfo.getShareTxt();
            String hotTypeText = DKConfigHelper.getString("share_mode_a_desc", "分享短酷卡点功能制作的视频到朋友圈，即可获得官方推荐福利。马上分享，下一个人气明星就是你！");
            String lotteryTypeText = String.format(Locale.getDefault(), "分享短酷卡点功能制作的视频到朋友圈，即可参与抽奖赢取酷狗音乐VIP！每个视频1次抽奖机会，今天还有%d次抽奖机会哦~", localRemainCount);
            if (TextUtils.isEmpty(shareString)) {
                shareString = isHotType ? hotTypeText : lotteryTypeText;
            }
            if (titleTv != null) {
                titleTv.setText(isHotType ? "分享上热门" : "分享赢取酷狗音乐VIP");
            }
            if (descTv != null) {
                descTv.setText(shareString);
            }
            if (panelView != null) {
                // The text switcher is shown only for reward type 2 but is always fed the opus's
                // award list.
                panelView.setSwitcherVisibility(withSwitcher);
                panelView.setTxtSwitcherData(OpusInfo.SvBizExtend.getShareAwardList(opusInfo));
            }
            StatisticsReporter.onEvent("dk_share_reward_dialog_show", opusInfo.id, String.valueOf(rewardType));
        }
    }
}
