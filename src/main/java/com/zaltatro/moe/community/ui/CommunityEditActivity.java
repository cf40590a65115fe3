/*
 * Edits the description of a community entity passed in the Intent under "key_entity". The text
 * box is prefilled with the current description, capped at 250 characters with a live remaining
 * count, and sent through SendPostLogic.sendSimplePost with the entity id. A loading dialog covers
 * the request; on success the entity's description is updated in place, broadcast on EventBus as
 * an InfoDetailHolder, and the screen closes. The edited flag, set by any text change, decides
 * whether leaving through the close icon or the back key needs confirmation first.
 */
package com.zaltatro.moe.community.ui;

import com.zaltatro.moe.plan.util.keyboard.KeyboardUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.LengthLimitWatcher;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.logic.SendPostLogic;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

/**
 * 编辑吧描述
 */
public class CommunityEditActivity extends SingBaseCompatActivity {
    protected TextView titleText;

    protected ImageView backButton4;

    protected TextView sendButton;
    private EditText contentEdit;
    private TextView contentCountText;

    private CmyInfoListDetailEntity entity;
    private LoadingDialog2 loadingDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Set by every text change and never reset; only confirmExit reads it.
     */
    private boolean edited;

    @Override
    protected void getCreateData(Intent intent) {
        entity = (CmyInfoListDetailEntity) intent.getExtras().getSerializable("key_entity");
    }

    @Override
    protected void findViews() {
        titleText = (TextView) findViewById(R.id.tv_main_title);
        backButton4 = (ImageView) findViewById(R.id.img_main_close3);
        sendButton = (TextView) findViewById(R.id.tv_send);
        contentEdit = (EditText) findViewById(R.id.editText);
        contentCountText = (TextView) findViewById(R.id.tv_content_count);
    }

    @Override
    protected void initViews() {
        titleText.setText("");
        sendButton.setText("");
    }

    @Override
    protected void addListeners() {
        // The LengthLimitWatcher gets the same 250 limit that the counter in the second watcher
        // uses.
        contentEdit.addTextChangedListener(new LengthLimitWatcher(contentEdit, 250, "客官，只能输入250个字哦"));
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                edited = true;
                // Remaining count: with 30 characters, 250 - 30 = 220 is shown; text past the
                // limit gives a negative value, which is shown as 0.
                int countLimit = 250;
                int maxLength = countLimit - s.length();
                if (maxLength > countLimit) {
                    contentCountText.setText(String.valueOf(countLimit));
                } else if (maxLength < 0) {
                    contentCountText.setText(String.valueOf(0));
                } else {
                    contentCountText.setText(String.valueOf(maxLength));
                }
                // The send button is dimmed to half alpha and disabled while the text is empty.
                if (s.length() > 0) {
                    sendButton.setAlpha(1f);
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setAlpha(0.5f);
                    sendButton.setEnabled(false);
                }
            }
        });

        backButton4.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmExit();
            }
        });
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // This dialog is dismissed in onLogicCallback once the logic reports flag 8 or 9.
                showLoadingDialog();
                ((SendPostLogic) logic).sendSimplePost(entity.getId(), contentEdit.getText().toString());
            }
        });
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes Enter, so it triggers a send instead of reaching the
                // text box.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void beginAction() {
        // Posting runs the keyboard request on a later pass of the main thread's message queue,
        // after the current setup has finished.
        contentEdit.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput();
            }
        });
        // This setText goes through any watchers already attached, so the counter and send button
        // reflect the prefilled description, and edited becomes true as well.
        contentEdit.setText(entity.getDescription());
        // Moves the cursor to the end of the prefilled text.
        contentEdit.setSelection(contentEdit.getText().length());

    }

    @Override
    public void onLogicCallback(UIGeter geter, int actionFlag) {
        // 8 成功，9 失败
        if (actionFlag == 8 ||
                actionFlag == 9) {
            dismissLoadingDialog();
            if (!TextUtils.isEmpty(geter.getMessage())) {
                showToast(geter.getMessage());
            }
            // Only success changes the entity and closes the screen; on failure the screen stays
            // open with the text intact so the user can send again.
            if (actionFlag == 8) {
                //回调
                entity.setDescription(contentEdit.getText().toString());
                // The same entity object that was just changed is posted, so subscribers receive
                // the new description without reloading it.
                EventBus.getDefault().post(new InfoDetailHolder(entity, 1));
                finish();
            }
        }
    }

    @Override
    protected BaseLogic creatLogic() {
        return createEditLogic();
    }

    protected SendPostLogic createEditLogic() {
        return new SendPostLogic(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_edit;
    }

    @Override
    protected void initClass() {

    }


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * Closes at once when nothing was edited; otherwise a ConfirmDialog is shown, and the activity
     * finishes only from its confirm callback.
     */
    private void confirmExit() {
        if (!edited) {
            finish();
            return;
        }
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        confirmDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so it goes through the same confirmation as the close icon
        // instead of the default finish.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLoadingDialog() {
        // A new dialog is built after each dismissal because the dismiss listener clears the
        // field; the isShowing check keeps an open dialog from being shown again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }


    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Cancelling also dismisses, which fires the listener set in showLoadingDialog; the
            // field is cleared here too, so a second call does nothing.
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
