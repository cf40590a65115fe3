/*
 * Shows a dialog listing numbered community rules, each row built in code as a small circled
 * number followed by the rule text. The layout and close button are set up in the constructor, so
 * setRules can be called before show. Colors and the circle background come from SkinManager, so
 * they follow its current skin. Each call appends rows without clearing earlier ones.
 */
package com.zaltatro.moe.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.lang.ref.WeakReference;

public class CommunityRuleDialog extends Dialog {
    /**
     * The context is held through a WeakReference and read back with get() each time setRules
     * creates a view or converts a dimension.
     */
    private WeakReference<Context> contextRef;
    private LinearLayout ruleContainer;

    public CommunityRuleDialog(Context context) {
        super(context, R.style.dialogStyle);
        contextRef = new WeakReference<>(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_community_rule);
        ruleContainer = findViewById(R.id.layoutGroup);
        findViewById(R.id.bt_logout_dailog_exit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
    }

    public void setRules(String[] rules) {
        // Dimensions are converted once per call. 8dp is both the gap after the number and the
        // rule's line spacing, 16dp is the circle's side, and 0.5dp is a small top margin on the
        // circle.
        int orderSpace = DimenUtils.dpToPx(contextRef.get(), 8.0f);
        int orderSize = DimenUtils.dpToPx(contextRef.get(), 16.0f);
        int orderBaseline = DimenUtils.dpToPx(contextRef.get(), 0.5f);
        for (int i = 0; i < rules.length; i++) {
            LinearLayout lineGroup = new LinearLayout(contextRef.get());
            lineGroup.setOrientation(LinearLayout.HORIZONTAL);
            TextView order = new TextView(contextRef.get());
            // Labels start at 1, so the third rule is numbered 3; the empty-string concatenation
            // turns the int into text.
            order.setText("" + (i + 1));
            order.setGravity(Gravity.CENTER);
            order.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_t4));
            order.setBackground(SkinManager.getInstance().getDrawable(R.drawable.b_shape_circle_t1));
            order.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            // Font padding and view padding are turned off so the 13dp digit fits within the fixed
            // 16dp circle.
            order.setIncludeFontPadding(false);
            order.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams orderParams = new LinearLayout.LayoutParams(
                    orderSize,
                    orderSize);
            orderParams.rightMargin = orderSpace;
            orderParams.topMargin = orderBaseline;
            lineGroup.addView(order, orderParams);
            TextView ruleText = new TextView(contextRef.get());
            ruleText.setText(rules[i]);
            ruleText.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_t1));
            ruleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // The extra 8dp spacing applies between wrapped lines of one rule. The row's topMargin
            // below puts the same 8dp between rules.
            ruleText.setLineSpacing(orderSpace, 1.0f);
            lineGroup.addView(ruleText);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.LEFT;
            textParams.topMargin = orderSpace;
            ruleContainer.addView(lineGroup, textParams);
        }

    }
}
