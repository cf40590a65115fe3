/*
 * Exchanges a logged-in user's session data for a third-party token. requestThirdToken reads key,
 * p, publickey, clientver and time out of the extras JSON string. It builds an entity with
 * buildThirdPartyEntity, using publickey and the class-wide thirdPartyMode, and posts it on the
 * shared executor. ThirdTokenResponseHandler reads third_token and userid from the reply and posts
 * either onThirdTokenSuccess or onThirdTokenFailure to the main handler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;

public class ThirdTokenProtocol extends SignedProtocol
{
  private Context context;

  public ThirdTokenProtocol(Context context)
  {
    super(context);
    // Unlike RegisterProtocol and VerifyCodeProtocol, this keeps the context as given rather than
    // its application context, and later passes it to HttpClient.post.
    this.context = context;
  }

  public abstract interface ThirdTokenCallback
  {
    public abstract void onThirdTokenSuccess(String thirdToken, long userId);

    public abstract void onThirdTokenFailure(String message, int code, String errorText);
  }

  public void requestThirdToken(long userId, String extras, String fxAppId, final ThirdTokenCallback callback)
  {
    try
    {
      // All five fields are required. A missing one, or extras that are not JSON, throws
      // JSONException and no request is sent; for example, extras without time fails at getLong.
      JSONObject extrasJson = new JSONObject(extras);
      String key = extrasJson.getString("key");
      String p = extrasJson.getString("p");
      String publickey = extrasJson.getString("publickey");
      String clientver = extrasJson.getString("clientver");
      long clienttime = extrasJson.getLong("time");
      String url = "http://token.user.example/v1/get_third_token";
      HttpEntity entity = buildThirdTokenEntity(userId, key, p, publickey, clientver, clienttime, fxAppId);
      ThirdTokenResponseHandler handler = new ThirdTokenResponseHandler(callback);

      // The request goes out even when callback is null; the handler then drops the result.
      sendThirdTokenRequest(url, entity, handler);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      // The parse failure is posted to the main handler with code -1 and error text E5, the same
      // thread on which server results are delivered.
      mainHandler.post(new Runnable()
      {
        public void run()
        {
          if (callback != null)
            callback.onThirdTokenFailure("星河json解析错误", -1, "E5");
        }
      });
    }
  }

  private HttpEntity buildThirdTokenEntity(long userId, String key, String p, String publickey, String clientver, long clienttime, String appid)
  {
    Map bodyParams = new HashMap();
    bodyParams.put("userid", Long.valueOf(userId));
    bodyParams.put("key", key);
    bodyParams.put("p", p);
    bodyParams.put("clienttime", Long.valueOf(clienttime));
    bodyParams.put("clientver", clientver);
    bodyParams.put("appid", appid);
    return buildThirdPartyEntity(SignedProtocol.thirdPartyMode, bodyParams, publickey);
  }

  private void sendThirdTokenRequest(final String url, final HttpEntity entity, final ThirdTokenResponseHandler handler) {
    executor.execute(new Runnable(){
      public void run() {
        HttpClient.post(context, url, entity, "application/json", handler);
      }
    });
  }

  static class ThirdTokenResponseHandler extends SignedProtocol.SignedResponseHandler
  {
    private ThirdTokenProtocol.ThirdTokenCallback callback;

    public ThirdTokenResponseHandler(ThirdTokenProtocol.ThirdTokenCallback callback)
    {
      this.callback = callback;
    }

    protected void onDataReceived(JSONObject object)
    {
      try
      {
        // getString and getLong throw when a field is missing, which turns an incomplete success
        // reply into a failure.
        final String thirdToken = object.getString("third_token");
        final long userId = object.getLong("userid");
        if (this.callback != null)
          ProtocolExecutor.mainHandler.post(new Runnable()
          {
            public void run() {
              ThirdTokenProtocol.ThirdTokenResponseHandler.this.callback.onThirdTokenSuccess(thirdToken, userId);
            }
          });
      }
      catch (JSONException e)
      {
        if (this.callback != null)
          onError(null, e.getMessage());
      }
    }

    protected void onError(final Integer code, final String message)
    {
      // The null check happens inside the posted runnable, so onError may be called with no
      // callback. A null code becomes -1 and a null message becomes an empty string.
      ProtocolExecutor.mainHandler.post(new Runnable()
      {
        public void run() {
          if (ThirdTokenProtocol.ThirdTokenResponseHandler.this.callback != null) {
            int errCode = code == null ? -1 : code.intValue();
            String errMessage = message == null ? "" : message;
            ThirdTokenProtocol.ThirdTokenResponseHandler.this.callback.onThirdTokenFailure(errMessage, errCode, getErrorText());
          }
        }
      });
    }
  }
}
