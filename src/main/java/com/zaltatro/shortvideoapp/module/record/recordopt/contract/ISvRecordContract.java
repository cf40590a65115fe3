/*
 * Defines the record screen's contract: groups of int constants used as mode, pager, edit, error
 * and command codes, plus the view and control interfaces that call each other. RecordView is
 * bound to a RecordControl through ContextFrame, and RecordControl gathers the lifecycle, camera,
 * beauty, panel, lyric, filter, speed, music and AR listener roles into one type, so a single
 * implementation must serve all of them. Commands between the two sides travel as an int code plus
 * an android.os.Message.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.fanxing.shortvideo.controller.RecordStateCallback;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.capture.VideoCaptureContract;
import com.zaltatro.shortvideoapp.module.record.beauty.BeautyControl;
import com.zaltatro.shortvideoapp.module.record.sensear.ISvRecordARContract;
import com.zaltatro.shortvideoapp.module.media.VideoChangeSource;
import com.sensetime.sensear.SenseArMaterialRender;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ISvRecordContract {


    /**
     * Source retention drops this annotation at compile time, while its int fields, being
     * compile-time constants, are inlined where used. The 14 values 0 to 13 are each used once,
     * but COUNT_DOWN (3) and SPLIT_BMG (2) are declared out of numeric order, so check the whole
     * list before adding a value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Mode {
        int NORMAL = 0;
        int EDIT_BEAUTY = 1;//美颜
        int COUNT_DOWN = 3;//倒计时
        int SPLIT_BMG = 2;//分割音乐
        int SENSE_AR = 4;//SenseAr
        int MULTI_SHOW_DOUBLE = 5;//分屏拍摄(双屏)
        int MULTI_SHOW_QUARTIC = 6;//分屏拍摄(四屏)
        int AUDIO_LYRIC = 7;//现场演唱
        int CUT_MUSIC = 8;//歌曲裁剪界面
        int SCROLL_FILTER = 9;
        int LIMIT_SPEED = 10;
        int MUSIC_PANEL = 11;
        int UPLOAD_PANEL = 12;
        int CHOOSE_MATERIAL = 13;
    }

    @interface PagerMode {
        int NORMAL = 0;
        int TEMPLATE = 1;
        int BEAT = 2;
    }

    @interface EditMode {
        int NORMAL = 0;
        int VOLUME_PANEL = 1;
    }

    /**
     * The five codes 0 to 4 are distinct but listed out of numeric order.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorCode {
        int LOADING = 3;
        int REMOVE_WARNING = 2;
        int RECORD_FAIL = 1;
        int AR_MATERIAL_RENDER_ERROR = 0;
        int EXIT_WARNING = 4;
    }

    /**
     * The 25 codes fill 0x10 to 0x28 with no gaps or repeats; SING_HIGH_RECORD_COUNT_DOWN (0x23)
     * and ON_MUSIC_CHANGED_CANCEL (0x24) sit out of order, so the next free code is 0x29, not one
     * past the last line's neighbour.
     */
    @interface MsgCommandCode {
        int COMMAND_CODE_DEFALUT = 0X10;
        int COMMAND_CODE_UI_CLOSE_ACCOMPANY = 0X11;
        int COMMAND_CODE_ON_SHOW_SING_MODE_CHANGED = 0X12;
        int COMMAND_CODE_UI_OPEN_LYRIC = 0X13;
        int COMMAND_CODE_UI_CLOSE_lYRIC = 0X14;
        int COMMAND_CODE_UI_SHOW_lYRIC_MENU  = 0X15;
        int COMMAND_CODE_UI_OPEN_FOCUS_VIEW  = 0X16;
        int COMMAND_CODE_PHONE_CALL_STATE_IDLE = 0X17;
        int COMMAND_CODE_PHONE_CALL_STATE_RINGING = 0X18;
        int COMMAND_CODE_TOTAL_RECORD_DURATION_CHANGED = 0X19;
        int COMMAND_CODE_START_RECORDING = 0X1A;
        int COMMAND_CODE_START_RECORD_COUNT_DOWN = 0X1B;
        int COMMAND_CODE_SING_HIGH_RECORD_COUNT_DOWN = 0X23;
        int COMMAND_ON_MUSIC_CUT = 0X1C;
        int COMMAND_RECORD_LIMIT_CHANGED = 0X1D;
        int COMMAND_RECORD_SPEED_CHANGED = 0X1E;
        int COMMAND_ON_MUSIC_CHANGED = 0X1F;
        int COMMAND_ON_MUSIC_CHANGED_CANCEL = 0X24;
        int COMMAND_REQUEST_AUDIO_ENTITY_IF_NEED = 0X20;
        int COMMAND_ON_RELOAD_LYRIC = 0X21;
        int COMMAND_ON_SING_HIGH_PREVIEW_LYRIC = 0X22;
        int COMMAND_ON_STOP_RECORD = 0X25;
        int COMMAND_ON_DEL_RECORD = 0X26;
        int COMMAND_ON_VIDEO_COVER_CHANGED = 0X27;
        int COMMAND_PAGER_CHANGED = 0X28;
    }


    /**
     * A record-screen view bound to a presenter of type T; it declares no methods of its own.
     */
    interface ISvRecordView<T> extends ContextFrame<T> {

    }

    /**
     * A panel of the record screen, driven by the control it is given.
     */
    interface RecordSubView<T> {
        Context getContext();

        boolean isAlive();

        void setView(T view);
    }

    /**
     * The display side of the record screen, bound through ContextFrame to a RecordControl: it
     * exposes the GL surfaces to render into and takes progress, error codes, tips, dialogs and
     * state changes.
     */
    interface RecordView extends ContextFrame<RecordControl> {
        GLSurfaceView getSurfaceView();

        void setLabel(int labelResId);

        GLSurfaceView getSecondSurfaceView();

        void updateRecordCount(int recordCount);

        void switchSongList(int isSingSplit);

        void selectAudioCollectionItem(int audioCollectionSelectedItem);

        void onRecordProgressChanged(Message msg);

        void showErrorTip(int errorCode);

        void onSingleRecordProgressChanged(int recordCount);

        void showBrokenAreaInfo(CharSequence brokenAreaInfo);

        void resetView();

        void refreshView();

        /**
         * Builds the sub-panels once the control has a session.
         */
        void initDelegates();

        /**
         * Hands a command message to every sub-panel.
         */
        void handleMessage(Message msg);

        void showSubView(int mode);

        void showDialog(int type);

        void dismissDialogByType(int type);

        void showTip(CharSequence msg);

        void onEffectChanged(int mode);

        void onRecordStateChanged(int recordState);

        void exitPage();
    }

    /**
     * One implementation of this interface is at once the record state callback, frame lifecycle
     * and state restorer, capture init listener, video change listener, AR material listener and
     * the beauty, panel, lyric, filter, speed and music control, so any method added to one of
     * those parents must also be provided here.
     */
    interface RecordControl extends RecordStateCallback, FrameStateRestorer,
            com.zaltatro.shortvideo.common.frame.FrameLifecycle,
            VideoCaptureContract.VideoCaptureInitListener, BeautyControl,
            RecordPanelControl, RecordLyricControl, RecordFilterControl, RecordSpeedControl,
            VideoChangeSource.VideoChangeListener,
            ISvRecordARContract.ArMaterialListener, RecordMusicControl {

        void startRecord();

        /**
         * Has the same (int, Message) shape as MessageContract.MessagePresenter.handleCommand, but
         * the two types are not related by inheritance.
         */
        void handleCommand(int what, Message msg);

        void stopRecord();

        void exitRecord();

        void deleteLastSegment();

        int getMode();

        RecordSession getRecordSession();

        Handler getHandler();

        void showError(int errorCode);

        void setWaitTime(long waitTime);

        boolean isRecording();

        boolean isPaused();

        void setPortrait(boolean isPortrait);

        boolean hasRecorded();

        boolean isReady();

        boolean isBusy();

        void setAutoCrop(boolean autoCrop);

        void setChanged(boolean change);

        void setSenseArParam(SenseArMaterialRender.SenseArParamType type, float progress);

        boolean isFrontCamera();

        void release();

        void switchCamera();

        int getRecordCount();

        void setAudioEntity(AudioEntity audio);

        void setZoom(PointF zoom);

        void onPositionChanged(int position);

        long getTotalDuration();

        void initData(Bundle savedInstanceState);

        int getBeatPointMode();

        boolean isViewFinishing();

        boolean isDebugMode();

        void onCountDownTick(long ts);

        /**
         * Starts recording after a countdown of the given length; 0 or less starts at once.
         */
        void countDownStartRecord(int seconds);

        boolean canContinueRecord();

        /**
         * Removes the last segment when removeLast is set, else asks the user first.
         */
        void handleShortSegment(boolean removeLast);

        void stopPreview();

        /**
         * Ends the take: merges the recorded segments and goes on to publishing.
         */
        void hideLyric();

        void setCameraZoom(int progress, float volume);

        float getCameraZoom();

        void onViewReady();
    }
}
