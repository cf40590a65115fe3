/*
 * Builds a numeric keypad from a layout, pins it to the bottom of a parent view and forwards taps
 * to a KeyboardCallback. The constructor inflates and attaches the keypad at once, and bindKeys
 * finds the keys row by row, labels the digits and wires them. Digit and cancel taps pass the
 * tapped key's text to addWord through keyListener, and the delete key calls deleteWord; with no
 * callback set, taps are dropped. show and hide only toggle the visibility of the view added in
 * the constructor.
 */
package com.zaltatro.fanxing.modul.input;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

/**
 * 数字软键盘
 */
public class StarbeansKeyboard {

    private View parent;
    private View view;
    private KeyboardCallback callback;
    private Context context;

    /**
     * When the keypad is attached, parent is cast to RelativeLayout, so any other view type throws
     * ClassCastException.
     */
    public StarbeansKeyboard(View parent, Context context) {
        this.parent = parent;
        this.context = context;
        inflateKeyboard();
    }

    private TextView oneKey;
    private TextView twoKey;
    private TextView threeKey;
    private TextView fourKey;
    private TextView fiveKey;
    private TextView sixKey;
    private TextView sevenKey;
    private TextView eightKey;
    private TextView nineKey;
    private TextView zeroKey;
    private View deleteKey;
    private TextView cancelKey;

    private void inflateKeyboard() {
        view = View.inflate(context, R.layout.fx_starbeans_keyboard_layout, null);
        bindKeys(view);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The keypad fills the parent's width and sits on its bottom edge.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        view.setLayoutParams(lp);
        ((RelativeLayout) parent).addView(view);
    }

    private void bindKeys(View view) {
        // Each row reuses the same item ids, so keys are looked up inside their own row; a lookup
        // on the whole view could not tell the rows apart.
        View line1, line2, line3, line4;

        line1 = (View) view.findViewById(R.id.fx_starbeans_keyboard_layout1);
        line2 = (View) view.findViewById(R.id.fx_starbeans_keyboard_layout2);
        line3 = (View) view.findViewById(R.id.fx_starbeans_keyboard_layout3);
        line4 = (View) view.findViewById(R.id.fx_starbeans_keyboard_layout4);

        oneKey = (TextView) line1.findViewById(R.id.fx_keyboard_item1);
        twoKey = (TextView) line1.findViewById(R.id.fx_keyboard_item2);
        threeKey = (TextView) line1.findViewById(R.id.fx_keyboard_item3);

        fourKey = (TextView) line2.findViewById(R.id.fx_keyboard_item1);
        fiveKey = (TextView) line2.findViewById(R.id.fx_keyboard_item2);
        sixKey = (TextView) line2.findViewById(R.id.fx_keyboard_item3);

        sevenKey = (TextView) line3.findViewById(R.id.fx_keyboard_item1);
        eightKey = (TextView) line3.findViewById(R.id.fx_keyboard_item2);
        nineKey = (TextView) line3.findViewById(R.id.fx_keyboard_item3);

        // Bottom row order: item1 is cancel, item2 is zero and item3 is delete.
        zeroKey = (TextView) line4.findViewById(R.id.fx_keyboard_item2);
        deleteKey = line4.findViewById(R.id.fx_keyboard_item3);
        cancelKey = (TextView) line4.findViewById(R.id.fx_keyboard_item1);


        // These labels are exactly what keyListener passes on, so changing one changes what
        // addWord receives.
        zeroKey.setText("0");
        oneKey.setText("1");
        twoKey.setText("2");
        threeKey.setText("3");
        fourKey.setText("4");
        fiveKey.setText("5");
        sixKey.setText("6");
        sevenKey.setText("7");
        eightKey.setText("8");
        nineKey.setText("9");

        oneKey.setOnClickListener(keyListener);
        twoKey.setOnClickListener(keyListener);
        threeKey.setOnClickListener(keyListener);
        fourKey.setOnClickListener(keyListener);
        fiveKey.setOnClickListener(keyListener);
        sixKey.setOnClickListener(keyListener);
        sevenKey.setOnClickListener(keyListener);
        eightKey.setOnClickListener(keyListener);
        nineKey.setOnClickListener(keyListener);
        zeroKey.setOnClickListener(keyListener);
        // Cancel shares the digit listener, so its current label text reaches addWord just as a
        // digit's does.
        cancelKey.setOnClickListener(keyListener);
        // Delete keeps its own listener because it is held as a plain View and carries no text to
        // send.
        deleteKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLastWord();
            }
        });
    }

    /**
     * Casts the clicked view to TextView, so it can be attached only to TextViews; the callback
     * receives the key's displayed text.
     */
    public View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String word = ((TextView) view).getText().toString();
            appendWord(word);
        }
    };

    public void appendWord(String word) {
        if (callback != null)
            callback.addWord(word);
    }

    public void deleteLastWord() {
        if (callback != null)
            callback.deleteWord();
    }

    public void setCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    public void show() {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    /**
     * Restores the cancel key's white background and its cancel label.
     */
    public void resetCancelKey() {
        if (cancelKey != null) {
            cancelKey.setBackgroundResource(R.color.fx_white);
            cancelKey.setText(R.string.fx_fastlogin_mobile_code_cancel);
        }
    }

}
