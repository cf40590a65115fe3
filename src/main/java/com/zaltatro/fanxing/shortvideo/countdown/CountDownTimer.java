/*
 * Counts down a fixed span on the elapsed-realtime clock, calling onTick about once per interval
 * with the time left and onFinish when it runs out. start fixes the deadline and posts the first
 * message, and the handler then reschedules itself. cancel sets a flag and removes pending
 * messages, and the handler checks that flag first, all under the object lock.
 */
package com.zaltatro.fanxing.shortvideo.countdown;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

abstract public class CountDownTimer {
	private final long millisInFuture;
	private final long countDownInterval;
	private long stopTimeInFuture;
	private boolean cancelled = false;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public final synchronized void cancel() {
		cancelled = true;
		handler.removeMessages(MSG);
	}

	public final synchronized CountDownTimer start() {
		cancelled = false;
		// A zero or negative span calls onFinish at once, with no onTick and no message posted.
		if (millisInFuture <= 0) {
			onFinish();
			return this;
		}
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		handler.sendMessage(handler.obtainMessage(MSG));
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	private static final int MSG = 1;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (CountDownTimer.this) {
				if (cancelled) {
					return;
				}

				final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
				Log.d("CountDownTimer", "handleMessage: millisLeft = " + millisLeft);
				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < countDownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					// The start time is taken before onTick so that onTick's own run time is taken
					// out of the next delay.
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					// take into account user's onTick taking time to execute
					long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0){
						delay += countDownInterval;
					}

					// With an interval of 1000 and an onTick that takes 2300 ms, delay starts at
					// -1300 and the loop raises it to 700, so ticks that were overrun are skipped
					// rather than queued.
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
