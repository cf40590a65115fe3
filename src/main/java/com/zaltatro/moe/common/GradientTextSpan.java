/*
 * Span that paints text with a vertical linear gradient, from startColor at y 0 to endColor at the
 * font's descent minus ascent; it repeats beyond that height.
 */
package com.zaltatro.moe.common;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class GradientTextSpan extends CharacterStyle implements UpdateAppearance {

    private int startColor;
    private int endColor;
    private LinearGradient gradient;

    public GradientTextSpan(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }


    @Override
    public void updateDrawState(TextPaint tp) {
        // Built on the first draw from that paint's font metrics and reused afterwards, so a later
        // change of text size keeps the first height.
        if (gradient == null) {
            Paint.FontMetrics m = tp.getFontMetrics();
            float height = m.descent - m.ascent;
            gradient = new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.REPEAT);
        }
        tp.setShader(gradient);
    }
}
