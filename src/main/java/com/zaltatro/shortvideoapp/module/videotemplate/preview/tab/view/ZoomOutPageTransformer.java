/*
 * Animates ViewPager pages by shrinking and fading them as they move away from the centre slot,
 * with a slight shift back toward the middle.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 缩放+渐变动画
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= 1) { // [-Infinity,1]
            // Scale runs from 1.0 at the centre down to 0.89 at one page away, alpha from 1 to
            // 0.5; at position 0.5 scale is about 0.945 and alpha 0.75.
            final float scale = 0.89f + (1 - Math.min(Math.abs(position), 1f)) * 0.110000014f;
            float alpha = 0.5f + (1 - Math.min(Math.abs(position), 1f)) * 0.5f;
            page.setScaleX(scale);

            // Side pages are nudged toward the centre by twice the scale in pixels, about 2px.
            if (position > 0) {
                page.setTranslationX(-scale * 2);
            } else if (position < 0) {
                page.setTranslationX(scale * 2);
            }

            page.setScaleY(scale);
            page.setAlpha(alpha);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleX(0.89f);
            page.setScaleY(0.89f);
            page.setAlpha(0.5f);
        }
    }
}
