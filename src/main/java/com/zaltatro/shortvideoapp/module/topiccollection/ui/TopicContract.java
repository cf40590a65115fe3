/*
 * The interfaces through which the parts of the topic collection page talk to each other are
 * gathered here. They cover the content layer and its presenter, the header view, click callbacks
 * for the header and page actions, and the listener that opens a clicked work.
 * TopicCollectionPresenter implements OpusClickListener and holds a TopicContentPresenter through
 * PopLayerPresenterView. TopicHeaderView implements TopicDetailView and sends its clicks to
 * HeaderActions.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.PresenterView;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public interface TopicContract {

    interface IPopLayerView extends PresenterView{

        /**
         * The annotation is kept only at source level. It marks int values that must be one of the
         * two listed constants and has no effect at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface Status{
            int DEFAULT     = 0;
            int WITH_TITLE  = 1;
        }

        /**
         * Returns the measured height of the title bar, 0 before layout.
         */
        int getTitleBarHeight();

        void setTopicDetail(TopicDetailListEntity topicEntity);

        void setTitleBarVisible(boolean visible);

        void setRecordButtonVisible(boolean visible);

    }

    /**
     * TopicCollectionPresenter calls setPlaying from its lifecycle callbacks and from the pager
     * lock events, and it calls refresh(true) for event 1.
     */
    interface PopLayerPresenterView extends PresenterView{

        void release();

        void refresh(boolean force);

        void setPlaying(boolean isPlaying);

        void setHeaderHeight(int headerHeight);

    }

    /**
     * TopicHeaderView implements this. setTopicDetail ignores null, and the follow and edit
     * setters only change the button text or visibility.
     */
    interface TopicDetailView extends PresenterView{
        void setTopicDetail(TopicDetailListEntity entity);
        void setFollowed(boolean followed);
        void setEditable(boolean mine);
    }

    /**
     * TopicHeaderView's onClick maps each of its buttons to one of these callbacks. The album and
     * the nickname both lead to onAuthorClick.
     */
    interface HeaderActions extends EventListener {

        void onFollowClick();
        void onShareClick();
        void onLinkClick();
        void onBackClick();
        void onAuthorClick();
        void onEditClick();

        View getHeaderView();
    }

    interface PageActions extends EventListener {

        void onActionClick();
        void onBackClick();
        void onShareClick();

    }

    interface OpusClickListener extends EventListener {

        /**
         * from is passed on to the player under the page-index key.
         */
        void onOpusClick(ArrayList<OpusInfo> opusList,int position, int from);

    }
}
