/*
 * Shows a fans list with follow buttons, and through SVMineFocusListFragment a follow list, as a
 * list fragment. A row tap opens that user's home page. A follow tap calls FollowHelper, and
 * unfollowing goes through a confirm dialog first. When no one is signed in, the tapped state and
 * position are saved, login starts with request code 1001, and onActivityResult replays the tap
 * after login succeeds. LiveRoomEvent updates the status of matching rows in place and refreshes
 * them through refreshItem, which the subclass overrides. clearUnreadMessages returns a type code,
 * 2 here, that picks which statistics events fire.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FansListAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FooterAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;

import java.util.List;

/**
 * Description 我的消息->粉丝/关注
 */
public class SVMineFasListFragment extends SVBaseListFragment<SVMineFansFollowEntity> {

    /**
     * Built once in createAdapter; the follow listener, onActivityResult and onDataChanged all
     * work on this instance.
     */
    private FansListAdapter adapter;
    private String hintText = "";
    /**
     * Set by onShow and onHide; the next onResume clears it and reloads.
     */
    private boolean pendingResume = false;
    private SvRecordEntranceHelper authHelper;
    /**
     * 当前的页面类型，0 为我的主页，否则为消息中心（我的消息）
     */
    private int pageType = 0;

    /**
     * Saved on each follow tap, before the null and login checks, so onActivityResult can replay
     * the tap after login.
     */
    private boolean pendingFollow;

    /**
     * The row index of the last follow tap; the replay checks it against the current item count.
     */
    private int pendingPosition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        pageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        authHelper = new SvRecordEntranceHelper(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (needsTertiaryPresenter()) {
            getTertiaryPresenter().setDefaultIcon(R.drawable.dk_pub_empty_img_follow_240x240);
            getTertiaryPresenter().getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record entrance opens first, then the type code picks which statistics
                    // event fires; any other type fires nothing.
                    showAuthDialog();
                    int type = clearUnreadMessages();
                    if (type == 2) {
                        StatisticsReporter.onEvent("dk_msg_fans_tab_record_click");
                    } else if (type == 6) {
                        StatisticsReporter.onEvent("dk_msg_focus_tab_record_click");
                    }
                }
            });
        }

        hintText = getFragTitle();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new FixLinearLayoutManager(getActivity());
    }

    @Override
    public DelegateViewAdapter<SVMineFansFollowEntity, BaseCallback.ItemHolder<SVMineFansFollowEntity>> createAdapter() {
        if (adapter == null) {
            adapter = new FansListAdapter();
            // True marks the fans list. onShow picks the title from this flag.
            adapter.setFollowMode(true);
            adapter.setOnItemClickListener(new FooterAdapter.FollowListener() {
                @Override
                public void onItemClick(View v, int position) {
                    SVMineFansFollowEntity fansEntity = adapter.getFansEntity(position);
                    if (fansEntity == null) {
                        return;
                    }

                    // Opening the home page uses kugou_id, while following uses user_id.
                    final long userId = fansEntity.kugou_id;
                    ActivityHelper.openMineHome(getActivity(), userId);
                    int type = clearUnreadMessages();
                    if (type == 2) {
                        StatisticsReporter.onEvent("dk_msg_fans_tab_avatar_click");
                        // The data source is cast to FansFollowListPresenter to report the owner's
                        // user id with the event.
                        StatisticsReporter.onEvent("dk_mine_fans_header_click_success", "" + ((FansFollowListPresenter) dataSource).getUserId());
                    } else if (type == 6) {
                        StatisticsReporter.onEvent("dk_msg_focus_tab_avatar_click");
                        StatisticsReporter.onEvent("dk_mine_focus_header_click_success", "" + ((FansFollowListPresenter) dataSource).getUserId());
                    }
                }

                @Override
                public void onFollowClick(final boolean hasFollowed, final int position) {
                    pendingFollow = hasFollowed;
                    pendingPosition = position;
                    SVMineFansFollowEntity data = adapter.getFansEntity(position);
                    if (data == null) {
                        return;
                    }
                    if (!UserInfoManager.isLogin()) {
                        ActivityHelper.startLoginFromActivity(
                                getActivity(), 1001);
                        return;
                    }
                    final long userId = data.user_id;
                    // Tapping one's own row skips the follow call but still reports the statistics
                    // below.
                    if (userId != UserInfoManager.getUserId()) {
                        // Not followed yet means follow at once; already followed means unfollow,
                        // but only after the confirm dialog's positive button.
                        if (!hasFollowed) {
                            //关注
                            FollowHelper.follow(getActivity(), userId, true);
                        } else {
                            //取消关注
                            DialogUtils.showConfirmDialog(getActivity(), "",
                                    "确定要取消关注吗",
                                    "确认",
                                    "取消",
                                    new DialogUtils.ButtonListener() {
                                        @Override
                                        public void onPositive(DialogInterface dialog) {
                                            dialog.dismiss();
                                            FollowHelper.unfollow(getActivity(), userId, true);
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }

                    }

                    int type = clearUnreadMessages();
                    if (type == 2) {
                        // The value is "0" for an unfollow tap and "1" for a follow tap.
                        StatisticsReporter.onEvent("dk_msg_fans_tab_focus_click", hasFollowed ? "0" : "1");
                    } else if (type == 6) {
                        StatisticsReporter.onEvent("dk_msg_focus_tab_focus_click", hasFollowed ? "0" : "1");
                    }
                }


            });

        }

        return adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the code passed to startLoginFromActivity; the saved tap is replayed only
        // if login succeeded and the saved position is still inside the adapter.
        if (requestCode == 1001) {
            if (UserInfoManager.isLogin()) {
                FooterAdapter.FollowListener follow = (FooterAdapter.FollowListener) adapter.getItemClickListener();
                if (follow != null && pendingPosition < adapter.getItemCount()) {
                    follow.onFollowClick(pendingFollow, pendingPosition);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingResume && dataSource != null) {
            pendingResume = false;
            dataSource.loadData(true);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        pendingResume = true;
        if (dataSource != null && dataSource.isSelf() && adapter != null && getPrimaryPresenter() != null) {
            getPrimaryPresenter().setTitle(adapter.getFollowMode() ? "我的粉丝" : "关注的人");
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        pendingResume = true;
        if (getPrimaryPresenter() != null) {
            getPrimaryPresenter().setTitle(hintText);
        }
    }

    /**
     * Hands every LiveRoomEvent to onDataChanged on the main thread, where the adapter can be
     * changed.
     */
    public void onEventMainThread(LiveRoomEvent event) {
        onDataChanged(event);
    }

    /**
     * Every row whose user_id matches the event is updated. Action 1 moves status 1 to 3 and 2 to
     * 4; any other action moves 4 to 2 and 3 to 1. Other status values are left as they are, but
     * the row is still refreshed.
     */
    protected void onDataChanged(LiveRoomEvent event) {
        if (adapter != null) {
            // The bound is read once before the loop starts.
            int itemCount = adapter.getItems().size();
            SVMineFansFollowEntity data;
            for (int i = 0; i < itemCount; i++) {
                data = adapter.getFansEntity(i);
                if (data != null && data.user_id == event.userId) {
                    //关注事件
                    if (event.action == 1) {
                        if (data.status == 1) {
                            data.status = 3;
                        } else if (data.status == 2) {
                            data.status = 4;
                        }
                    } else {
                        if (data.status == 4) {
                            data.status = 2;
                        } else if (data.status == 3) {
                            data.status = 1;
                        }
                    }
                    refreshItem(i);
                }
            }

        }
    }

    /**
     * Here this only redraws the row; the follow list overrides it to remove rows instead.
     */
    protected void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    protected int getMessageType() {
        return 3;
    }

    @Override
    protected ListContract.Presenter createDataSource() {
        return new FansFollowListPresenter(this, getArguments());
    }

    @Override
    public void onLoadError(boolean pullDown, int errCode, String errMsg) {
        super.onLoadError(pullDown, errCode, errMsg);
        if (needsTertiaryPresenter() && pullDown)
            getTertiaryPresenter().setActionVisible(false);
    }

    @Override
    public void onDataLoaded(boolean pullDown, List<SVMineFansFollowEntity> result) {
        // The total count, on a pull-down, and the header flag are set before super renders the
        // new page; the footer flag is set after, from the presenter's has-more state.
        if (adapter != null && dataSource != null && dataSource instanceof FansFollowListPresenter) {
            if (pullDown) {
                adapter.setCount(((FansFollowListPresenter) dataSource).getTotalCount());
            }
            adapter.setHeaderShown(dataSource.isSelf());
        }
        super.onDataLoaded(pullDown, result);
        if (dataSource != null && adapter != null)
            adapter.setFooterShown(pageType == 0 && dataSource.isHasMore());
    }

    @Override
    public void showLoading(boolean pullDown) {
        super.showLoading(pullDown);
        if (needsTertiaryPresenter()) {
            if (dataSource != null && dataSource.isSelf()) {
                getTertiaryPresenter().showIcon(R.string.dk_host_fans_list_empty_hint);
                getTertiaryPresenter().setActionVisible(true);
            } else {
                getTertiaryPresenter().showIcon(R.string.dk_common_list_is_empty);
                getTertiaryPresenter().setActionVisible(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authHelper != null) {
            authHelper.release();
        }
    }

    /**
     * Despite the name this only returns the type code 2 used to choose fans statistics events;
     * the follow list returns 6.
     */
    public int clearUnreadMessages() {
        return 2;
    }

    /**
     * Does nothing unless the login check passes; then it opens the record entrance.
     */
    private void showAuthDialog() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        if (authHelper != null) {
            authHelper.openRecordWithDefaults();
        }
    }
}
