/*
 * A confirmation dialog using the dialogStyle theme, whose message can be filled with a group
 * number; its confirm button finishes the activity passed in and then cancels the dialog.
 */
package com.zaltatro.moe.me.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.moe.R;

public class IdentityPhotoSubmitDialog extends Dialog {

    private TextView confirmButton;
    private TextView messageView;

    public IdentityPhotoSubmitDialog(final Activity activity) {
        super(activity, R.style.dialogStyle);

        setContentView(R.layout.dialog_identity_photo_submit);

        confirmButton = (TextView) findViewById(R.id.identity_ok_btn);
        messageView = (TextView) findViewById(R.id.dialog_message);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is finished first, so confirming also closes the screen the
                // dialog was shown from.
                activity.finish();
                cancel();
            }
        });
    }

    public void showMessage(String qqGroup) {
        messageView.setText(String.format("资料已成功提交，请记得加官方摄影交流群：%s与大家交流～", qqGroup));
    }
}
