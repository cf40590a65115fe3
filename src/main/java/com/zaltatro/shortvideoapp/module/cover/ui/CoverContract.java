/*
 * Declares how the cover editor's parts connect. Three views (video preview, frame timeline and
 * sticker editing) are driven by a presenter. Three callbacks report back from them: scroll
 * events, fitted size and duration, and a generated bitmap.
 */
package com.zaltatro.shortvideoapp.module.cover.ui;

import android.graphics.Bitmap;

import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.PresenterView;
import com.zaltatro.shortvideoapp.module.cover.widget.Sticker;

/**
 * 封面编辑演示层约束类
 */
public interface CoverContract {

    // 视频预览相关
    interface CoverVideoView extends PresenterView {

        void onResume();

        void seekTo(int position);

        void onPause();

        void onStop();

        void cancelAllTicks();

        void cancelTick();

        void pausePlayback();

        void startTicks();
    }

    // 封面截取相关
    interface CoverTimelineView extends PresenterView {

        void release();

        /**
         * The timeline implementation builds its frames only on the first call and ignores later
         * calls.
         */
        void setupFrames(int duration);
    }

    // 贴纸
    interface CoverEditView extends PresenterView {

        void start();

        void setSize(int width, int height);

        void stop();

        void release();

        Sticker getSticker();
    }

    // 截取封面事件回调
    interface CoverClipCallback extends EventListener {

        void onScrollStart();

        /**
         * Receives the new window start time once scrolling has settled.
         */
        void onScrollProgress(long position);
    }

    // 预览
    interface CoverSizeCallback extends EventListener {

        void onFitSizeChanged(int w, int h);

        void onDurationChanged(int duration);
    }

    // 生成封面
    interface CoverBitmapCallback extends EventListener {

        void showBitmap(Bitmap bitmap);
    }
}
