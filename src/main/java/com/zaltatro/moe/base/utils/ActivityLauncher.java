/*
 * Starts activities for a result and delivers it to a callback instead of an onActivityResult
 * override. from attaches a headless RouterFragment tagged "ActivityLauncher" to the activity, or
 * reuses one already there. Each start request is handed to that fragment together with its
 * callback.
 */
package com.zaltatro.moe.base.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.zaltatro.moe.common.view.RouterFragment;

public class ActivityLauncher {
	
	public static ActivityLauncher from(FragmentActivity activity) {
		return new ActivityLauncher(activity);
	}
	
	private Context context;
	private RouterFragment fragment;
	private ActivityLauncher(FragmentActivity activity) {
		this.context = activity;
		fragment = getOrCreateRouterFragment(activity);
	}
	
	private RouterFragment getOrCreateRouterFragment(FragmentActivity activity) {
		RouterFragment fragment = findRouterFragment(activity);
		if (null == fragment) {
			fragment = RouterFragment.newInstance();
			FragmentManager fm = activity.getSupportFragmentManager();
			// commitAllowingStateLoss lets the fragment attach even after state has been saved.
			// executePendingTransactions then makes it findable by tag at once, so a second from()
			// right after reuses it instead of adding another.
			fm.beginTransaction().add(fragment, "ActivityLauncher").commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		return fragment;
	}
	
	private RouterFragment findRouterFragment(FragmentActivity activity) {
		return (RouterFragment) activity.getSupportFragmentManager().findFragmentByTag("ActivityLauncher");
	}
	
	public void startActivity(Class<?> claxx, ActivityResultCallback callback) {
		// A plain start still goes through startActivityForResult, so the callback is registered
		// for the result.
		Intent intent = new Intent(context, claxx);
		startActivityForResult(intent, callback);
	}
	
	public void startActivityForResult(Intent intent, ActivityResultCallback callback) {
		fragment.startActivityForResult(intent, callback);
	}
	
	public static interface ActivityResultCallback {
		void onActivityResult(int resultCode, Intent data);
	}
	
}
