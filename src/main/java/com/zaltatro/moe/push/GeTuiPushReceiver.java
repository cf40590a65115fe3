/*
 * Receives broadcasts in onReceive and takes no action on them.
 */
package com.zaltatro.moe.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeTuiPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
