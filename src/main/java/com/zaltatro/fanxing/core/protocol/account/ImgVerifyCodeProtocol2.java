/*
 * Fetches an image captcha for the account flows and reports it through ImgVerifyCodeCallback.
 * requestImgVerifyCode checks connectivity on the calling thread, builds form parameters and hands
 * the HTTP post to the shared executor. The TextHttpResponseHandler then parses the JSON reply,
 * and every outcome it reports is posted to ProtocolExecutor.mainHandler. A success carries an
 * ImgVerifyCode holding the verify key plus a decoded Bitmap, a URL, or both. Failures carry back
 * the codetype the caller passed in.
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

public class ImgVerifyCodeProtocol2 extends ProtocolExecutor
{
  /**
   * Callbacks for one captcha request. onImgCodeError is used only for the offline case and is
   * invoked synchronously on the caller's thread; the other two arrive via mainHandler.
   */
  public abstract interface ImgVerifyCodeCallback
  {
    public abstract void onImgCodeSuccess(ImgVerifyCode verifyCode);

    public abstract void onImgCodeFailure(int codeType);

    public abstract void onImgCodeError();
  }

  /**
   * tag is sent as the type parameter, while type is sent as codetype and echoed back in
   * onImgCodeFailure.
   */
  public void requestImgVerifyCode(String tag, final int type, final ImgVerifyCodeCallback callback)
  {
    if (!AppContext.isNetworkAvailable()) {
      if (callback != null) {
        callback.onImgCodeError();
      }
      return;
    }
    final RequestParams params = new RequestParams();
    params.put("type", tag);
    params.put("appid", 2881);
    params.put("clienttime", System.currentTimeMillis());
    params.put("clientver", AppContext.getClientVersion());
    params.put("codetype", type);
    // Only codetype 3 adds the client_type field.
    if (type == 3) {
      params.put("client_type", 4);
    }

    executor.execute(new Runnable() {
      public void run() {
        HttpClient.post(null, "http://verifycode.service.example/v2/get_img_code_ex", params, new TextHttpResponseHandler() {
          public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (callback != null)
              ProtocolExecutor.mainHandler.post(new Runnable() {
                public void run() {
                  callback.onImgCodeFailure(type);
                }
              });
          }

          public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (callback == null) {
              return;
            }
            // Only a 200 status reaches the parsing; any other status delivered to onSuccess
            // returns with no callback at all.
            if (statusCode == 200) {
              try {
                JSONObject dataObject = new JSONObject(responseString);
                int status = dataObject.optInt("status");
                // A status other than 1, or a missing data object, falls through to the shared
                // failure post below, as does a JSONException.
                if (status == 1) {
                  JSONObject object = dataObject.optJSONObject("data");
                  if (object != null) {
                    String verifyKey = object.optString("verifykey");
                    String codeStr = object.optString("verifycode");
                    String url = object.optString("url");
                    Bitmap captcha = null;
                    if (!TextUtils.isEmpty(codeStr)) {
                      // The image arrives as Base64 text, and flag 0 is Base64.DEFAULT.
                      // decodeStream returns null for bytes it cannot decode, which leaves captcha
                      // null.
                      byte[] codeBytes = Base64.decode(codeStr, 0);
                      if ((codeBytes != null) && (codeBytes.length > 0)) {
                        ByteArrayInputStream input = new ByteArrayInputStream(codeBytes);
                        captcha = BitmapFactory.decodeStream(input);
                      }
                    }
                    // Either a usable bitmap or a non-empty url is enough for success. For
                    // example, an undecodable image with a url still succeeds, while no image and
                    // an empty url reports failure.
                    if ((captcha != null) || (!TextUtils.isEmpty(url))) {
                      final ImgVerifyCode code = new ImgVerifyCode(verifyKey, captcha, url);
                      ProtocolExecutor.mainHandler.post(new Runnable() {
                        public void run() {
                          callback.onImgCodeSuccess(code);
                        }
                      });
                      return;
                    }
                    ProtocolExecutor.mainHandler.post(new Runnable() {
                      public void run() {
                        callback.onImgCodeFailure(type);
                      }
                    });
                    return;
                  }
                }
              }
              catch (JSONException e)
              {
                e.printStackTrace();
              }
              ProtocolExecutor.mainHandler.post(new Runnable() {
                public void run() {
                  callback.onImgCodeFailure(type);
                }
              });
            }
          }
        });
      }
    });
  }
}
