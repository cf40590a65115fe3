/*
 * Handles activity-participation events for the player through numbered onEvent calls. Event 1
 * passes a living flag to the activity controller, 121 opens the activity panel once login and
 * phone binding are satisfied, and 122 closes that panel and shows a success view filled from the
 * event bundle. Both controllers are created on first need and reused, and onDestroy forwards to
 * each one that exists.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.activity.ActivityCommitSuccessView;
import com.zaltatro.shortvideoapp.module.player.activity.PlayerActivityController;
import com.zaltatro.shortvideoapp.module.player.controller.PlayerController;

public class PlayerActionPresenter extends BasePresenter implements PlayerContracts.PlayerActionView{

    private PlayerController primaryPlayer;
    private PlayerController activityPlayer;          //活动
    /**
     * The success view, created the first time event 122 arrives and reused after that.
     */
    private PlayerController questionPlayer;
    private com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController dataModel;

    public PlayerActionPresenter(ComponentHost host) {
        super(host);
        dataModel = host.getService(com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController.class);
    }

    @Override
    public void onEvent(int event, Bundle data) {
        switch (event) {
            case 1:
               // Event 1 needs a non-null bundle. A missing key reads as false.
               boolean isLiving = data.getBoolean("extra_key_boolean");
                // If event 121 has not yet created the controller, the flag is dropped, not kept
                // for later.
                if (activityPlayer != null) {
                    activityPlayer.setLiving(isLiving);
                }
                break;
            case 121:      //参与活动
                // Checked in order: a logged-out user is sent to login, and a logged-in user
                // without a bound phone is sent to binding. Only a user with both reaches the
                // panel.
                if (!UserInfoManager.isLogin()) {
                    ActivityHelper.startLogin(getActivity());
                } else if (!UserInfoManager.isMobileBound()) {
                    ActivityHelper.openBindPhone(getActivity(), "参与活动前请先绑定手机号", 1, "");
                } else {
                    if (activityPlayer == null) {
                        // Created once and reused, so later events 121 reopen the same controller.
                        activityPlayer = new PlayerActivityController(getActivity(), host);
                    }
                    activityPlayer.open();
                }
                break;
            case 122:
                // The activity panel is dismissed first, so the success view replaces it instead
                // of stacking on top.
                if (activityPlayer != null) {
                    activityPlayer.dismiss();
                }
                if (questionPlayer == null) {
                    questionPlayer = new ActivityCommitSuccessView(getActivity());
                }
                // The event bundle goes straight to the view and may be null if the sender passed
                // none.
                questionPlayer.setData(data);
                questionPlayer.show();
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each controller is destroyed only if it was created. Ones never opened stay null.
        if (primaryPlayer != null) {
            primaryPlayer.onDestroy();
        }
        if (activityPlayer != null) {
            activityPlayer.onDestroy();
        }
        if (questionPlayer != null) {
            questionPlayer.onDestroy();
        }
    }
}
