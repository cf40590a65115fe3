/*
 * Supports a login screen with phone-number checks and SMS verification codes. listenForSmsCode
 * requests READ_SMS and RECEIVE_SMS through PermissionManager. Once they are granted, it registers
 * SvSMSReceiver on the activity for incoming SMS broadcasts. The receiver parses the message PDUs
 * on the io scheduler and extracts the code with configurable regular expressions. It then hands
 * the code to the SmsCodeCallback on the main thread. SmsContentObserver offers a second route
 * that queries unread SMS from configured sender numbers. release unregisters both the observer
 * and the receiver and must run before the activity goes away.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 手机号验证码相关接口
 */

public class FxMobileHelper {


    /**
     * Serves permissions, toasts, the content resolver and receiver registration. Because the
     * receiver is registered on this activity, it must be unregistered through release or
     * unregisterSmsReceiver.
     */
    private Activity activity;

    public FxMobileHelper(Activity activity) {
        this.activity = activity;
    }

    public void listenForSmsCode(Handler mainHandler, SmsCodeCallback callback) {
       // The enable_sms_read config switch (default true) turns off the whole listener before any
       // permission is requested.
       if (!isSmsReadEnabled()) {
            return;
        }

        PermissionManager.with(activity)
                .runtime()
                .permission(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
                .onGranted(new PermissionCallback<List<String>>() {
                    @Override
                    public void onAction(List<String> strings) {
                        // Both permissions are rechecked inside the grant callback. smsCallback is
                        // assigned before registerSmsReceiver because the receiver captures the
                        // callback when it is constructed.
                        if (PermissionManager.hasPermissions(activity, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)) {
                            smsCallback = callback;
                            registerSmsReceiver();
                        }
                    }
                })
                .start();
    }

    /**
     * A second call does nothing more, since both the observer and receiver fields are nulled
     * after they are unregistered.
     */
    public void release() {
        if (smsObserver != null) {
            activity.getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        unregisterSmsReceiver();
    }

    class SmsContentObserver extends ContentObserver {
        private Cursor mCursor;

        protected SmsContentObserver() {
            super(null);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                String smsNumber = getSmsNumbers();
                // The configured sender list is comma-separated. When the config is empty, there
                // is nothing to match, so the helper releases itself and stops.
                String[] smsNumbers = smsNumber.split(",");
                if (TextUtils.isEmpty(smsNumber) || smsNumbers.length == 0) {
                    release();
                    return;
                }
                ContentResolver contentResolver = activity.getContentResolver();
                int size = smsNumbers.length;
                // Builds one placeholder per number. For example, three numbers give "(address=?
                // or address=? or address=?) and read=0". The numbers are passed as selection
                // arguments rather than spliced into the query text.
                StringBuilder argumentStringBuilder = new StringBuilder();
                argumentStringBuilder.append("(");
                for (int i=0;i<size;i++){
                    argumentStringBuilder.append("address" + "=?");
                    if (i<size-1){
                        argumentStringBuilder.append(" or ");
                    }
                }
                argumentStringBuilder.append(") and read=0");
                // Sorted by _id descending so that moveToFirst lands on the most recently stored
                // matching message.
                mCursor = contentResolver.query(smsUri, smsColumns, argumentStringBuilder.toString(), smsNumbers, "_id desc");
                if (mCursor != null && !mCursor.isClosed()) {
                    // This loop only advances while debug logging is on, and it only logs bodies;
                    // the code itself is taken from the first row below.
                    while (mCursor.moveToNext() && Logger.DEBUG) {
                        if (Logger.DEBUG) {
                            int index_Body = mCursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY);
                            String smsBody = mCursor.getString(index_Body);
                            Logger.debug("smsBody: " + smsBody);
                        }

                    }
                    if (mCursor.moveToFirst()) {
                        int index_Body = mCursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY);
                        String smsBody = mCursor.getString(index_Body);
                        if (Logger.DEBUG) {
                            Logger.debug("smsBody: " + smsBody);
                        }
                        // extractSmsCode returns an empty string when the body does not match the
                        // pattern, and that empty string is still delivered to the callback.
                        if (smsCallback != null) {
                            smsCallback.onSmsCodeReceived(extractSmsCode(smsBody));
                        }
                    }
                    if (Build.VERSION.SDK_INT < 14) {
                        mCursor.close();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                //关闭游标并停止监听
                if (mCursor != null) {
                    try {
                        mCursor.close();
                    } catch (Throwable t) {
                        // A failure while closing is reported through CrashReport instead of
                        // escaping the finally block.
                        CrashReport.postCatchedException(t);
                    }
                }
                // Runs even after an exception, so a single change notification ends listening
                // through both the observer and the SMS receiver.
                release();
            }
        }


        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if ((uri != null) && Logger.DEBUG) {
                Logger.debug("selfChange: "+selfChange +",uri="+ uri.toString());
            }
        }
    }

    /**
     * Projection for the observer's query; of these columns, only body is read back.
     */
    public static final String[] smsColumns = new String[]{
            "_id",
            "address",
            "read",
            "body"
    };

    private SmsContentObserver smsObserver;
    private Uri smsUri = Uri.parse("content://sms/");
    private SmsCodeCallback smsCallback;

    public void registerSmsReceiver() {
        try {
            if (smsReceiver == null) {
                // Priority 1000 asks for this receiver to get the ordered SMS_RECEIVED broadcast
                // ahead of lower-priority receivers. A call while a receiver already exists does
                // nothing, and registration errors are only printed.
                IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                filter.setPriority(1000);
                smsReceiver = new SvSMSReceiver(smsCallback);
                activity.registerReceiver(smsReceiver, filter);
            }
        }
        catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * The receiver is static and holds the callback through a WeakReference, so it does not keep
     * the callback's owner alive. If that owner is collected, any code received afterward is
     * dropped.
     */
    public static class SvSMSReceiver extends BroadcastReceiver {

        private Subscription subscription;
        private WeakReference<SmsCodeCallback> callbackRef;

        public SvSMSReceiver(SmsCodeCallback callback) {
            callbackRef = new WeakReference<SmsCodeCallback>(callback);
        }

        public void cancelSubscription() {
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Any earlier parse still in flight is unsubscribed first, so only the latest
                // broadcast's result reaches the callback.
                cancelSubscription();

                subscription = Observable.just(intent)
                        .map(new Func1<Intent, String>() {
                            @Override
                            public String call(Intent intent) {
                                // Each message part is checked on its own, and the first non-empty
                                // code wins. The result is null when nothing matches or the PDUs
                                // cannot be read, and that null is still passed to the callback.
                                SmsMessage[] messagesFromIntent = getMessagesFromIntent(intent);
                                if (messagesFromIntent != null) {
                                    for (SmsMessage smsMessage : messagesFromIntent) {
                                        String smsBody = smsMessage.getMessageBody();
                                        if (Logger.DEBUG) {
                                            Logger.debug("msg body: " + smsBody);
                                        }
                                        String code = extractSmsCode(smsBody);
                                        if (!TextUtils.isEmpty(code)) {
                                            return code;
                                        }
                                    }
                                }
                                return null;
                            }
                        })
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String code) {
                                SmsCodeCallback callback = callbackRef.get();
                                if (callback != null) {
                                    callback.onSmsCodeReceived(code);
                                }
                            }
                        }, new SimpleErrorAction());

            }
        }
    }

    public void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            // The pending parse is cancelled before unregistering, so a late result cannot reach
            // the callback after release.
            smsReceiver.cancelSubscription();
            activity.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    private SvSMSReceiver smsReceiver;


    /**
     * 从intent里获取短信记录
     */
    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        SmsMessage[] messages = null;
        Object[] pdus = null;
        try {
            // The pdus extra holds one byte array per message part. A wrong type or a missing
            // extra yields null rather than an empty array.
            pdus = (Object[]) intent.getSerializableExtra("pdus");
        } catch (ClassCastException e) {
            if (Logger.DEBUG) {
                Logger.error("getMessagesFromIntent: " + e);
            }

            return messages;
        }

        if (pdus == null) {
            if (Logger.DEBUG) {
                Logger.error("pdus does not exist in the intent");
            }

            return messages;
        } else {
            String format = intent.getStringExtra("format");
            int pduCount = pdus.length;
            messages = new SmsMessage[pduCount];

            for (int i = 0; i < pduCount; ++i) {
                byte[] pdu = (byte[]) ((byte[]) pdus[i]);
                // From API 23 the format extra (3gpp or 3gpp2) is passed to createFromPdu; earlier
                // versions use the single-argument form.
                if (Build.VERSION.SDK_INT >= 23) {
                    messages[i] = SmsMessage.createFromPdu(pdu, format);
                } else {
                    messages[i] = SmsMessage.createFromPdu(pdu);
                }
            }

            return messages;
        }
    }

    public interface SmsCodeCallback {
        void onSmsCodeReceived(String smsCode);
    }

    /**
     * Matches in two stages. First, the trimmed body must match the message pattern in full. Only
     * then is the first hit of the code pattern taken. With the defaults, a body that fits the
     * fixed template yields its six digits. Any other text, a null body included, yields an empty
     * string, never null.
     */
    public static String extractSmsCode(String smsBody) {
        String code = "";

        smsBody = TextUtils.isEmpty(smsBody) ? "" : smsBody.trim();
        String smsMsgPattern = getSmsMsgPattern().trim();
        //匹配验证码短信格式
        if (Pattern.matches(smsMsgPattern, smsBody)) {
            String smsCodePattern = getSmsCodePattern().trim();
            Pattern pattern = Pattern.compile(smsCodePattern);
            Matcher matcher = pattern.matcher(smsBody);//正则匹配
            if (matcher.find()) {
                code = matcher.group();
                if (Logger.DEBUG) {
                    Logger.debug("sms code is : " + code);
                }
            }
        }
        return code;
    }

    /**
     * Both patterns are read from DKConfigHelper on every call and trimmed before use; the
     * defaults expect a six-digit code.
     */
    private static String getSmsCodePattern() {
        return DKConfigHelper.getString("sms_code_pattern", "\\d{6}");
    }

    private static String getSmsMsgPattern() {
        return DKConfigHelper.getString("sms_msg_pattern", "【示例应用】您的登录验证码\\d{6}。如非本人操作，请不要把验证码泄露给任何人。");
    }

    private static boolean isSmsReadEnabled() {
        return DKConfigHelper.getBoolean("enable_sms_read", true);
    }

    private static String getSmsNumbers() {
        return DKConfigHelper.getString("sms_number", "106900000000001,10690000000000000002,106900000000000003");
    }


    public boolean isMobileCodeValid(String code) {
        // Any non-empty string passes whatever its characters; an empty one shows a toast and
        // returns false.
        int length = code.length();

        if (length == 0) {

            ToastUtils.showToast(activity, R.string.fx_fastlogin_mobilecode_null);
            return false;
        }
        return true;
    }

    public boolean checkPhoneNumber(String phoneNum) {
        // The number must be exactly 11 characters, all digits. "12345678901" passes; a 10-digit
        // value fails, shows the error toast and returns false.
        if (hasLength(phoneNum, 11) && isValidPhoneNumber(phoneNum)) {
            return true;
        }
        ToastUtils.showToast(activity, R.string.fx_regpho_phonenumber_error);
        return false;
    }

    public static boolean hasLength(String str, int len) {
        // Expects a non-null string; isValidPhoneNumber is the check that tolerates null and empty
        // input.
        return !str.isEmpty() && str.length() == len;
    }

    public static boolean isValidPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // String.matches requires the entire string to match, so only exactly 11 digits pass, and
        // a value with spaces or a leading plus fails.
        return phone.matches("\\d{" + 11 + "}");
    }
}
