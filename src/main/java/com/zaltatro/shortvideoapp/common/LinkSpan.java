/*
 * Clickable text span that draws its text in a settable color, yellow by default and never
 * underlined, and passes its stored text and link id to a listener on each click.
 * toSpannableString wraps the text in a SpannableString with this span over its full length.
 */
package com.zaltatro.shortvideoapp.common;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 显示一个文字链接，点击链接后，响应一个回调
 */
public class LinkSpan extends ClickableSpan {

    /**
     * May be null; clicks are then ignored.
     */
    private LinkClickListener listener;
    private String text;
    private long linkId;
    private int linkColor = Color.parseColor("#FFDD22");
    private boolean underlined = false;

    public interface LinkClickListener {

        /**
         * 链接被点击时的回调
         */
        void onLinkClick(String text, long linkId);

    }

    public LinkSpan(LinkClickListener listener, String text, long linkId) {
        this.listener = listener;
        this.text = text;
        this.linkId = linkId;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onLinkClick(text, linkId);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the platform link color and underline first; the two lines after it
        // override both.
        super.updateDrawState(ds);
        ds.setColor(linkColor);
        ds.setUnderlineText(underlined);
    }

    /**
     * 设置链接颜色
     */
    public void setLinkColor(int color) {
        this.linkColor = color;
    }

    /**
     * 将文字转换为SpannableString
     */
    public SpannableString toSpannableString() {
        // Null text becomes an empty string, and an empty string gets no span because setSpan over
        // 0..0 is skipped.
        String content = text == null ? "" : text;
        SpannableString spannableString = new SpannableString(content);
        int length = spannableString.length();
        if (length > 0) {
            spannableString.setSpan(this, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

}
