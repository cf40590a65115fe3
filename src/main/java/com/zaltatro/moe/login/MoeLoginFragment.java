/*
 * Runs the login steps as child fragments in one container. initViews places the choose-style
 * screen as the root with no back stack entry. Each show call adds its step on top with a back
 * stack entry, creating the fragment once and reusing it later with fresh arguments.
 * showChooseLoginStyle clears the whole stack back to the root. MoeLoginActivity drives back
 * navigation through popFragmentOrFinish, which pops one step or finishes the activity when
 * nothing is stacked.
 */
package com.zaltatro.moe.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.login.entity.GsonRegObject;
import com.zaltatro.moe.login.fragment.MoeChooseLoginStyleFragment;
import com.zaltatro.moe.login.fragment.MoeFillInfoStep1Fragment;
import com.zaltatro.moe.login.fragment.MoeFillInfoStep2Fragment;
import com.zaltatro.moe.login.fragment.MoeFillPasswordFragment;
import com.zaltatro.moe.login.fragment.MoeMobileLoginFragment;
import com.zaltatro.moe.login.fragment.MoePasswordLoginFragment;
import com.zaltatro.moe.login.fragment.MoePasswordResetFragment;

/**
 * 登录主界面
 */

public class MoeLoginFragment extends SingBaseSupportFragment implements LoginFragmentCallback {
    /**
     * Set in initViews; every show method uses it, so none of them may run before the views are
     * set up.
     */
    private FragmentManager childFragmentManager;
    /**
     * Kept so MoeLoginActivity can hand it to its QqLoginListener; the fields below cache each
     * step so repeated visits reuse one instance.
     */
    private MoeChooseLoginStyleFragment chooseLoginStyleFragment;
    private MoeMobileLoginFragment mobileLoginFragment;
    private MoeFillInfoStep1Fragment fillInfoStep1Fragment;
    private MoeFillInfoStep2Fragment fillInfoStep2Fragment;
    private MoePasswordLoginFragment passwordLoginFragment;
    private MoeFillPasswordFragment fillPasswordFragment;
    private MoePasswordResetFragment passwordResetFragment;

    public MoeChooseLoginStyleFragment getChooseLoginStyleFragment() {
        return chooseLoginStyleFragment;
    }

    public static MoeLoginFragment newInstance() {
        MoeLoginFragment f = new MoeLoginFragment();
        return f;
    }

    @Override
    protected void onReady() {

    }


    @Override
    protected int getLayoutId() {
        // Same layout as MoeLoginActivity, providing the fragment_container id that the child
        // transactions target.
        return R.layout.activity_moe_login;
    }

    @Override
    protected void initViews() {
        chooseLoginStyleFragment = MoeChooseLoginStyleFragment.newInstance(this);
        childFragmentManager = getChildFragmentManager();
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of losing it on restore.
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, chooseLoginStyleFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void bindViews(View view) {

    }


    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }


    @Override
    public void showChooseLoginStyle() {
        if (chooseLoginStyleFragment == null) {
            chooseLoginStyleFragment = MoeChooseLoginStyleFragment.newInstance(this);
        }
        // Clear every back stack entry first so back from this root screen finishes.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, chooseLoginStyleFragment).commitAllowingStateLoss();
    }

    @Override
    public void showMobileLogin() {
        if (mobileLoginFragment == null) {
            mobileLoginFragment = MoeMobileLoginFragment.newInstance(this);
        }
        // Runs pending transactions first so isAdded reflects earlier commits; a double tap then
        // adds the fragment once instead of stacking it twice.
        childFragmentManager.executePendingTransactions();
        if (!mobileLoginFragment.isAdded()) {
            // add rather than replace keeps the screen below in place, and back pops the top step
            // to reveal it; for example, root, then mobile login, then fill password gives two
            // back stack entries.
            childFragmentManager.beginTransaction().addToBackStack(null).add(R.id.fragment_container, mobileLoginFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void showPasswordLogin() {
        if (passwordLoginFragment == null) {
            passwordLoginFragment = MoePasswordLoginFragment.newInstance(this);
        }
        childFragmentManager.executePendingTransactions();
        if (!passwordLoginFragment.isAdded()) {
            childFragmentManager.beginTransaction().addToBackStack(null).add(R.id.fragment_container, passwordLoginFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void showFillPassword(String phone, String verifyCode) {
        if (fillPasswordFragment == null) {
            fillPasswordFragment = MoeFillPasswordFragment.newInstance(phone, verifyCode, this);
        } else {
            // A reused fragment receives the new phone and code through setMobileArguments instead
            // of being recreated.
            fillPasswordFragment.setMobileArguments(phone, verifyCode);
        }
        childFragmentManager.executePendingTransactions();
        if (!fillPasswordFragment.isAdded()) {
            childFragmentManager.beginTransaction().addToBackStack(null).add(R.id.fragment_container, fillPasswordFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void showPasswordReset() {
        if (passwordResetFragment == null) {
            passwordResetFragment = MoePasswordResetFragment.newInstance(this);
        }
        childFragmentManager.executePendingTransactions();
        if (!passwordResetFragment.isAdded()) {
            // Only this step is tagged, as "resetPasswordFragment", so it can be looked up by tag.
            childFragmentManager.beginTransaction().addToBackStack(null).add(R.id.fragment_container, passwordResetFragment, "resetPasswordFragment").commitAllowingStateLoss();
        }
    }


    @Override
    public void showFillInfoStep1(String regPass, String check, String mobile, String verCode, String password) {
        if (fillInfoStep1Fragment == null) {
            fillInfoStep1Fragment = MoeFillInfoStep1Fragment.newInstance(regPass, check, mobile, verCode, password, this);
        } else {
            fillInfoStep1Fragment.setRegArguments(regPass, check, mobile, verCode, password);
        }
        childFragmentManager.executePendingTransactions();
        if (!fillInfoStep1Fragment.isAdded()) {
            childFragmentManager.beginTransaction().addToBackStack(null).add(R.id.fragment_container, fillInfoStep1Fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void showFillInfoStep2(GsonRegObject regObject) {
        if (fillInfoStep2Fragment == null) {
            fillInfoStep2Fragment = MoeFillInfoStep2Fragment.newInstance(regObject, this);
        } else {
            fillInfoStep2Fragment.setRegObject(regObject);
        }
        childFragmentManager.executePendingTransactions();
        if (!fillInfoStep2Fragment.isAdded()) {
            childFragmentManager.beginTransaction().addToBackStack(null).add(R.id.fragment_container, fillInfoStep2Fragment).commitAllowingStateLoss();
        }
    }



    public void popFragmentOrFinish() {
        // A count of 0 means only the root is showing, since the root was added without an entry,
        // so back finishes the activity.
        if (getChildFragmentManager().getBackStackEntryCount() <= 0) { //没有fragment在后台保留了
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            if (KGLog.isDebug()) {
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    KGLog.d("fragment :" + fragment.toString());
                }
            }
            // The last entry of getFragments is treated as the top step, and its onBeforePop runs
            // before the pop; with root plus one step the list has two entries. The size check
            // skips the hook when only one fragment is listed.
            if (getChildFragmentManager().getFragments().size() > 1) {
                Fragment fragment = getChildFragmentManager().getFragments().get(getChildFragmentManager().getFragments().size() - 1);
                if (fragment instanceof BackHandleFragment) {
                    ((BackHandleFragment) fragment).onBeforePop();
                }
            }
            // popBackStack is asynchronous, so the fragment is removed after this method returns.
            getChildFragmentManager().popBackStack();
        }
    }


    @Override
    protected void beginAction() {

    }

    protected ListJsonParser createPresenter() {
        // Returns null, so this fragment has no logic object.
        return null;
    }


    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestCode) {

    }

    @Override
    protected void addListeners() {

    }


}
