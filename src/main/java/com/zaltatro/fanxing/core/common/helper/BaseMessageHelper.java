package com.zaltatro.fanxing.core.common.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.widget.ResizeLayout;

/**
 * A message input bar built inside contentView: a text field and a send button. Send hands the
 * trimmed text to showMessage, or calls onEmptyMessage when there is none; the bar closes when
 * the keyboard closes.
 */
public abstract class BaseMessageHelper {
    protected final Activity activity;
    protected final Handler handler;
    private final View contentView;
    private final EditText input;
    private static final String DEFAULT_HINT = "说点什么吧";

    public BaseMessageHelper(Activity activity, View contentView, Handler handler) {
        this.activity = activity;
        this.contentView = contentView;
        this.handler = handler;
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(activity);
        input.setHint(DEFAULT_HINT);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(activity);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                input.setText("");
                if (text.isEmpty()) {
                    onEmptyMessage();
                } else {
                    showMessage(text);
                }
            }
        });
        bar.addView(send);
        if (contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).addView(bar);
        }
        contentView.setVisibility(View.GONE);
    }

    /** Called with the text the user sent. */
    protected abstract void showMessage(String msg);

    /** Called when the user sent an empty text. */
    protected abstract void onEmptyMessage();

    public void showInput() {
        input.setHint(DEFAULT_HINT);
        open();
    }

    /** Opens the bar with hint (such as "回复name:") in the empty field. */
    public void setReplyHint(String hint) {
        input.setHint(hint);
        open();
    }

    public void hideInput() {
        contentView.setVisibility(View.GONE);
        imm().hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /** Closes an open bar; true when the back key was used for that. */
    public boolean handleBackKey() {
        if (contentView.isShown()) {
            hideInput();
            return true;
        }
        return false;
    }

    /** What the page's ResizeLayout reports: a closed keyboard closes the bar. */
    public void onResize(int state, int heightChange) {
        if (state == ResizeLayout.KEYBOARD_HIDE && contentView.isShown()) {
            hideInput();
        }
    }

    private void open() {
        contentView.setVisibility(View.VISIBLE);
        input.requestFocus();
        imm().showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    private InputMethodManager imm() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
