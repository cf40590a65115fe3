/*
 * Returns 1 when MeNewsState reports any notice, and 0 otherwise.
 */
package com.zaltatro.moe.utils;

import com.zaltatro.moe.me.ui.MeNewsState;

public class VisitorUtils {
    public static int getVisitorFlag(){
        return MeNewsState.INSTANCE.hasAnyNotice() ? 1 : 0;
    }
}
