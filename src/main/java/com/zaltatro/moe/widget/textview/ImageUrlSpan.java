/*
 * Clickable text span that opens LookBigImgActivity with its stored url when tapped and draws
 * without the default link underline.
 */
package com.zaltatro.moe.widget.textview;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaltatro.moe.lookbigimg.LookBigImgActivity;

public class ImageUrlSpan extends ClickableSpan {

    private String url;
    public ImageUrlSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        LookBigImgActivity.toStartActivity(widget.getContext(),url);
    }

    @Override
    public CharacterStyle getUnderlying() {

        return super.getUnderlying();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // ClickableSpan's own updateDrawState is not called, so the link colour is not applied
        // either.
        ds.setUnderlineText(false);

    }
}
