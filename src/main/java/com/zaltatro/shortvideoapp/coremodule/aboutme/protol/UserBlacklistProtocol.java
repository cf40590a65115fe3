/*
 * Wraps the blacklist endpoints: adding or removing another user from the blacklist, and checking
 * whether a target user is on it. Each method builds a JSON body, sets the prepend-base flag to
 * false and hands a full URL to the FxProtocolClient base. addToBlacklist uses requestAsync and
 * checkBlacklist uses requestBackground. The config key the base asks for through getConfigKey
 * depends on useFirstKey, which setUseAltConfig can change between requests.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Des 用户黑名单相关接口，例如拉黑，判断是否拉黑对方
 */
public class UserBlacklistProtocol extends FxProtocolClient {

	/**
	 * Read by getConfigKey on each call; true, the default, selects BLACKLIST_KEY, false selects
	 * BLACKLIST_ALT_KEY.
	 */
	private boolean useFirstKey = true;

	public UserBlacklistProtocol(Context context) {
		super(context);
	}

	/**
	 * 添加/取消黑名单
	 * 
	 * @param anotherPid
	 *            服务端ID
	 * @param option
	 *            是否取消
	 * @param token
	 *            用户登陆token
	 * @param handler
	 *            回调
	 */
	public void addToBlacklist(long anotherPid, int option, String token, ResponseHandler handler) {
		JSONObject json = new JSONObject();
		try {
			json.put("another_pid", anotherPid);
			// The option argument is sent under the key "cancle"; per the javadoc it says whether
			// the entry is being cancelled rather than added.
			json.put("cancle", option);
			json.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setPrependBase(false);
		super.requestAsync("https://api.shortvideo.example/mfx-shortvideo/user/blacklist/add", json, handler);
	}
	
	/**
	 * 	查询对方是否在用户黑名单中
	 * @param userPid 		自己的服务端ID
	 * @param targetPid		另一方的服务端ID
	 * @param handler 		回调
	 */
	public void checkBlacklist(long userPid,long targetPid, ResponseHandler handler){
		JSONObject json = new JSONObject();
		try {
			json.put("user_pid", userPid);
			json.put("target_pid", targetPid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setPrependBase(false);
		// Unlike addToBlacklist, this goes through requestBackground rather than requestAsync.
		super.requestBackground("https://api.shortvideo.example/mfx-shortvideo/user/blacklist/exist", json, handler);
	}

	/**
	 * Despite the method name, passing true keeps BLACKLIST_KEY and false switches to
	 * BLACKLIST_ALT_KEY.
	 */
	public void setUseAltConfig(boolean isFirstKey) {
		this.useFirstKey = isFirstKey;
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return useFirstKey ? ProtocolKeys.BLACKLIST_KEY : ProtocolKeys.BLACKLIST_ALT_KEY;
	}
}
