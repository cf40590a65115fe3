/*
 * Registers a new account either by mobile number plus SMS code or by username, posting an entity
 * built by buildEntity on the shared executor. Each entry point builds two parameter maps, with
 * the password and code kept in the second map. A request is sent only when both the entity and
 * the callback are non-null. RegisterResponseHandler turns the server data into a KugouUserInfo
 * via Gson and posts onSuccess to the main handler. Every error path funnels into onError, which
 * posts onFailure with a default message, and with a code of -1 when none is given.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.modul.user.entity.KugouUserInfo;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class RegisterProtocol extends SignedProtocol
{
  private Context context;

  public RegisterProtocol(Context context)
  {
    super(context);
    // Holds the application context rather than the one passed in, so an Activity given to the
    // constructor is not retained by this field.
    this.context = context.getApplicationContext();
  }

  public void registerByMobileCode(String mobile, String code, String password, String nickName, int sex, RegisterCallback callback)
  {
    HttpEntity entity = buildMobileEntity(mobile, code, password, nickName, sex);

    String url = "http://reg.user.example/v2/reg_by_mobile_code";
    RegisterResponseHandler handler = new RegisterResponseHandler(callback);

    // With a null callback nothing is sent at all.
    if ((entity != null) && (callback != null))
      sendRegisterRequest(url, entity, handler);
  }

  public void registerByUsername(String username, String password, String nickName, int sex, RegisterCallback callback)
  {
    HttpEntity entity = buildUsernameEntity(username, password, nickName, sex);

    String url = "http://reg.user.example/v1/reg_by_username";

    RegisterResponseHandler handler = new RegisterResponseHandler(callback);

    if ((entity != null) && (callback != null))
      sendRegisterRequest(url, entity, handler);
  }

  private void sendRegisterRequest(final String url, final HttpEntity entity, final RegisterResponseHandler handler)
  {
    executor.execute(new Runnable(){
      public void run() {
        HttpClient.post(null, url, entity, "application/json", handler);
      }
    });
  }

  private HttpEntity buildUsernameEntity(String username, String password, String nickName, int sex)
  {
    Map param = new HashMap();
    // Username and nickname go through buildUrl, and sex is always sent on this path.
    param.put("username", buildUrl(username));
    param.put("sex", Integer.valueOf(sex));
    if (!TextUtils.isEmpty(nickName)) {
      param.put("nickname", buildUrl(nickName));
    }
    Map bodyParams = new HashMap();
    bodyParams.put("pwd", password);
    return buildEntity(param, bodyParams);
  }

  private HttpEntity buildMobileEntity(String mobile, String code, String password, String nickName, int sex)
  {
    Map param = new HashMap();
    param.put("mobile", mobile);
    // A sex of -1 means leave it out. The password is likewise optional here, while code is always
    // put in the map, even if null.
    if (sex != -1) {
      param.put("sex", Integer.valueOf(sex));
    }
    if (!TextUtils.isEmpty(nickName)) {
      param.put("nickname", buildUrl(nickName));
    }
    Map bodyParams = new HashMap();
    if (!TextUtils.isEmpty(password)) {
      bodyParams.put("pwd", password);
    }
    bodyParams.put("code", code);
    return buildEntity(param, bodyParams);
  }

  static class RegisterResponseHandler extends SignedProtocol.SignedResponseHandler
  {
    private RegisterProtocol.RegisterCallback callback;

    RegisterResponseHandler(RegisterProtocol.RegisterCallback callback)
    {
      this.callback = callback;
    }

    protected void onDataReceived(JSONObject object)
    {
      // The nickname and sex are stored in UserInfoManager before the token and user id are
      // checked, so they are saved even when the reply then counts as an error.
      String token = object.optString("token");
      final int userId = object.optInt("userid");
      String nickName = object.optString("nickname");
      final int sex = object.optInt("sex");
      UserInfoManager.setNickName(nickName);
      UserInfoManager.setSex(sex);
      // For example, userid 0 or a missing token gives onError(null, null), which reports the
      // default message with code -1.
      if ((TextUtils.isEmpty(token)) || (userId <= 0)) {
        onError(null, null);
      }
      else
        try {
          // Gson maps the whole data object; a parse exception reports its message through
          // onError.
          final KugouUserInfo user = (KugouUserInfo)new Gson().fromJson(object.toString(), KugouUserInfo.class);
          if (this.callback != null)
            ProtocolExecutor.mainHandler.post(new Runnable(){
              public void run() {
                RegisterProtocol.RegisterResponseHandler.this.callback.onSuccess(user);
              }
            });
        }
        catch (Exception e)
        {
          e.printStackTrace();
          onError(null, e.getMessage());
        }
    }

    @Override
    protected void onError(final Integer code, String message) {
    	 if (this.callback != null)
    	      ProtocolExecutor.mainHandler.post(new Runnable(){
        	        public void run() {
        	          String errMessage = TextUtils.isEmpty(message)?"注册失败":message;
        	          RegisterProtocol.RegisterResponseHandler.this.callback.onFailure(errMessage, code == null ? -1 : code.intValue(), getErrorText());
        	        }
        	      });
    }

    /**
     * The base handling runs first, then the same failure report as a plain error.
     */
    @Override
    protected void onErrorWithData(Integer code, String message, String data) {
    	super.onErrorWithData(code, message, data);
    	onError(code, message);
    }
  }

  public static abstract interface RegisterCallback
  {
    public abstract void onSuccess(KugouUserInfo userInfo);

    public abstract void onFailure(String message, int code, String errorText);
  }
}
