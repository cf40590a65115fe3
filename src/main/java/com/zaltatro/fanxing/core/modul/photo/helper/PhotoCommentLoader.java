/*
 * Loads a photo's comments page by page and posts new comments, reporting results to the caller's
 * Handler as numbered messages and comment totals as EventBus PhotoEvents. refresh and reload
 * restart at page 1, and loadMore continues from the page counter that each full page advances. A
 * shared loading flag keeps at most one list request from these two paths in flight. sendReply
 * requires a login, shows a loading dialog and posts; after a successful post, a one-item list
 * request fetches the new total.
 */
package com.zaltatro.fanxing.core.modul.photo.helper;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.MessageUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.event.PhotoEvent;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentListRequest;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentPostRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 相片评论加载
 */
public class PhotoCommentLoader {

    private Activity activity;
    private Handler handler;
    /**
     * True only when the logged-in user's id equals ownerId and ownerId is not -1; it is passed to
     * every list request.
     */
    private boolean isOwner = true;
    private long ownerId;
    private int photoId = -1;
    private int position = -1;
    private int page = 1;
    private int pageSize = 50;
    private boolean hasMore = true;
    /**
     * Set before a paged list request and cleared in each of its callbacks; while it is set,
     * loadFirstPage does nothing and loadNextPage only sends message 4.
     */
    private boolean loading = false;
    private Dialog dialog = null;

    public PhotoCommentLoader(Activity activity, Handler handler, long ownerId, int photoId, int position) {
        this.activity = activity;
        this.handler = handler;
        this.ownerId = ownerId;
        this.photoId = photoId;
        this.position = position;
        isOwner = UserInfoManager.getUserId() == this.ownerId && this.ownerId != -1;
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * 刷新信息
     */
    public void refresh() {
        loadFirstPage();
    }

    /**
     * 隐藏加载框
     */
    public void hideDialog() {
        dismissDialog();
    }

    /**
     * 重新加载
     */
    public void reload() {
        loadFirstPage();
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        loadNextPage();
    }

    /**
     * 发送回复
     */
    public void sendReply(PhotoCommentInfo replyInfo, String content) {

        if (!UserInfoManager.isLogin()) {
            ActivityHelper.startLogin(getActivity());
            return;
        }

        // A reply prefixes the target's nickname to the text through the format string; a null
        // replyInfo posts the text unchanged.
        if (replyInfo != null) {
            content = String.format("回复%s:%s", replyInfo.nickName, content);
        }

        postComment(content);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 首次加载
     */
    private void loadFirstPage() {

        if (loading) return;

        loading = true;

        page = 1;

        new PhotoCommentListRequest(getActivity()).request(photoId, page, pageSize, isOwner,
                new FxProtocolClient.CountListHandler<PhotoCommentInfo>() {

                    @Override
                    public void onSuccess(int totalCount, List<PhotoCommentInfo> list) {
                        loading = false;
                        // A page counts as full at pageSize items or more. For example, 50 items
                        // set hasMore and move page from 1 to 2, while 30 items clear hasMore and
                        // leave page at 1.
                        hasMore = list != null && list.size() >= pageSize;
                        if (hasMore) {
                            page = page + 1;
                        }
                        // The first page goes out as message 2, and the total, paired with this
                        // photo's list position, goes out as event 259. loadNextPage sends later
                        // pages as message 3 and posts no event.
                        MessageUtils.sendMessage(handler, 2, list);
                        EventBus.getDefault().post(new PhotoEvent(259, new IntPair(position, totalCount)));
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        loading = false;
                        // Failures here send message 4 and then message 1 carrying the text, while
                        // failures in loadNextPage show a toast instead.
                        MessageUtils.sendMessage(handler, 4);
                        MessageUtils.sendMessage(handler, 1, msg);
                    }

                    @Override
                    public void onNetworkError() {
                        loading = false;
                        MessageUtils.sendMessage(handler, 4);
                        MessageUtils.sendMessage(handler, 1, "网络好像有问题");
                    }
                });
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {

        // Message 4 is sent even when nothing is requested, matching what the receiver gets after
        // a failed load.
        if (!hasMore || loading) {
            MessageUtils.sendMessage(handler, 4);
            return;
        }

        loading = true;

        new PhotoCommentListRequest(getActivity()).request(photoId, page, pageSize, isOwner,
                new FxProtocolClient.CountListHandler<PhotoCommentInfo>() {

                    @Override
                    public void onSuccess(int totalCount, List<PhotoCommentInfo> list) {
                        loading = false;
                        hasMore = list != null && list.size() >= pageSize;
                        if (hasMore) {
                            page = page + 1;
                        }
                        MessageUtils.sendMessage(handler, 3, list);
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        loading = false;
                        MessageUtils.sendMessage(handler, 4);
                        ToastUtils.showToast(getActivity(), msg);
                    }

                    @Override
                    public void onNetworkError() {
                        loading = false;
                        MessageUtils.sendMessage(handler, 4);
                        ToastUtils.showToast(getActivity(), "网络好像有问题");
                    }
                });
    }

    /**
     * 发表评论
     *
     * @param content 评论内容
     */
    private void postComment(String content) {

        // The dialog is kept in a field so that each callback, or hideDialog, can close it through
        // dismissDialog.
        dialog = DialogUtils.showLoadingDefault(getActivity());

        new PhotoCommentPostRequest(getActivity()).request(photoId, content, new FxProtocolClient.TypedObjectHandler<PhotoCommentInfo>() {

            @Override
            public void onSuccess(PhotoCommentInfo photoCommentInfo) {
                dismissDialog();
                // The created comment goes to the handler as message 7, and then the total is
                // requested again.
                MessageUtils.sendMessage(handler, 7, photoCommentInfo);
                refreshCommentCount();
            }

            @Override
            public void onFail(Integer code, String msg) {
                dismissDialog();
                ToastUtils.showToast(getActivity(), msg);
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
                ToastUtils.showToast(getActivity(), "网络好像有问题");
            }
        });
    }

    /**
     * 发送通知更新评论数
     */
    private void refreshCommentCount() {
        // Requests page 1 with a page size of 1 only to read totalCount; failures are ignored, so
        // in that case no count event is posted.
        new PhotoCommentListRequest(getActivity()).request(photoId, 1, 1, isOwner,
                new FxProtocolClient.CountListHandler<PhotoCommentInfo>() {

                    @Override
                    public void onSuccess(int totalCount, List<PhotoCommentInfo> list) {
                        EventBus.getDefault().post(new PhotoEvent(259, new IntPair(position, totalCount)));
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
    }
}
