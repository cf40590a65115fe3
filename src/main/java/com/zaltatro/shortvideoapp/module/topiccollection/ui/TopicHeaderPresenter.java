/*
 * Drives the topic header: it builds a TopicHeaderView, fills it and the share delegate when host
 * event 1005 delivers the topic detail, then asks the server for follow state and edit permission.
 * Host events 4, 5 and 6 map to back, share and follow-state updates. Follow clicks by logged-out
 * users go through login with request code 1006 and are retried on return; edits go through
 * CreateTopicActivity with request code 1, and the edited title and mark are re-broadcast as event
 * 1005 so every listener refreshes.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.modul.focus.entity.FollowEntity;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.account.FollowStateProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicCreateCheckRequest;
import com.zaltatro.fanxing.shortvideo.topic.ui.CreateTopicActivity;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.module.topiccollection.model.TopicDataModel;

import org.json.JSONObject;

public class TopicHeaderPresenter extends BasePresenter implements
        TopicContract.HeaderActions {
    private TopicContract.TopicDetailView headerView;
    private TopicDataModel infoProvider;
    /**
     * Null until the first 1005 event arrives.
     */
    private TopicDetailListEntity topicDetail;
    private TopicShareDelegate posterHelper;
    /**
     * Last known follow state; onFollowClick uses it to choose between follow and unfollow.
     */
    private boolean following = false;

    public TopicHeaderPresenter(ComponentHost host) {
        super(host);
        this.headerView = new TopicHeaderView(host.getActivity(), host, this);
        this.infoProvider = host.getService(TopicDataModel.class);
        this.posterHelper = new TopicShareDelegate(host.getActivity());
    }

    @Override
    public void attachView(View view) {
    }//end attachView()

    @Override
    public void onEvent(int cmd, Bundle extras) {
        switch (cmd) {
            case 1005:
                // Event 1005 comes from the content presenter's first page and from
                // onActivityResult after an edit.
                topicDetail = extras.getParcelable("extra_key_object");
                this.headerView.setTopicDetail(topicDetail);
                bindPoster(topicDetail);
                // Follow and permission checks both key on the author's user id.
                this.checkFollowState(topicDetail.getUser_id());
                this.checkCreatePermission(topicDetail.getUser_id());
                break;
            case 4:
                onBackClick();
                break;
            case 6:
                following = extras.getBoolean("extra_key_boolean");
                headerView.setFollowed(following);
                break;
            case 5:
                onShareClick();
                break;
            default:
                break;
        }//end switch
    }//end onEvent()

    /**
     * Share title is a fixed prefix, then the topic title wrapped in '#' when present, then a
     * fixed suffix.
     */
    private void bindPoster(TopicDetailListEntity topicDetail) {
        if (!TextUtils.isEmpty(topicDetail.getId())) {
            this.posterHelper.setTopicId(topicDetail.getId());
        }//end if
        String share = "膜拜！";
        if (!TextUtils.isEmpty(topicDetail.getTitle())) {
            share += "#" + topicDetail.getTitle() + "#";
        }//end if
        share += "这个创意超越了99%的短视频！";
        this.posterHelper.setShareTitle(share);
        if (!TextUtils.isEmpty(topicDetail.getMark())) {
            String mark = topicDetail.getMark();
            // A mark longer than 30 characters is cut to its first 30; shorter marks pass
            // unchanged.
            mark = mark.length() > 30 ? mark.substring(0, 30) : mark;
            this.posterHelper.setShareContent(mark);
        }//end if
        if (topicDetail.getVideos() != null && topicDetail.getVideos().getList() != null && topicDetail.getVideos().getList().size() > 0) {
            // The first video's list cover serves as the share image.
            OpusInfo info = topicDetail.getVideos().getList().get(0);
            if (info != null && !TextUtils.isEmpty(info.getListShowCover())) {
                this.posterHelper.setCoverUrl(info.getListShowCover());
            }
        }
    }//end bindPoster()


    public void checkFollowState(long userId) {
        // Non-positive ids skip the check and leave the header unchanged.
        if (userId <= 0) return;
        if (UserInfoManager.isLogin()) {
            // No request is made for the user's own topic, so the button keeps its current state.
            if (UserInfoManager.getUserId() != userId) {
                this.loadFollowState(userId);
            }//end if
        } else {
            // Logged-out users always see the not-followed state.
            headerView.setFollowed(false);
        }//end if
    }//end checkFollowState()

    /**
     * 执行 查询是否关注 的请求
     */
    private void loadFollowState(final long followUserId) {
        FollowStateProtocol protocol = new FollowStateProtocol(host.getContext());
        protocol.requestFollowInfo(followUserId, new FxProtocolClient.TypedObjectHandler<FollowEntity>() {
            @Override
            public void onSuccess(FollowEntity model) {
                // Only an isFollow value of 1 counts as followed.
                following = (model.isFollow == 1);
                headerView.setFollowed(following);
            }

            // Failures leave the follow state and button as they were.
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errCode, String msg) {

            }
        });
    }//end loadFollowState()

    private void loadCreatePermission() {
        TopicCreateCheckRequest request = new TopicCreateCheckRequest(host.getContext());
        // The check uses the kugou id, while checkCreatePermission matched the user id.
        long kugouId = UserInfoManager.getKugouId();
        request.checkCreateAllowed(kugouId, new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onSuccess(JSONObject model) {
                if (TopicHeaderPresenter.this.isHostInvalid()) return;
                // A missing allow_create field reads as false, so the header is not editable.
                if (model.optBoolean("allow_create")) {
                    headerView.setEditable(true);
                } else {
                    headerView.setEditable(false);
                }
            }

            @Override
            public void onFail(Integer errCode, String msg) {
                if (TopicHeaderPresenter.this.isHostInvalid()) return;
            }

            @Override
            public void onNetworkError() {

            }
        });
    }//end loadCreatePermission()


    private void checkCreatePermission(final long userId) {
        if (userId <= 0) return;
        // Only the logged-in author triggers the server check; everyone else gets a non-editable
        // header.
        if (UserInfoManager.isLogin() && UserInfoManager.getUserId() == userId) {
            loadCreatePermission();
        } else {
            headerView.setEditable(false);
        }//end if
    }//end checkCreatePermission()

    @Override
    public View getHeaderView() {
        // The view built in the constructor is returned as a View so it can be the grid's header.
        return (View) this.headerView;
    }

    @Override
    public void onFollowClick() {
        if (UserInfoManager.isLogin()) {
            // Clicks are ignored until the topic detail has loaded and when the user is the
            // topic's author, compared by kugou id.
            if (topicDetail != null && UserInfoManager.getKugouId() != topicDetail.getKugou_id()) {
                //关注或者取消关注
                if (following) {
                    // following is not changed here; it is updated when event 6 arrives.
                    FollowHelper.unfollow(host.getContext(), topicDetail.getUser_id(), false);
                } else {
                    FollowHelper.follow(host.getContext(), topicDetail.getUser_id(), true);
                }//end if
            }//end if
        } else {
            // Request code 1006 makes onActivityResult call onFollowClick() again, once the user is
            // logged in.
            ActivityHelper.startLoginFromActivity(host.getActivity(), 1006);
        }//end if
    }//end onFollowClick()

    @Override
    public void onShareClick() {
        this.posterHelper.show();
    }//end onShareClick()

    @Override
    public void onLinkClick() {
        if (!TextUtils.isEmpty(topicDetail.getLink())) {
            ActivityHelper.openH5Page(host.getActivity(), topicDetail.getLink());
        }//end if
    }//end onLinkClick()

    @Override
    public void onBackClick() {
        if (null != host && null != host.getActivity())
            host.getActivity().finish();
    }//end onBackClick()

    @Override
    public void onAuthorClick() {
        if (null != host && null != host.getActivity() && topicDetail != null) {
            ActivityHelper.openMineHome(host.getActivity(), topicDetail.getKugou_id());
        }//end if
    }//end onAuthorClick()

    @Override
    public void onEditClick() {
        if (null != host && null != host.getActivity() && topicDetail != null) {
            TopicEntity entity = new TopicEntity(topicDetail.getId(), topicDetail.getTitle(),
                    topicDetail.getMark(), null);
            // Request code 1 is matched in onActivityResult to apply the edit.
            CreateTopicActivity.editTopic(host.getActivity(), entity, 1);
        }//end if
    }//end onEditClick()

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1006) {
            if (UserInfoManager.isLogin()) {
                onFollowClick();
            }
        } else if (resultCode == -1 && requestCode == 1) {
            TopicEntity entity = data.getParcelableExtra("key_topic_entity");
            if (entity != null) {
                // Title and mark are patched onto the loaded detail, and re-sending 1005 rebinds
                // the header and share text and repeats the follow and permission checks.
                topicDetail.setTitle(entity.getTitle());
                topicDetail.setMark(entity.getMark());
                Bundle extras = new Bundle();
                extras.putParcelable("extra_key_object", topicDetail);
                host.onEvent(1005,
                        extras);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup of the share delegate is left to TopicShareDelegate.
        if (this.posterHelper != null)
            this.posterHelper.onDestroy();
    }//end onDestroy()

}//end class
