/*
 * Shows a dialog that previews a video screenshot above a row of share targets, sized so the image
 * plus its bottom bar fit on screen. EventBus handlers drive it: a capture for the current video
 * opens the dialog, a share event with status 0 closes it, and a picture-share request builds a
 * poster from a cached cover bitmap. The capture bitmap is owned here and recycled whenever the
 * dialog closes or a different capture replaces it. attachView must run before showCaptureResult
 * so the overlay hint stub can be found; otherwise a toast is shown instead.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.share.ActivityShareManager;
import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.fanxing.modul.mobilelive.dialog.DialogDelegate;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.c.ImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.CaptureVideoEvent;
import com.zaltatro.shortvideoapp.module.player.entity.SVCaptureEntity;
import com.zaltatro.shortvideoapp.module.player.entity.ShareCaptureEvent;
import com.zaltatro.shortvideoapp.module.player.entity.PicShareEvent;
import com.zaltatro.shortvideoapp.module.player.share.SharePosterBuilder;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CaptureShareDelegate extends DialogDelegate implements View.OnClickListener {

    /**
     * Inflated once by initViews and reused for every later capture; createContentView returns
     * null until then.
     */
    private View captureView;
    /**
     * Owned by this delegate: clearCaptureResult recycles its bitmap and then drops the reference.
     */
    private CaptureResult captureResult;
    private SvHorizontalListView shareList;
    private ImageView screenImage;
    /**
     * Inflated from captureStub at most once; stays null if attachView found no stub.
     */
    private View overlayView;
    private View mainContent;
    private ViewStub captureStub;
    private AnimatorSet animatorSet;
    private Bitmap coverBitmap;
    /**
     * Guards loadCover so that only one cover load runs at a time.
     */
    private boolean coverLoading = false;

    public CaptureShareDelegate(Activity context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        return captureView;
    }

    @Override
    public void attachView(View contentView) {
        super.attachView(contentView);
        // Looked up here so initViews can inflate the overlay hint from this stub later.
        captureStub = (ViewStub) contentView.findViewById(R.id.fx_sv_capture_viewstub);
    }

    @Override
    public void onPlayCompleted() {
        // Closes the dialog and recycles the capture before passing the event on to the parent
        // class.
        dismissDialog();
        clearCaptureResult();
        super.onPlayCompleted();
    }

    public void showCaptureResult(final CaptureResult captureResult) {
        // Recycles the previous bitmap only when a different result arrives, so showing the same
        // result twice does not recycle the bitmap being displayed.
        if (this.captureResult != captureResult) {
            clearCaptureResult();
        }
        this.captureResult = captureResult;
        // A null result, or one without a bitmap, just closes the dialog and releases any old
        // capture.
        if (this.captureResult == null || this.captureResult.bitmap == null) {
            dismissDialog();
            clearCaptureResult();
            return;
        }
        Resources res = getActivity().getResources();
        // 计算View的宽高
        int bw = this.captureResult.bitmap.getWidth();
        int bh = this.captureResult.bitmap.getHeight();

        int maxWidth = DisplayUtils.getScreenWidth(mActivity) - DisplayUtils.dip2px(mActivity, 80f);
        // 根据图片的宽度计算出一个View的高度
        int h1 = (int) (maxWidth * 1.0 / bw * bh + res.getDimension(R.dimen.dk_capture_btm_bar_height));
        int maxHeight = (int) (DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.getStatusBarHeight(getActivity()) - res.getDimension(R
                .dimen.dk_capture_hint_height) - res.getDimension(R.dimen.dk_capture_btm_margin) - 120f);
        // 如果View的高度超过屏幕的高度。按照屏幕的高度缩放图片
        int w1;
        // When that is too tall, the height is capped and the width is rederived from the image
        // area that is left: maxHeight 1500 with a bar of 100 gives w1 = 1400/1920*1080 = 787.
        if (h1 > maxHeight) {
            w1 = (int) ((maxHeight - res.getDimension(R.dimen.dk_capture_btm_bar_height)) * 1.0 / bh * bw);
            h1 = maxHeight;
        } else {
            w1 = maxWidth;
        }
        // Must run before setupShareList and the image binding, which use the views it looks up.
        initViews();
        // 1、 设置分享选择
        setupShareList(w1);
        // 2、 设置截屏图片
        screenImage.setImageBitmap(this.captureResult.bitmap);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainContent.getLayoutParams();
        lp.width = w1;
        lp.height = h1;
        // The size of mainContent is set before the dialog is shown, so the first layout already
        // uses w1 and h1.
        Dialog dialog = showDialogAt(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER, true, true);
        // Touches outside the dialog do not close it; it closes through the close button, a share
        // event with status 0, end of play or hiding.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.Fanxing_ImgShare_Anim_Style);
        dialog.show();
        // 4、 设置提示动画
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
            startHintAnimation(overlayView);
        } else {
            ToastUtils.showToast(getActivity(), "截屏已保存到手机相册", Gravity.CENTER);
        }
    }

    /**
     * Slides the hint down 32dp over 800ms, holds it for 3s, then slides it back up; the set is
     * kept in a field so dismissDialog can cancel it midway.
     */
    private void startHintAnimation(View view) {
        animatorSet = new AnimatorSet();
        ObjectAnimator showButtn = ObjectAnimator.ofFloat(view, "translationY", -DisplayUtils.dip2px(mActivity, 32), 0f)
                .setDuration(800);
        ObjectAnimator hideButtn = ObjectAnimator.ofFloat(view, "translationY", 0f, -DisplayUtils.dip2px(mActivity, 32))
                .setDuration(800);
        hideButtn.setStartDelay(3000);

        animatorSet.playSequentially(showButtn, hideButtn);
        animatorSet.start();
    }

    private void initViews() {
        if (captureView == null) {
            captureView = ((Activity) mActivity).getLayoutInflater().inflate(
                    R.layout.fx_sv_capture_layout, null);
        }
        // A ViewStub can be inflated only once, so the inflated overlay is cached and reused for
        // later captures.
        if (captureStub != null && overlayView == null) {
            overlayView = captureStub.inflate();
        }
        // Child lookups repeat on every call, but they always resolve against the same cached
        // captureView.
        screenImage = (ImageView) captureView.findViewById(R.id.fx_sv_screen_image);
        mainContent = captureView.findViewById(R.id.fx_sv_capture_main_content);
        captureView.findViewById(R.id.fx_sv_close_btn).setOnClickListener(this);
        shareList = (SvHorizontalListView) captureView.findViewById(R.id.fx_sv_capture_share_lv);
    }

    /**
     * Each share cell gets a quarter of the image width, raised to at least 50dp: if that quarter
     * is 40dp, the cells are 50dp wide and the row scrolls horizontally.
     */
    private void setupShareList(int width) {
        final int minWidth = DisplayUtils.dip2px(mActivity, 50);
        int itemWidth = (width / 4);
        if (itemWidth <= minWidth) {
            itemWidth = minWidth;
        }
        final ShareAdapter adapter = new ShareAdapter(itemWidth);
        shareList.setAdapter(adapter);
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked at click time because the capture may already have been cleared; the
                // event carries the inherited opusInfo id and the chosen target.
                if (captureResult != null) {
                    EventBus.getDefault().post(new ShareCaptureEvent(opusInfo.id, (ShareTarget) adapter.getItem(position),
                            captureResult));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fx_sv_close_btn) {
            dismissDialog();
            clearCaptureResult();
        }
    }

    @Override
    public void dismissDialog() {
        // The hint animation is cancelled and the overlay hidden before the dialog closes, so a
        // half-finished slide is not left visible.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
        super.dismissDialog();
    }

    @Override
    public void setShowing(boolean isShowing, boolean animation) {
        super.setShowing(isShowing, animation);
        // Hiding the delegate also closes the dialog and recycles the capture; showing it changes
        // nothing here.
        if (!isShowing) {
            dismissDialog();
            clearCaptureResult();
        }
    }

    /**
     * Builds one fixed-size cell per share target; the targets are fetched once when the adapter
     * is constructed.
     */
    class ShareAdapter extends BaseAdapter {
        private List<ShareTarget> shareItems;
        private ShareManager shareService;
        private int itemSize;

        public ShareAdapter(int width) {
            shareService = new ActivityShareManager(getActivity());
            // The target list and its order come from the share manager, chosen by these four ids.
            shareItems = shareService.getShareTargets(3, 4, 1, 5);
            itemSize = width;
        }

        @Override
        public int getCount() {
            return shareItems == null ? 0 : shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            return shareItems == null ? null : shareItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ShareViewHolder {
            public ImageView icon;
            public TextView label;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.fx_common_share_item_layout, null, false);
                AbsListView.LayoutParams iparams = new AbsListView.LayoutParams(itemSize, DisplayUtils.dip2px(mActivity, 75));
                convertView.setLayoutParams(iparams);
                holder = new ShareViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
                iconParams.width = DisplayUtils.dip2px(mActivity, 40);
                iconParams.height = DisplayUtils.dip2px(mActivity, 40);
                iconParams.topMargin = DisplayUtils.dip2px(mActivity, 5);

                holder.label = (TextView) convertView.findViewById(R.id.share_text);
                LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) holder.label.getLayoutParams();
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                holder.label.setSingleLine();
                holder.label.setEllipsize(TextUtils.TruncateAt.END);
                holder.label.setTextColor(mActivity.getResources().getColor(R.color.dk_c_666666));
                labelParams.topMargin = DisplayUtils.dip2px(mActivity, 5);
                labelParams.bottomMargin = DisplayUtils.dip2px(mActivity, 5);
                convertView.setTag(holder);
            } else {
                // Recycled cells reuse the holder and only rebind the text and icon.
                holder = (ShareViewHolder) convertView.getTag();
            }
            ShareTarget item = (ShareTarget) getItem(position);
            holder.label.setText(item.getTitle());
            holder.icon.setImageResource(item.getIconResId());
            return convertView;
        }
    }

    /**
     * After this runs, the bitmap is recycled and captureResult is null, so a later share click
     * posts nothing.
     */
    private void clearCaptureResult() {
        if (captureResult != null && captureResult.bitmap != null) {
            captureResult.bitmap.recycle();
        }
        captureResult = null;
    }

    public void loadCover() {
        // Starts a load only if none is running and there is no usable bitmap, that is,
        // coverBitmap is null or recycled.
        if (!coverLoading) {
            if (coverBitmap == null || coverBitmap.isRecycled()) {
                coverLoading = true;
                AppContext.getImageLoader().loadImage(opusInfo.getListShowCover(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, String failReason) {
                        // Clearing the flag on failure lets the next loadCover call retry.
                        coverLoading = false;
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        coverLoading = false;
                        coverBitmap = loadedImage;
                    }
                });
            }
        }
    }

    /**
     * Unlike loadCover, loads every time without the coverLoading guard; the result is kept only
     * if its URI still matches the current cover, so a late load for a previous video is dropped.
     */
    public void refreshCover() {
        AppContext.getImageLoader().loadImage(opusInfo.getListShowCover(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri.equals(opusInfo.getListShowCover())) {
                    coverBitmap = loadedImage;
                }
            }
        });
    }

    /**
     * Builds a share poster only when the delegate is showing and not paused, and only when the
     * event's video id equals the current opus id.
     */
    public void onEventMainThread(PicShareEvent event) {
        LogUtil.debug("svcapture", "SVCaptureStart");
        if (isPause) {
            return;
        }
        if (isShowing && (opusInfo != null && !TextUtils.isEmpty(opusInfo.getId())) && event != null &&
                !TextUtils.isEmpty(event.videoId) && event.videoId.equals(opusInfo.getId())) {
            LogUtil.debug("svcapture", "SVCaptureStart videoId: " + opusInfo.getId());
            SVCaptureEntity shareEntity = new SVCaptureEntity();
            shareEntity.shareUrl = event.shareUrl;
            // With no loaded cover, the image loader's cache is searched by a key built from the
            // gif URL and half the screen size; shouldRecycleCover is false because the cache
            // keeps that bitmap.
            if (coverBitmap == null) {
                int sw = DisplayUtils.getScreenWidth(mActivity) / 2;
                int sh = DisplayUtils.getScreenHeight(mActivity) / 2;
                ImageSize imageSize = new ImageSize(sw, sh);
                String url = MemoryCacheUtils.generateKey(opusInfo.getGif(), imageSize);
                com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache = AppContext.getImageLoader().getDiskCache();
                if (memoryCache != null) {
                    shareEntity.coverBitmap = memoryCache.get(url);
                    shareEntity.shouldRecycleCover = false;
                    LogUtil.debug("svcapture", "cover from cache");
                }
            } else {
                // The delegate's own loaded cover is passed with shouldRecycleCover set to true.
                shareEntity.coverBitmap = coverBitmap;
                shareEntity.shouldRecycleCover = true;
            }
            SharePosterBuilder.createShareCover(shareEntity, opusInfo);
        }
    }

    public void onEventMainThread(ShareEvent event) {
        if (event == null) {
            return;
        }
        // Status 0 closes the dialog and recycles the capture; other statuses leave it open.
        if (event.status == 0) {
            dismissDialog();
            clearCaptureResult();
        }
    }

    public void onEventMainThread(CaptureVideoEvent event) {
        // Captures that arrive while paused or hidden are ignored, as are captures for any video
        // other than the current opus.
        if (isPause || !isShowing) {
            return;
        }
        if ((opusInfo != null && !TextUtils.isEmpty(opusInfo.getId())) && event != null &&
                event.captureResult != null && opusInfo.getId().equals(event.videoId)) {
            showCaptureResult(event.captureResult);
        }
    }
}
