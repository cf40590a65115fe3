/*
 * Wraps the login agreement checkbox and its two link texts found in a root view. The links open
 * the user agreement and the privacy policy, and checkAgreed gates actions on the box being
 * ticked, showing a toast when it is not.
 */
package com.zaltatro.moe.login.helper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

/**
 * 登录协议检查
 */
public class ProtocolChecker {

    private CheckBox protocolCheckBox;

    public ProtocolChecker(View rootView) {
        bindViews(rootView);
    }

    /**
     * Reads the box at call time, so it reflects the current tick state; after the toast it
     * returns false.
     */
    public boolean checkAgreed() {
        boolean agreed = protocolCheckBox.isChecked();
        if (!agreed) {
            ToastUtils.show(protocolCheckBox.getContext(), "请先勾选页面下方的“同意《用户服务协议》和《隐私政策》”");
        }
        return agreed;
    }

    /**
     * All three views must exist under rootView; the constructor runs this lookup once.
     */
    private void bindViews(View rootView) {
        protocolCheckBox = rootView.findViewById(R.id.protocol_checkbox_tv);
        TextView user_tv = rootView.findViewById(R.id.protocol_user_tv);
        user_tv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AppNavigator.openUserAgreement(v.getContext());
            }
        });
        TextView private_tv = rootView.findViewById(R.id.protocol_private_tv);
        private_tv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AppNavigator.openPrivacyPolicy(v.getContext());
            }
        });
    }

}
