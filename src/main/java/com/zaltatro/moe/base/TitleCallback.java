/*
 * Title setter that accepts either text or a string resource id.
 */
package com.zaltatro.moe.base;

public interface TitleCallback {
    void setTitleText(CharSequence title);

    void setTitleRes(int resId);
}
