/*
 * A bottom list dialog that starts with a single report entry and receives a block or unblock
 * entry from updateBlockOption.
 */
package com.zaltatro.moe.me.dialog;

import android.content.Context;

import com.zaltatro.moe.community.dialog.BottomListDialog;

import java.util.ArrayList;

public class ReportBlockDialog extends BottomListDialog {
    private ArrayList<String> options = new ArrayList<>();

    public ReportBlockDialog(Context context) {
        super(context);
        initViews();
    }

    /**
     * A value of 0 adds the block label and any other value adds the unblock label; each call
     * appends, so two calls leave three items.
     */
    public void updateBlockOption(int black) {
        if (black == 0) {
            options.add("拉黑");
        } else {
            options.add("取消拉黑");
        }

        setItems(options);
    }

    private void initViews() {
        options.clear();
        options.add("举报");

        setItems(options);
    }
}
