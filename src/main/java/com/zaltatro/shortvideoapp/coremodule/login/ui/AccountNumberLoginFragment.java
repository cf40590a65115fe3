/*
 * Runs an account-and-password login screen. It prefills the most recent saved account, lets the
 * user pick or delete saved accounts from a drop-down list, and sends the login through
 * UserHelper.loginByAccount. The password sent is either a stored MD5 digest, when the field still
 * holds that digest's 16-character prefix, or the MD5 of the typed text. Server errors lead to a
 * password-error dialog, an image verify-code dialog, a third-party verify popup or a bind-phone
 * screen, and results from those popups come back into doLogin. The loginInProgress flag is shared
 * by all these paths so that only one request runs at a time.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.Space;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.adapter.RecentUserAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.fanxing.core.modul.user.helper.RecentUserHelper;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.ui.RetrievepwdActivity;
import com.zaltatro.fanxing.core.protocol.account.ImgVerifyCodeProtocol2;
import com.zaltatro.fanxing.core.protocol.account.UserAccountProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.zaltatro.fanxing.modul.verifycode.ui.KgVerifyPopupActivity;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

import org.json.JSONObject;

/**
 * One onClick serves the root layout, the forgot-password link, the login button, and the
 * verify-code dialog's image, OK and cancel views.
 */
public class AccountNumberLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the bind-phone screen. A RESULT_OK from it finishes the host activity in
     * onActivityResult.
     */
    private final int bindPhoneRequestCode = 100;
    /**
     * Request code for the third-party verify popup. A RESULT_OK from it stores the returned
     * ticket and retries the login.
     */
    private final int verifyPopupRequestCode = 101;
    private FXInputEditText numberInput;
    private EditText pwdEdit;
    private ImageView pwdClearIcon;
    private CheckBox pwdViewModeCheck;
    private Button loginButton;
    private RecentUserAdapter recentAdapter;
    private List<RecentUserInfo> recentUsers;
    private View numberListLayout;
    private ListView numberListView;
    /**
     * Holds the full stored digest of the chosen recent account. The password field shows only its
     * first 16 characters, and doLogin swaps the full digest back in while that prefix is left
     * untouched.
     */
    private String lastMd5Password = "";
    private boolean hasRecentAccount = false;
    /**
     * Blocks overlapping login requests. doLogin sets it, the login callbacks clear it, and
     * onClick checks it first so that taps during a request are ignored.
     */
    private boolean loginInProgress = false;
    private Dialog loadingDialog;
    private Dialog forgetPwdDialog;
    private Dialog verifyCodeDialog;
    private ImageView verifyCodeImage;
    private EditText verifyCodeInput;
    /**
     * Allows only one image verify-code request in flight. Each callback resets it before its
     * activity check, so it is cleared even when the screen is gone.
     */
    private boolean verifyCodeRequesting = false;
    private ImgVerifyCodeProtocol2 verifyCodeProtocol;
    /**
     * Holds the last verify-code response. doLogin takes the verify key from it, and for
     * third-party checks also the ticket. dismissVerifyCodeDialog clears it.
     */
    private ImgVerifyCode imgVerifyCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_account_number_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are wired before fillLastAccount sets the account text. Setting the account
        // text fires the watcher that clears the password, which is why the password is filled
        // afterwards.
        initViews(view);
        fillLastAccount();
    }

    private void initViews(View view) {
        setClickListener(view, R.id.sv_account_login_root_layout, this);
        numberInput = (FXInputEditText) findView(view, R.id.sv_account_login_number_input_layout);
        pwdEdit = (EditText) findView(view, R.id.sv_account_login_pwd_edit_view);
        pwdClearIcon = (ImageView) findView(view, R.id.sv_account_login_pwd_clear_iv);
        pwdViewModeCheck = (CheckBox) findView(view, R.id.sv_account_login_pwd_view_mode);
        loginButton = (Button) findView(view, R.id.sv_account_login_btn_login);

        Space seizeSpace = (Space) findView(view, R.id.sv_account_login_seize_space);
        // seize space below the input
        ViewGroup.LayoutParams spaceLayoutParams = seizeSpace.getLayoutParams();
        // Changes the height on the space's own layout params object in place, before the first
        // layout pass, giving 80dp converted to pixels.
        spaceLayoutParams.height = DisplayUtils.dip2px(getContext(), 80.0F);

        // When the account field gains focus, the recent-account list closes and the clear icon
        // shows, but only if the field has text.
        numberInput.setOnFocusChangedListener(new FXInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(numberInput.getText())) {
                        numberInput.setShowClearIcon(true);
                    }
                    hideNumberList();
                }
            }
        });
        // Limits the password to 64 characters through the widget's own filter helper.
        pwdEdit.setFilters(FXInputEditText.buildLengthFilters(false, 64));
        // Clearing the account also clears the password, because a filled password or digest
        // prefix belongs to the account it was filled for.
        numberInput.setClearIconOnClickedListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberInput.setText("");
                pwdEdit.setText("");
            }
        });
        // Any account edit wipes the password, so a stored digest prefix can't be sent for another
        // account. The setText("") also fires the password watcher, which disables the login
        // button, so a changed account always needs a new password before login is enabled.
        numberInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String str) {
                pwdEdit.setText("");
                if (str.length() == 0) {
                    loginButton.setEnabled(false);
                } else if (pwdEdit.getText().length() > 0) {
                    loginButton.setEnabled(true);
                }
            }
        });
        // When the password field gains focus, the account list closes and the clear icon shows if
        // there is text. When it loses focus, the clear icon is hidden.
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideNumberList();
                    if (!TextUtils.isEmpty(pwdEdit.getText().toString())) {
                        pwdClearIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    pwdClearIcon.setVisibility(View.GONE);
                }
            }
        });

        // An empty password hides the clear icon, brings back the view-mode check box (hidden
        // while a digest prefix is shown) and disables login. Text shows the clear icon, and login
        // is enabled only if the account field is also filled.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    pwdClearIcon.setVisibility(View.GONE);
                    pwdViewModeCheck.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(false);
                } else {
                    pwdClearIcon.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(numberInput.getText())) {
                        loginButton.setEnabled(true);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        pwdClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });

        // Switches the password field between the two input-type values according to the check
        // box, then puts the cursor back at the end of the text.
        pwdViewModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pwdEdit.setInputType(isChecked ? 0x01 : 0x81);
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        });

        // Clears the padding of the account widget's inner edit text.
        View arrowIcon = numberInput.getEditText();
        arrowIcon.setPadding(0, 0, 0, 0);

        setClickListener(view, R.id.sv_account_login_forgot_pwd_view, this);
        setClickListener(view, R.id.sv_account_login_btn_login, this);

        // initNumberList also reloads recentUsers from the store, and fillLastAccount then reuses
        // that list instead of loading it again.
        initNumberList(view);
    }

    /**
     * Prefills the first saved account. A stored digest longer than 16 characters shows only its
     * first 16 characters: a 32-character digest appears as 16 characters, and doLogin later sends
     * the whole digest. A shorter or empty value leaves the password blank. The clear icon and
     * view-mode check box are hidden, so the prefix cannot be switched to plain view.
     */
    private void fillLastAccount() {
        if (recentUsers == null) {
            recentUsers = RecentUserHelper.getRecentUsers();
        }
        if (recentUsers != null) {
            RecentUserInfo lastAccountInfo = recentUsers.get(0);
            numberInput.setText(lastAccountInfo.getUsername());
            if (!TextUtils.isEmpty(lastAccountInfo.getMd5Password()) && lastAccountInfo.getMd5Password().length() > 16) {
                pwdEdit.setText(lastAccountInfo.getMd5Password().substring(0, 16));
            } else {
                pwdEdit.setText("");
            }
            // Stored even when the field stays blank. doLogin uses it only when the typed text is
            // exactly 16 characters and is a prefix of it.
            lastMd5Password = lastAccountInfo.getMd5Password();
            hasRecentAccount = true;
            pwdClearIcon.setVisibility(View.GONE);
            pwdViewModeCheck.setVisibility(View.GONE);
        } else {
            hasRecentAccount = false;
        }
    }


    /**
     * The list starts hidden. The arrow icon is shown and becomes the list toggle only when the
     * recent-user store returns a list. The keyboard is hidden first so that it doesn't cover the
     * list.
     */
    private void initNumberList(View view) {
        numberListLayout = findView(view, R.id.sv_account_login_number_list_layout);
        numberListLayout.setVisibility(View.GONE);
        numberListView = (ListView) findView(view, R.id.sv_account_login_number_listview);

        if (hasRecentUsers()) {
            numberInput.setShowArrowIcon(true);
            numberInput.getArrowIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayUtils.hideSoftInput(getActivity());
                    toggleNumberList();
                }
            });
        } else {
            numberInput.setShowArrowIcon(false);
        }
    }

    /**
     * Reloads recentUsers as a side effect. Any non-null list counts, even an empty one.
     */
    private boolean hasRecentUsers() {
        recentUsers = RecentUserHelper.getRecentUsers();
        return recentUsers != null;
    }

    /**
     * Acts only while the list is showing, and flips the arrow so its state stays in step with the
     * list's visibility.
     */
    private void hideNumberList() {
        if (numberListLayout != null && numberListLayout.getVisibility() == View.VISIBLE) {
            numberListLayout.setVisibility(View.GONE);
            numberInput.toggleArrow();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while a login is in flight or when LoginChecker.check() returns
        // false.
        if (loginInProgress) {
            return;
        }
        if (!LoginChecker.check()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.sv_account_login_forgot_pwd_view) {
            // Opens the recovery page in a browser if the recovery activity can't be started.
            try {
                Intent intent = new Intent(getActivity(), RetrievepwdActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://m.account-site.example/forget.php?act=html&view=0"));
                startActivity(intent);
            }
        } else if (id == R.id.sv_account_login_btn_login) {
            attemptLogin();
        } else if (id == R.id.fx_verify_code_img) {
            // Tapping the code image asks for a fresh type-0 code.
            requestVerifyCode(0);
        } else if (id == R.id.fx_btn_ok) {
            // The OK button needs a typed code. doLogin then sends that code together with the
            // verify key from the last response.
            if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                ToastUtils.showToast(getActivity(), getString(R.string.fx_verify_code_null), 0);
            } else {
                doLogin();
                showLoginProgress();
            }
        } else if (id == R.id.fx_btn_cancel) {
            dismissVerifyCodeDialog();
        } else if (id == R.id.sv_account_login_root_layout) {
            // Tapping the background only hides the keyboard.
            DisplayUtils.hideSoftInput(getActivity());
        }
    }

    /**
     * Opens the list if it is hidden and closes it if it is shown. The adapter and both of its
     * listeners are created once, on the first open. Later opens just hand the current recentUsers
     * list to the adapter. The arrow is toggled once at the end in both cases.
     */
    private void toggleNumberList() {
        if (numberListLayout.getVisibility() != View.VISIBLE) {
            if (recentUsers == null) {
                recentUsers = RecentUserHelper.getRecentUsers();
            }
            if (recentAdapter == null) {
                recentAdapter = new RecentUserAdapter(getContext(), recentUsers);
                // Handles a row's delete button, reading the row's RecentUserInfo from the view
                // tag. The account is removed from the store and from the adapter's data. If it is
                // the account now in the field, the account, password and any typed code are
                // cleared. When the last row goes, the list and arrow hide and all fields are
                // cleared. Otherwise the list redraws and is resized.
                recentAdapter.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LoginChecker.check()) {
                            return;
                        }
                        RecentUserInfo userInfo = (RecentUserInfo) v.getTag();
                        RecentUserHelper.removeRecentUser(userInfo.getUsername());
                        if (userInfo.getUsername().equals(numberInput.getText())) {
                            numberInput.setText("");
                            pwdEdit.setText("");
                            if(verifyCodeInput != null){
                                verifyCodeInput.setText("");
                            }
                        }
                        recentAdapter.getData().remove(userInfo);
                        if (recentAdapter.getCount() == 0) {
                            numberListLayout.setVisibility(View.GONE);
                            numberInput.setShowArrowIcon(false);
                            pwdEdit.setText("");
                            numberInput.setText("");
                            if(verifyCodeInput != null){
                                verifyCodeInput.setText("");
                            }
                        } else {
                            recentAdapter.notifyDataSetChanged();
                            updateListHeight();
                        }
                        ToastUtils.showToast(getContext(), "删除成功");
                    }
                });
                numberListView.setAdapter(recentAdapter);

                // Picking a row fills the account first, because that fires the watcher that
                // clears the password. It then fills the first 16 characters of a digest longer
                // than 16. A short or empty digest leaves the password cleared, while
                // lastMd5Password still takes the row's value.
                numberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!LoginChecker.check()) {
                            return;
                        }
                        if (recentAdapter == null) {
                            return;
                        }
                        RecentUserInfo userInfo = (RecentUserInfo) recentAdapter.getItem(position);
                        numberInput.setText(userInfo.getUsername());
                        if (!TextUtils.isEmpty(userInfo.getMd5Password()) && userInfo.getMd5Password().length() > 16) {
                            pwdEdit.setText(userInfo.getMd5Password().substring(0, 16));
                        }
                        lastMd5Password = userInfo.getMd5Password();
                        numberListLayout.setVisibility(View.GONE);
                        hasRecentAccount = true;
                        numberInput.toggleArrow();
                        // Same state as fillLastAccount: masked input, no clear icons and no
                        // view-mode check box, so the prefix can't be revealed.
                        pwdClearIcon.setVisibility(View.GONE);
                        pwdEdit.setInputType(0x81);
                        pwdViewModeCheck.setVisibility(View.GONE);
                        numberInput.setShowClearIcon(false);
                    }
                });
            } else {
                // Passes the adapter the current list, which may have shrunk through deletions
                // since it was built.
                recentAdapter.setData(recentUsers);
            }
            updateListHeight();
            numberListLayout.setVisibility(View.VISIBLE);
            // Moves focus to the list, away from the account and password fields.
            numberListLayout.requestFocus();
        } else {
            numberListLayout.setVisibility(View.GONE);
        }
        numberInput.toggleArrow();
    }

    /**
     * Sizes the list to at most two rows of the login edit-text height. For example, one account
     * gives one row height and five accounts give two, with the rest reached by scrolling.
     */
    private void updateListHeight() {
        ViewGroup.LayoutParams layoutParams = numberListLayout.getLayoutParams();
        int userCount = recentAdapter.getCount();
        if (recentAdapter != null && userCount > 0) {
            int maxListItemCount = 2;
            layoutParams.height = (int) (getResources().getDimension(R.dimen.fx_login_edittext_height)
                    * (userCount > maxListItemCount ? maxListItemCount : userCount));
        } else {
            layoutParams.height = 0;
        }
        numberListLayout.setLayoutParams(layoutParams);
    }

    private void attemptLogin() {
        IntPair<Boolean, Integer> checkResult = validateInput();
        // If the check fails, shows the string resource id that validateInput chose.
        if (checkResult.first) {
            doLogin();
            DisplayUtils.hideSoftInput(getActivity());
        } else {
            ToastUtils.showToast(getContext(), checkResult.second);
        }
    }

    /**
     * Checks the account first and then the password, and returns (pass, message id). The id is 0
     * only when both fields are filled.
     */
    private IntPair<Boolean,Integer> validateInput() {
        int errMsgId = 0;
        boolean pass = false;
        if (TextUtils.isEmpty(numberInput.getText())) {
            errMsgId = R.string.fx_reg_username_null;
        } else if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
            errMsgId = R.string.fx_reg_tip_pwd_null;
        } else {
            pass = true;
        }
        return new IntPair<>(pass, errMsgId);
    }

    /**
     * Builds and sends one login request. It returns at once if a request is already running. The
     * password counts as the stored digest when the field holds exactly 16 characters that begin
     * lastMd5Password, as the untouched prefix from fillLastAccount does. Any other text is hashed
     * with CacheKeyUtils.md5.
     */
    private void doLogin() {
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        // Trimmed account. On success this same string is saved as a recent user.
        final String account = numberInput.getText().trim();

        String rawPwd = pwdEdit.getText().toString().trim();

        final String md5PassWord;
        if (lastMd5Password != null && lastMd5Password.startsWith(rawPwd) && rawPwd.length() == 16) {
            md5PassWord = lastMd5Password;
        } else {
            md5PassWord = CacheKeyUtils.md5(rawPwd);
        }

        // Progress shows before the request. The failure and network callbacks dismiss it. On
        // success the activity finishes, and onDestroyView and onDestroy dismiss it.
        showLoginProgress();


        String verifyCode="";
        if(verifyCodeInput != null){
            verifyCode = verifyCodeInput.getText().toString();
        }
        String verifyKey = "";
        if(imgVerifyCode != null){
            verifyKey=imgVerifyCode.mVerifyKey;
        }

        //输入的验证码为空时,使用三方验证返回的ticket
        if(TextUtils.isEmpty(verifyCode)){
            if(imgVerifyCode != null){
                verifyCode = imgVerifyCode.getTicket();
            }
        }


        // An empty typed code is replaced by the ticket, if any, from the last third-party
        // verification. An empty code and key are sent when no verification has taken place.
        requestLogin(account, md5PassWord, verifyCode,verifyKey);

    }

    private void requestLogin(final String account, final String md5PassWord,final String varyCode,String verifyKey) {
        UserHelper.loginByAccount(getContext(), account, md5PassWord,varyCode,verifyKey, new LoginCallback() {
            @Override
            public void onSuccess(LoginUser user) {
                if (isActivityGone()) {
                    return;
                }

                // Records account login as the last login method used.
                SharedPreferencesUtil.put(getActivity(), "LAST_LOGIN_WAY_KEY",
                        "LAST_ACCOUNT_LOGIN_VALUE");
                loginInProgress = false;

                // Saves the digest that was actually sent, so the next visit can prefill its
                // 16-character prefix.
                RecentUserHelper.saveRecentUser(account, md5PassWord);
                // The bind-phone checks run only when a code or ticket was sent. A negative cached
                // bind state is looked up through checkBindMobile. Zero opens the bind screen and
                // finishes. Any other value just finishes.
                if (!TextUtils.isEmpty(varyCode)) {
                    //检查下是否绑定手机号
                    int bindState = UserInfoManager.getBindMobile();
                    if (bindState < 0) {
                        checkBindMobile();
                        return;
                    } else if (bindState == 0) {
                        //登录后绑定手机
                        ActivityHelper.openBindPhoneDrag(getActivity(), "绑定手机", 7, "");
                        getActivity().finish();
                        return;
                    }
                }

                getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String extid) {
                if (isActivityGone()) {
                    return;
                }
                loginInProgress = false;
                // Falls back to a generic failure text when the server sends none. Only the last
                // branch shows this text.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.fx_login_failture);
                }

                // The error code picks the follow-up: the password-error dialog, a fresh type-0
                // code with the typed code cleared, the verify-code dialog, a type-3 code request,
                // or the bind-phone screen carrying the account and digest. Any other code shows
                // the message and closes the verify dialog.
                if (errorCode == 34182) {
                    showPwdErrorDialog();
                    dismissVerifyCodeDialog();
                } else if(errorCode == 20021 || errorCode == 20020){
                    requestVerifyCode(0);
                    if (verifyCodeInput != null) {
                        verifyCodeInput.setText("");
                    }
                }else if (errorCode == 30701 || errorCode == 30709) {
                    showVerifyCodeDialog();
                } else if (errorCode == 30791) {
                    requestVerifyCode(3);
                }else if(errorCode == 30798){
                    startBindPhone(getActivity(), "绑定手机", 8, account, md5PassWord);
                } else {
                    ToastUtils.showToast(getActivity(), errorMsg,0);
                    dismissVerifyCodeDialog();
                }

                // The loading dialog closes after every failure branch, whichever popup opens
                // next.
                dismissLoadingDialog();
            }

            @Override
            public void onNetworkError() {
                if (isActivityGone()) {
                    return;
                }
                loginInProgress = false;
                ToastUtils.showToast(getActivity(),getString(R.string.fx_common_user_modul_no_network),0);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Opens the common fragment host with the bind-phone fragment named by class. Title, source,
     * account and digest go in as extras. It is started for result so that a RESULT_OK finishes
     * the login screen.
     */
    private void startBindPhone(FragmentActivity activity, String title, int fromSource, String account, String pwdmd) {
        Intent intent = new Intent(activity, SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra("KEY_USER_ACCOUNT",account);
        intent.putExtra("KEY_USER_PWDMD",pwdmd);
        startActivityForResult(intent, bindPhoneRequestCode);
    }

    /**
     * Asks the server for bind info using the current user id and token, and finishes the activity
     * on both outcomes. On success the bind flag is cached. Any value other than 1, including a
     * missing field, which optInt reads as 0, also opens the bind-phone screen.
     */
    private void checkBindMobile() {
        new UserAccountProtocol(getContext()).requestBindInfo(UserInfoManager.getUserId(), UserInfoManager.getToken(), new UserAccountProtocol.UserAccountCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingDialog();
                // 检查绑定手机状态
                int isBind = data.optInt("bindmobile");
                if (isBind == 1) {
                    UserInfoManager.setBindMobile(1);
                } else {
                    UserInfoManager.setBindMobile(0);
                    ActivityHelper.openBindPhoneDrag(getActivity(), "绑定手机", 7, "");
                }
                getActivity().finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingDialog();
                getActivity().finish();
            }
        });
    }

    /**
     * Creates the non-cancelable loading dialog once and reuses it. It shows it only while hidden,
     * so repeated calls don't stack dialogs.
     */
    private void showLoginProgress() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingCancelable(getActivity(), "登录中...", false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroy repeats this dismissal and also closes the verify-code and forgot-password
        // dialogs.
        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        if (verifyCodeDialog != null) {
            verifyCodeDialog.dismiss();
        }
        if (forgetPwdDialog != null) {
            forgetPwdDialog.dismiss();
        }
    }

    /**
     * The first password error, tracked by a preference flag that is set false right after, gets a
     * single-confirm dialog that clears the password and refocuses it. Later errors get a dialog
     * that offers password recovery or a retry. That dialog is built once and only re-shown
     * afterwards.
     */
    private void showPwdErrorDialog() {
        if ((boolean) SharedPreferencesUtil.get(getContext(), "key_is_first_pass_error", true)) {
            ((Button) DialogUtils.showTwoButtonDialog(getActivity(), (CharSequence) null, "密码错误,请重新输入", "确定", new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    if (pwdEdit == null) {
                        return;
                    }
                    pwdEdit.setText("");
                    // Focus and keyboard are requested 100 ms later, after the dialog has been
                    // dismissed.
                    pwdEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pwdEdit.requestFocus();
                            DisplayUtils.showSoftInput(getActivity(), pwdEdit);
                        }
                    }, 100);
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                }
            }).findViewById(android.R.id.button1)).setTextColor(getResources().getColor(R.color.skin_headline_text));
            SharedPreferencesUtil.put(getContext(), "key_is_first_pass_error", false);
        } else {
            if (forgetPwdDialog == null) {
                forgetPwdDialog = DialogUtils.showConfirmDialog(getActivity(), null, "密码错误,是否忘记密码？", "忘记密码", "取消", new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(getActivity(), RetrievepwdActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://m.account-site.example/forget.php?act=html&view=0"));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                        if (pwdEdit == null) {
                            return;
                        }
                        pwdEdit.setText("");
                        pwdEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pwdEdit.requestFocus();
                                DisplayUtils.showSoftInput(getActivity(), pwdEdit);
                            }
                        }, 100);
                    }
                });
                ((Button) forgetPwdDialog.findViewById(android.R.id.button1)).setTextColor(getResources().getColor(R.color.skin_headline_text));
            } else {
                forgetPwdDialog.show();
            }
        }
    }


    /**
     * True once the fragment has no activity or its activity is finishing. Callbacks use it to
     * skip all UI work.
     */
    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Builds the verify-code dialog once and sends its image, OK and cancel clicks to onClick.
     * Later calls only show it again. Every call clears the input, asks for a fresh type-0 code
     * and opens the keyboard 100 ms later.
     */
    private void showVerifyCodeDialog() {
        if (verifyCodeDialog == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fx_identify_code_dialog, null);
            verifyCodeImage = (ImageView) contentView.findViewById(R.id.fx_verify_code_img);
            verifyCodeInput = (EditText) contentView.findViewById(R.id.fx_identify_code_input);
            setClickListener(contentView, R.id.fx_btn_cancel, this);
            setClickListener(contentView, R.id.fx_btn_ok, this);
            verifyCodeImage.setOnClickListener(this);
            verifyCodeDialog = DialogUtils.showViewDialog(getActivity(), contentView, null, null, null);
            // 隐藏底部分割线
            View bottomSparator = verifyCodeDialog.findViewById(R.id.bottom_divider);
            bottomSparator.setVisibility(View.GONE);
        } else {
            verifyCodeDialog.show();
        }

        verifyCodeInput.setText("");
        requestVerifyCode(0);

        verifyCodeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.showSoftInput(getActivity(), verifyCodeInput);
            }
        }, 100);
    }

    /**
     * Also drops imgVerifyCode, so a stale key or ticket isn't sent with the next login.
     */
    private void dismissVerifyCodeDialog() {
        if (verifyCodeDialog != null && verifyCodeDialog.isShowing()) {
            verifyCodeDialog.dismiss();
        }
        if (verifyCodeInput != null) {
            verifyCodeInput.setText("");
        }
        imgVerifyCode = null;
        DisplayUtils.hideSoftInput(getActivity());
    }

    /**
     * Creates the protocol on first use and skips the call while one is pending. A response with a
     * URL is a third-party check and opens the popup for result. Otherwise a bitmap, if present
     * and the dialog exists, is shown and the input cleared. A failure with code 0 shows the error
     * image, and a network error shows a toast.
     */
    private void requestVerifyCode(int verifyCodeType) {
        if (verifyCodeProtocol == null) {
            verifyCodeProtocol = new ImgVerifyCodeProtocol2();
        }
        if (verifyCodeRequesting) {
            return;
        }
        verifyCodeRequesting = true;
        verifyCodeProtocol.requestImgVerifyCode("LoginCheckCode",verifyCodeType, new ImgVerifyCodeProtocol2.ImgVerifyCodeCallback() {
            @Override
            public void onImgCodeSuccess(ImgVerifyCode verifyCode) {
                verifyCodeRequesting = false;
                if (isActivityGone()) {
                    return;
                }
                // Kept for doLogin: the key now, and the ticket after the popup returns.
                imgVerifyCode=verifyCode;
                //是否是三方验证码
                if(!TextUtils.isEmpty(verifyCode.mUrl)){
                    Intent intent = new Intent(getActivity(), KgVerifyPopupActivity.class);
                    intent.putExtra("jsurl",verifyCode.mUrl);
                    startActivityForResult(intent,verifyPopupRequestCode);
                }else if (verifyCode.mVerifyCode != null && verifyCodeImage != null) {
                    verifyCodeImage.setImageBitmap(verifyCode.mVerifyCode);
                    verifyCodeInput.setText("");
                }
            }

            @Override
            public void onImgCodeFailure(int errorCode) {
                verifyCodeRequesting = false;
                if (isActivityGone()) {
                    return;
                }
                if (errorCode == 0 && verifyCodeImage != null) {
                    verifyCodeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                }
            }

            @Override
            public void onImgCodeError() {
                verifyCodeRequesting = false;
                if (isActivityGone()) {
                    return;
                }
                ToastUtils.showToast(getActivity(), "请检查你的网络",0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug("AccountNumberLoginFragment", "onActivityResult requestCode=" + requestCode);
        if (isActivityGone()) {
            return;
        }
        if (requestCode == bindPhoneRequestCode && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }else if(requestCode == verifyPopupRequestCode && resultCode == Activity.RESULT_OK){
            ThirdVerifyInfo verifyInfo = data.getParcelableExtra("result");
            if(verifyInfo != null){
              if(imgVerifyCode != null){
                  imgVerifyCode.setTicket(verifyInfo.ticket);
              }
            }

            // Retries even when no ticket came back or imgVerifyCode is null. In that case the
            // request carries whatever code and key are left.
            doLogin();
        }
    }

}
