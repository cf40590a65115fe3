/*
 * Builds and shows a share panel as a dialog: a grid of share targets, a cancel button and an
 * optional tip-off entry. On first show the views are inflated and the dialog is sized to the
 * screen width and a fixed dp height. Once the dialog is visible, a server share URL is requested
 * in the background. Tapping a target checks login and network, then routes by item type to a
 * link-only share, to a subclass hook, or to a thumbnail share that loads the cover first; the
 * panel then closes. Each share ends in performShare, which arms a flag so only the next
 * ShareEvent reaches onShareResult.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.common.share.ActivityShareManager;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.share.ShareInfoBuilder;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.share.ShareUrlProtocol;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.fanxing.modul.mobilelive.dialog.DialogDelegate;
import com.zaltatro.shortvideo.common.event.ShortVideoEvent;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.event.ShareTypeEvent;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class ShareAbstractDialogDelegate extends DialogDelegate {
    /**
     * Integer page kinds grouped under an annotation kept only in source, so the grouping leaves
     * no trace at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageType {
        int SHARE_PAGE_TYPE_VIDEO = 0;
        int SHARE_PAGE_TYPE_TOPIC = 1;
        int SHARE_PAGE_TYPE_AUDIO = 2;
        int SHARE_PAGE_TYPE_USER_AUDIO = 3;
        int SHARE_PAGE_TYPE_MINE = 4;
    }

    private String shareTitle;
    private String coverUrl;
    /**
     * Starts as an empty string, so the share builder gets empty content rather than null when
     * setShareContent was never called.
     */
    private String shareContent = "";

    /**
     * Height in dp; getDefaultPanelHeight converts it to pixels for the current density, about
     * 714px at a density of 3.
     */
    private final float defaultPanelHeight = 238f;
    protected final String shareH5Url = "http://videos.example/staticPub/rmobile/shortVideo/views/index.html";

    protected View sharePanelView;
    private View tipOffView;
    /**
     * Zero means not yet sized. A subclass may preset both; if either is still zero,
     * showSharePanel replaces both with the defaults.
     */
    protected int panelWidth = 0;
    protected int panelHeight = 0;

    /**
     * Kept so initView can apply it when setShowTipOff ran before the views existed.
     */
    private boolean showTipOff = false;

    /**
     * Reused across shares while it is hidden; closed by the ShareEvent handler, the 5-second
     * timeout or onDestroy.
     */
    private Dialog loadingDialog = null;

    //分享
    protected ShareManager shareHelper = null;
    /**
     * Rebuilt by the subclass's buildShareUrl on every show; used whenever no server URL is
     * cached.
     */
    protected String defaultShareUrl = null;
    /**
     * Server-fetched URL, preferred by getShareUrl when non-empty; ShortVideoEvent codes 257 and
     * 260 reset it to empty.
     */
    protected String fetchedShareUrl = null;

    /**
     * Keeps at most one fetch request in flight; it is cleared only inside the fetch callback.
     */
    private boolean fetchingUrl = false;
    /**
     * Set by performShare and cleared by the first ShareEvent that arrives afterwards, whatever
     * that event contains.
     */
    private boolean awaitingShareResult = false;
    /**
     * True while the current share uses a screenshot (item type 11 or a supplied capture result);
     * subclasses can read it.
     */
    protected boolean needsCapture = false;

    /**
     * Bound to the thread that creates the delegate; carries only the 5-second loading timeout,
     * which onDestroy removes.
     */
    private Handler handler = new Handler();

    /**
     * Supplied through getTipOffCallback; the panel's dialog is passed along so the handler can
     * close or keep it.
     */
    public interface OnSharePanelActionListener {
        /**
         * 点击举报时调用
         */
        void onTipOffClick(View view, Dialog dialog);
    }

    public ShareAbstractDialogDelegate(Activity activity) {
        super(activity);
        // Each delegate gets its own share manager built from the host activity; getShareItems
        // asks it for the grid targets.
        shareHelper = new ActivityShareManager(getActivity());
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * 分享面板的高度（dp 转 px）
     */
    protected float getDefaultPanelHeight() {
        return DisplayUtils.dip2px(mActivity, defaultPanelHeight);
    }

    protected ShareManager getShareHelper() {
        return shareHelper;
    }

    /**
     * 设置是否显示"举报"
     */
    public void setShowTipOff(boolean showTipOff) {
        // The value is stored first so a later initView still applies it; if the views already
        // exist, visibility changes at once.
        this.showTipOff = showTipOff;
        if (tipOffView == null) {
            return;
        }
        if (this.showTipOff) {
            tipOffView.setVisibility(View.VISIBLE);
        } else {
            tipOffView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createContentView() {
        return sharePanelView;
    }

    public void show() {
        showSharePanel();
    }

    /**
     * 载入默认的快捷栏
     */
    protected List<ShareTarget> getShareItems() {
        // Subclasses override this to change the grid; refreshShareItems calls it every time the
        // grid is rebuilt, in the order returned.
        return shareHelper.getShareTargets(3, 4, 1, 2, 5, 10);
    }

    /**
     * 显示分享面板
     */
    private void showSharePanel() {
        // Both sizes are set together only while either is zero, so after the first show the
        // cached width and height are reused.
        if (panelHeight == 0 || panelWidth == 0) {
            panelWidth = DisplayUtils.getScreenWidth(mActivity);
            panelHeight = (int) getDefaultPanelHeight();
        }

        if (sharePanelView == null) {
            initView();
        }

        // Resetting the scroll makes a reused panel open at the top rather than where it was left.
        View container = sharePanelView.findViewById(R.id.share_scrollview);
        if (container != null) {
            container.scrollTo(0, 0);
        }

        Dialog dialog = showDialog(panelWidth, panelHeight, true);
        dialog.show();

        // URL preparation runs after the dialog is visible, so the fetch overlaps with the user
        // picking a target; until it returns, getShareUrl uses the default.
        prepareShareUrl();
    }

    /**
     * 初始化整个分享面板内容
     */
    protected void initView() {
        // Inflated with no parent; the dialog's size comes from panelWidth and panelHeight, not
        // from the layout root.
        sharePanelView = mActivity.getLayoutInflater().inflate(R.layout.fx_sv_share_layout, null);

        View cancelBtn = sharePanelView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        tipOffView = sharePanelView.findViewById(R.id.tip_offs_tv);
        tipOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTipOffCallback returns null unless a subclass overrides it, so by default a
                // tip-off tap only closes the panel.
                if (getTipOffCallback() != null) {
                    getTipOffCallback().onTipOffClick(v, dialog);
                } else {
                    dismissDialog();
                }
            }
        });

        // Applies a setShowTipOff value that was given before the views existed.
        if (showTipOff) {
            tipOffView.setVisibility(View.VISIBLE);
        } else {
            tipOffView.setVisibility(View.GONE);
        }

        refreshShareItems();
    }

    /**
     * 刷新分享图标列表
     */
    public void refreshShareItems() {
        // Before initView has run this does nothing, so an orientation change before the first
        // show is ignored.
        if (sharePanelView != null) {
            List<ShareTarget> targets = getShareItems();
            GridLayout gridLayout = (GridLayout) sharePanelView.findViewById(R.id.gridlayout);
            // Clearing first makes a repeated refresh rebuild the grid instead of appending
            // duplicates.
            gridLayout.removeAllViews();
            // Each item gets an equal share of the panel width, e.g. 1080px over 4 columns is
            // 270px. The 5dp side margins in addItemView are taken out of that.
            int itemWidth = panelWidth / gridLayout.getColumnCount();
            if (shareHelper != null) {
                for (ShareTarget target : targets) {
                    addItemView(gridLayout, itemWidth, target);
                }
            }
        }
    }

    /**
     * 外部动态添加新的item
     */
    protected void addShareItem(ShareTarget shareItem) {
        // Needs the panel to be inflated already. The item is appended after the existing ones and
        // is dropped by the next refreshShareItems, which clears the grid.
        GridLayout gridLayout = (GridLayout) sharePanelView.findViewById(R.id.gridlayout);
        int itemWidth = panelWidth / gridLayout.getColumnCount();
        addItemView(gridLayout, itemWidth, shareItem);
    }

    /**
     * 新增分享图标item视图
     */
    private void addItemView(GridLayout gridLayout, int itemWidth, final ShareTarget shareItem) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.fx_common_share_item_layout, gridLayout, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareItemClick(shareItem);
            }
        });
        ImageView icon = (ImageView) view.findViewById(R.id.share_icon);
        TextView text = (TextView) view.findViewById(R.id.share_text);
        icon.setImageResource(shareItem.getIconResId());
        text.setText(shareItem.getTitle());
        // 5dp in pixels, used as vertical padding and as each side margin: with a 270px cell at
        // density 3 it is 15px, so the view is 240px wide plus 15px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mActivity.getResources().getDisplayMetrics());
        view.setPadding(0, padding, 0, padding);
        // -2 is WRAP_CONTENT, so the item's height follows its icon and text.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(itemWidth - 2 * padding, -2);
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        gridLayout.addView(view, layoutParams);
    }

    /**
     * 分享图标item点击事件处理
     */
    protected void onShareItemClick(ShareTarget shareItem) {
        // If login fails, the method returns and the panel stays open. If the network is down, a
        // toast is shown and the panel also stays open.
        LogUtil.debug("Share", "onShareItemClick");
        if (!LoginChecker.checkLogin()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.fx_network_error_off));
            return;
        }
        // Reached only when logged in and online. The panel closes right after the share is
        // dispatched, and the chosen item type is then posted as a ShareTypeEvent.
        dispatchShare(shareItem, null);
        dismissDialog();
        EventBus.getDefault().post(new ShareTypeEvent(shareItem.getItemType()));
    }

    /**
     * 分发至具体子类
     * @param shareCaptureResult 分享长截图
     */
    protected void dispatchShare(final ShareTarget shareItem, CaptureResult shareCaptureResult) {
        LogUtil.debug("Share", "分享第一步");
        // Reset for every share; only the screenshot paths set it back to true.
        needsCapture = false;
        // Type 10 shares the URL alone; types 12, 11 and 13 go to the subclass hooks; any other
        // type goes through the cover or capture thumbnail path below.
        if (shareItem.getItemType() == 10) {
            shareLink(shareItem);
        } else if (shareItem.getItemType() == 12) {
            onShareLocal(shareItem);
        } else if (shareItem.getItemType() == 11) {
            needsCapture = true;
            onShareCapture(shareItem);
        } else if (shareItem.getItemType() == 13) {
            onShareExternal(shareItem);
        } else {
            // The loading dialog closes when the ShareEvent arrives or after 5 seconds, whichever
            // comes first; onDestroy removes the pending timeout.
            showLoading();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            }, 5 * 1000);
            // A supplied capture skips cover loading and is shared straight away with its own
            // image file and bitmap.
            if (shareCaptureResult != null) {
                needsCapture = true;
                shareWithBitmap(shareItem, null, shareCaptureResult);
            } else {
                needsCapture = false;
                getImageLoader().loadImage(coverUrl, new EmptyImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                        shareWithBitmap(shareItem, loadedBitmap, null);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, String message) {
                        // On cover failure this toast appears and the share goes on with the
                        // placeholder cover.
                        ToastUtils.showToast(mActivity, "获取封面图片失败");
                        shareWithBitmap(shareItem, null, null);
                    }
                });
            }
        }
    }

    protected String getShareUrl() {
        // Falls back to the subclass default when the fetched URL is null or empty, for example
        // before the fetch returns or after a ShortVideoEvent cleared it.
        return TextUtils.isEmpty(fetchedShareUrl) ? defaultShareUrl : fetchedShareUrl;
    }

    private void showLoading() {
        // A hidden existing dialog is shown again; if none exists, or the existing one is already
        // showing, a new dialog is created and stored.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            loadingDialog = DialogUtils.showLoadingResId(mActivity, R.string.fx_liveroom_share_loading);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 分享第二步
     * @param loadedBitmap 封面图
     * @param shareCaptureResult 长截图
     */
    private void shareWithBitmap(ShareTarget shareItem, Bitmap loadedBitmap, CaptureResult shareCaptureResult) {
        LogUtil.debug("Share", "分享第二步");
        Bitmap thumbBitmap = loadedBitmap;
        // A missing or recycled cover is replaced by the bundled placeholder, so the non-capture
        // branch always has a thumbnail.
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            thumbBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.fx_pub_label_img_cover);
        }

        String title = shareTitle;
        String text = shareContent;
        // For item types 4 and 5 the title also becomes the body text, so content equals title.
        if (shareItem.getItemType() == 4 || shareItem.getItemType() == 5) {
            text = title;
        }

        //默认直接调用 ShareInfoBuilder 构建分享参数
        ShareInfoBuilder builder = ShareInfoBuilder.create();
        // Each branch sets needsCapture to match what is actually shared, because this step may
        // run later from the image-loading callback.
        if (shareCaptureResult == null) {
            //非分享长截图
            needsCapture = false;
            builder.setTitle(title)
                    .setContent(text)
                    .setUrl(getShareUrl())
                    .setImageUrl(coverUrl)
                    .setThumbBitmap(thumbBitmap);
        } else {
            //分享长截图
            needsCapture = true;
            // The screenshot branch sets builder type 2, clears the image URL and takes the
            // capture's local path and bitmap in its place.
            builder.setType(2);
            builder.setTitle(title)
                    .setContent(text)
                    .setUrl(getShareUrl())
                    .setImageUrl(null)
                    .setImagePath(shareCaptureResult.path)
                    .setThumbBitmap(shareCaptureResult.bitmap);
        }
        Bundle args = builder.build();
        performShare(shareItem, args);
    }

    private void shareLink(ShareTarget shareItem) {
        // Only the URL goes into the args; title, content and images are left unset.
        Bundle args = ShareInfoBuilder.create().setUrl(getShareUrl()).build();
        performShare(shareItem, args);
    }

    protected void performShare(ShareTarget target, Bundle args) {
        // Set before onItemClick() so a result that arrives during the call is still accepted.
        awaitingShareResult = true;
        target.onItemClick(args);

    }

    /**
     * 分享结果回调，只处理主动发起的分享，结果交给子类处理
     */
    public void onEventMainThread(ShareEvent event) {
        if (!awaitingShareResult) {
            //不接收非主动分享的分享回调
            return;
        }
        // Cleared before the null check, so even a null event uses up the one pending result.
        awaitingShareResult = false;
        if (event == null) {
            return;
        }
        dismissLoading();
        // Status 0 is reported as success; any other value is reported as failure.
        onShareResult(event.type, event.status == 0);
    }

    /**
     * 收到指定事件时清空已获取的分享地址
     */
    @Override
    public void onEventMainThread(ShortVideoEvent event) {
        // Codes 257 and 260 drop the cached server URL, so the next show fetches a fresh one.
        if (event.eventCode == 257 || event.eventCode == 260) {
            fetchedShareUrl = "";
        }
    }

    protected void prepareShareUrl() {
        // The default is rebuilt on every show, and it is also the URL sent to the server fetch.
        // The fetch runs only while no server URL is cached.
        defaultShareUrl = buildShareUrl();
        if (TextUtils.isEmpty(fetchedShareUrl)) {
            //没有预先获取分享地址
            fetchShareUrl();
        }
    }

    private void fetchShareUrl() {
        // A show while a request is still pending does not start a second one.
        if (fetchingUrl) {
            return;
        }
        fetchingUrl = true;
        ShareUrlProtocol.fetchShareUrl(defaultShareUrl, new ShareUrlProtocol.ShareUrlCallback() {
            @Override
            public void onShareUrl(String shareUrl) {
                fetchingUrl = false;
                // A null or empty result is stored as is; getShareUrl then falls back to the
                // default, and the next show fetches again.
                fetchedShareUrl = shareUrl;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending 5-second timeout keeps it from running after destruction; any
        // loading dialog still on screen is closed next.
        handler.removeCallbacksAndMessages(null);
        dismissLoading();
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        super.onOrientationChanged(newOrientation);
        // Rebuilds the grid on rotation; item widths still come from panelWidth as first computed.
        refreshShareItems();
    }

    /**
     * Subclasses override this to handle tip-off taps; null makes the tap only close the panel.
     */
    protected OnSharePanelActionListener getTipOffCallback() {
        return null;
    }

    /**
     * 分享结果回调
     */
    protected abstract void onShareResult(int type, boolean isSuccess);

    /**
     * Called from dispatchShare for item type 12, with needsCapture false.
     */
    protected abstract void onShareLocal(ShareTarget target);

    /**
     * Called from dispatchShare for item type 11, after needsCapture is set to true.
     */
    protected abstract void onShareCapture(ShareTarget target);

    /**
     * Called from dispatchShare for item type 13, with needsCapture false.
     */
    protected abstract void onShareExternal(ShareTarget target);

    /**
     * 子类提供默认分享地址
     */
    protected abstract String buildShareUrl();

}
