/*
 * Runs the share panel for a user's home page together with a QR-code share card popup.
 * showShareCard stores the home entity and shows the popup. It encodes the share URL as a QR
 * bitmap on an io thread, then fills the card on the main thread and sets isCardReady.
 * onShareClick refuses to share until that flag is set. Once it is, it captures the card as an
 * image, dispatches it, dismisses the panel and reports a statistic. onShareResult deletes the
 * captured file. onDialogDismiss hides the card and clears isCardReady, so every showShareCard
 * must finish before the next share.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.qrcode.QrCodeEncoder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.ShareAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.share.MineSharePopupWindow;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareAbstractDialogDelegate;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 短视频个人主页分享面板
 */
public class MineShareDelegate extends ShareAbstractDialogDelegate implements ShareAdapter.OnShareClickListener {
    private boolean isMineHome;
    private Subscription cardSubscription;
    private RecyclerView shareRecyclerView;
    private MineSharePopupWindow shareCardPopup;
    private SVMineHomeEntity homeEntity;
    /**
     * Set only by the main-thread callback in showShareCard and cleared in onDialogDismiss. It
     * gates both onShareClick and refreshShareInfo.
     */
    private boolean isCardReady = false;//二维码是否生成
    /**
     * buildShareUrl appends the query string to this base.
     */
    protected String shareBaseUrl = "http://mobile.example/staticPub/rmobile/shortVideo/views/index.html";
    private String sharedImagePath;//分享的图片

    public MineShareDelegate(Activity activity) {
        super(activity);

        // Places the card above the panel: 170dp of panel plus 30dp of gap, about 400 px at
        // density 2.0.
        int marginBottom = (int) (getDefaultPanelHeight() + DisplayUtils.dip2px(mActivity, 30f));
        shareCardPopup = new MineSharePopupWindow(activity);
        shareCardPopup.setBottomMargin(marginBottom);
    }

    @Override
    protected void initView() {
        List<ShareTarget> targetList = getShareItems();

        sharePanelView = mActivity.getLayoutInflater().inflate(R.layout.fx_sv_mine_share_layout, null);
        shareRecyclerView = (RecyclerView) sharePanelView.findViewById(R.id.share_recycle_view);
        // One grid column per target keeps every share item on a single row.
        FixGridLayoutManager manager = new FixGridLayoutManager(getActivity(), targetList.size());
        shareRecyclerView.setLayoutManager(manager);

        // Splits the padded width evenly, e.g. (1080 - 20 - 20) / 4 = 260 px per item. The target
        // list must be non-empty because its size is the divisor.
        int itemWidth = (DisplayUtils.getScreenWidth(getActivity()) - shareRecyclerView.getPaddingLeft() - shareRecyclerView.getPaddingRight()) / targetList.size();
        ShareAdapter shareAdapter = new ShareAdapter(mActivity, itemWidth, this);
        shareAdapter.setShareItems(targetList);
        shareRecyclerView.setAdapter(shareAdapter);

        sharePanelView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    protected List<ShareTarget> getShareItems() {
        // These item types, in this order, are the same four that onShareClick maps to channel
        // codes.
        List<ShareTarget> list = shareHelper.getShareTargets(3, 4, 1, 5);
        return list;
    }

    @Override
    protected void onDialogDismiss(DialogInterface dialog) {
        super.onDialogDismiss(dialog);
        if (shareCardPopup != null) {
            shareCardPopup.dismiss();
        }
        if (isMineHome) {
            StatisticsReporter.onEvent("dk_mine_home_share_cancel_click");
        } else {
            StatisticsReporter.onEvent("dk_guest_home_share_cancel_click");
        }
        // A later share first needs showShareCard to fill the card again.
        isCardReady = false;
    }

    @Override
    protected String buildShareUrl() {
        // Stays 0 when no entity has been set, so the URL then carries kugouId=0.
        long userId = 0L;
        if (homeEntity != null)
            userId = homeEntity.kugou_id;

        // For example, kugou_id 123 gives the base URL followed by
        // ?pageType=4&kugouId=123&fromType=duanku.
        String url = shareBaseUrl + "?pageType=4&kugouId=" + userId + "&fromType=duanku";
        return url;
    }

    @Override
    protected Dialog showDialogWithOptions(int animStyle, int width, boolean useDefaultBackground, boolean canceledOnTouch) {
        // The caller's background and touch-cancel flags are replaced by false and true. show()
        // then turns outside-touch cancellation off again.
        return super.showDialogWithOptions(animStyle, width, false, true);
    }

    @Override
    public void show() {
        super.show();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public void showShareCard(final SVMineHomeEntity entity, final boolean mineHome) {
        if (entity == null)
            return;

        homeEntity = entity;
        isMineHome = mineHome;

        // 显示二维码弹窗
        shareCardPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        // The spinner appears only when no bitmap exists. A recycled bitmap is non-null, so it is
        // re-encoded below without a spinner.
        if (shareCardPopup.getQrBitmap() == null)
            shareCardPopup.showLoading();

        // 生成二维码
        cardSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // 二维码的bitmap为空或已被回收时重新生成
                Bitmap qrBitmap = shareCardPopup.getQrBitmap();
                if (qrBitmap == null || qrBitmap.isRecycled()) {
                    int qrSize = (int) mActivity.getResources().getDimension(R.dimen.dk_mine_share_qa_size);
                    qrBitmap = QrCodeEncoder.encodeToBitmap(buildShareUrl(), qrSize, qrSize);

                    if (qrBitmap != null) {
                        shareCardPopup.setQrBitmap(qrBitmap);
                        subscriber.onNext(true);
                    } else {
                        subscriber.onNext(false);
                    }
                } else {
                    subscriber.onNext(true);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean ret) {
                // Stops here if the host is no longer valid, so the popup is not touched after the
                // activity is gone.
                if (isHostInvalid())
                    return;

                // On failure the card is still filled and marked ready, but no new QR bitmap has
                // been set on it.
                if (!ret) {
                    ToastUtils.showToastWithDuration(mActivity, "生成二维码失败，请重试", Toast.LENGTH_SHORT);
                }

                if (shareCardPopup != null) {
                    shareCardPopup.fillData(entity, mineHome);
                    shareCardPopup.hideLoading();
                    isCardReady = true;
                }
            }
        });
    }

    /** Refills a filled card from its home data, e.g. after the author's status has changed. */
    public void refreshShareInfo() {
        // Only refills a card that the first fill has completed, using the entity and mode from
        // the last showShareCard.
        if (isCardReady && homeEntity != null && shareCardPopup != null) {
            shareCardPopup.fillData(homeEntity, isMineHome);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps the QR result from arriving after destroy.
        if (cardSubscription != null)
            cardSubscription.unsubscribe();
    }

    @Override
    public void onShareClick(ShareTarget shareUmengTarget) {
        if (!isCardReady) {
            ToastUtils.showToastWithDuration(mActivity, "正在生成分享名片，请稍等", Toast.LENGTH_LONG);
            return;
        }

        // Capture comes before dismissDialog because onDialogDismiss dismisses the popup and
        // clears isCardReady.
        CaptureResult captureResult = shareCardPopup.captureContent();
        sharedImagePath = captureResult.path;
        // The path is kept so onShareResult can delete the image later.
        dispatchShare(shareUmengTarget, captureResult);

        dismissDialog();

        // Maps item types 3, 4, 1 and 5 to channels "1", "2", "3" and "5", e.g. type 4 gives "2".
        // Any other type reports an empty channel.
        String shareChannel = "";
        if (shareUmengTarget.getItemType() == 3)
            shareChannel = "1";
        else if (shareUmengTarget.getItemType() == 4)
            shareChannel = "2";
        else if (shareUmengTarget.getItemType() == 1)
            shareChannel = "3";
        else if (shareUmengTarget.getItemType() == 5)
            shareChannel = "5";

        long userId = 0L;
        if (homeEntity != null)
            userId = homeEntity.kugou_id;

        if (isMineHome) {
            StatisticsReporter.onEvent("dk_mine_home_share_item_click", "" + userId, shareChannel);
        } else {
            StatisticsReporter.onEvent("dk_guest_home_share_item_click", "" + userId, shareChannel);
        }
    }

    @Override
    protected float getDefaultPanelHeight() {
        return DisplayUtils.dip2px(mActivity, 170f);
    }

    @Override
    protected void onShareResult(int resultCode, boolean isShareCapture) {
        // The captured image is deleted whatever the result code.
        if (!TextUtils.isEmpty(sharedImagePath)) {
            FileUtils.deleteFile(sharedImagePath);
        }
    }

    @Override
    protected void onShareCapture(ShareTarget shareTarget) {
        // do nothing
    }

    @Override
    protected void onShareExternal(ShareTarget shareTarget) {
        // do nothing
    }

    @Override
    protected void onShareLocal(ShareTarget shareTarget) {
        // do nothing
    }

    public void releaseCardBitmap() {
        // Clears the inherited fetched URL.
        fetchedShareUrl = "";

        if (shareCardPopup != null) {
            Bitmap qrBitmap = shareCardPopup.getQrBitmap();
            // After recycling, the next showShareCard sees isRecycled() and encodes a fresh QR
            // bitmap.
            if (qrBitmap != null && !qrBitmap.isRecycled()) {
                qrBitmap.recycle();
            }
        }
    }

}
