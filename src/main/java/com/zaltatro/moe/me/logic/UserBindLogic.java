/*
 * Handles binding and changing the logged-in user's mobile number: sending verify codes, checking
 * a code for the bound mobile, fetching bind info, changing the mobile and then recording the
 * binding, and querying a mobile through LoginApi.bindCircleMove. Mobile calls run use cases over
 * Retrofit services, using the KG user id and token captured when the object is built. The query
 * uses a Volley callback instead. Outcomes reach the LogicCallback through notifyResult with
 * public result codes, and thrown or network errors become FAILED_WITH_EXCEPTION. Use cases are
 * created on first use and then reused.
 */
package com.zaltatro.moe.me.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.login.response.SendCodeResponse;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.ApiResponse;
import com.zaltatro.moe.base.ResponseWrapper;
import com.zaltatro.moe.base.usecase.DefaultObserver;
import com.zaltatro.moe.common.RetrofitApiClient;
import com.zaltatro.moe.common.ErrorMessages;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.login.api.MobileCodeApi;
import com.zaltatro.moe.login.api2.LoginApi;
import com.zaltatro.moe.login.presenter.ChangeMobileUseCase;
import com.zaltatro.moe.login.presenter.SendVerifyCodeUseCase;
import com.zaltatro.moe.login.presenter.TokenVerifyUseCase;
import com.zaltatro.moe.me.api.UserApi;
import com.zaltatro.moe.me.entity.BindInfoEntity;
import com.zaltatro.moe.me.entity.KGVerifyCodeEntity;
import com.zaltatro.moe.user.KGUserEntity;
import com.zaltatro.moe.user.MoeUserDao;

import org.json.JSONObject;

public class UserBindLogic extends BaseLogic implements ResponseCallback {
    /**
     * Read once in the constructor, so a login change after construction is not seen. Methods that
     * need the id or token return silently when it is missing.
     */
    private KGUserEntity currentUser;
    /**
     * sourceId decides the bind type in bindMobile and, together with sourceName, is forwarded in
     * the change-mobile request. Both stay null with the two-argument constructor.
     */
    private String sourceId;
    private String sourceName;

    private BindInfoWithMobileUseCase bindInfoTask;
    private SendVerifyCodeUseCase loginTask;
    private BindMobileUseCase bindTask;
    private ChangeMobileUseCase identityTask;
    private TokenVerifyUseCase certTask;
    /**
     * Lets only one verify-code request run at a time. It is cleared in onNext, onError and release.
     */
    private boolean requesting;

    private MobileCodeApi loginService;
    /**
     * Created once and shared by the send-code, change-mobile and token-verify use cases.
     */
    private MobileCodeApi getLoginService() {
        if(loginService == null) {
            loginService = RetrofitApiClient.getInstance().createService(MobileCodeApi.class);
        }
        return loginService;
    }

    private UserApi meService;
    /**
     * Created once and shared by the bind-info and bind-mobile use cases.
     */
    private UserApi getMeService() {
        if(meService == null) {
            meService = RetrofitApiClient.getInstance().createService(UserApi.class);
        }
        return meService;
    }

    public UserBindLogic(String tag, LogicCallback callback) {
        super(tag, callback);
        currentUser = MoeUserDao.getKGUserEntity();
    }

    public UserBindLogic(String tag, LogicCallback callback, String sourceId, String sourceName) {
        super(tag, callback);
        this.currentUser = MoeUserDao.getKGUserEntity();
        this.sourceId = sourceId;
        this.sourceName = sourceName;
    }

    public void requestCheckCode() {
        // Needs a KG user id. Without one, nothing is sent and the callback hears nothing.
        if (currentUser == null || currentUser.getKg_user_id() == null ) {
            return;
        }
        // Sends a code to the already bound mobile under REQ_TYPE_OF_INSPECT_BIND_MOBILE, keyed by
        // user id rather than by a number.
        sendVerifyRequest(new SendVerifyCodeUseCase.SendVerifyCodeParams(
                REQ_TYPE_OF_INSPECT_BIND_MOBILE, currentUser.getKg_user_id()));
    }

    public void sendMobileCode(String mobileNum) {
        // Sends a code to a new number under REQ_TYPE_OF_BIND_MOBILE. It does not check for a
        // logged-in user.
        sendVerifyRequest(new SendVerifyCodeUseCase.SendVerifyCodeParams(mobileNum,
                REQ_TYPE_OF_BIND_MOBILE));
    }

    private void sendVerifyRequest(SendVerifyCodeUseCase.SendVerifyCodeParams bean) {
        // A call made while another is pending returns at once with no callback, so a double tap
        // sends only one request.
        if(requesting) return ;
        requesting = true;
        if(loginTask == null) {
            loginTask = new SendVerifyCodeUseCase(getLoginService());
        }
        loginTask.execute(new DefaultObserver() {
            @Override
            public void onNext(Object value) {
                handleSendResult((KGVerifyCodeEntity) value);
            }

            public void handleSendResult(KGVerifyCodeEntity result) {
                requesting = false;
                // Success needs status 1 and error code 0. Otherwise the error code becomes the
                // return code and is also turned into a readable message.
                if (result.isSuccess()) {
                    UIGeter geter = new UIGeter();
                    geter.setSuccess(true);
                    notifyResult(geter, SEND_CODE_SUCCESS);
                } else {
                    UIGeter geter = new UIGeter();
                    geter.setMessage(SendCodeResponse.getMobileCodeErrorMessage(
                            MyApplication.getContext(), result.getErrorCode(), result.getError()));
                    geter.setReturnCode(result.getErrorCode());
                    notifyResult(geter, SEND_CODE_FAILED);
                }

            }

            @Override
            public void onError(Throwable throwable) {
                requesting = false;
                notifyResult(toErrorGeter(throwable), FAILED_WITH_EXCEPTION);
            }
        }, bean);

    }

    public void bindAccount(final String mobileNum, String code) {
        // Needs both id and token, because the change-mobile request sends them along with the new
        // number and the code.
        if (currentUser == null || currentUser.getKg_user_id() == null || currentUser.getKg_token() == null) {
            return;
        }
        if (identityTask == null) {
            identityTask = new ChangeMobileUseCase(getLoginService());
        }
        identityTask.execute(new DefaultObserver() {
            @Override
            public void onNext(Object value) {
                handleResult((ApiResponse) value);

            }
            public void handleResult(ApiResponse result) {
                UIGeter geter = UiExtKt.toUIGeterK(result, true);
                // On success the screen is told first, then bindMobile records the binding.
                // Nothing in this class reports how that second request ends.
                if (geter.isSuccess()) {
                    notifyResult(geter, CHANGE_MOBILE_SUCCESS);
                    bindMobile(currentUser.getKg_user_id(), mobileNum, sourceId);
                } else {
                    notifyResult(geter, CHANGE_MOBILE_FAILED);
                }

            }


            @Override
            public void onError(Throwable throwable) {
                notifyResult(toErrorGeter(throwable), FAILED_WITH_EXCEPTION);
            }
        }, new ChangeMobileUseCase.ChangeMobileParams(currentUser.getKg_user_id(),
                currentUser.getKg_token(), mobileNum, code, sourceId, sourceName));
    }

    private void bindMobile(String kgUserId, String mobileNum, String srcId) {
        if(bindTask == null) {
            bindTask = new BindMobileUseCase(getMeService());
        }
        // A null or empty source id gives type 1, and any other value gives type 2. For example,
        // sourceId "" gives 1 and "7" gives 2.
        int type = TextUtils.isEmpty(srcId) ? 1 : 2;
        BindMobileUseCase.BindParams bean = new BindMobileUseCase.BindParams(kgUserId, mobileNum, type);
        bindTask.execute(new DefaultObserver(), bean);
    }

    /**
     * 获取用户绑定的手机号
     */
    public void requestBindInfo() {
        if (currentUser == null || currentUser.getKg_user_id() == null || currentUser.getKg_token() == null) {
            return;
        }
        if (bindInfoTask == null) {
            bindInfoTask = new BindInfoWithMobileUseCase(getMeService());
        }
        bindInfoTask.execute(new DefaultObserver() {
            @Override
            public void onNext(Object value) {
                handleResult((ResponseWrapper) value);
            }


            public void handleResult(ResponseWrapper<BindInfoEntity> result) {
                UIGeter geter = UiExtKt.toUIGeterBase(result, true);
                // The branch follows result.isSuccess() on the wrapper, while the UIGeter passed
                // on comes from toUIGeterBase.
                if (result.isSuccess()) {
                    notifyResult(geter, GET_BIND_INFO_SUCCESS);
                } else {
                    notifyResult(geter, GET_BIND_INFO_FAILED);
                }

            }

            @Override
            public void onError(Throwable throwable) {
                notifyResult(toErrorGeter(throwable), FAILED_WITH_EXCEPTION);

            }
        }, new BindInfoWithMobileUseCase.BindWithMobileParams(
                currentUser.getKg_user_id(), currentUser.getKg_token()));
    }

    /**
     * 验证绑定手机的验证码
     */
    public void verifyCode(String code) {
        // Does nothing, silently, without both user id and token.
        if(currentUser == null || currentUser.getKg_user_id() == null || currentUser.getKg_token() == null) {
            return ;
        }
        if(certTask == null) {
            certTask = new TokenVerifyUseCase(getLoginService());
        }
        // Checks the code sent by requestCheckCode with the same REQ_TYPE_OF_INSPECT_BIND_MOBILE
        // type, plus the user id and token.
        certTask.execute(new DefaultObserver() {
            @Override
            public void onNext(Object value) {
                handleResult((ApiResponse) value);
            }

            public void handleResult(ApiResponse result) {
                UIGeter geter = UiExtKt.toUIGeterK(result,true);
                if(result.isSuccess()) {
                    notifyResult(geter, CHECK_NEW_BIND_MOBILE_SUCCESS);
                } else {
                    notifyResult(geter, CHECK_NEW_BIND_MOBILE_FAILED);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                notifyResult(toErrorGeter(throwable), FAILED_WITH_EXCEPTION);
            }
        }, new TokenVerifyUseCase.TokenVerifyParams(REQ_TYPE_OF_INSPECT_BIND_MOBILE,
                currentUser.getKg_user_id(), code, currentUser.getKg_token()));
    }

    /**
     * Request types sent to the server with the code calls. They share no meaning with the result
     * codes below even where the numbers match, as 4 does with CHANGE_MOBILE_SUCCESS.
     */
    private static final int REQ_TYPE_OF_BIND_MOBILE = 2;
    private static final int REQ_TYPE_OF_INSPECT_BIND_MOBILE = 4;

    public static final int CHANGE_MOBILE_SUCCESS = 4;
    public static final int CHANGE_MOBILE_FAILED = 5;
    public static final int BIND_SUCCESS = 13;
    public static final int BIND_FAILED = 14;
    public static final int SEND_CODE_SUCCESS = 0;
    public static final int SEND_CODE_FAILED = 2;
    public static final int GET_BIND_INFO_SUCCESS = 7;
    public static final int GET_BIND_INFO_FAILED = 8;
    public static final int CHECK_NEW_BIND_MOBILE_SUCCESS = 10;
    public static final int CHECK_NEW_BIND_MOBILE_FAILED = 11;
    /**
     * Used for every thrown or network failure, whichever request it came from, so the code alone
     * does not show which call failed.
     */
    public static final int FAILED_WITH_EXCEPTION = 58407;




     public void queryAccount(String mobile) {
        // Volley path: the reply comes back to onSuccess under K_USER_BIND_MOBILE and becomes
        // K_AVAILABLE or K_NOT_AVAILABLE.
        LoginApi.getInstance().bindCircleMove(mobile,K_USER_BIND_MOBILE, tag,this);
    }
    private static final int K_USER_BIND_MOBILE = 15;

    @Override
    public void onSuccess(JSONObject response, int type) {
        // Only BIND_ACCOUNT and K_USER_BIND_MOBILE replies are handled, and any other type is
        // ignored.
        switch (type){
            case BIND_ACCOUNT:
                handleBindResult(response);
                break;
            case K_USER_BIND_MOBILE:
                handleLoginResult(response);
                break;
        }
    }

    public static final int BIND_ACCOUNT = 12;

    private void handleLoginResult(JSONObject response) {
        UIGeter geter = ResponseParser.getInstance().parse(response);
        // Availability follows only the parsed success flag of the reply.
        if (geter.isSuccess()) {
            notifyResult(geter, K_AVAILABLE);
        } else {
            notifyResult(geter, K_NOT_AVAILABLE);
        }
    }

    public static final int K_AVAILABLE = 16;
    public static final int K_NOT_AVAILABLE = 17;

    private void handleBindResult(JSONObject response) {
        UIGeter geter = ResponseParser.getInstance().parse(response);
        if (geter.isSuccess()) {
            notifyResult(geter, BIND_SUCCESS);
        } else {
            notifyResult(geter, BIND_FAILED);
        }
    }

    @Override
    public void onError(VolleyError volleyError, int i) {
        // Every Volley failure ends as FAILED_WITH_EXCEPTION, whatever its request type. A
        // VolleyError is a Throwable, so the shared message builder applies.
        notifyResult(toErrorGeter(volleyError), FAILED_WITH_EXCEPTION);
    }

    @Override
    public void release() {
        // Each task is cancelled and nulled so the next call builds a fresh one.
        if(bindInfoTask != null) {
            bindInfoTask.cancel();
            bindInfoTask = null;
        }
        if(loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
        // Reset here because a cancelled send may never reach onNext or onError, which would
        // otherwise block every later send.
        requesting = false;
        if(certTask != null) {
            certTask.cancel();
            certTask = null;
        }
        if(identityTask != null) {
            identityTask.cancel();
            identityTask = null;
        }
        // The base class is released last, after the use cases are stopped.
        super.release();
    }

    private static UIGeter toErrorGeter(Throwable error) {
        UIGeter geter = new UIGeter();
        geter.setSuccess(false);
        // The message comes from ErrorMessages for the throwable, and no return code is set.
        geter.setMessage(ErrorMessages.INSTANCE.getErrorMessage(error).toString());
        return geter;
    }
}
