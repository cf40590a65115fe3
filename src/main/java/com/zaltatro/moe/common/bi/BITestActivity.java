/*
 * Hosts a bare test screen from the layout activity_bi_test whose only behaviour is one button
 * that asks the shared BiTestLogic to request dynamic PSS. The base class obtains its logic
 * through creatLogic, and initViews later casts that logic back to BiTestLogic to make the
 * request. Every other lifecycle hook is left empty.
 */
package com.zaltatro.moe.common.bi;

import android.content.Intent;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.moe.R;
import com.zaltatro.moe.widget.listener.SingleClickListener;

public class BITestActivity extends SingBaseCompatActivity {
    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        // Delegating here lets a subclass swap the logic through createTestLogic alone.
        return createTestLogic();
    }

    /**
     * The cast to BiTestLogic in initViews relies on logic coming from here, so an override must
     * still return a BiTestLogic.
     */
    protected BiTestLogic createTestLogic() {
        // Returns the shared instance, so every opening of this screen drives the same logic
        // object.
        return BiTestLogic.getInstance();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_bi_test;
    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {

        findViewById(R.id.get_dynamic_pss_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void singleClick(View v) {

                // Each click builds a fresh id of "uuid" plus 32 random characters, so no two
                // requests carry the same id.
                String uuid = "uuid" + RandomStrings.generate(32);
                ((BiTestLogic) logic).requestDynamicPss("uuid" + RandomStrings.generate(32));
            }
        });

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void beginAction() {

    }

    /**
     * Results from the logic are ignored, so the request's outcome never shows on this screen.
     */
    @Override
    public void onLogicCallback(UIGeter result, int syncCacheFlag) {

    }

}
