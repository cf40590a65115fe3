/*
 * Shows a full-width, bottom-anchored dialog holding a vertical list of text rows plus a cancel
 * row, and reports which row was tapped. The layout is inflated in the constructor, so setItems
 * can be called before show; each call rebuilds the rows from the given strings. A row tap
 * dismisses the dialog and then passes the view and the row's own text, stored as its tag, to the
 * ItemClickListener. Subclasses rely on that text to tell actions apart.
 */
package com.zaltatro.moe.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.List;

public class BottomListDialog extends Dialog {
    protected Context context;
    private LinearLayout itemLayout;
    private TextView cancelButton;
    private ItemClickListener listener;
    public BottomListDialog(Context context) {
        super(context, R.style.shareV2Dialog);
        this.context = context;
        initViews();
    }
    public void setItems(List<String> items) {
        // Clearing first makes repeated calls replace the rows instead of appending to them. An
        // empty list leaves only the cancel row.
        itemLayout.removeAllViews();
        for (int i=0;i<items.size();i++) {

            // The row is inflated with the container as parent but not attached, so the item
            // layout's params apply when addView runs below.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_base_bottom_dialog_item, itemLayout, false);
            // The text is stored as the tag so the click handler can report it without capturing
            // the loop index. Duplicate strings give identical tags and cannot be told apart.
            textView.setTag(items.get(i));
            textView.setText(items.get(i));
            textView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dismiss();
                    if (listener!=null) {
                        listener.onItemClick(v, (String) v.getTag());
                    }
                }
            });
            itemLayout.addView(textView);
        }

    }

    private void initViews() {
        setContentView(R.layout.dialog_cmy_del_comment);
        itemLayout = findViewById(R.id.item_layout);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Setting the width to the full screen width makes the list span edge to edge at the
        // bottom.
        lp.width = ScreenUtils.getScreenWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
    public interface ItemClickListener {
        void onItemClick(View v, String tag);
    }
}
