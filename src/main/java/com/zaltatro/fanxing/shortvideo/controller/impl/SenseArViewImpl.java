/*
 * Presents AR materials in a bottom dialog: a paged view of materials with a dot indicator, plus
 * loading and refresh layouts that take the pager's place as the loading status changes. The
 * constructor builds the whole dialog and wires the pager to a SenseARPagerAdapter over the given
 * controller. show and dismiss only toggle the dialog. onStatusChanged moves its view changes to
 * the main looper. The class is abstract and does not define the dialog's cancel, show and dismiss
 * callbacks, so a concrete subclass supplies them.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.widget.CircleIndicator;
import com.zaltatro.fanxing.shortvideo.adapter.SenseARPagerAdapter;
import com.zaltatro.fanxing.shortvideo.controller.ArMaterialController;
import com.zaltatro.fanxing.shortvideo.controller.ArMaterialView;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

public abstract class SenseArViewImpl implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener, ViewPager.OnPageChangeListener, ArMaterialView, ArMaterialController.ArMaterialListener {
    private Context context;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private ArMaterialController controller;
    private Dialog dialog;
    private View loadingView;
    private View refreshView;
    /**
     * Static and bound to the main looper, so every instance posts its view updates to the UI
     * thread through one handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public SenseArViewImpl(Context context, ArMaterialController controller) {
        this.context = context;
        this.controller = controller;

        // Inflated without a parent, so the root's own layout size attributes are dropped and the
        // window attributes below decide the size.
        final View dialogRoot = LayoutInflater.from(context).inflate(R.layout.fx_sv_sense_ar_dialog_layout, null);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        this.dialog = new ThemedDialog(context, R.style.Fx_Sv_Sense_Ar_Dialog);
        this.dialog.setCanceledOnTouchOutside(true);

        Window window = this.dialog.getWindow();
        // Removing the decor padding lets the content span the full screen width set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags &= (~2);
        lp.gravity = Gravity.BOTTOM;
        // The width is the screen width from DisplayUtils; the height wraps the content, and the
        // gravity keeps the dialog at the bottom.
        lp.width = screenWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        viewPager = (ViewPager) dialogRoot.findViewById(R.id.fx_sv_sense_ar_vp);
        indicator = (CircleIndicator) dialogRoot.findViewById(R.id.circle_indicator);
        indicator.setFillColor(context.getResources().getColor(R.color.skin_basic_widget));
        indicator.setStrokeColor(context.getResources().getColor(R.color.skin_common_widget));

        loadingView = dialogRoot.findViewById(R.id.fx_common_loading_layout);
        refreshView = dialogRoot.findViewById(R.id.fx_common_refresh_layout);
        // The adapter receives this view as well as the controller.
        SenseARPagerAdapter adapter = new SenseARPagerAdapter(context, controller, this);
        viewPager.setAdapter(adapter);
        // Called once directly so the indicator matches the pages before any swipe happens.
        onPageSelected(0);
        viewPager.setOnPageChangeListener(this);

        this.dialog.setContentView(dialogRoot);
        this.dialog.setOnCancelListener(this);
        this.dialog.setOnShowListener(this);
        this.dialog.setOnDismissListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // The position argument is ignored; the indicator uses the pager's current item. Example:
        // a count of 3 with current item 1 passes (3, 1) to update, and a count of 0 hides the
        // indicator.
        int count = controller.getPageCount();
        if (count > 0) {
            indicator.setVisibility(View.VISIBLE);
            indicator.update(count, viewPager.getCurrentItem());
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void show() {
        try {
            // Shows the dialog only when it is not already showing; any exception from show is
            // logged and swallowed.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                // Uses cancel rather than dismiss, so the cancel listener runs before the dismiss
                // listener, the same path a tap outside takes.
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // The cases follow the logged status names. Each one posts its view changes to the main
        // handler, so the status can be reported from any thread. An unlisted status changes
        // nothing.
        switch (status) {
            // No status: the pager, loading and refresh views are all hidden.
            case 0: {
                Logger.debug("ISenseArView", "ISenseArProvider.Status.NONE");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        refreshView.setVisibility(View.GONE);
                    }
                });
            }
            break;
            // Loading: only the loading layout is visible.
            case 1: {
                Logger.debug("ISenseArView", "ISenseArProvider.Status.LOADING");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                    }
                });
            }
            break;
            // Load failed: only the refresh layout is visible.
            case 2: {
                Logger.debug("ISenseArView", "ISenseArProvider.Status.LOAD_FAILED");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        refreshView.setVisibility(View.VISIBLE);
                    }
                });
            }
            break;
            // Loaded: the pager is shown, its adapter is told to refresh, and the indicator is
            // recomputed for the new page count.
            case 3: {
                Logger.debug("ISenseArView", "ISenseArProvider.Status.LOAD_SUCCEED");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        refreshView.setVisibility(View.GONE);
                        if (viewPager.getAdapter() instanceof SenseARPagerAdapter) {
                            ((SenseARPagerAdapter) viewPager.getAdapter()).refresh();
                        }
                        onPageSelected(0);
                    }
                });
            }
            break;
        }
    }
}
