/*
 * Declares the contract between the profile home screen and its presenter. The presenter requests
 * the home data and answers self-page queries. The view receives the loaded entity through
 * HomeDataCallback, or an error code and message through showError.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenters;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.shortvideo.common.frame.ActiveFrame;
import com.zaltatro.shortvideo.common.frame.FrameView;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;

public interface MineHomeContract {

    interface HomeDataCallback {
        void onHomeLoaded(SVMineHomeEntity homeEntity);
    }

    interface HomePresenterContract extends ActiveFrame {
        void requestHome();

        boolean isSelfPage();

        int getSelfFlag();

        Bundle getArguments();

        SVMineHomeEntity getHomeEntity();
    }

    interface HomeView extends FrameView< HomePresenterContract>, HomeDataCallback {
        void showError(int errCode, String msg);

        Context getContext();
    }
}
