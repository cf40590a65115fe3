/*
 * Lets the user write a report reason and submit it for a target identified by intent extras.
 * startActivity packs the user id, source type and source id, and getCreateData reads them back.
 * The submit click checks the text before handing it to SubmitRequest, with this activity as the
 * callback. A loading dialog covers the request, and closing it cancels network calls tagged with
 * this screen's TAG. The success and fail callbacks close the dialog and show the returned
 * message, and only success finishes the screen.
 */
package com.zaltatro.moe.me.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.common.request.SubmitRequest;
import com.zaltatro.moe.widget.dialog.LoadingDialog;

/**
 * @Description:举报页面
 */
public class ReportActivity extends SingBaseCompatActivity implements SubmitRequest.ResultCallback {

    private TextView submitButton;

    private EditText contentEdit;

    private EditText contactEdit;

    private String content;

    private LoadingDialog progressDialog;

    private String userId;

    /**
     * Falls back to 0 when the extra is absent.
     */
    private int sourceType;

    private String sourceId;

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * createLogic returns null and onLogicCallback is empty, so results arrive only through the
     * SubmitRequest callbacks.
     */
    @Override
    protected BaseLogic creatLogic() {
        return createLogic();
    }

    protected ListJsonParser createLogic() {
        return null;
    }

    @Override
    public void onLogicCallback(UIGeter allData, int callbackType) {

    }


    /**
     * @param userId      用户id
     * @param source_type 来源类型
     * @param source_id   来源id
     */
    public static void startActivity(Context context, String userId, int source_type, String source_id) {

        // These extra keys must match the ones read in getCreateData.
        Intent intent = new Intent();
        intent.setClass(context, ReportActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("source_type", source_type);
        intent.putExtra("source_id", source_id);
        context.startActivity(intent);
    }

    @Override
    protected void getCreateData(Intent intent) {
        userId = intent.getStringExtra("user_id");
        sourceType = intent.getIntExtra("source_type", 0);
        sourceId = intent.getStringExtra("source_id");
    }

    @Override
    protected void initClass() {

        progressDialog = new LoadingDialog(this);
        // Touching outside dismisses the dialog, which fires the dismiss listener below and
        // cancels the pending request.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {


            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves key handling, such as back, to the dialog's default
                // behaviour.
                return false;
            }


        });

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancels every OkHttp call tagged with TAG. This also runs when success or fail
                // closes the dialog, because cancel leads to dismiss.
                OkHttpClientUtil.getInstall().cancelTag(TAG);
            }
        });
    }

    @Override
    protected void findViews() {

        initTitleBar();
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        contactEdit = (EditText) findViewById(R.id.contactEdit);
        submitButton = (TextView) findViewById(R.id.btu);
    }


    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        titleText.setText("举报反馈");
        // The contact field is hidden, so only the reason is sent.
        contactEdit.setVisibility(View.GONE);
    }

    @Override
    protected void addListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is judged on trimmed text, so input that is only whitespace is
                // rejected.
                if (TextUtils.isEmpty(contentEdit.getEditableText().toString().trim())) {
                    showToast("请输入举报原因");
                    contentEdit.requestFocus();
                    return;
                }

                // The 200 limit is checked on untrimmed text. So 198 characters plus three
                // trailing spaces (201) is rejected, even though only 198 would be sent.
                if (contentEdit.getEditableText().toString().length() > 200) {
                    showToast("最多可输入200字符");
                    contentEdit.requestFocus();
                    return;
                }

                progressDialog.showWithMessage("正在提交,请稍候...");
                content = contentEdit.getText().toString().trim();
                // Sends the trimmed reason with the target fields from the intent; the outcome
                // comes back via success or fail on this activity.
                SubmitRequest.create().submit(userId, 6, sourceType, sourceId, content, getSourcePath(), ReportActivity.this);

            }
        });

    }

    @Override
    public void finish() {
        // Hides the keyboard before every finish, including the one after a successful submit.
        hideKeyboard(this);
        super.finish();
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_report;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void success(String msg) {
        progressDialog.cancel();
        showToast(msg);
        finish();
    }

    @Override
    public void fail(String errMsg) {
        // The screen stays open on failure so the reason can be edited and resent.
        progressDialog.cancel();
        showToast(errMsg);
    }
}
