// Stand-in for the Tencent X5 (TBS) web view SDK: ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
