/*
 * Combines an ordered list of video and image sources into one output file, applying the
 * configured effects to every frame. Setup and teardown run on a private handler thread,
 * mMultiVideoHandler, while all OpenGL work runs on ProcessGLThread. For each source, initOneVideo
 * prepares the extractor and decoder, then blocks on mInitReady until the GL thread has built EGL
 * and the filter group. The GL thread then loops over frames, renders each into mRgbaArray and
 * passes it to Transcode with a timestamp on the output timeline. At each section end, GL_FINISH
 * waits for the section's audio (when audio is wanted), then either posts initOneVideo for the
 * next source or posts release, which reports success. Callers use setCallback, then init, then
 * start; cancel may come at any point.
 */
package com.zaltatro.shortvideo.media.process;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.utils.ImageUtil;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.codec.DecoderFactory;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.IDecoder;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.effect.TranscodingFilterGroupManager;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.record.utils.OpenGLUtils;
import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.utils.GsonUtil;
import com.zaltatro.shortvideo.media.utils.JsonRootBean;
import com.zaltatro.shortvideo.media.utils.Rgb;
import com.zaltatro.shortvideo.media.utils.Stickers;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频批量写入特效通用接口
 */

public class MediaProcess {

    public static final String TAG = MediaProcess.class.getSimpleName();

    //EGL相关
    private GLBuilder.EGLConfigChooser mConfigChooser = null;
    /**
     * These three factories are built on demand by eglSetup and set back to null by releaseEGL, so
     * every source gets a fresh EGL setup.
     */
    private GLBuilder.EGLContextFactory mEglContextFactory = null;
    private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;
    private IEglHelper mEglHelper = null;
    /**
     * Passed to mEglHelper.start and reset to EGL_NO_CONTEXT_WRAPPER in releaseEGL after each
     * source.
     */
    private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;

    /**
     * Reassigned only when the current source is a video; initEGL and the render calls read its
     * size and rotateAngle.
     */
    private FormatInfo mFormatInfo = null;
    //硬解还是软解，true为硬解
    private boolean mUserHardware = false;

    /**
     * Created only in hardware mode, on the GL thread, by createSurfaceForHardware, and released
     * per source in releaseEGL.
     */
    private SurfaceTexture mDecoderSurfaceTexture = null;
    private Surface mDecoderSurface = null;
    /**
     * Name of the external OES texture behind mDecoderSurfaceTexture; the hardware render path
     * draws from it.
     */
    private int mDecoderTxtId;
    private IDecoder mDecoder = null;
    private FfmpegExtractor mExtractor = null;
    //特效的相关类
    private TranscodingEffectParam mTranscodingEffectParam = null;
    /**
     * Rebuilt for each source in initOneVideo and destroyed in releaseEGL.
     */
    private TranscodingFilterGroupManager mTranscodingFilterGroupManager = null;

    //视频输出宽高
    private int mTargetVideoWidth = 0;
    /**
     * Output frame size, either taken from VideoProcessParam or probed from the first source; it
     * also sizes mRgbaArray.
     */
    private int mTargetVideoHeight = 0;

    //写入和转码类
    private Transcode mTranscode = null;
    // Rgba数组
    private byte[] mRgbaArray;

    /**
     * Cleared after a final onSuccess, onFail or onCancel, so at most one final result reaches the
     * caller through each of those paths.
     */
    private IProcessCallback mCallback = null;
    //视频保存地址
    private String mDestPath = null;

    //等待初始化完成
    private Object mInitReady = new Object();

    private ProcessGLThread mProcessGLThread = null;

    //上一次已经写的视频时间
    private long mLastVideoPtsMs = 0;
    //视频帧间隔时间
    private long mVideoPtsIntervalMs = 0;
    // 上一次已写的片段的总时长
    private long mPrevWriteSectionsDurationMs = 0;
    //合成的视频信息列表
    private List<SourceInfo> mSourceInfoList = null;
    //合成的视频数目
    private int mSourceInfoListSize = 0;
    //当前合成的视频标记
    private int mSourceIndex = 0;
    //当前写入片段的开始PTS时间点
    private long mSectionStartPtsMs = 0;
    //当前写入片段的结束PTS时间点
    private long mSectionEndPtsMs = 0;
    //当前图像PTS时间点
    private long mSectionPicPtsUs = 0;
    // 头部被剪裁掉的时间
    private long mCutFirstFramePtsMs = 0;
    /**
     * Set once per section, when the first frame at or after a non-zero section start is written.
     */
    private boolean bGetCutFirstTime = false;
    // 统计剪切的时间
    private long mCountTotalDurationMs = 0;
    //统计合成时间使用
    private long mCostTime = 0;
    /**
     * Incremented only inside a log statement.
     */
    private int mFrameCount = 0;
    //全部视频的总时长
    private long mTotalVideoDurationMs = 0;
    //当前播放的视频类型 -1：无效，0：视频，1：图片
    private int mMediaType = -1;

    //是否合成成功，用于本类内的判断
    private boolean mIsSuccess = false;
    /**
     * Texture for the current image source, deleted by releaseEGL.
     */
    private TextureInfo mTextureInfo = null;

    //开启独立的handler线程进行合成
    private Handler mMultiVideoHandler = null;
    /**
     * Set by the Transcode onSuccess callback and cleared at the start of each source; GL_FINISH
     * waits on SYNC until it becomes true.
     */
    private boolean mAudioSingleSuccess = false;
    private final Object SYNC = new Object();
    /**
     * When false, the extractor's audio is disabled and GL_FINISH skips the audio wait.
     */
    private boolean mIsNeedAudio = true;
    //当前写入的视频帧在整体输出中的PTS
    private long mCurrentWritePtsMs = 0;

    /**
     * sourceInfoList must not be null, because size() is called on it. The total output duration
     * is the value from TransitionTimeUtils.getTotalDuration divided by 1000.
     */
    public MediaProcess(boolean useHardware, List<SourceInfo> sourceInfoList, String destPath) {
        mUserHardware = useHardware;
        mSourceInfoList = sourceInfoList;
        mDestPath = destPath;
        // The size is cached here, so later changes to the list are not seen.
        mSourceInfoListSize = sourceInfoList.size();
        mTotalVideoDurationMs = TransitionTimeUtils.getTotalDuration(sourceInfoList) / 1000;
        SVLog.i(TAG, "mTotalDurationMs is " + mTotalVideoDurationMs);
        // Start time for the cost log that release writes after success.
        mCostTime = System.currentTimeMillis();
        if (null == mMultiVideoHandler) {
            // 批量合成使用handler线程来做
            HandlerThread multiVideoThread = new HandlerThread(TAG);
            // The thread must be started before getLooper is called; the Handler then runs
            // initOneVideo and release in sequence on this one thread.
            multiVideoThread.start();
            mMultiVideoHandler = new Handler(multiVideoThread.getLooper()) ;
        }


        SVLog.i(TAG, "mUserHardware: " + mUserHardware + " sourceInfoList: " + sourceInfoList.toString());
        for(int index = 0; index < mSourceInfoListSize; index++){
            SVLog.i(TAG, " i: " + index + " --->");
            // Logs each source's duration converted to milliseconds.
            SVLog.i(TAG, "mDurationS: " + mSourceInfoList.get(index).mDurationS * 1000);
        }

        SVLog.i(TAG, "mSourceInfoListSize: " + mSourceInfoListSize + " mDestPath: " + mDestPath);
    }

    /**
     * Must be set before init, because the file and probe checks in init report failure only when
     * a callback is present.
     */
    public void setCallback(IProcessCallback callback){
        mCallback = callback;
    }

    /**
     * Picks the output size, builds a Transcode with a callback bridge, allocates the RGBA buffer
     * and starts the GL thread. When a failure is reported, init returns before the GL thread is
     * created.
     */
    public void init(TranscodingEffectParam transcodingEffectParam, VideoProcessParam videoProcessParam, AudioProcessParam audioProcessParam){
        SVLog.i(TAG, "MediaProcess init");
        mTranscodingEffectParam = transcodingEffectParam;
        mIsNeedAudio = videoProcessParam.isNeedAudio;
        //有效的视频宽高
        if (videoProcessParam.targetVideoWidth > 0 && videoProcessParam.targetVideoHeight > 0) {
            mTargetVideoWidth = videoProcessParam.targetVideoWidth;
            mTargetVideoHeight = videoProcessParam.targetVideoHeight;
            // 合成视频的时候判断文件路径是否有效
            for(int index = 0; index < mSourceInfoListSize; index++){
                // The missing-file check returns early only when a callback is set; otherwise the
                // loop goes on.
                if(false == FileUtils.isFileExist(mSourceInfoList.get(index).mSourcePath) && null != mCallback){
                    SVLog.e(TAG, "mSourceInfoList index file is not exist i: " + index);
                    mCallback.onFail();
                    return;
                }
            }
        } else {
            // Only the first source is probed, so later sources are scaled to its size.
            MediaInfo mediaInfo = FfprobeApi.getMediaInfo(mSourceInfoList.get(0).mSourcePath);
            if (null != mediaInfo) {
                mTargetVideoWidth = mediaInfo.width;
                mTargetVideoHeight = mediaInfo.height;
            } else {
                if (null != mCallback) {
                    SVLog.e(TAG, "MediaProcess init mediainfo is null");
                    mCallback.onFail();
                    return;
                }
            }
        }

        SVLog.i(TAG, "mTargetVideoWidth: " + mTargetVideoWidth + " mTargetVideoHeight: " + mTargetVideoHeight);

        mTranscode = new Transcode(mDestPath, videoProcessParam.comment, mTargetVideoWidth, mTargetVideoHeight,
                mTotalVideoDurationMs, audioProcessParam);
        // Bridges Transcode events: progress is forwarded, success marks the section's audio done,
        // and fail or cancel tear everything down through the handler thread.
        mTranscode.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int progress) {
                if(null != mCallback){
                    mCallback.onProgress(progress);
                }
            }

            @Override
            public void onSuccess() {
                SVLog.i(TAG, "video onSuccess mSourceIndex: " + mSourceIndex);
                // GL_FINISH tests this flag in a loop before waiting, so a notify that arrives
                // before it waits is not lost.
                mAudioSingleSuccess = true;

                synchronized (SYNC){
                    SYNC.notify();
                }
            }

            @Override
            public void onFail() {
                SVLog.i(TAG, "onFail");
                if(null != mCallback){
                    // The callback is cleared before the GL thread is cancelled, so the onCancel
                    // that the cancel brings reports nothing and only one final result is reported.
                    mCallback.onFail();
                    mCallback = null;
                }
                if(mProcessGLThread != null && mProcessGLThread.isAlive()){
                    mProcessGLThread.cancel();
                }
                // Posted to the handler thread, so the decoder and extractor are released on the
                // same thread that created them in initOneVideo.
                if(mMultiVideoHandler != null){
                    mMultiVideoHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            release();
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                SVLog.i(TAG, "onCancel");
                // Release is queued first, then the caller hears onCancel once, and the callback
                // is cleared.
                if(mMultiVideoHandler != null){
                    mMultiVideoHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            release();
                        }
                    });
                }
                if(null != mCallback){
                    mCallback.onCancel();
                    mCallback = null;
                }
            }
        });

        // With several sources, the output duration is the total of all sections; with a single
        // source, initOneVideo later sets it from the stream's own duration.
        if(mTranscode != null && mSourceInfoListSize > 1){
            mTranscode.setDurationMs(mTotalVideoDurationMs);
        }

        if(mTargetVideoWidth > 0 && mTargetVideoHeight > 0){
            // Four bytes per pixel, for example 720 x 1280 x 4 = 3,686,400 bytes.
            mRgbaArray = new byte[mTargetVideoWidth * mTargetVideoHeight * 4];
        }

        // ProcessGLThread.start creates its Handler once the looper exists, so init and
        // processFrame can post right away.
        mProcessGLThread = new ProcessGLThread("ProcessGLThread");
        mProcessGLThread.start();
    }

    /**
     * Runs on mMultiVideoHandler for the source at mSourceIndex. It frees the previous decoder and
     * extractor, works out this section's time window, opens the extractor and decoder for a
     * video, and connects the extractor to Transcode. It then blocks until the GL thread has
     * finished initEGL, and only after that starts decoding, the frame loop and Transcode.
     */
    private void initOneVideo(){
        SVLog.i(TAG, "initOneVideo index: " + mSourceIndex);
        mAudioSingleSuccess = false;
        SVLog.i(TAG, "initOneVideo mDecoder: " + mDecoder + " mExtractor: " + mExtractor);
        // 释放上一个视频的解码器
        if (null != mDecoder) {
            SVLog.i(TAG, "initOneVideo mDecoder stop11");
            // Stop, then flush, then release, and the field is nulled so the same decoder is never
            // released twice.
            mDecoder.stop();
            SVLog.i(TAG, "initOneVideo mDecoder stop22");
            mDecoder.flush();
            SVLog.i(TAG, "initOneVideo mDecoder flush after");
            mDecoder.release();
            SVLog.i(TAG, "initOneVideo mDecoder release after");
            mDecoder = null;
        }

        // 在这个流程需要stop---release之后才能在后面再使用。
        SVLog.i(TAG, "mExtractor release before");
        if(mExtractor != null){
            mExtractor.stop();
            mExtractor.release();
            mExtractor = null;
        }
        SVLog.i(TAG, "mExtractor release after");

        if(mTranscode == null){
            if(null != mCallback) {
                SVLog.e(TAG, "initOneVideo mTranscode is null");
                mCallback.onFail();
                return;
            }
        }

        mMediaType = mSourceInfoList.get(mSourceIndex).meidaType;
        String videoPath = mSourceInfoList.get(mSourceIndex).mSourcePath;
        // Section window in milliseconds: for example, mStartTimeS 2.5 and mDurationS 4 give a
        // start of 2500 and an end of 6500. mCountTotalDurationMs adds up the durations so far and
        // is the cap the frame loop stops at.
        mSectionStartPtsMs = (long)(mSourceInfoList.get(mSourceIndex).mStartTimeS * 1000);
        mSectionEndPtsMs = mSectionStartPtsMs + (long)(mSourceInfoList.get(mSourceIndex).mDurationS * 1000);
        mCountTotalDurationMs = mCountTotalDurationMs + (long)(mSourceInfoList.get(mSourceIndex).mDurationS * 1000);

        SVLog.i(TAG, "mMediaType: " + mMediaType + "mSourceIndex: " + mSourceIndex + " mSectionStartPtsMs: " + mSectionStartPtsMs + " mSectionEndPtsMs: " + mSectionEndPtsMs);

        // Type 0 is a video; other types get no decoder or extractor, so mExtractor stays null
        // here.
        if(mMediaType == 0){
            // 初始化解码器
            mDecoder = DecoderFactory.createVideoDecoder(mUserHardware);
            mExtractor = new FfmpegExtractor();

            if(!mExtractor.setDataSource(videoPath)) {
                if(null != mCallback){
                    mCallback.onFail();
                    SVLog.e(TAG, "mExtractor setDataSource failed");
                    // On this failure path the decoder, extractor and every other resource are
                    // released and the GL thread is quit.
                    mDecoder.release();
                    mDecoder = null;
                    mExtractor.release();
                    mExtractor = null;
                    release();
                    if(mProcessGLThread != null){
                        mProcessGLThread.quit();
                    }
                    return;
                }
            }
        }

        // Non-null only when the current source is a video that opened.
        if(mExtractor != null){
            mFormatInfo = mExtractor.getmFormatInfo();
            if (mFormatInfo == null) {
                if(null != mCallback) {
                    mCallback.onFail();
                }
                SVLog.e(TAG, "mExtractor getmFormatInfo failed");
                return;
            }
            SVLog.i(TAG, "mFormatInfo width: " + mFormatInfo.width + " height: " + mFormatInfo.height);

            if(0 < mSectionStartPtsMs){
                // seek到指定位置
                mExtractor.seekTo(mSectionStartPtsMs);
            }
            if(mSourceInfoListSize == 1) {
                // For a single source, both the output duration and the stop cap come from the
                // stream's vidoeDuration instead of the section duration.
                mTranscode.setDurationMs(mFormatInfo.vidoeDuration);
                mCountTotalDurationMs = mFormatInfo.vidoeDuration;
            }
            if (!mIsNeedAudio) {
                // Without audio, Transcode never receives this extractor and GL_FINISH does not
                // wait for mAudioSingleSuccess.
                mExtractor.disableAudio(true);
            } else {
                // 默认是视频画面和音频都写
                mTranscode.setExtractor(mExtractor, mSectionStartPtsMs, mSectionEndPtsMs);
            }
        }
        if(mMediaType != 0){
            // Image sources give Transcode a null extractor together with the section window.
            mTranscode.setExtractor(null, mSectionStartPtsMs, mSectionEndPtsMs);
        }

        //重新设置，因为滤镜的管理内部会进行清空工作
        mTranscodingFilterGroupManager = new TranscodingFilterGroupManager();

        // 等待EGL相关初始化完成
        synchronized (mInitReady) {
            // GL_INIT is sent while this monitor is held, and initEGL's notify needs the same
            // monitor, so the notify cannot come before wait() releases it.
            if(null != mProcessGLThread){
                mProcessGLThread.init();
            }
            try {
                mInitReady.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(mMediaType == 0){
            // Must come after initEGL, because mDecoderSurface is created there; in software mode
            // it is null.
            mDecoder.init(mExtractor, mFormatInfo, mDecoderSurface);
            mDecoder.start();
            mExtractor.start();
        }
        if(mProcessGLThread != null){
            // Starts the per-frame loop on the GL thread.
            mProcessGLThread.processFrame();
        }
        if(null != mTranscode){
            mTranscode.start();
        }
        SVLog.i(TAG, "initOneVideo out");
    }

    public void start(){
        SVLog.i(TAG, "start");
        // Requires init to have run, since the posted initOneVideo uses mTranscode and
        // mProcessGLThread.
        mMultiVideoHandler.post(new Runnable() {
            @Override
            public void run() {
                initOneVideo();
            }
        });
    }

    public void cancel(){
        SVLog.i(TAG, "cancel start");
        // While the GL thread is alive, cancellation goes through GL_CANCEL, which cancels
        // Transcode; otherwise onCancel is reported here directly.
        if(mProcessGLThread != null && mProcessGLThread.isAlive()){
            mProcessGLThread.cancel();
        } else if(null != mCallback){
            mCallback.onCancel();
            mCallback = null;
        }
        SVLog.i(TAG, "cancel end");
    }

    /**
     * Runs on the handler thread and frees the decoder, extractor, handler looper and Transcode;
     * onSuccess is reported only when mIsSuccess was set by the last GL_FINISH.
     */
    private void release(){
        SVLog.i(TAG, "release in");
        if(null != mDecoder){
            mDecoder.stop();
            mDecoder.flush();
            mDecoder.release();
            mDecoder = null;
        }
        // 在这个流程需要stop---release之后才能在后面再使用。
        SVLog.i(TAG, "mExtractor release before");
        if(mExtractor != null){
            mExtractor.stop();
            mExtractor.release();
            mExtractor = null;
        }
        SVLog.i(TAG, "mExtractor release after");

        if(null != mMultiVideoHandler){
            // Pending work is dropped and the looper quits, ending the handler thread after the
            // current runnable returns.
            mMultiVideoHandler.removeCallbacksAndMessages(null);
            mMultiVideoHandler.getLooper().quit();
            mMultiVideoHandler = null;
        }

        if(null != mTranscode){
            mTranscode.release();
            mTranscode = null;
        }

        // Success is reported only after Transcode has been released.
        if(mIsSuccess && null != mCallback){
            SVLog.i(TAG, "mCallback the onSuccess to upper");
            mCallback.onSuccess();
            mCallback = null;
            mIsSuccess = false;
            SVLog.i(TAG, "All the Video is over, cost time: " + (System.currentTimeMillis() - mCostTime));
        }

        SVLog.i(TAG, "release out");
    }

    /**
     * Builds OpenGL ES 2 EGL objects only where missing and starts the helper with the current
     * mEglContext. The offscreen surface is 540 wide and 1920/2 = 960 high, whatever the target
     * size.
     */
    private void eglSetup(){
        if (mConfigChooser == null) {
            mConfigChooser = new GLBuilder.SimpleEGLConfigChooser(true, 2);
        }
        if (mEglContextFactory == null) {
            mEglContextFactory = new GLBuilder.DefaultContextFactory(2);
        }
        if (mEglWindowSurfaceFactory == null) {
            mEglWindowSurfaceFactory = new GLBuilder.DefaultWindowSurfaceFactory();
        }
        mEglHelper = EglHelperFactory.create(mConfigChooser, mEglContextFactory, mEglWindowSurfaceFactory);
        mEglContext = mEglHelper.start(mEglContext);

        //输出View的配置，默认960*540
        mEglHelper.createOffscreenSurface(540, 1920/2);
    }

    private void makeCurrent(){
        // Does nothing until eglSetup has created the helper.
        if(mEglHelper != null){
            mEglHelper.makeCurrent();
        }
    }

    /**
     * 硬解使用，在eglMakeCurrent环境中创建，确保Texture绑定正确，创建完成后当前环境没有变化
     */
    private void createSurfaceForHardware(){
        // In software mode nothing is created, so mDecoderSurface stays null.
        if(!mUserHardware){
            return;
        }
        // The decoder writes into a SurfaceTexture, whose image is sampled through an external OES
        // texture.
        mDecoderTxtId = OpenGLUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mDecoderSurfaceTexture = new SurfaceTexture(mDecoderTxtId);
        mDecoderSurface = new Surface(mDecoderSurfaceTexture);
    }

    /**
     *
     * @param templateParentPath  模板的父亲目录
     * @param templateJsonPath  模板的Json文件
     */
    private void setTemplateParam(String templateParentPath, String templateJsonPath) {

        // Both lists are always handed to the filter manager, even on every early return, so the
        // manager receives empty lists when there is no usable template.
        List<GifBackParamNode> gifBackParamNodeList = new ArrayList<>();
        List<AnimationParamNode> animationParamNodeList = new ArrayList<>();
        if(templateParentPath == null || templateParentPath.equals("") || templateJsonPath == null || templateJsonPath.equals("")) {
            mTranscodingFilterGroupManager.setGifBackParam(gifBackParamNodeList);
            mTranscodingFilterGroupManager.setAnimationParam(animationParamNodeList);
            return;
        }

        double totalTime = 0;
        if(mSourceInfoList == null || mSourceInfoList.size() <= 0) {
            mTranscodingFilterGroupManager.setGifBackParam(gifBackParamNodeList);
            mTranscodingFilterGroupManager.setAnimationParam(animationParamNodeList);
            return;
        }

        // Total of all source durations in milliseconds, for example 3 s and 4.5 s give 7500.
        for(int i = 0; i < mSourceInfoList.size(); i++) {
            totalTime = totalTime + mSourceInfoList.get(i).mDurationS * 1000;
        }
        String templateJsonfileAllString = FileUtils.getFileString(templateJsonPath);
        if(templateJsonfileAllString == null || templateJsonfileAllString.equals("")) {
            mTranscodingFilterGroupManager.setGifBackParam(gifBackParamNodeList);
            mTranscodingFilterGroupManager.setAnimationParam(animationParamNodeList);
            return;
        }

        JsonRootBean jsonRootBean = GsonUtil.jsonToObj(templateJsonfileAllString, JsonRootBean.class);
        if(jsonRootBean == null) {
            mTranscodingFilterGroupManager.setGifBackParam(gifBackParamNodeList);
            mTranscodingFilterGroupManager.setAnimationParam(animationParamNodeList);
            return;
        }

        List<Rgb> rgbList = jsonRootBean.getRgb();

        if(rgbList != null && rgbList.size() > 0) {
            for(int i = 0; i < rgbList.size(); i++) {
                Rgb rgb = rgbList.get(i);
                if(rgb != null) {
                    GifBackParamNode gifBackParamNode = new GifBackParamNode();
                    gifBackParamNode.RGB = new float[3];
                    // Colour channels are scaled from 0..255 to 0..1, for example 255 becomes 1.0
                    // and 51 becomes 0.2.
                    gifBackParamNode.RGB[0] = (float)rgb.getR() / 255.0f;
                    gifBackParamNode.RGB[1] = (float)rgb.getG() / 255.0f;
                    gifBackParamNode.RGB[2] = (float)rgb.getB() / 255.0f;
                    gifBackParamNode.sourceIndex = rgb.getVideoIndex();

                    gifBackParamNodeList.add(gifBackParamNode);
                }
            }
        }


        List<Stickers> stickersList = jsonRootBean.getStickers();
        // Frame durations use integer division by frameRate, and a frameRate of 0 would throw
        // ArithmeticException.
        int frameRate = jsonRootBean.getFrameRate();
        // startTime, endTime and count are shared across all sticker entries, so a later entry
        // continues the timeline where the previous one stopped instead of restarting at 0.
        long startTime = 0;
        long endTime = 1000 / frameRate;
        // 贴纸序列允许超出总时长5帧
        long endSubTime = 5 * (1000 / frameRate);
        int count = 1;
        String bitmaPath= null;
        if(stickersList != null && stickersList.size() > 0) {
            for(int i = 0; i < stickersList.size(); i++) {
                Stickers stickers = stickersList.get(i);
                if(stickers != null) {
                    // 这里做一次防护，避免死循环
                    if(stickers.getCount() <= 0
                            || stickers.getBaseName() == null
                            || stickers.getType() == null
                            || (!((-1 == stickers.getCycleNum()) || (-2 == stickers.getCycleNum()) || (stickers.getCycleNum() > 0)))) {
                        // Entries with no frames, no name or type, or a cycleNum other than -1, -2
                        // or a positive value are skipped.
                        continue;
                    }
                    int indexCR = 0;
                    int indexCount = 0;
                    // Negative cycleNum values are bounded only by time, and positive ones also by
                    // the loop count. At 25 fps with totalTime 1000, endTime runs 40, 80, ...,
                    // 1200, giving 30 nodes.
                    while (endTime <= (totalTime + endSubTime) && ((stickers.getCycleNum() <= 0) || (indexCR < stickers.getCycleNum()))) {
                        AnimationParamNode animationParamNode = new AnimationParamNode();
                        animationParamNode.startTime = startTime;
                        animationParamNode.endTime = endTime;
                        // Parent path, base name, frame index and type are joined directly, with
                        // no separator added.
                        animationParamNode.path = templateParentPath + stickers.getBaseName() + indexCount + stickers.getType();
                        // A missing frame file reuses the last existing path, which is still null
                        // if no earlier frame existed.
                        if(true == FileUtils.isFileExist(animationParamNode.path)){
                            bitmaPath = animationParamNode.path;
                        } else {
                            animationParamNode.path = bitmaPath;
                        }

                        startTime = endTime;
                        // Computing from count instead of adding 1000/frameRate keeps rounding
                        // from building up: at 30 fps the ends are 33, 66, 100 and 133.
                        endTime = (++count * 1000) / frameRate;

                        indexCount++;
                        // When the last frame is reached, -2 pins this and every later node to
                        // frame count-1, because indexCount stays at or above count. Other values
                        // restart at frame 0 and count one finished cycle.
                        if(indexCount >= stickers.getCount()) {
                            if(-2 == stickers.getCycleNum()) {
                                // 当配置为循环播放一张时，强行生成与最后一张一样的
                                animationParamNode.path = templateParentPath + stickers.getBaseName()
                                        + (stickers.getCount()-1) + stickers.getType();
                            } else {
                                indexCR++;
                                indexCount = 0;
                            }
                        }
                        animationParamNodeList.add(animationParamNode);
                    }
                }
            }
        }

        mTranscodingFilterGroupManager.setGifBackParam(gifBackParamNodeList);
        mTranscodingFilterGroupManager.setAnimationParam(animationParamNodeList);
    }

    /**
     * Owns the EGL context; every GL call runs through its message queue. mIsReleased blocks
     * further frame work once finish or cancel has been queued, and initEGL clears it for the next
     * source.
     */
    private class ProcessGLThread extends HandlerThread implements Handler.Callback {

        private final static int GL_INIT = 0x01;
        private final static int GL_PROCESS_FRAME = 0x02;
        private final static int GL_FINISH = 0x03;
        private final static int GL_CANCEL = 0x04;

        private Handler mHandler = null;
        private volatile boolean mIsReleased = false;
        /**
         * Volatile because cancel() writes these from the caller's thread while the GL thread
         * reads them.
         */
        private volatile boolean mIsCanceled = false;

        public ProcessGLThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case GL_INIT:{
                    initEGL();
                }
                break;

                case GL_PROCESS_FRAME:{
                    processFrameInternal();
                }
                break;

                case GL_FINISH:{
                    // Frees this source's GL state, waits for the section's audio if needed, then
                    // moves to the next source or ends the run.
                    SVLog.i(TAG, "GL_FINISH mSourceIndex: " + mSourceIndex);
                    releaseEGL();
                    if(mIsNeedAudio) {
                        synchronized(SYNC) {
                            while(!mAudioSingleSuccess) {
                                try {
                                    SYNC.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Increased here on the GL thread, after initOneVideo and initEGL have
                    // finished reading the current index.
                    mSourceIndex++;
                    if(mSourceIndex >= mSourceInfoListSize){
                        SVLog.i(TAG, "decode and gl finish");
                        mIsSuccess = true;
                        if(mMultiVideoHandler != null){
                            mMultiVideoHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    release();
                                }
                            });
                        }
                        // After the last source the run is marked successful, release is queued on
                        // the handler thread, and this thread ends.
                        interrupt();
                        quit();
                    }else{
                        // The next initOneVideo reuses this same GL thread and sends GL_INIT
                        // again.
                        mMultiVideoHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initOneVideo();
                            }
                        });
                    }

                    SVLog.i(TAG, "GL_FINISH over mSourceIndex: " + mSourceIndex);
                }
                break;

                case GL_CANCEL:{
                    SVLog.i(TAG, "GL_CANCEL");
                    releaseEGL();
                    if(mTranscode != null){
                        // Transcode is told to cancel; when its onCancel arrives, the bridge
                        // queues release and reports once.
                        mTranscode.cancel();
                    }
                    SVLog.i(TAG, "decode and gl cancel");
                    interrupt();
                    quit();
                }
                break;

                default:
                    break;
            }

            // Returning true tells the Handler the message was handled.
            return true;
        }

        @Override
        public synchronized void start() {
            super.start();
            // getLooper waits until the started thread has a looper, so mHandler is ready when
            // start returns.
            this.mHandler = new Handler(getLooper(), this);
        }

        public void init(){
            if(mHandler != null){
                // Drops any queued GL_INIT, so only one is pending.
                mHandler.removeMessages(GL_INIT);
                mHandler.sendEmptyMessage(GL_INIT);
            }
        }

        public void processFrame(){
            if(mHandler != null){
                mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
            }
        }

        public void finish(){
            // Only the first finish or cancel per source is queued, and removing all messages
            // stops any pending GL_PROCESS_FRAME from running after it.
            if(!mIsReleased) {
                mIsReleased = true;
                if(mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(GL_FINISH);
                }
            }
        }

        public void cancel(){
            // The flag is set even when a finish is already queued; in that case no GL_CANCEL is
            // sent.
            mIsCanceled = true;
            if(!mIsReleased) {
                mIsReleased = true;
                if(mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(GL_CANCEL);
                }
            }
        }

        /**
         * Builds EGL, sets up the filter group for the source's size and rotation, applies the
         * effect parameters, creates the decoder surface in hardware mode, and only then wakes
         * initOneVideo.
         */
        private void initEGL(){
            SVLog.i(TAG, "initEGL in");
            eglSetup();
            makeCurrent();
            int targetWidth = mTargetVideoWidth;
            int targetHeight = mTargetVideoHeight;
            int width = 0;
            int height = 0;
            // Videos pass the decoded size and stream rotation; images are loaded with their EXIF
            // rotation, swap width and height for 90 or 270, and pass rotation 0.
            if(mSourceInfoList.get(mSourceIndex).meidaType == 0){
                width = mFormatInfo.width;
                height = mFormatInfo.height;
                mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), width, height, targetWidth, targetHeight, mFormatInfo.rotateAngle);
            } else {
                mTextureInfo = new TextureInfo();
                mTextureInfo.mRotateAngle = ImageUtil.getExifOrientation(mSourceInfoList.get(mSourceIndex).mSourcePath);
                OpenGLUtils.loadTexture(mSourceInfoList.get(mSourceIndex).mSourcePath , mTextureInfo, mTargetVideoWidth, mTargetVideoHeight);

                // 需要对宽高做一下处理，如图片旋转了下则宽高需要进行调换。
                if(90 == mTextureInfo.mRotateAngle || 270 == mTextureInfo.mRotateAngle) {
                    // For example, a texture 1920 wide and 1080 high with an angle of 90 becomes
                    // 1080 by 1920.
                    width = mTextureInfo.mTextureWidth;
                    mTextureInfo.mTextureWidth = mTextureInfo.mTextureHeight;
                    mTextureInfo.mTextureHeight = width;
                }

                width = mTextureInfo.mTextureWidth;
                height = mTextureInfo.mTextureHeight;
                //对于图片，图片的旋转角度需要在编码之前做
                mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), width, height, targetWidth, targetHeight, 0);
            }

            // 在已经设置好顶点，片段着色器及关联变量的情况下赋值，防止刷新
            mTranscodingFilterGroupManager.setTimeEffectParam(mTranscodingEffectParam.effectList);
            //设置滤镜相关
            mTranscodingFilterGroupManager.setLookupParam(mTranscodingEffectParam.filterStyle, mTranscodingEffectParam.filterStrength);
            //设置唱词
            mTranscodingFilterGroupManager.setLyric(mTranscodingEffectParam.hasLyric, mTranscodingEffectParam.lyricPath, mTranscodingEffectParam.offset);
            //设置水印
            mTranscodingFilterGroupManager.setWaterParam(mTranscodingEffectParam.hasWaterMark, mTranscodingEffectParam.waterPath, mTranscodingEffectParam.waterid);
            //设置静态图片
            mTranscodingFilterGroupManager.setPictureParam(mTranscodingEffectParam.pictureParamNode);
            //设置矩阵变换
            mTranscodingFilterGroupManager.setTranslateParam(mTranscodingEffectParam.translateParamNodeList);
            //设置模板、动态贴纸
            setTemplateParam(mTranscodingEffectParam.templateJsonfileParentPath, mTranscodingEffectParam.templateJsonfilePath);

            //设置动态图片
            mTranscodingFilterGroupManager.setPictureDynamicParam(mTranscodingEffectParam.pictureDynamicParamNodeList);
            //设置分屏
            mTranscodingFilterGroupManager.setSplitScreenParam(mTranscodingEffectParam.splitScreenParamNodeList);

            // Created before the notify, so decoder init in initOneVideo sees the new surface.
            createSurfaceForHardware();

            //告诉外部初始化完成，可以开始喂数
            synchronized (mInitReady) {
                mInitReady.notify();
            }

            //将这个标志位恢复成false
            this.mIsReleased = false;
            SVLog.i(TAG, "initEGL out");
        }

        /**
         * Frees the GL state of the current source, including the image texture, the filter group,
         * the EGL surface and context, and the decoder surface.
         */
        private void releaseEGL(){
            SVLog.i(TAG, "releaseEGL in");
            if(mTextureInfo != null){
                OpenGLUtils.deleteTexture(mTextureInfo.mTextureID);
                mTextureInfo = null;
            }
            //滤镜销毁
            if(mTranscodingFilterGroupManager != null){
                mTranscodingFilterGroupManager.destroy();
                mTranscodingFilterGroupManager = null;
            }

            //Egl相关
            if (null != mEglHelper) {
                mEglHelper.destroySurface();
                mEglHelper.finish();
            }
            mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            mConfigChooser = null;
            mEglContextFactory = null;
            mEglWindowSurfaceFactory = null;

            // 硬解相关
            if(null != mDecoderSurface){
                mDecoderSurface.release();
                mDecoderSurface = null;
            }

            if(null != mDecoderSurfaceTexture){
                mDecoderSurfaceTexture.release();
                mDecoderSurfaceTexture = null;
            }
            SVLog.i(TAG, "releaseEGL end");
        }

        /**
         * One step of the frame loop: it handles at most one frame and then posts itself again, or
         * posts the section end.
         */
        private void processFrameInternal(){
            if (mIsReleased) {
                return;
            }
            if (mIsCanceled) {
                // Turns a pending cancel into a GL_CANCEL message.
                cancel();
                return;
            }

            boolean hasOutput = false;
            boolean hasPictureOutPut = false;
            FrameInfo frameInfo = null;
            int outputBufferIndex = -1;
            long pts = 0;

            if (mMediaType == 0 && mDecoder != null) {
                // -1 means no frame is ready yet.
                outputBufferIndex  = mDecoder.dequeueVideoFrame();
                if (outputBufferIndex != -1) {
                    hasOutput = true;
                }
            } else if (mMediaType == 1) {
                // 显示图片
                hasPictureOutPut = true;
            }
            if (!hasOutput && !hasPictureOutPut) {
                if (mHandler != null) {
                    // Nothing to draw yet, so the loop polls again after 20 ms.
                    mHandler.sendEmptyMessageDelayed(GL_PROCESS_FRAME, 20);
                }
                return;
            }

            if (hasOutput) {

                frameInfo = mDecoder.getVideoFrame(outputBufferIndex);
                pts = frameInfo.ptsUs;
            } else {
                // Image sections use a synthetic time that starts at 0 and grows by 40 ms per
                // written frame.
                pts = mSectionPicPtsUs;
                SVLog.i(TAG, "pic pts: " + pts / 1000 + " mSectionEndPtsMs: " + mSectionEndPtsMs);
            }

            // 在进行图片写入时frameInfo是空，所以需要先进行空指针判断，同时加入快速结束的判断
            if ((null != frameInfo && (frameInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                || (mLastVideoPtsMs + mVideoPtsIntervalMs) > mCountTotalDurationMs) {
                // 到达每个视频的结尾 或者 下一次写入将会造成视频大于实际总时长。
                SVLog.i(TAG, "processFrameInternal the last frame mLastVideoPts: " + mLastVideoPtsMs + " mVideoPtsInterval: " + mVideoPtsIntervalMs);
                // The section ends on end of stream, or when the next frame would pass the cap:
                // with a last pts of 4960, an interval of 40 and a cap of 5000, 5000 is still
                // written, and after it 5040 > 5000 ends the section.
                long tempWritePtsMs = mLastVideoPtsMs;
                // 图片的间隔是我写死的40毫秒，如果图片存在的话只写一张，所以需要把最后视频的帧数赋值给上次写入时间，否则写下一个的时候会按照图片的帧间隔来，不是真实写入的时间
                if(mVideoPtsIntervalMs > 40){
                    // Image sections write 40 ms steps, so a larger video interval is capped to
                    // keep the next section's start spacing at no more than 40 ms.
                    mVideoPtsIntervalMs = 40;
                }

                // The next section starts one interval after the last written frame, for example
                // 4960 + 40 = 5000.
                mPrevWriteSectionsDurationMs = tempWritePtsMs + mVideoPtsIntervalMs;
                SVLog.i(TAG, "mSourceIndex: " + mSourceIndex + " mPrevWriteSectionsDurationMs: " + mPrevWriteSectionsDurationMs);

                if (hasOutput) {
                    mDecoder.releaseOutputBuffer(frameInfo, true);
                }

                //重置视频的状态
                bGetCutFirstTime = false;
                mCutFirstFramePtsMs = 0;
                mSectionStartPtsMs = 0;
                mSectionEndPtsMs = 0;
                mSectionPicPtsUs = 0;
                SVLog.i(TAG, "processFrameInternal end");
                mHandler.removeMessages(GL_PROCESS_FRAME);
                finish();
                return;
            }
            long decodePtsMs = pts / 1000;
            // Frames before the section start are dropped further down.
            if (decodePtsMs >= mSectionStartPtsMs) {
                // 剪切后再写入
                if (false == bGetCutFirstTime && mSectionStartPtsMs > 0) {
                    mCutFirstFramePtsMs = decodePtsMs;
                    bGetCutFirstTime = true;
                }

                // For example, a start of 2500, a first kept frame at 2520 and a previous total of
                // 5000 write the frame at 2560 as 5040.
                mCurrentWritePtsMs = decodePtsMs - mCutFirstFramePtsMs + mPrevWriteSectionsDurationMs;

                SVLog.i(TAG, "write video pts: " + mCurrentWritePtsMs + " mFrameCount: " + mFrameCount++);
                if (mUserHardware && !hasPictureOutPut) {
                    // The context must be current so that updateTexImage fills mDecoderTxtId with
                    // the frame just released to the surface.
                    mEglHelper.makeCurrent();

                    mDecoder.releaseOutputBuffer(frameInfo, true);
                    mDecoderSurfaceTexture.updateTexImage();
                    mTranscodingFilterGroupManager.render(mDecoderTxtId, mFormatInfo.width, mFormatInfo.height,
                        true,-1, mCurrentWritePtsMs, mRgbaArray,mSourceIndex, 0); //硬解模式下用外部纹理渲染，源已经是目标，无需变换

                } else {
                    if (hasPictureOutPut) {
                        mTranscodingFilterGroupManager.render(mTextureInfo.mTextureID, mTextureInfo.mTextureWidth, mTextureInfo.mTextureHeight,
                                false, 0, mCurrentWritePtsMs, mRgbaArray, mSourceIndex, mTextureInfo.mRotateAngle); //逻辑使然， hasPictureOutPut为true, frameInfo为null
                    } else {
                        mTranscodingFilterGroupManager.render(frameInfo.data, mCurrentWritePtsMs, mFormatInfo.width, mFormatInfo.height, frameInfo.strideWidth, frameInfo.strideHeight,
                                mRgbaArray, mSourceIndex, mFormatInfo.rotateAngle);  //软解图像数据需要跟随视频源的旋转变换
                        mDecoder.releaseOutputBuffer(frameInfo, false); //软解要求渲染完成后再输出buffer
                    }
                }

                // 进行写入
                mTranscode.writeVideo(mRgbaArray, mCurrentWritePtsMs, mTargetVideoWidth, mTargetVideoHeight);

                //记录帧间隔和上次写入的视频帧PTS
                mVideoPtsIntervalMs = mCurrentWritePtsMs - mLastVideoPtsMs;
                mLastVideoPtsMs = mCurrentWritePtsMs;
                if(hasPictureOutPut) {
                    mSectionPicPtsUs += 40000;
                }
            } else {
                if (frameInfo != null) {
                    // Dropped frames go back to the decoder without being rendered.
                    mDecoder.releaseOutputBuffer(frameInfo, false);

                    SVLog.i(TAG, "mCutRecordPtsMs is " + decodePtsMs);
                }
            }

            //主循环，如果没有被释放，则进行while(true)
            if (mHandler != null){
                // Next step is queued with no delay while frames are flowing.
                mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
            }
        }
    }
}
