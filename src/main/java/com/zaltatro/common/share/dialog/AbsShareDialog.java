/*
 * Base bottom dialog that lists share channels and sends a tap either to the matching ShareHelper
 * call or, for code 107, to the clipboard. onCreate fixes the setup order: the layout from
 * getLayoutResId, the window settings, the onPreInit hook, the RecyclerView with the subclass's
 * layout manager, the cancel button, and last the items and adapter, which need recyclerView to be
 * found already. The dialog is also the ShareListener for each channel, so it passes start, error,
 * complete and cancel events on to an optional outside listener and toasts any non-empty message.
 */
package com.zaltatro.common.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.share.adapter.ShareItemAdapter;
import com.zaltatro.common.callback.CancelMsg;
import com.zaltatro.common.callback.CompleteMsg;
import com.zaltatro.common.callback.ErrorMsg;
import com.zaltatro.common.callback.ResultKey;
import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.common.callback.ShareListener;
import com.zaltatro.common.share2.ShareHelper;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public abstract class AbsShareDialog extends Dialog implements ShareItemAdapter.OnShareItemClickListener, ShareListener {

    protected ArrayList<ResultKey> shareItems = new ArrayList<>();

    /**
     * This field is static, so a change affects only dialogs built afterwards, because the
     * constructor hands it to Dialog.
     */
    public static int dialogTheme = R.style.shareV2Dialog;
    protected RecyclerView recyclerView;
    protected ShareItemAdapter shareAdapter;
    /**
     * The reference is weak so the dialog does not keep the Activity alive, which means
     * getActivity may return null once the Activity is collected.
     */
    private WeakReference<Activity> activityRef;

    public ShareContent shareContent;

    private ShareListener shareListener;

    public final String logTag = "AbsDialogShareFramework";

    public AbsShareDialog(Activity context, ShareContent shareContent) {
        super(context, dialogTheme);
        activityRef = new WeakReference<>(context);

        this.shareContent = shareContent;
    }

    protected Activity getActivity() {
        return activityRef.get();
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    protected abstract int getLayoutResId();


    protected abstract RecyclerView.LayoutManager createLayoutManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        configureWindow();

        onPreInit();
        initRecyclerView();
        initCancelButton();
        initShareItems();
    }

    protected void configureWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The window is pinned to the bottom at full screen width and content height; the changed
        // width and height take effect through the later setAttributes call.
        layoutParams.width = ScreenUtils.getScreenWidth(getContext());
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    protected void onPreInit() {

    }

    protected void addShareItem(ResultKey shareItemEntity) {
        // A null entry is rejected because the adapter's bind would fail on it; addShareItems does
        // not check its elements.
        if (shareItemEntity == null) {
            throw new NullPointerException("shareItemEntity 不能为空");
        }

        shareItems.add(shareItemEntity);
    }

    protected void addShareItems(Collection<? extends ResultKey> items) {
        // A null collection is ignored instead of thrown, unlike in addShareItem.
        if (items == null) {
            return;
        }

        shareItems.addAll(items);
    }

    protected void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.mShareRecyclerView);
        // The layout from getLayoutResId must contain this id, so a missing view fails during
        // creation rather than later at setAdapter.
        if (recyclerView == null) {
            throw new NullPointerException("mShareRecyclerView 不能为空，必须引入 common_share_list.xml");
        }
        recyclerView.setLayoutManager(createLayoutManager());
    }

    /**
     * 取消此次分享
     */
    protected void initCancelButton() {
        View view = findViewById(R.id.bt_share_cancle);
        if (view == null) {
            throw new NullPointerException("bt_share_cancle is null");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs any cancel listener set on the Dialog and then dismisses it.
                cancel();
            }
        });
    }

    /**
     * Each code given to ResultKey here must match a case in onShareItemClick; otherwise a tap
     * only reports onStart and closes the dialog.
     */
    protected void initShareItems() {
        // 微信
        addShareItem(new ResultKey(R.drawable.share_icon_wechat, "微信好友", 102));
        // 微信朋友圈
        addShareItem(new ResultKey(R.drawable.share_icon_pyq, "微信朋友圈", 103));
        // QQ好友
        addShareItem(new ResultKey(R.drawable.share_icon_qq, "QQ好友", 104));
        // QQ空间
        addShareItem(new ResultKey(R.drawable.share_icon_qzone, "QQ空间", 105));
        // 微博
        addShareItem(new ResultKey(R.drawable.share_icon_weibo, "微博", 106));
        // 复制链接
        addShareItem(new ResultKey(R.drawable.share_icon_link, "复制链接", 107));

        // The adapter uses shareItems directly, so items added after this point appear only once
        // the adapter is notified.
        shareAdapter = new ShareItemAdapter(getActivity(), shareItems, this);
        recyclerView.setAdapter(shareAdapter);
    }

    @Override
    public void onShareItemClick(ResultKey item) {
        // onStart is reported before the channel runs, so listeners get it even for the clipboard
        // case, which completes at once.
        onStart(item.getCode());
        switch (item.getCode()) {
            case 102:
                ShareHelper.shareToWeChat(getContext(), shareContent, this);
                break;
            case 103:
                ShareHelper.shareToWeChatMoments(getContext(), shareContent, this);
                break;
            case 104:
                ShareHelper.shareToQq(getContext(), shareContent, this);
                break;
            case 105:
                ShareHelper.shareToQzone(getContext(), shareContent, this);
                break;
            case 106:
                // Unlike the other channels, this call is also given the code 106.
                ShareHelper.shareToSina(getContext(), shareContent, 106, this);
                break;
            case 107:
                String content = shareContent.getShareCopyContent();

                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has no label, and its text comes from shareContent, which must be
                // non-null at this point.
                ClipData clipData = ClipData.newPlainText(null, content);
                clipboardManager.setPrimaryClip(clipData);

                // Copying does not wait on another app, so success is reported straight away with
                // code 0, and onComplete also shows the toast.
                CompleteMsg completeMsg = new CompleteMsg();
                completeMsg.setCode(0);
                completeMsg.setMsg("复制链接成功");
                onComplete(107, completeMsg);
                break;
        }

        // The dialog closes after any click; ShareHelper callbacks still reach this instance once
        // it is closed.
        cancel();
    }

    @Override
    public void onStart(int shareType) {
        if (shareListener != null) {
            shareListener.onStart(shareType);
        }
    }

    @Override
    public void onError(int shareType, ErrorMsg errorMsg) {
        if (shareListener != null) {
            shareListener.onError(shareType, errorMsg);
        }

        // The outside listener is called first, then the message is toasted with the application
        // context so that it can show after the dialog has closed.
        if (!TextUtils.isEmpty(errorMsg.getMsg())) {
            ToastUtils.show(MyApplication.getContext(), errorMsg.getMsg());
        }
    }

    @Override
    public void onComplete(int shareType, CompleteMsg completeMsg) {
        if (shareListener != null) {
            shareListener.onComplete(shareType, completeMsg);
        }

        if (!TextUtils.isEmpty(completeMsg.getMsg())) {
            ToastUtils.show(MyApplication.getContext(), completeMsg.getMsg());
        }
    }

    @Override
    public void onCancel(int shareType, CancelMsg cancelMsg) {
        if (shareListener != null) {
            shareListener.onCancel(shareType, cancelMsg);
        }

        if (!TextUtils.isEmpty(cancelMsg.getMsg())) {
            ToastUtils.show(MyApplication.getContext(), cancelMsg.getMsg());
        }
    }


    /**
     * This replaces any earlier listener; passing null stops forwarding, but toasts still appear.
     */
    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }
}
