/*
 * Fetches an image verification code: requestImgVerifyCode checks connectivity, builds form
 * parameters and posts them from a task on the inherited executor. The text response is parsed,
 * its base64 image is decoded into a Bitmap, and the loaded code or a failure is handed to the
 * callback through mainHandler. With no network, onNotConnected is reported at once and no request
 * is made.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgVerifyCodeProtocol extends ProtocolExecutor {
	/**
	 * onRequestFailed and onCodeLoaded are posted through mainHandler, while onNotConnected runs
	 * directly on the caller's thread.
	 */
	public interface ImgVerifyCodeCallback {
		void onRequestFailed();

		void onCodeLoaded(ImgVerifyCode code);

		void onNotConnected();
	}

	public void requestImgVerifyCode(final String userName,
			final ImgVerifyCodeCallback callback) {
		if (!AppContext.isNetworkAvailable()) {
			if (callback != null) {
				callback.onNotConnected();
			}
			return;
		}
		final RequestParams params = new RequestParams();
		// The userName argument is sent under the "type" parameter, and clienttime is in
		// milliseconds.
		params.put("type", userName);
		params.put("appid", 2881);
		params.put("clienttime", System.currentTimeMillis());
		params.put("clientver", AppContext.getClientVersion());
		executor.execute(new Runnable() {

			@Override
			public void run() {
				HttpClient.post(
						null,
						"http://verifycode.service.example/v1/get_img_code_ex",
						params, new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								if (callback != null) {
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											callback.onRequestFailed();
										}
									});
								}
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								// A null callback ends handling here, so no parsing or bitmap
								// decoding is done when there is no listener.
								if (callback == null) {
									return;
								}
								// Only HTTP 200 is parsed; for any other success status neither
								// callback method is called.
								if (statusCode == 200) {
									try {
										JSONObject json = new JSONObject(
												responseString);
										int status = json.optInt("status");
										// Success needs status 1, a data object, a non-empty
										// verifycode and bytes that BitmapFactory can decode;
										// failing any one of these falls through to the
										// onRequestFailed post below.
										if (status == 1) {
											JSONObject data = json
													.optJSONObject("data");
											if (data != null) {
												final String verifyKey = data
														.optString("verifykey");
												String base64Image = data
														.optString("verifycode");
												if (!TextUtils
														.isEmpty(base64Image)) {
													byte[] arr = Base64
															.decode(base64Image,
																	Base64.DEFAULT);
													if (arr != null
															&& arr.length > 0) {
														final Bitmap bitmap = BitmapFactory
																.decodeStream(new ByteArrayInputStream(
																		arr));
														if (bitmap != null) {
															final ImgVerifyCode code = new ImgVerifyCode(
																	verifyKey,
																	bitmap,
																	null);
															mainHandler.post(new Runnable() {
																@Override
																public void run() {
																	callback.onCodeLoaded(code);
																}
															});
															// Returning here stops the trailing failure post
															// from also firing after a loaded code.
															return;
														}
													}
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											callback.onRequestFailed();
										}
									});
								}
							}
						});
			}
		});
	}
}
