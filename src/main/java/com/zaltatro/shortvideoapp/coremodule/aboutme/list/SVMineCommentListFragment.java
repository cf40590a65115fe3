/*
 * Shows the received comments for a user id taken from the fragment arguments, as a list fragment
 * with popup and player navigation. onCreate reads the arguments and builds an exposure reporter
 * that asks the linear layout manager for the visible range. A row tap opens the commenter's home
 * page, and a content tap opens the player positioned on that comment. A long press, for the owner
 * only, opens a popup menu whose delete item calls SvRequestManager and removes the row when the
 * reply has status 1. onShow and onHide set pendingResume, so the next onResume reloads the list.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.player.widget.ItemMenuListener;
import com.zaltatro.fanxing.shortvideo.player.widget.ItemPopupMenu;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.stats.ExposureReporter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.delegate.CommentReplyDelegate;
import com.zaltatro.shortvideoapp.module.msgcenter.presenter.CommentPresenter;
import com.zaltatro.shortvideoapp.module.player.effect.SvRequestManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 我的消息->评论
 */
public class SVMineCommentListFragment extends SVBaseListFragment<SVComment>
        implements CommentAdapter.CommentListener {
    /**
     * Created once in createAdapter and reused; click handlers, reply lookup and deletion all read
     * rows from it, so it must exist before any of them run.
     */
    private CommentAdapter adapter2;
    private SvRecordEntranceHelper authHelper;
    /**
     * Set by onShow and onHide, and cleared by onResume after it starts a reload, so each show or
     * hide leads to at most one reload.
     */
    private boolean pendingResume = false;
    /**
     * Compared with the signed-in user's id to allow the long-press menu, and sent as the value of
     * two statistics events.
     */
    private long kugouId;
    /**
     * 0 selects key.from 110 and lets the adapter expand; any other value selects 113 and keeps it
     * collapsed.
     */
    private int pageType = 0;
    /**
     * Filled from getFragTitle in onViewCreated; onHide puts it back as the title.
     */
    private String hintText = "";
    /**
     * Reset and fed on every pull-down load, fed again when scrolling stops, and released in
     * onDestroy.
     */
    private ExposureReporter<SVComment> exposureHelper;
    /**
     * Built lazily on the first reply request and added as a delegate only that once.
     */
    private CommentReplyDelegate commentDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments must not be null here or this throws a NullPointerException; a missing key
        // gives Bundle's default of 0.
        kugouId = bundle.getLong("KEY_KG_ID");
        pageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);

        authHelper = new SvRecordEntranceHelper(getActivity());

        // The callback reports the first and last visible positions, or null before a layout
        // manager exists, and maps a comment to a browse entity holding its video id and its
        // position as text, for example position 3 becomes "3". The list variant returns null.
        exposureHelper = new ExposureReporter<SVComment>("dk_mine_commennt_exposure", new ExposureReporter.Callback<SVComment>() {
            @Override
            public int[] getVisibleRange() {
                // createLayoutManager returns a FixLinearLayoutManager, which is what makes both
                // casts hold.
                if (layoutManager != null)
                    return new int[]{((FixLinearLayoutManager) layoutManager).findFirstVisibleItemPosition(),
                            ((FixLinearLayoutManager) layoutManager).findLastVisibleItemPosition()};
                else
                    return null;
            }

            @Override
            public BrowesDepthEntity buildBrowseDepth(SVComment data, int position) {
                if (data == null)
                    return null;
                BrowesDepthEntity browesDepthEntity = new BrowesDepthEntity();
                browesDepthEntity.videoId = data.special_child_id;
                browesDepthEntity.position = position + "";
                return browesDepthEntity;
            }

            @Override
            public List<BrowesDepthEntity> buildBrowseDepthList(SVComment data, int position, int startPos, int endPos) {
                return null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loadData runs, so a further resume without a new show or hide
        // does not reload again.
        if (pendingResume && dataSource != null) {
            pendingResume = false;
            dataSource.loadData(true);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        pendingResume = true;
        // The title changes only when the presenter reports the user's own list; other users'
        // lists keep the current title.
        if (dataSource != null && dataSource.isSelf() && getPrimaryPresenter() != null) {
            getPrimaryPresenter().setTitle("收到的评论");
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        pendingResume = true;
        if (getPrimaryPresenter() != null)
            getPrimaryPresenter().setTitle(hintText);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new FixLinearLayoutManager(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state action goes through clearUnreadMessages, which checks login and then
        // opens the record entrance.
        if (needsTertiaryPresenter()) {
            getTertiaryPresenter().setDefaultIcon(R.drawable.dk_pub_empty_img_comment_240x240);
            getTertiaryPresenter().getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearUnreadMessages();
                    StatisticsReporter.onEvent("dk_msg_comment_tab_record_click");

                }
            });
        }

        // Captured after the view exists so onHide can restore the original title.
        hintText = getFragTitle();
    }

    @Override
    public DelegateViewAdapter<SVComment, BaseCallback.ItemHolder<SVComment>> createAdapter() {
        // Lazy creation keeps a single adapter across repeated calls, and registers this fragment
        // as its CommentListener.
        if (adapter2 == null) {
            adapter2 = new CommentAdapter();
            adapter2.setOnItemClickListener(this);
        }
        return adapter2;
    }

    @Override
    protected ListContract.Presenter createDataSource() {
        return new CommentPresenter(this, getArguments());
    }

    @Override
    protected int getMessageType() {
        // Type code this list reports to the base class; the fans list uses 3 and the follow list
        // uses 0.
        return 2;
    }

    @Override
    public void onItemClick(int position) {
        // checkLogin returning false stops the tap before any navigation or statistics.
        if (!LoginChecker.checkLogin()) {
            return;
        }
        if (adapter2 == null)
            return;
        SVComment dataEntity = adapter2.getItem(position);
        if (dataEntity == null)
            return;
        // Navigation uses the commenter's user_id, not the list owner's kugouId.
        int userId = dataEntity.user_id;
        ActivityHelper.openMineHome(getContext(),
                userId);
        StatisticsReporter.onEvent("dk_msg_comment_tab_avatar_click");
        StatisticsReporter.onEvent("dk_mine_comment_header_click_success", "" + kugouId);

    }

    @Override
    public void requestMessages(int position) {
        // Unlike the click handlers, this path starts the login screen itself when no one is
        // signed in.
        if (!UserInfoManager.isLogin()) {
            ActivityHelper.startLogin(getContext());
            return;
        }
        if (commentDelegate == null) {
            commentDelegate = new CommentReplyDelegate(getActivity());
            addDelegate(commentDelegate);
        }
        // adapter2 is assumed to exist here, because this callback comes from that adapter.
        commentDelegate.showReply(adapter2.getItem(position));
    }

    @Override
    public void onItemLongClick(View view, int position, SVComment dataEntity) {
        // The menu appears only when the signed-in user is the owner of this list.
        if (UserInfoManager.isLogin() && UserInfoManager.getKugouId() == kugouId)
            showCommentMenu(view, dataEntity, position);
    }

    protected void showCommentMenu(View anchorView, SVComment comment, int position) {
        // The comment is stored on the anchor's tag so menuListener can read it back when a menu
        // item is clicked.
        anchorView.setTag(R.id.fx_tag_click, comment);
        ItemPopupMenu popupMenu = createCommentMenu(anchorView);
        popupMenu.setPosition(position);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorH = anchorView.getHeight();

        popupMenu.setShowAbove(true);
        // The y offset is the anchor's screen top minus its height; for example, a top of 800 and
        // a height of 120 gives 680, which places the menu above the row.
        popupMenu.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - anchorH);
    }

    protected ItemPopupMenu createCommentMenu(View anchorView) {
        ItemPopupMenu menu = new ItemPopupMenu(getActivity(), menuListener,
                1);
        menu.setAnchorView(anchorView);
        return menu;
    }


    /**
     * Opens the player on a one-item list built from the comment's video id; with only one entry,
     * position and page index are both 0.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        if (adapter2 == null)
            return;
        SVComment dataEntity = adapter2.getItem(position);
        if (dataEntity == null)
            return;
        String opusId = dataEntity.special_child_id;
        String commentId = dataEntity.id;
        // Without a video id there is nothing to play, so the tap does nothing.
        if (TextUtils.isEmpty(opusId))
            return;
        List<OpusInfo> OpusList = new ArrayList<>();
        OpusInfo opusInfo = new OpusInfo();
        opusInfo.id = opusId;
        opusInfo.isShowComment = true;
        // The comment id is passed both on the OpusInfo and in the bundle, so the player can open
        // on that comment.
        opusInfo.topCommentId = commentId;
        OpusList.add(opusInfo);
        Bundle bundle = new Bundle();
        bundle.putInt("key.position", 0);
        bundle.putInt("key.page.index", 0);
        if (pageType == 0) {
            bundle.putInt("key.from", 110);
        } else {
            bundle.putInt("key.from", 113);
        }
        bundle.putString("key.video.comment.id", commentId);

        ActivityHelper.openPlayer(getContext(), bundle, OpusList);

        StatisticsReporter.onEvent("dk_msg_comment_tab_enter_player");
        StatisticsReporter.onEvent("dk_mine_comment_video_play_enter", "" + kugouId);
    }

    @Override
    public void onLoadError(boolean pullDown, int errCode, String errMsg) {
        super.onLoadError(pullDown, errCode, errMsg);
        // Only a failed pull-down hides the empty-state action; a failed load-more leaves it as it
        // was.
        if (needsTertiaryPresenter() && pullDown)
            getTertiaryPresenter().setActionVisible(false);
    }

    @Override
    public void onDataLoaded(boolean pullDown, List<SVComment> result) {
        if (pullDown) {
            // Resetting before tracking makes a pull-down count exposures afresh; this runs before
            // super so tracking sees the new result first.
            exposureHelper.reset();
            exposureHelper.track(result, 500L);
        }
        super.onDataLoaded(pullDown, result);
        if (dataSource != null && adapter2 != null)
            adapter2.setExpanded(pageType == 0 && dataSource.isHasMore());
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // On idle, the whole current item list is passed again, and the reporter's callback limits
        // it to the visible range.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            exposureHelper.track(adapter2.getItems());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureHelper != null)
            exposureHelper.release();
        if (authHelper != null) {
            authHelper.release();
        }
    }

    @Override
    public void showLoading(boolean pullDown) {
        super.showLoading(pullDown);
        // The empty state is prepared while loading: the user's own list gets the host hint and a
        // visible action, and any other list gets the generic text with the action hidden.
        if (needsTertiaryPresenter()) {
            if (dataSource != null && dataSource.isSelf()) {
                getTertiaryPresenter().showIcon(R.string.dk_host_comment_list_empty_hint);
                getTertiaryPresenter().setActionVisible(true);
            } else {
                getTertiaryPresenter().showIcon(R.string.dk_common_list_is_empty);
                getTertiaryPresenter().setActionVisible(false);
            }
        }
    }


    /**
     * Performs a login check and then opens the record entrance; it returns nothing and changes no
     * list state.
     */
    private void clearUnreadMessages() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        if (authHelper != null) {
            authHelper.openRecordWithDefaults();
        }
    }

    protected final ItemMenuListener menuListener = new ItemMenuListener() {
        @Override
        public void onMenuItemClick(MenuItem item, final int position, View anchorView) {
            // Reads the comment that showCommentMenu stored on the anchor tag; position is the row
            // index captured when the menu opened.
            final SVComment dataEntity = (SVComment) anchorView.getTag(R.id.fx_tag_click);
            int itemId = item.getItemId();
            // Only the delete item is handled; other menu items are ignored.
            if (itemId == R.id.fx_sv_comment_pop_rightmenu_delete) {
                if (TextUtils.isEmpty(dataEntity.id)) {
                    ToastUtils.makeToast(
                            getContext(),
                            "该评论暂不支持此操作",
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                } else {
                    deleteComment(dataEntity, position);
                }
            }
        }
    };


    /**
     * Sends the video id and the comment id; the row is removed only after a success reply with
     * status 1, and nothing changes on an empty reply, a parse error or any other status.
     */
    private void deleteComment(final SVComment svComment, final int position) {
        SvRequestManager.getInstance().requestRecommend(
                svComment.special_child_id,
                svComment.id,
                new FxProtocolClient.ResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        // An empty body is treated as no answer, so no toast and no removal.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only status 1 means the comment was deleted; then the success
                            // toast shows and the row is removed.
                            if (jsonObject.optInt("status") == 1) {
                                ToastUtils.makeToast(
                                        AppContext.getContext(),
                                        "删除成功",
                                        Toast.LENGTH_SHORT
                                ).show();
                                // Removes the data and then notifies, so only that row animates
                                // out. The last row takes the trailing row with it.
                                adapter2.removeItem(position);
                                adapter2.notifyItemRangeRemoved(position,
                                        adapter2.isEmpty() ? 1 + adapter2.getTrailingItemCount() : 1);
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged, and the row stays.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // The network-error toast takes its text from a resource, while failure
                        // uses a fixed string.
                        ToastUtils.showToast(
                                AppContext.getContext(),
                                AppContext.getContext().getResources().getString(
                                        R.string.fx_network_error_off));
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        ToastUtils.makeToast(AppContext.getContext(),
                                "删除评论失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
