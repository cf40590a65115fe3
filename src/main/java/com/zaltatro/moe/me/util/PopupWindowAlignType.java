/*
 * Source-retained annotation holding int codes for pop-up alignment: left 1, right 2, and -1 for
 * none.
 */
package com.zaltatro.moe.me.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PopupWindowAlignType {
    int FIRST_POP_TYPE_LEFT = 1;
    int FIRST_POP_TYPE_RIGHT = 2;
    int FIRST_POP_TYPE_NONE = -1;
}
