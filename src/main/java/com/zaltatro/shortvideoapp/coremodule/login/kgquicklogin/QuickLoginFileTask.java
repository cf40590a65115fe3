/*
 * Decides off the main thread whether the quick-login row should appear. It reads another app's
 * account JSON, either from an encrypted file on external storage or from that app's Base64
 * preferences, depending on the version the app reports. The JSON is handed to the listener's
 * acceptJson on the worker thread, and the task then confirms that an activity handles the
 * quick-login VIEW intent. The resulting flag is set in doInBackground and delivered to onResult
 * on the main thread. Weak references let the activity and listener be collected while the task
 * runs.
 */
package com.zaltatro.shortvideoapp.coremodule.login.kgquicklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.utils.AesUtils;
import com.zaltatro.shortvideo.common.utils.ByteUtils;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.VersionUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class QuickLoginFileTask extends AsyncTask<Integer,Integer,Integer> {
	
	public interface QuickLoginResultListener{
		public void onResult(boolean isShowQuickLogin);
		public boolean acceptJson(String json);
	}
	
	private WeakReference<Activity> activityRef;
	private WeakReference<QuickLoginResultListener> listenerRef;
	/**
	 * This stays false unless every check in checkQuickLogin passes.
	 */
	private boolean isShowQuickLogin;
	
	private String packageName = "";

	public QuickLoginFileTask(Activity context,QuickLoginResultListener listener) {
		activityRef = new WeakReference<>(context);
		listenerRef = new WeakReference<QuickLoginResultListener>(listener);
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		checkInBackground(params);
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}
	
	protected Integer checkInBackground(Integer... params){
		checkQuickLogin();
		return null;
	}
	
	/**
	 * 1.仅检查酷狗手机直播本地文件是否存在
	 * 2.是否可以解析APP的快捷登录链接
	 */
	private void checkQuickLogin() {
		Activity context = activityRef.get();
		// A finishing activity or a missing network ends the check early. onPostExecute still runs
		// and reports false.
		if(context == null || context.isFinishing())
			return;
		
		if(!DeviceUtil.isNetworkAvailable(context.getApplicationContext())){
			return;
		}
		
		String json = "";
		
		// For a reported version of 3 or more, only the encrypted file is read. Below that,
		// preferences are tried first; for example, version 2 with empty preferences still falls
		// back to the file.
		if (VersionUtils.toInt(DisplayUtils.readPackageString(context, packageName, "quick_login_version")) 
				>= 3) {
			json = decryptQuickLoginFile();
		}else{
			json = readSharedPreferenceJson(context);
			if(TextUtils.isEmpty(json)){
				json = decryptQuickLoginFile();
			}
		}

		Logger.debug("","file json = "+json);
		
		QuickLoginResultListener listener = listenerRef.get();
		
		// acceptJson runs on this worker thread, so the entity parse and its preference writes
		// happen off the main thread.
		if(listener != null && !TextUtils.isEmpty(json) && listener.acceptJson(json)){
			Intent data = new Intent("android.intent.action.VIEW", Uri.parse("kugou://start.quicklogin"));
			List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(data, 0);
			// The row is shown only when the JSON is accepted and the other app can actually
			// receive the launch intent.
			if(!infos.isEmpty()){
				isShowQuickLogin = true;
			}
		}
	}

	//kugou_quick_aes缓存 取前16字节作为key，取后16字节作为iv
	private String decryptQuickLoginFile() {
			// The MD5 hex digest is split into a 16-character AES key and a 16-character IV. A
			// digest shorter than 32 characters returns null, and any read or decrypt exception
			// leaves the result as "".
			String json = "";
			try {
				String key = CacheKeyUtils.md5("kugou_quick_aes");
				if (TextUtils.isEmpty(key) || key.length() < 32) {
					return null;
				}
				String rkey =  key.substring(0,16);
				String iv = key.substring(16,32);
				String externalF = Environment.getExternalStorageDirectory()
						.toString();
					String jsonSource = FileUtils.readString(
							externalF + "/kugou/quicklogin/quicklogin", "UTF-8");
					if(!TextUtils.isEmpty(jsonSource)){
						// The file text is converted by ByteUtils.toBytes and decrypted with the
						// derived key and IV into a UTF-8 string.
						json = AesUtils.decrypt(ByteUtils.toBytes(jsonSource), "utf-8",
								rkey, iv);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return json;
	}
	
	//获取旧版本KG软件的毫无加密参数的SharedPreferences 中的参数
	private String readSharedPreferenceJson(Context context){
		String json = "";
		try {
	        String ccPkgName = packageName; 
            Context foreignContext;
			// This opens the other app's context to read its "fanxing" preferences. Any failure,
			// such as that package not being installed, is caught and returns "".
			foreignContext = context.createPackageContext(ccPkgName, Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences sharedPreferences = foreignContext.getSharedPreferences("fanxing", Context.MODE_MULTI_PROCESS);  
            String jsonPref = sharedPreferences.getString("fanxing", ""); 
            if(!TextUtils.isEmpty(jsonPref)){
            	// The stored value is Base64, and its decoded bytes form the JSON string.
            	json = new String(Base64.decode(jsonPref, Base64.DEFAULT)); 
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return json;
	}

	
	protected void notifyResult(Integer result){
		QuickLoginResultListener listener = listenerRef.get();
		if(listener == null)
			return;
		// onResult receives the final flag whenever the listener is still reachable.
		listener.onResult(isShowQuickLogin);
	}
}
