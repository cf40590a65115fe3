/*
 * Builds a bottom dialog with two horizontal lists, one for the record time limit and one for
 * playback speed. It is created once in initView and opened or closed through show and hide. A
 * pick writes back to the controller and sends command 29 for a limit or 30 for a speed; limit
 * changes are also posted on EventBus as a RecordTimeLimitHolder. Any dismissal asks the
 * controller to show page 0.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.cutmuisc.entity.RecordTimeLimitHolder;
import com.zaltatro.shortvideoapp.module.record.recordopt.adapter.SpeedAdapter;
import com.zaltatro.shortvideoapp.module.record.recordopt.adapter.TimeLimitAdapter;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.entity.SvRecordSpeedEntity;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 录制时间模式
 */
public class SvRecordModeDelegate extends BasePresenter<ISvRecordContract.RecordControl> {
    private Dialog dialog;
    private SvHorizontalListView limitList, speedList;
    private TimeLimitAdapter limitAdapter;
    private SpeedAdapter speedAdapter;

    public SvRecordModeDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    protected void initView() {
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.sv_record_mode_layout, null);
        limitList = (SvHorizontalListView) view.findViewById(R.id.sv_record_limit_hlv);
        speedList = (SvHorizontalListView) view.findViewById(R.id.sv_record_speed_hlv);
        int widthPixels = DisplayUtils.getScreenWidth(context);

        // Full screen width, anchored to the bottom, with wrap-content height, no dimming behind,
        // and zero decor padding so content runs edge to edge.
        dialog = new ThemedDialog(context, R.style.Fx_Sv_Sense_Ar_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = widthPixels;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including touch outside and hide(), returning the
                // controller to page 0.
                SvRecordModeDelegate.this.view.showPage(0);
            }
        });
        initLists();
    }

    @Override
    public void show() {
        super.show();
        // Exceptions from showing or dismissing are printed and otherwise ignored.
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        super.hide();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    private void initLists() {
        final ISvRecordContract.RecordControl controller = view;
        // 初始化时间限制
        limitAdapter = new TimeLimitAdapter(getContext());
        limitAdapter.setItemsEnabled(controller.isLimitChangeable());

        int position = controller.getLimitIndex();
        limitAdapter.setSelectedPosition(position);

        RecordSession recordSession = view.getRecordSession();
        boolean controllerValue = RecordController.getInstance().isTimeLimitEnabled();
        limitAdapter.setItemsEnabled(!recordSession.isMultiShowMode() && controllerValue);
        // Multi-show mode clears the selection entirely with -1.
        if (recordSession.isMultiShowMode()) {
            limitAdapter.setSelectedPosition(-1);
        }

        limitList.setAdapter(limitAdapter);
        limitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("SvRecordModeDelegate", "record limit changing : " + position);
                controller.getLimitIndex();
                SvRecordTimeLimit timeLimit = (SvRecordTimeLimit) limitAdapter.getItem(position);
                if (timeLimit != null) {
                    RecordSession recordSession = SvRecordModeDelegate.this.view.getRecordSession();
                    if (recordSession != null) {
                        // Rejects a limit shorter than what is already recorded. For example,
                        // 12500 ms recorded against a 10000 ms maximum shows "12.5" seconds in the
                        // toast and changes nothing.
                        boolean limitTooShort = recordSession.getRecordedDuration() > timeLimit.getMaxMs();
                        if (limitTooShort) {
                            ToastUtils.showToast(getContext(), String.format(Locale.getDefault(), "选择时长不能小于%.1f秒", recordSession.getRecordedDuration() / 1000.0f));
                            return;
                        }

                        // The controller is updated first, then the list selection, and then
                        // command 29 and the event announce the change.
                        controller.setTimeLimit(timeLimit);
                        controller.setLimitIndex(position);
                        limitAdapter.setSelectedPosition(position);

                        SvRecordModeDelegate.this.view.handleCommand(29, Message.obtain());
                        EventBus.getDefault().post(new RecordTimeLimitHolder(timeLimit));
                    }
                }
            }
        });

        // 初始化变速
        final com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordSpeedControl mainContract = view;
        speedAdapter = new SpeedAdapter(getContext());
        speedList.setAdapter(speedAdapter);
        // If a current speed exists, its speedId replaces the index-based selection and is used as
        // the list position.
        speedAdapter.setSelectedPosition(mainContract.getSpeedIndex());
        SvRecordSpeedEntity mSelectedSvRecordSpeed = mainContract.getSpeed();
        if (mSelectedSvRecordSpeed != null) {
            speedAdapter.setSelectedPosition(mSelectedSvRecordSpeed.speedId);
        }
        speedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Speed picks have no guard: the selection, the controller speed and command 30
                // are always updated.
                speedAdapter.setSelectedPosition(position);
                SvRecordSpeedEntity sw = (SvRecordSpeedEntity) speedAdapter.getItem(position);
                SvRecordModeDelegate.this.view.setSpeed(sw);
                SvRecordModeDelegate.this.view.handleCommand(30, Message.obtain());
            }
        });

    }

    @Override
    public int getId() {
        return 10;
    }
}
