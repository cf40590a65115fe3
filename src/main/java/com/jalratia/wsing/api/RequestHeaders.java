/*
 * Builds a new header map on each call. It holds a fixed version, session key and user agent, the
 * Android id as UUID, the time in seconds as Apptime, and a Token signing both. Channel falls back
 * to a fixed value while channel is empty, and the stored user session is included. escapeUnicode
 * separately rewrites any string as ASCII.
 */
package com.jalratia.wsing.api;

import android.text.TextUtils;

import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.Md5Utils;
import com.zaltatro.moe.user.MoeUserDao;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {
	public static String channel;
	private static HashMap<String,String> cache = new HashMap<>();
	public static Map<String, String> getHeaders() {
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("Version", "1.1.55");
		headerMap.put("X-SESSION-KEY", "YOUR_SESSION_KEY");
		headerMap.put("User-Agent", getUserAgent());

		String uuid = DeviceInfo.getAndroidId(MyApplication.getContext());
		// The time is read once so that Apptime and Token carry the same second.
		long currentTime = currentTimestamp();
		// 时间搓
		headerMap.put("UUID", uuid);
		headerMap.put("Platform", "android");
		headerMap.put("Apptime", String.valueOf(currentTime));
		headerMap.put("Token", sign(currentTime, uuid));
		headerMap.put("Channel", TextUtils.isEmpty(channel) ? "404m_m" : channel);
		headerMap.put("X-Session-ID", MoeUserDao.getUserSession());
		return headerMap;
	}

	private static long currentTimestamp() {
		// Integer division drops the milliseconds, so calls within one second share a value.
		return System.currentTimeMillis() / 1000;
	}

	private static String sign(long timestamp, String uuid) {
		// The hashed text is the uuid, then the decimal seconds, then the salt constant, in that
		// order.
		return Md5Utils.md5UpperCase(uuid + timestamp + "YOUR_TOKEN_SALT");
	}

	public static String escapeUnicode(String input) {
		if (TextUtils.isEmpty(input))
			return input;
		StringBuilder b = new StringBuilder();
		int len = input.length();
		for (int i = 0; i<len; i++) {
			char c = input.charAt(i);
			// Only printable ASCII, codes 32 to 126, is kept. Every other char becomes a
			// backslash, a u and four lowercase hex digits, so a tab (code 9) ends in 0009.
			// Characters outside the BMP give two escapes, one per UTF-16 unit, and null or empty
			// input comes back as is.
			if (c > 31 && c < 127)
				b.append(c);
			else
				b.append(String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	/**
	 * 返回固定的 User Agent
	 */
	public static String getUserAgent() {
		return "MoeAndroid/client";
	}
}
