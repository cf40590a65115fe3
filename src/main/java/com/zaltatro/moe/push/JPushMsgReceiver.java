/*
 * Handles JPush results for alias, tag, tag-check and mobile-number operations, logging alias and
 * tag results in debug builds. When a tag result carries one of four error codes, it starts a
 * retry on a new thread. That thread waits 30 seconds and then issues the operation chosen by the
 * result's sequence number, passing the same sequence to the new call.
 */
package com.zaltatro.moe.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.zaltatro.framework.component.debug.KGLog;

public class JPushMsgReceiver extends JPushMessageReceiver {
    /**
     * Each call starts its own thread, so several failures can leave several retries waiting at
     * once. A sequence outside the four listed values is not retried. Any exception, including an
     * interrupted sleep, is only printed.
     */
    private void retryTagOperation(final Context context, final JPushMessage message) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Waits 30 000 ms on the new thread, so the receiver's callback returns at
                    // once instead of blocking.
                    Thread.sleep(1000 * 30);

                    int sequence = message.getSequence();
                    // Sequences 1002 and 1007 both re-add the message's tags, 1003 clears tags and
                    // 1005 sets the alias. The retry reuses the sequence, so a repeated failure
                    // maps to the same operation again.
                    if (sequence == 1002 || sequence == 1007) {
                        JPushInterface.addTags(context, sequence, message.getTags());
                    } else if (sequence == 1003) {
                        JPushInterface.cleanTags(context, sequence);
                    } else if (sequence == 1005) {
                        JPushInterface.setAlias(context, sequence, message.getAlias());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    @Override
    public void onAliasOperatorResult(Context arg0, JPushMessage arg1) {
        super.onAliasOperatorResult(arg0, arg1);
        if (KGLog.isDebug())
            KGLog.d("JPush", "alias相关操作：" + arg1.toString());

    }

    @Override
    public void onCheckTagOperatorResult(Context context, final JPushMessage message) {
        super.onCheckTagOperatorResult(context, message);

    }

    @Override
    public void onMobileNumberOperatorResult(Context arg0, JPushMessage arg1) {
        super.onMobileNumberOperatorResult(arg0, arg1);
    }

    @Override
    public void onTagOperatorResult(final Context context, final JPushMessage message) {
        super.onTagOperatorResult(context, message);
        if (KGLog.isDebug())
            KGLog.d("JPush", "tag相关操作：" + message.toString());
        int errorCode = message.getErrorCode();
        // Codes 6002, 6011, 6020 and 6021 all trigger the same retry. Any other code, success
        // included, ends here with no action.
        switch (errorCode) {
        case 6002:
            retryTagOperation(context, message);
            break;
        case 6011:
            retryTagOperation(context, message);
            break;
        case 6020:
            retryTagOperation(context, message);
            break;
        case 6021:
            retryTagOperation(context, message);
            break;
        }

    }
}
