/*
 * Cycles through a list of one-line texts in a TextSwitcher, sliding each new one up from below.
 * setAnimTime installs the view factory and the in/out animations. setTextStillTime starts a
 * Handler loop that shows the next entry and reposts itself after the given delay. setAnimTime
 * must come before setTextStillTime, because only it installs the factory that builds the
 * switcher's TextViews. A click reports the index of the entry shown.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * 垂直滚动的Textview
 */

public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private ArrayList<String> textList;

    private Context context;

    private float textSize = 16;//字体大小（sp）

    private int padding = 5;

    private int textColor = Color.BLACK;//字体颜色

    private int maxLines = 2;//最大行数

    private Handler handler;

    private int currentIndex = -1;

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textList = new ArrayList<>();
    }

    public VerticalTextview(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * 设置动画时间
     *
     * @param time 毫秒
     */
    public void setAnimTime(long time) {
        this.setFactory(this);
        // The distance reuses the time value as pixels: time 300 slides in from 300 px below and
        // out to 300 px above, each over 300 ms.
        Animation in = new TranslateAnimation(0, 0, time, 0);
        in.setDuration(time);
        in.setInterpolator(new AccelerateInterpolator());
        Animation out = new TranslateAnimation(0, 0, 0, -time);
        out.setDuration(time);
        out.setInterpolator(new AccelerateInterpolator());
        this.setInAnimation(in);
        this.setOutAnimation(out);
    }

    public void setTextStillTime(final long time) {
        // Clears the old handler's pending messages so two loops never run at once.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (textList.size() > 0) {
                            // currentIndex keeps growing and the modulo wraps it: with 3 texts it
                            // shows 0, 1, 2, 0 and so on.
                            currentIndex++;
                            setText(textList.get(currentIndex % textList.size()));
                        }
                        // Reschedules even with an empty list, so entries given later through
                        // setTextList appear on the next tick.
                        handler.sendEmptyMessageDelayed(0, time);
                        break;
                    case 1:
                        handler.removeMessages(0);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(0);

    }

    public void setTextList(ArrayList<String> lists) {
        textList.clear();
        textList.addAll(lists);
        // Reset to -1 so the next tick shows entry 0; until then, clicks are ignored.
        currentIndex = -1;
    }

    @Override
    public View makeView() {
        // The switcher calls this to build its children; each click maps currentIndex back into
        // the list with the same modulo.
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        t.setMaxLines(1);
        t.setPadding(padding, padding, padding, padding);
        t.setTextColor(textColor);
        t.setTextSize(textSize);
        t.setClickable(true);
        t.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null && textList.size() > 0 && currentIndex != -1) {
                    itemClickListener.onItemClick(currentIndex % textList.size());
                }
            }
        });
        return t;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the cycle; after reattaching, it stays stopped until setTextStillTime is called
        // again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
