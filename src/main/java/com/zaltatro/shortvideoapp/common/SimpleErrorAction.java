/*
 * RxJava Action1 that logs whatever value it is given at error level and does nothing else.
 */
package com.zaltatro.shortvideoapp.common;

import com.zaltatro.shortvideo.common.utils.LogUtil;

import rx.functions.Action1;

public class SimpleErrorAction<T> implements Action1<T> {
    @Override
    public void call(T fxError) {
        LogUtil.error("SimpleErrorAction", "call() called with: t = [" + fxError + "]");
    }
}
