/*
 * Loads identity document types from the server and lets the user pick one on a wheel dialog
 * anchored to the bottom of the screen. The constructor starts the fetch; on success it stores the
 * list and passes it to onGetIDTypeList, and show() does nothing until that list is present. Each
 * show() reuses one dialog but inflates a fresh layout and adapter over the same list. Wheel
 * scroll and change events update the adapter's selected index, and the confirm button returns the
 * entity at the wheel's current position through onChangeIDType.
 */
package com.zaltatro.fanxing.modul.auth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.realname.IdentityTypeProtocol;
import com.zaltatro.fanxing.core.widget.wheel.OnWheelChangedListener;
import com.zaltatro.fanxing.core.widget.wheel.OnWheelScrollListener;
import com.zaltatro.fanxing.core.widget.wheel.WheelView;
import com.zaltatro.fanxing.modul.auth.identity.IdentityTypeAdapter;
import com.zaltatro.fanxing.modul.auth.entity.IdentityTypeEntity;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class IdentityTypePicker {
    private Context context;
    private Dialog dialog;
    private IdentityTypeAdapter wheelAdapter;
    /**
     * Stays null until the fetch delivers a non-null list, and show() uses it as its readiness
     * check.
     */
    private List<IdentityTypeEntity> identityTypes;
    private final int visibleCount = 5;
    private IdentityTypeListener listener;

    public interface IdentityTypeListener {

        void onGetIDTypeList(List<IdentityTypeEntity> typeList);

        void onChangeIDType(IdentityTypeEntity type);
    }

    public IdentityTypePicker(Context context, IdentityTypeListener listener) {
        this.context = context;
        this.listener = listener;
        loadIdentityTypes();
    }

    public void show() {
        // Calling show() before the fetch succeeds, or after it has failed, is a silent no-op.
        if (identityTypes == null) {
            return;
        }
        // The dialog is created once and reused, while its content and listeners are replaced on
        // every call.
        if (dialog == null) {
            dialog = new ThemedDialog(context, R.style.Fanxing_Custom_Dialog);
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.fx_common_wheel_dialog, null);
        TextView title = (TextView) contentView.findViewById(R.id.common_dialog_title_text);
        title.setText("选择证件类型");
        final WheelView wheelView = (WheelView) contentView.findViewById(R.id.common_dialog_wheel);
        wheelView.setVisibleItems(visibleCount);//设置显示出来的条目个数
        // Both value changes and the end of a fling refresh the highlight, so the adapter's
        // selected index follows the wheel however it moves.
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                onWheelScrolled(wheel);
            }
        });
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                onWheelScrolled(wheel);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        wheelAdapter = new IdentityTypeAdapter(context);
        //设置数据源
        wheelAdapter.setTypes(identityTypes);
        wheelView.setViewAdapter(wheelAdapter);
        // Opens on index 2, the third entry, rather than on the first.
        wheelView.setCurrentItem(2);//默认选中第三项
        wheelView.invalidateWheel(false);
        View cancel = contentView.findViewById(android.R.id.button3);
        View confirm = contentView.findViewById(android.R.id.button1);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check guards get(), and the wheel position serves directly as the list
                // index because the adapter was given this same list.
                if (listener != null && !identityTypes.isEmpty()) {
                    IdentityTypeEntity ageEntity = identityTypes.get(wheelView.getCurrentItem());
                    listener.onChangeIDType(ageEntity);
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width combined with bottom gravity makes the dialog a sheet along the lower
        // edge of the screen.
        params.width = DisplayUtils.getScreenWidth(context);
        window.setWindowAnimations(R.style.fx_dialog_show_from_bottom);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * 滚动后刷新选中项的显示
     *
     * @param wheel 滚轮控件
     */
    private void onWheelScrolled(WheelView wheel) {
        // Reads the adapter back from the wheel, so the adapter attached by the most recent show()
        // is the one updated.
        IdentityTypeAdapter adapter = (IdentityTypeAdapter) wheel.getViewAdapter();
        //按当前位置更新选中项
        adapter.setSelectedIndex(wheel.getCurrentItem());
        //刷新滚轮显示
        wheel.invalidateWheel(false);
    }

    /**
     * 加载所有证件类型
     */
    private void loadIdentityTypes() {
        new IdentityTypeProtocol(context).fetchIdentityTypes(new FxProtocolClient.ListHandler<IdentityTypeEntity>() {
            @Override
            public void onFail(Integer code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(context, msg);
                }
            }

            @Override
            public void onNetworkError() {
                // Routes through onFail so that a network error shows the no-network string as a
                // toast.
                onFail(null, context.getString(R.string.fx_common_no_network));
            }

            @Override
            public void onSuccess(List<IdentityTypeEntity> list) {
                // A null list leaves identityTypes unset and does not notify the listener.
                if (list == null) {
                    return;
                }
                identityTypes = list;
                if (listener != null) {
                    listener.onGetIDTypeList(identityTypes);
                }
            }
        });
    }

}
