/*
 * Bottom-anchored dialog panel that lets the user pick an AR material while recording, paged
 * through a ViewPager with a circle indicator. It creates its own SvSenseARMaterialModel as data
 * source and passes itself as that model's host, so the model's fetch and download callbacks come
 * back through showStatus, showToast and onMaterialSelected. show starts a fetch when nothing is
 * loaded yet or the last load failed, and applyStatus switches between the loading, retry and
 * pager views on the main thread. Selections and dismissal are forwarded to the listener given to
 * setListener.
 */
package com.zaltatro.shortvideoapp.module.record.sensear;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.widget.CircleIndicator;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.DialogPresenter;
import com.zaltatro.shortvideoapp.module.record.sensear.adapter.SvSenseARPagerAdapter;
import com.sensetime.sensear.SenseArMaterial;

public class SvRecordARDelegate extends DialogPresenter<ISvRecordARContract.ArDataSource>
        implements ISvRecordARContract.ArDelegateView {

    private CircleIndicator indicator;
    private View loadingView;
    private View refreshView;
    private ViewPager viewPager;

    /**
     * Receives material choices and panel dismissal; while null, both are dropped. Cleared in
     * onDestroy.
     */
    private ISvRecordARContract.ArMaterialListener listener;

    /**
     * Posts status updates onto the main thread; being static, it is shared by every instance of
     * this class.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public SvRecordARDelegate(Activity activity) {
        super(activity);
        // The model gets this delegate as its host, so the two reference each other for the life
        // of the panel.
        view = new SvSenseARMaterialModel(this);
    }

    @Override
    protected View createContentView() {
        Context context = getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.fx_sv_sense_ar_dialog_layout, null);

        // 设置对话框属性
        int dialogWidth = DisplayUtils.getScreenWidth(context);
        // The dialog is built here, so initView, which sets its dismiss listener, needs this
        // method to have run first.
        dialog = new ThemedDialog(context, R.style.Fx_Sv_Sense_Ar_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Clears the dim flag so the screen behind the panel is not dimmed; the window spans
            // the screen width and is only as tall as its content.
            lp.flags = lp.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.gravity = Gravity.BOTTOM;
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }


        viewPager = (ViewPager) contentView.findViewById(R.id.fx_sv_sense_ar_vp);

        indicator = (CircleIndicator) contentView.findViewById(R.id.circle_indicator);
        indicator.setFillColor(context.getResources().getColor(R.color.skin_basic_widget));
        indicator.setStrokeColor(context.getResources().getColor(R.color.skin_common_widget));

        loadingView = contentView.findViewById(R.id.fx_common_loading_layout);
        refreshView = contentView.findViewById(R.id.fx_common_refresh_layout);

        // The same model object fills both adapter arguments; ArDataSource also extends
        // ArItemListener.
        viewPager.setAdapter(new SvSenseARPagerAdapter(context, view, view));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(pageChangeListener);

        return contentView;
    }

    @Override
    protected void initView() {
        super.initView();
        // broadcastStart here and broadcastEnd in onDestroy run under the same isAccessable check.
        if (SenseArManager.getInstance().isAccessable()) {
            SenseArManager.getInstance().broadcastStart(getContext());
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onMaterialPanelDismissed();
            }
        });
    }

    @Override
    public void show() {
        // Only NONE and LOAD_FAILED trigger a fetch, so a finished list is reused and a fetch
        // already in LOADING is not started twice.
        if (view.getStatus() == ISvRecordARContract.Status.NONE
                || view.getStatus() == ISvRecordARContract.Status.LOAD_FAILED) {
            view.fetchMaterials();
        }
        super.show();
    }

    /**
     * 保证在主线程中更新UI
     *
     * @param status 加载状态
     */
    @Override
    public void showStatus(@ISvRecordARContract.Status int status) {
        // Fetch callbacks may arrive on another thread; there the update is posted to the main
        // looper and runs later, otherwise it is applied at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyStatus(status);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyStatus(status);
                }
            });
        }
    }

    @Override
    public void onMaterialSelected(SenseArMaterial material) {
        if (listener != null) {
            listener.onMaterialSelected(material);
        }
    }

    @Override
    public void onMaterialPanelDismissed() {
        if (listener != null) {
            listener.onMaterialPanelDismissed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (SenseArManager.getInstance().isAccessable()) {
            SenseArManager.getInstance().broadcastEnd();
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Clears the listener so no selection or dismissal is forwarded after destruction.
        setListener((ISvRecordARContract.ArMaterialListener) null);
        if (mainHandler != null) {
            // Drops any applyStatus posts still queued so none of them touch the views after
            // destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void showToast(int resId) {
        ToastUtils.showToast(getContext(), resId, Gravity.CENTER);
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (indicator != null) {
                // The indicator gets the page count and the current page, e.g. 23 materials give 3
                // pages; with zero pages it is hidden.
                if (view.getPageCount() > 0) {
                    indicator.setVisibility(View.VISIBLE);
                    indicator.update(view.getPageCount(), viewPager.getCurrentItem());

                } else {
                    indicator.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void applyStatus(@ISvRecordARContract.Status int status) {
        // Views are only bound after initialization; a status arriving before then is dropped
        // rather than queued.
        if (!initialized) {
            return;
        }
        switch (status) {
            case ISvRecordARContract.Status.NONE:
                Logger.debug("SvRecordARDelegate", "ISenseArProvider.Status.NONE");
                viewPager.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
                break;
            case ISvRecordARContract.Status.LOADING:
                Logger.debug("SvRecordARDelegate", "ISenseArProvider.Status.LOADING");
                viewPager.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
                break;
            case ISvRecordARContract.Status.LOAD_FAILED:
                Logger.debug("SvRecordARDelegate", "ISenseArProvider.Status.LOAD_FAILED");
                viewPager.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                break;
            case ISvRecordARContract.Status.LOAD_SUCCEED:
                Logger.debug("SvRecordARDelegate", "ISenseArProvider.Status.LOAD_SUCCEED");
                viewPager.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
                // After new data the adapter is refreshed and the pager reset to the first page;
                // onPageSelected is then called directly because ViewPager does not notify
                // listeners when the current item stays the same, and the indicator must still be
                // updated.
                if (viewPager.getAdapter() instanceof SvSenseARPagerAdapter) {
                    ((SvSenseARPagerAdapter) viewPager.getAdapter()).refresh();
                }
                viewPager.setCurrentItem(0);
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
                break;
            default:
                break;
        }
    }

    public void setListener(ISvRecordARContract.ArMaterialListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPresenter(ISvRecordARContract.ArDataSource presenter) {
        setView(presenter);
    }

    @Override
    public int getId() {
        return 4;
    }

    @Override
    public void handleMessage(Message msg) {
        return;
    }
}
