/*
 * Shows a dialog where the user types an image captcha. show builds the dialog lazily, requests a
 * captcha image from ImgVerifyCodeProtocol2 whenever the dialog goes from hidden to shown, and
 * raises the keyboard; tapping the image fetches a new one. OK hands the typed text and the key of
 * the latest fetched code to the listener without dismissing the dialog. The requesting flag
 * allows only one fetch in flight at a time.
 */
package com.zaltatro.shortvideoapp.coremodule.login.verifycode;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.account.ImgVerifyCodeProtocol2;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

public class ImgVerifyCodeDialog {

    public interface ImgVerifyCodeListener{
        public void onImgVerifyCodeResult(String imgCode,String verifyKey);
    }

    private Activity activity;
    private ImgVerifyCodeListener listener;
    /**
     * Every callback clears this flag, so a new request is possible after success, failure or
     * error.
     */
    private boolean requesting; // 获取失败后点击重新获取的时候防止多次请求
    private Dialog dialog;
    private ImgVerifyCodeProtocol2 verifyCodeFetcher;
    private EditText inputEditText; // 输入框
    private ImageView verifyCodeImage; // 验证码图片
    /**
     * Holds the latest fetched code; its key is sent with the typed text, or "" if no fetch has
     * succeeded yet.
     */
    private ImgVerifyCode verifyCode;

    public ImgVerifyCodeDialog(Activity activity, ImgVerifyCodeListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void show(){
        if (activity == null || activity.isFinishing()) return;
        // The image is fetched only when the dialog goes from hidden to shown; calling show on a
        // dialog that is already visible only repeats the keyboard request.
        if (dialog == null){
            createDialog();
            dialog.show();
            requestVerifyCode();
        }else if(!dialog.isShowing()){
            dialog.show();
            requestVerifyCode();
        }
        if (inputEditText != null){
            // The keyboard request is posted to the input field with a 100 ms delay, so it runs
            // after the dialog has been shown above.
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.showSoftInput(activity, inputEditText);
                }
            }, 100);
        }
    }

    public boolean isShowing(){
        return dialog != null ? dialog.isShowing() : false;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss(){
        if (dialog != null) dialog.dismiss();
    }

    private void createDialog(){
        dialog = new ThemedDialog(activity, R.style.Fanxing_Custom_Dialog);
        View root = LayoutInflater.from(activity)
                .inflate(R.layout.fx_identify_code_dialog, null);
        Window win = dialog.getWindow();
        win.setWindowAnimations(R.style.fx_dialog_show_fade);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        // The width is fixed at 275 dp converted to pixels and the height wraps its content; the
        // decor padding was cleared above so that width goes to the content.
        lp.width = DisplayUtils.dip2px(activity, 275f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.setContentView(root);
        dialog.setCancelable(true);

        inputEditText = (EditText) root.findViewById(R.id.fx_identify_code_input);
        verifyCodeImage = (ImageView)root.findViewById(R.id.fx_verify_code_img);
        root.findViewById(R.id.fx_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast instead of calling the listener; in both cases the
                // dialog stays open.
                if (!TextUtils.isEmpty(inputEditText.getText())) {
                    if (listener != null) {
                        listener.onImgVerifyCodeResult(inputEditText.getText().toString(),verifyCode != null ? verifyCode.mVerifyKey : "");
                    }
                } else {
                    ToastUtils.showToast(activity, "", Gravity.CENTER);
                }
            }
        });
        root.findViewById(R.id.fx_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.findViewById(R.id.fx_verify_code_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field on dismiss means a reopened dialog starts with empty input.
                inputEditText.setText("");
            }
        });
    }

    private void requestVerifyCode(){
        // The fetcher is created once and reused for every request.
        if (verifyCodeFetcher == null) {
            verifyCodeFetcher = new ImgVerifyCodeProtocol2();
        }
        // Taps on the image while a request is pending are ignored.
        if (requesting) return;
        requesting = true;
        verifyCodeFetcher.requestImgVerifyCode("SmsCheckCode", 0, new ImgVerifyCodeProtocol2.ImgVerifyCodeCallback() {
            @Override
            public void onImgCodeSuccess(ImgVerifyCode code) {
                requesting = false;
                verifyCode = code;
                // The code is stored before the activity check, so its key is kept even when the
                // UI update is skipped.
                if (isActivityUnavailable()) {
                    return;
                }
                if (verifyCodeImage != null) {
                    verifyCodeImage.setImageBitmap(code.mVerifyCode);
                    // A new image makes earlier input stale, so the field is cleared.
                    inputEditText.setText("");
                }
            }

            @Override
            public void onImgCodeFailure(int errorCode) {
                requesting = false;
                if (isActivityUnavailable()) {
                    return;
                }
                // Only errorCode 0 swaps in the error image; any other code leaves the previous
                // image in place.
                if (errorCode == 0) {
                    if (verifyCodeImage != null) {
                        verifyCodeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                    }
                }

            }

            @Override
            public void onImgCodeError() {
                requesting = false;
                if (isActivityUnavailable()) {
                    return;
                }
                // An error keeps the old image and only shows a network toast.
                ToastUtils.showToast(activity, "请检查你的网络", Gravity.CENTER);
            }
        });
    }

    private boolean isActivityUnavailable() {
        return activity == null || activity.isFinishing();
    }
}
