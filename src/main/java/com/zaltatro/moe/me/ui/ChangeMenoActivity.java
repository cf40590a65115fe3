/*
 * Edits the user's memo, capped at 30 characters, and delivers the result as an UpdateUserInfo
 * event on the default EventBus. The starting memo comes from the intent extra memo, and
 * beginAction places it in the edit field with the cursor at the end. The save button, wired by
 * the overridden initTitleBar, posts the trimmed text and finishes at once. onLogicCallback posts
 * the same event and finishes when MoeProfileLogic returns status 100002, and it toasts the
 * message for 40002.
 */
package com.zaltatro.moe.me.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.me.entity.UpdateUserInfo;
import com.zaltatro.moe.me.logic.MoeProfileLogic;
import com.zaltatro.moe.widget.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;

public class ChangeMenoActivity extends SingBaseCompatActivity {

    private EditText memoEdit;
    private TextView memoCounter;
    protected TextView saveButton;

    private String memo;
    private LoadingDialog loadingDialog;

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activty_change_meno;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return createMemoLogic();
    }

    protected MoeProfileLogic createMemoLogic() {
        return new MoeProfileLogic(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Missing extras leave memo null, and a missing key gives an empty string. In both
            // cases beginAction skips filling the field.
            memo = intent.getExtras().getString("memo", "");
        }
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        initTitleBar();
        memoEdit = findViewById(R.id.meno_et);
        memoCounter = findViewById(R.id.meno_counter);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void initViews() {
        titleText.setText("修改简介");
        saveButton.setText("保存");
        saveButton.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_c33));
    }

    /**
     * Overridden so that the right-hand title bar view becomes saveButton; initViews relies on it
     * being assigned here.
     */
    @Override
    protected void initTitleBar() {
        titleText = findViewById(R.id.tv_titlebar_title);
        backButton = findViewById(R.id.iv_titlebar_left);
        saveButton = findViewById(R.id.tv_titlebar_right);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void addListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUserInfo updateSuccess = new UpdateUserInfo();
                updateSuccess.setMemo(memoEdit.getText().toString().trim());
                EventBus.getDefault().post(updateSuccess);
                finish();
            }
        });

        memoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than 30 characters is cut to its first 30 with a toast, and the
                // setText call fires this watcher again with 30 characters. Otherwise the counter
                // shows how many characters are left; for example, 12 typed shows 18.
                if (s.length() > 30) {
                    showToast("输入字符不能超过30个");
                    memoEdit.setText(s.subSequence(0, 30));
                    memoCounter.setText("0");
                } else {
                    memoCounter.setText(String.format("%s", 30 - s.length()));
                }
            }
        });

    }

    @Override
    protected void beginAction() {
        if (!TextUtils.isEmpty(memo)) {
            memoEdit.setText(memo);
            memoEdit.setSelection(memoEdit.getText().toString().length());
        }
    }

    @Override
    public void onLogicCallback(UIGeter returnObj, int status) {
        // Closes the loading dialog first, if it is showing, for every status.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        switch (status) {
            case 40002:
                ToastUtils.showToast(this, returnObj.getMessage());
                break;
            case 100002:
                ToastUtils.showToast(this, returnObj.getMessage());
                UpdateUserInfo updateSuccess = new UpdateUserInfo();
                updateSuccess.setMemo(memoEdit.getText().toString().trim());
                EventBus.getDefault().post(updateSuccess);
                finish();
                break;
        }
    }
}
