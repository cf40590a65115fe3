/*
 * A form for applying to manage a block, either as type 1 (申请大版主) or type 2 (申请小版主), with the
 * type's default tips unless custom tips are passed. The static starter passes block id, type and
 * tips as extras, and getCreateData closes the screen when the type or block id is missing. The
 * reason text is capped at 500 characters by LengthLimitWatcher. Submitting, by button or Enter
 * key, shows a loading dialog and calls HotRankLogic.applyForManager. onLogicCallback hides the
 * dialog, shows any server message, and closes the screen only for action 1.
 */
package com.zaltatro.moe.community.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.LengthLimitWatcher;
import com.zaltatro.moe.community.logic.HotRankLogic;
import com.zaltatro.moe.community.widget.NestedScrollView;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;

public class CommunityApplyManagerActivity extends SingBaseCompatActivity implements TextWatcher {

    public static final int MANAGER_TYPE_B = 1;
    public static final String KEY_BLOCK_ID = "key_block_id";
    public static final String KEY_MANAGER_TYPE = "key_manager_type";
    public static final String KEY_TIPS = "key_tips";
    public static final int MANAGER_TYPE_S = 2;
    /**
     * Tips may be null or empty; initViews then falls back to the type's default text.
     */
    public static void toCommunityApplyManagerActivity(Context context, String blockId, int  managerType, String tips) {
        Intent intent = new Intent(context, CommunityApplyManagerActivity.class);
        intent.putExtra(KEY_BLOCK_ID, blockId);
        intent.putExtra(KEY_TIPS, tips);
        intent.putExtra(KEY_MANAGER_TYPE, managerType);
        context.startActivity(intent);
    }

    private BoldTextView titleText3;
    private TextView tipsText;
    private EditText editText;
    private TextView hintText;
    private TextView submitButton;
    private NestedScrollView scrollView;
    private LoadingDialog2 loadingDialog;

    private String tips;
    //1 申请大版，2申请小版
    private int managerType = -1;
    private String blockId = "";


    @Override
    protected BaseLogic creatLogic() {
        return createApplyLogic();
    }



    @Override
    protected void initClass() {

    }


    /**
     * Returned as the base logic; submitApply casts logic back to HotRankLogic.
     */
    protected HotRankLogic createApplyLogic() {
        return new HotRankLogic(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        // -1 is the default when the extra is absent and counts as a missing type.
        managerType = intent.getIntExtra(KEY_MANAGER_TYPE, -1);
        blockId = intent.getStringExtra(KEY_BLOCK_ID);
        tips = intent.getStringExtra(KEY_TIPS);
        // A null or empty block id also closes the screen.
        if (managerType == -1
                ||TextUtils.isEmpty(blockId)) {
            showToast("参数错误");
            finish();
        }
    }

    @Override
    protected void findViews() {
        initTitleBar();
        titleText3 = (BoldTextView) findViewById(R.id.titleTv);
        tipsText = (TextView) findViewById(R.id.tipsTv1);
        editText = (EditText) findViewById(R.id.mEditText);
        hintText = (TextView) findViewById(R.id.hintTv);
        submitButton  = (TextView) findViewById(R.id.subTv);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
    }

    @Override
    protected void initViews() {
        titleText.setText("申请管理员");
        editText.addTextChangedListener(new LengthLimitWatcher(editText, 500, "客官，只能输入500个字哦"));

        editText.addTextChangedListener(this);

        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitApply();
            }
        });

        // A type other than 1 or 2 leaves the heading and tips as laid out.
        switch (managerType){
            case MANAGER_TYPE_B :
                titleText3.setText("申请大版主");
                tipsText.setText(
                        TextUtils.isEmpty(tips)?"大版主可是圈子的掌舵人，从圈子规划到资料审核，都需要你的运筹决策哦！":tips
                );
                break;

            case MANAGER_TYPE_S :
                titleText3.setText("申请小版主");
                tipsText.setText(
                        TextUtils.isEmpty(tips)?"小版主就是圈子的风纪委员，可辅助大版主，做好圈子规划、资料审核哦！":tips
                );
                break;
        }


    }

    @Override
    protected void addListeners() {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed, so it submits the form instead of inserting a newline.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void beginAction() {

        // Resets the scroll to the top 100 ms after start.
        submitButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 100);
    }

    @Override
    public void onLogicCallback(final UIGeter uiGeter, final int action) {
        switch (action) {
            // Action 1 shows any message and closes the screen.
            case 1:
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(uiGeter.getMessage())) {
                    showToast(uiGeter.getMessage());
                }
                finish();
                break;
            // These codes only show the server message and keep the form open so the user can
            // retry.
            case 32501:
            case 32503:
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(uiGeter.getMessage())) {
                    showToast(uiGeter.getMessage());
                }
                break;
            case 32502:
            case 32504:
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(uiGeter.getMessage())) {
                    showToast(uiGeter.getMessage());
                }

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The hint shows only while the field is empty.
        if (s.length() == 0) {
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }


    /**
     * Created lazily; the dismiss listener clears the field so the next call builds a new dialog.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }

        if (loadingDialog != null&& !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Cancel also fires the dismiss listener, which clears the field too.
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    private void submitApply() {
        String reason = editText.getText().toString();
        // Only a zero-length reason is rejected; text of spaces is sent as is.
        if (TextUtils.isEmpty(reason)) {
            showToast("请填写申请原因");
            return;
        }
        showLoadingDialog();

        ((HotRankLogic) logic).applyForManager(blockId,managerType,reason);

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_apply_manager;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

}
