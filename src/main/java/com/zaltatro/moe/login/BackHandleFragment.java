/*
 * Base for login fragments that take part in back handling. On creation it requires the host
 * activity to implement LoginActivityCallback. On each resume it registers itself there as the
 * current fragment, which MoeLoginActivity.onBackPressed asks first. MoeLoginFragment calls a
 * subclass's onBeforePop just before popping it.
 */
package com.zaltatro.moe.login;

import android.os.Bundle;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;

public abstract class BackHandleFragment<T extends BaseLogic> extends SingBaseSupportFragment {
    private LoginActivityCallback backHandler;
    protected boolean backPressed = false;

    /**
     * Returns false, so unless a subclass overrides it the activity goes on to pop or finish;
     * backPressed stays true afterwards.
     */
    public boolean handleBackPressed() {
        backPressed = true;

        return false;
    }

    public abstract void onBeforePop();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!(getActivity() instanceof LoginActivityCallback)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.backHandler = (LoginActivityCallback) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        backHandler.onSelectedFragment(this);
    }
}
