/*
 * Groups the interfaces that the player's presenters implement. Those extending PresenterView are
 * view-backed parts (controls, info, activity question, exit guide), and those extending
 * EventListener take numbered events (state, pager, UI, action). RefreshView extends neither and
 * is bound to its content view directly.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.PresenterView;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;

public interface PlayerContracts {
    /**
     * Gives access to the control bar view and setters for the counts, progress and toggles shown
     * on it.
     */
    interface PlayerControlsView extends PresenterView {
        View getControlsView();
        void setLikeCount(int count);
        void setCommentCount(int count);
        void setProgress(int progress);
        void setFavor(boolean isFavor);
        void setFollow(boolean isFollow);
        void showControls(boolean isShow);
        void setCostarVisible(boolean visible);
        void setShareVisible(boolean visible);
        void show();
        void hide();
        void reset();
        void release();
    }

    interface PlayerInfoView extends PresenterView {
        void setInfoVisible(boolean visible);
        void setLabelVisible(boolean visible);
        void setActivity(boolean isActivity);
        void show();
        void hide();
        void setText(String text);
    }

    /**
     * The pull-to-refresh container around the player pages.
     */
    interface RefreshView {
        void bindView(View contentView);
        void setSinglePlayer(boolean singlePlayer);
        void setCanRefreshTop(boolean canRefresh);
        void setCanRefreshBottom(boolean canRefresh);
        void startRefresh();
        void setLoadingText(String text);
        void release();
    }

    /**
     * Shows or hides an activity question, with getQuestionView exposing the view that holds it.
     */
    interface ActQuestionView extends PresenterView {
        void showQuestion(SVActQuestion question);
        void hideQuestion();
        View getQuestionView();
    }

    interface PlayerStateView extends EventListener {
        void update();
    }

    interface PlayerPagerView extends EventListener {
        void loadOpusList(boolean jump, boolean stay);
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onScrollStateChanged(int state);
        void selectOpus(int position);
        /**
         * Builds the page fragment for a given list position.
         */
        Fragment createFragment(int position);
    }

    /**
     * Adds nothing of its own. The isHostInvalid call in ExitGuidePresenter is made through this
     * type, so it is inherited from EventListener.
     */
    interface PlayerUiView extends EventListener {
    }

    interface PlayerActionView extends EventListener {
    }

    /**
     * ExitGuidePresenter also overrides initView from PresenterView, and that call must come
     * before show().
     */
    interface ExitGuideView extends PresenterView {
        void show();
    }
}
