/*
 * Builds the cut-music panel's views on top of the delegate's cut state and keeps the two in step.
 * attachView builds the panel once, hidden, at the bottom of a root ViewGroup. updateView copies
 * the delegate's start, end and largest start into the bar and the text, and setViewVisible shows
 * or hides the panel. The user's bar moves write the start back through setStartMs, and the two
 * buttons hand over to the delegate's cancel() and confirm(). onDestroy takes the panel off its
 * parent and drops it, so updateView and setViewVisible do nothing until a new attachView.
 */
package com.zaltatro.shortvideoapp.module.cutmuisc;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

import java.util.Locale;

/**
 * The cut-music panel's view, laid over the bottom of the root view it is attached to: the
 * chosen part as text, a bar that moves its start over the song, and cancel / confirm.
 */
public class CutMusicPanel extends CutMusicDelegate implements SeekBar.OnSeekBarChangeListener {

    private LinearLayout panel;
    private TextView rangeText;
    private SeekBar startBar;

    public CutMusicPanel(Activity activity, RecordSession session) {
        // Lyric mode is read from the session; a null session gives false instead of a call on
        // null.
        this(activity, session, session != null && session.hasLyricMode());
    }

    CutMusicPanel(Activity activity, RecordSession session, boolean lyricMode) {
        super(activity, session, lyricMode);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        // The panel is built only once and only on a ViewGroup: a second attach keeps the panel
        // already added, and a view that is not a group gets no panel.
        if (!(view instanceof ViewGroup) || panel != null) {
            return;
        }
        Activity activity = getActivity();
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xCC000000);
        // 16 dp is converted to pixels, e.g. 32 px at density 2.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(pad, pad, pad, pad);
        // A clickable panel takes the touches made on it, so taps do not fall through to the views
        // beneath.
        panel.setClickable(true);

        rangeText = new TextView(activity);
        rangeText.setTextColor(Color.WHITE);
        rangeText.setGravity(Gravity.CENTER);
        panel.addView(rangeText);

        startBar = new SeekBar(activity);
        startBar.setOnSeekBarChangeListener(this);
        panel.addView(startBar);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 on both buttons gives each an equal half of the row.
        buttons.addView(makeButton("取消", 0xFF555555, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(makeButton("确定", 0xFFFF2D55, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(buttons);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The panel starts hidden; only setViewVisible(true) shows it.
        panel.setVisibility(View.GONE);
        ((ViewGroup) view).addView(panel, params);
        // The bar and text are filled with the current cut straight away, not at the first later
        // update.
        updateView();
    }

    private TextView makeButton(String text, int color, View.OnClickListener listener) {
        TextView button = new TextView(getActivity());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setGravity(Gravity.CENTER);
        int pad = Math.round(10 * getActivity().getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    protected void updateView() {
        if (panel == null) {
            return;
        }
        // The max is set before the progress, because the bar clamps progress to its max and a
        // start beyond the old max would be cut down; both long values are narrowed to int ms.
        startBar.setMax((int) getMaxStartMs());
        startBar.setProgress((int) getStartMs());
        rangeText.setText(String.format(Locale.getDefault(), "%s - %s",
                formatTime(getStartMs()), formatTime(getEndMs())));
    }

    @Override
    protected void setViewVisible(boolean visible) {
        if (panel != null) {
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // The panel is removed only while it still has a ViewGroup parent; nulling it afterwards
        // turns later view calls into no-ops.
        if (panel != null && panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        panel = null;
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves are written back, because the setProgress in updateView also fires this
        // callback and must not feed its own value into the delegate.
        if (fromUser) {
            setStartMs(progress);
            // The text is rebuilt from getStartMs after the write, so it shows the start the
            // delegate now holds rather than the raw progress.
            rangeText.setText(String.format(Locale.getDefault(), "%s - %s",
                    formatTime(getStartMs()), formatTime(getEndMs())));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Whole seconds are shown as minutes and seconds, e.g. 125000 ms gives "02:05"; minutes are
     * not folded into hours, so 3725 s gives "62:05".
     */
    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
