/*
 * Drives material rendering on camera frames through a native engine held in engine. One of two
 * factories builds a process-wide instance, which loads models and remote feature configuration
 * and then gets one renderMaterial call per frame. Material changes, package adds and removals,
 * and teardown are queued on a single worker thread, so they run one at a time in the order
 * submitted. renderMaterial reads the volatile currentMaterial that those tasks publish. The
 * material service's client decides which material should show; renderMaterial waits for a
 * detected face before applying it and reports failures once per client run, while a helper chosen
 * by client type gets lifecycle and render callbacks.
 */
package com.sensetime.sensear;

import android.content.Context;
import android.graphics.Point;

import com.sensetime.sensear.detectResult.SenseArDetectResult;
import com.sensetime.sensear.device.AdApiClient;
import com.sensetime.sensear.hotlink.HotLinkDetector;
import com.sensetime.sensear.hotlink.SenseArHotLinkInfo;
import com.sensetime.sensear.info.InfoKeys;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.sensetime.sensear.utils.TokenManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SenseArMaterialRender {
    /**
     * Detection bit flags: each uses its own bit, so several can be OR-ed into the int given to
     * forceDetectWithTypes, e.g. ST_MOBILE_FACE | ST_MOBILE_EYE_BLINK gives 0x3.
     */
    public static final int ST_MOBILE_FACE = 0x00000001;          ///< 人脸点
    public static final int ST_MOBILE_EYE_BLINK = 0x00000002;     ///< 眨眼
    public static final int ST_MOBILE_MOUTH_AH = 0x00000004;      ///< 嘴巴大张
    public static final int ST_MOBILE_HEAD_YAW = 0x00000008;      ///< 摇头
    public static final int ST_MOBILE_HEAD_PITCH = 0x00000010;    ///< 点头
    public static final int ST_MOBILE_BROW_JUMP = 0x00000020;     ///< 眉毛挑眉
    /**
     * Zero sets no bit, so OR-ing it into a mask changes nothing.
     */
    public static final int ST_MOBILE_NON = 0x00000000;     ///< 不加任何特定模型


    /**
     * Hand gesture flags skip 0x00010000, which ST_MOBILE_BACKGROUND_SEGMENT uses, so gestures and
     * segmentation combine without overlap; e.g. OK plus segmentation is 0x00010200.
     */
    public static final int ST_MOBILE_HAND_OK = 0x00000200;                 ///< OK
    public static final int ST_MOBILE_HAND_SCISSOR = 0x00000400;            ///< 剪刀手
    public static final int ST_MOBILE_HAND_GOOD = 0x00000800;               ///< 大拇指
    public static final int ST_MOBILE_HAND_PALM = 0x00001000;               ///< 手掌
    public static final int ST_MOBILE_HAND_PISTOL = 0x00002000;             ///< 手枪手势
    public static final int ST_MOBILE_HAND_LOVE = 0x00004000;               ///< 爱心手势
    public static final int ST_MOBILE_HAND_HOLDUP = 0x00008000;             ///< 托手手势-手掌向上
    public static final int ST_MOBILE_HAND_CONGRATULATE = 0x00020000;       ///< 恭贺抱拳
    public static final int ST_MOBILE_HAND_FINGER_HEART = 0x00040000;       ///< 单手比心
    public static final int ST_MOBILE_HAND_TWO_INDEX_FINGER = 0x00080000;   ///< 双手指尖比
    public static final int ST_MOBILE_HAND_FINGER_INDEX = 0x00100000;       ///< 食指

    public static final int ST_MOBILE_BACKGROUND_SEGMENT = 0x00010000;      ///< 背景分割


    /**
     * Sits above every gesture and segmentation bit, so it can be OR-ed with any of them.
     */
    public static final int ST_MOBILE_FACE_240_DETECT      = 0x01000000;//240点


    /**
     * Values 1 and 2 are separate bits, so both features together make 3.
     */
    public static final int ST_SENSEAR_ENABLE_HUMAN_ACTION = 1; //检测人脸
    public static final int ST_SENSEAR_ENABLE_BEAUTIFY = 2;     // 美颜

    /**
     * Maps each pixel layout to the int the native calls expect; generateBeautyAndRenderInfo and
     * renderMaterial pass getValue(), not the ordinal, so ST_PIX_FMT_NONE is sent as -1.
     */
    public enum SenseArImageFormat {
        ST_PIX_FMT_NONE(-1), // sensear img format
        ST_PIX_FMT_GRAY8(0),
        ST_PIX_FMT_YUV420P(1),//iOS
        ST_PIX_FMT_NV12(2), //Android
        ST_PIX_FMT_NV21(3),//Android
        ST_PIX_FMT_BGRA8888(4),// iOS
        ST_PIX_FMT_BGR888(5),
        ST_PIX_FMT_RGBA8888(6);

        private int value = 0;

        SenseArImageFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes are not contiguous, so ordinal() and code differ from the sixth constant on:
     * SENSEAR_EXPRESSION_HAND_OK has ordinal 5 but code 9.
     */
    public enum STMobileExpression {
        SENSEAR_EXPRESSION_EYE_BLINK(1), //眨眼
        SENSEAR_EXPRESSION_MOUTH_AH(2), //嘴巴大张
        SENSEAR_EXPRESSION_HEAD_YAW(3), //摇头
        SENSEAR_EXPRESSION_HEAD_PITCH(4), //点头
        SENSEAR_EXPRESSION_BROW_JUMP(5), //眉毛挑动
        SENSEAR_EXPRESSION_HAND_OK(9), //手势OK
        SENSEAR_EXPRESSION_HAND_SCISSOR(10), //手势剪刀
        SENSEAR_EXPRESSION_HAND_GOOD(11), //手势大拇指朝上
        SENSEAR_EXPRESSION_HAND_PALM(12), //手势手掌
        SENSEAR_EXPRESSION_HAND_PISTOL(13), //手枪手势
        SENSEAR_EXPRESSION_HAND_LOVE(14), //爱心手势
        SENSEAR_EXPRESSION_HAND_HOLDUP(15), //托手手势-手掌向上
        SENSEAR_EXPRESSION_HAND_CONGRATULATE(17), //恭贺抱拳
        SENSEAR_EXPRESSION_HAND_FINGER_HEART(18), //单手比心
        SENSEAR_EXPRESSION_HAND_FINGER_INDEX(20), //食指指尖
        SENSEAR_EXPRESSION_HEAD_NORMAL(65), // 姿态正脸
        SENSEAR_EXPRESSION_SIDE_FACE_LEFT(66), // 左侧脸（以人脸为主人视角，左侧脸表示人脸右侧可视，人脸左侧不可视）
        SENSEAR_EXPRESSION_SIDE_FACE_RIGHT(67), // 右侧脸（以人脸为主人视角，右侧脸表示人脸左侧可视，人脸右侧不可视）
        SENSEAR_EXPRESSION_TILTED_FACE_LEFT(68), // 左倾斜脸（以人脸为主人视角，人脸向左侧倾斜）
        SENSEAR_EXPRESSION_TILTED_FACE_RIGHT(69), // 右倾斜脸（以人脸为主人视角，人脸向右侧倾斜）
        SENSEAR_EXPRESSION_HEAD_RISE(70), // 抬头
        SENSEAR_EXPRESSION_HEAD_LOWER(71),// 低头
        SENSEAR_EXPRESSION_TWO_EYE_CLOSE(85),//双眼闭下
        SENSEAR_EXPRESSION_TWO_EYE_OPEN(86),//双眼睁开
        SENSEAR_EXPRESSION_LEFTEYE_OPEN_RIGHTEYE_CLOSE(87),//左眼睁开右眼闭上
        SENSEAR_EXPRESSION_LEFTEYE_CLOSE_RIGHTEYE_OPEN(88),//左眼闭上右眼睁开
        SENSEAR_EXPRESSION_MOUTH_OPEN(105), // 嘴巴张开
        SENSEAR_EXPRESSION_MOUTH_CLOSE(106), // 嘴巴闭上
        SENSEAR_EXPRESSION_FACE_LIPS_UPWARD(107), // 嘟嘴
        SENSEAR_EXPRESSION_FACE_LIPS_POUTED(108), // 噘嘴
        SENSEAR_EXPRESSION_FACE_LIPS_CURL_LEFT(109), // 向左撇嘴
        SENSEAR_EXPRESSION_FACE_LIPS_CURL_RIGHT(110), // 向右撇嘴
        /**
         * COUNT, 128, lies above every per-expression code before it; FACE_ALL and HAND_ALL are
         * larger still, 257 and 258.
         */
        SENSEAR_EXPRESSION_COUNT(128),
        SENSEAR_EXPRESSION_FACE_ALL(0x0101), //所有人脸表情统一数据
        SENSEAR_EXPRESSION_HAND_ALL(0x0102); //所有手势表情统一数据

        private final int code;

        STMobileExpression(int code) {
            this.code = code;
        }

        public int getExpressionCode() {
            return code;
        }
    }


    /**
     * Tuning parameters for setParam and setBeautifyParam; getValue() is the int sent to the
     * engine. Values start at 1 and skip 2, so no constant's ordinal equals its value.
     */
    public enum SenseArParamType {
        // 美颜
        ST_AR_BEAUTIFY_REDDEN_STRENGTH(1),
        ST_AR_BEAUTIFY_SMOOTH_STRENGTH(3),
        ST_AR_BEAUTIFY_WHITEN_STRENGTH(4),

        // 大眼
        ST_AR_MORPH_ENLARGE_EYE_RATIO(5),
        // 瘦脸
        ST_AR_MORPH_SHRINK_FACE_RATIO(6),
        // 下巴
        ST_AR_MORPH_SHRINK_JAW_RATIO(7),


        //对比度
        ST_AR_BEAUTIFY_CONTRAST_STRENGTH(8),
        ST_AR_BEAUTIFY_SATURATION_STRENGTH(9),

        ;

        private int value = 0;

        SenseArParamType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returned by getNeededSensorParaType, which tests each code as a bit against the engine's
     * reply.
     */
    public enum STMobileSensorParaType {
        NONE(0),
        CAMERA_QUATERNION(1),
        ;

        private final int code;

        STMobileSensorParaType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }
    /**
     * Handed straight to the engine by setTimeReportListener; nothing in this class calls it.
     */
    public interface SenseArTimeReportListener {

        /**
         * Time report delegate.
         *
         * @param senseArTimeReportData
         */
        void onTimeReport(SenseArTimeReportData senseArTimeReportData);

    }


    /**
     * Stored on the render helper by setNsAdRenderListener once a client has been configured.
     */
    public interface NsAdRenderListener {

        /**
         * on begin render ,materialId
         *
         * @param senseArNsAdMaterial the material start to render
         */
        void onBeginRender(SenseArNsAdMaterial senseArNsAdMaterial);

        /**
         * on finished render ,materialId
         *
         * @param senseArNsAdMaterial the material finished render
         */
        void onEndRender(SenseArNsAdMaterial senseArNsAdMaterial);


    }

    /**
     * resultCode is 0 on success or a RenderStatus ordinal, except removePackage, which passes the
     * engine's raw result; packageId is the engine-assigned id on success and -1 otherwise, except
     * removePackage, which echoes the id it was given.
     */
    public interface PackageOperateCallback {

        /**
         * Result of a package operation.
         */
        void onResult(int resultCode, int packageId);

    }

    /**
     * Stored on the render helper by setCptMaterialRenderListener; this class never calls its
     * methods.
     */
    public interface CptMaterialRenderListener {

        void onCptReportResult(String materialId, int state, String info);


        void onCptADTriggersCompleted(String packages);

        void onCptAdTimeCompleted(String packages);

    }



    /**
     * Shared instance, assigned by the factories and cleared by release, in each case while
     * holding the class lock.
     */
    private static SenseArMaterialRender sInstance = null;
    /**
     * Last material passed to applyMaterial, set at once on the caller's thread under stateLock;
     * getHotLinkClickResult checks clicks against it even before the worker has applied it.
     */
    private SenseArMaterial requestedMaterial;
    /**
     * Material the engine has loaded, written by worker tasks and read each frame by
     * renderMaterial; volatile so the render thread sees the worker's writes. Null makes
     * renderMaterial try to apply the client's material.
     */
    private volatile SenseArMaterial currentMaterial;
    /**
     * Guards requestedMaterial between callers of applyMaterial, releaseGLResource and the hotlink
     * lookup.
     */
    private final Object stateLock = new Object();
    /**
     * Last mask passed to forceDetectWithTypes, zeroed by resetDetectTypes; it mirrors what was
     * sent to the engine.
     */
    private int detectTypes;
    /**
     * One-slot array the engine fills in getActionInfo; slot 0 keeps the last frame's data until a
     * new frame replaces it.
     */
    private SenseArActionInfo[] actionInfoBuffer = new SenseArActionInfo[1];
    /**
     * Client last seen by configureClientHelper; a different client from the service makes it
     * choose a new render helper. Also stopped when a material error is reported.
     */
    private SenseArClient client;
    /**
     * Set by enableMaterialParts and cleared once renderMaterial has pushed partEnableFlags to the
     * engine, so flags go out once per change.
     */
    private boolean partsDirty = false;
    private SenseArMaterialPart[] materialParts;
    /**
     * Length of materialParts, refreshed after each successful load and zeroed when the material
     * is cleared, both only while the parts feature is on.
     */
    private long partsCount;
    /**
     * One entry per part, 1 when enabled and 0 otherwise, in the order enableMaterialParts
     * received them.
     */
    private int[] partEnableFlags;
    /**
     * Gates both reading materialParts after a load and sending partEnableFlags during rendering;
     * false until enablePartsFeature is called.
     */
    private boolean partsFeatureEnabled = false;

    /**
     * The codes passed in are not stored, so statuses sent to PackageOperateCallback use
     * ordinal(), the position in this list: RENDER_SUCCESS is 0, RENDER_MATERIAL_NOT_EXIST 2,
     * RENDER_UNKNOWN 7.
     */
    public enum RenderStatus {
        RENDER_SUCCESS(0),
        /// Format of material is not supported
        RENDER_UNSUPPORTED_MATERIAL(1),
        /// Material does not exist. 素材不存在
        RENDER_MATERIAL_NOT_EXIST(2),
        /// No client instance available. Maybe you have not configured client 未配置Client
        RENDER_CLIENT_NOT_CONFIGURED(3),
        /// No client started. Maybe you have not called `startClient`. 未调用startClient
        RENDER_CLIENT_NOT_STARTED(4),
        //引擎初始化错误
        RENDER_ENGINE_ERROR(5),
        RENDER_NOT_AUTHORIZED(6),// 未验证过或验证失败
        RENDER_UNKNOWN(7);

        RenderStatus(int code) {
        }
    }

    /**
     * Forwards width and height to the engine without checking them.
     */
    public void setFrameSize(int width, int height) {
        engine.setFrameSize(width, height);
    }



    /**
     * getCode is the value sent to LogManager.reportFailure.
     */
    protected enum MaterialError {
        /**
         * At most one of these is reported per client run, since reportMaterialError sets
         * errorReported and only the client listener's onStop clears it.
         */
        E_MATERIAL_NOT_DOWNLOADED(1), E_SET_LOCAL_MATERIAL(2), E_FACE_NOT_DETECTED(3), E_FORCE_STOP_CALLED(4);
        private int code;

        public int getCode() {
            return code;
        }

        MaterialError(int code) {
            this.code = code;
        }
    }


    /**
     * Application-level context, which outlives any activity that built the renderer; used for the
     * material cache and config reloads.
     */
    protected Context appContext;
    /**
     * Native engine; each render, detection and package call in this class ends up here.
     */
    protected SenseArJni engine = null;
    /**
     * Single-thread executor: material changes, package operations and destroy run here one at a
     * time in submission order.
     */
    protected ExecutorService worker;

    /**
     * True once an error was reported in the current client run; blocks further reports until the
     * client listener's onStop resets it.
     */
    protected boolean errorReported = false;

    /**
     * Frames counted while waiting for a face with no material applied; reset to 0 when the client
     * stops.
     */
    protected long frameCounter = 0;

    /**
     * Set by the render thread and cleared by the completion callback on the worker thread;
     * volatile because both threads touch it.
     */
    private volatile boolean materialChangePending = false;

    // frames to wait for a face before reporting E_FACE_NOT_DETECTED
    protected final long faceDetectFrameLimit = 15;

    /**
     * Loads models from a full filesystem path or from the app's assets, registers for config
     * changes, applies cached remote configuration and prepares SenseArPlay. An
     * UnsatisfiedLinkError from the native library is printed and swallowed, so construction
     * finishes and the worker is still created.
     */
    protected SenseArMaterialRender(Context context, int modelType, boolean fullPathModelSet, String modelFilesPath) {
        this.appContext = context.getApplicationContext();
        try {
            engine = new SenseArJni();
            if (fullPathModelSet) {
                engine.initWithFullModelPath(modelType, modelFilesPath);
            } else {
                engine.initWithAssetModelPath(modelType, modelFilesPath, context.getApplicationContext().getAssets());
            }
            SenseArMaterialService.addConfigChangeListener(configListener);
            // Initial image memory limit; setMaxImageMemory can replace it later.
            engine.setMaxImageMemory(200f);
            SenseArPlay.initialize(context.getApplicationContext());
            loadRemoteConfig(context.getApplicationContext());
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        worker = Executors.newSingleThreadExecutor();
    }


    public interface SetMaterialCallback {

        /**
         * Result of setting a material.
         */
        void callback(RenderStatus status);
    }

    /**
     * Builds the shared instance with a filesystem model path only if none exists; later calls get
     * the existing instance and their arguments are unused, so whichever factory runs first
     * decides how models were loaded.
     */
    public static SenseArMaterialRender instanceWithFullModelPath(Context context, int modelType, String modelFilesPath) {
        synchronized (SenseArMaterialRender.class) {
            if (null == sInstance)
                sInstance = new SenseArMaterialRender(context, modelType, true, modelFilesPath);
        }
        return sInstance;
    }

    /**
     * Same as instanceWithFullModelPath, but modelFilesDir is read as a path inside the app's
     * assets.
     */
    public static SenseArMaterialRender instanceWithModelPath(Context context, int modelType, String modelFilesDir) {
        synchronized (SenseArMaterialRender.class) {
            if (null == sInstance)
                sInstance = new SenseArMaterialRender(context, modelType, false, modelFilesDir);
        }
        return sInstance;
    }

    /**
     * Notifies the render helper, if one exists, before the engine sets up GL resources; the
     * engine's status code is returned unchanged.
     */
    public int initGLResource() {
        if(renderHelper != null){
            renderHelper.onRenderStart();
        }
        return engine.initGLResource();
    }

    /**
     * Clears both the local mask and the engine's forced detection types.
     */
    public void resetDetectTypes() {
        Logger.info("SenseArMaterialRender", "resetDetectTypes");
        detectTypes = 0;
        engine.resetDetectTypes();
    }

    /**
     * Records the mask for getDetectTypes and forwards it; pass an OR of the ST_MOBILE_ flags.
     */
    public int forceDetectWithTypes(int types) {
        detectTypes = types;
        return engine.forceDetectWithTypes(types);
    }

    /**
     * Tests each constant's code as a bit mask against the engine's reply and returns the first
     * hit. NONE has code 0, so it never matches and serves only as the fallback. E.g. a reply of 3
     * has bit 1 set and gives CAMERA_QUATERNION; 2 or any negative reply gives NONE.
     */
    public STMobileSensorParaType getNeededSensorParaType() {
        int type = engine.getNeededInputParaType();
        if (type >= 0) {
            for (STMobileSensorParaType t : STMobileSensorParaType.values()) {
                if ((t.getCode() & type) > 0) {
                    return t;
                }
            }
        }
        return STMobileSensorParaType.NONE;
    }

    public byte[] generateBeautyAndRenderInfo(byte[] data, SenseArImageFormat inputFormat, int imageWidth, int imageHeight, boolean isMirror,
                                              SenseArInputPara senseArInputPara, int iPict_x, int iPict_y, byte[] dst_bgr_data, SenseArImageFormat dstImgFormat, SenseArDetectResult detectResult) {
        // Both formats go over as getValue(); the returned array is whatever the engine returns.
        return engine.getBeautifyAndFrameInfo(data, inputFormat.getValue(), imageWidth, imageHeight, isMirror, senseArInputPara, iPict_x, iPict_y, dst_bgr_data, dstImgFormat.getValue(), detectResult);
    }

    int getDetectTypes() {
        return detectTypes;
    }

    /**
     * Sends the parameter's getValue() code, not its ordinal, and returns the engine's status as
     * is; setBeautifyParam below does the same through a separate engine call.
     */
    public int setParam(SenseArParamType type, float value) {
        return engine.setParam(type.getValue(), value);
    }


    public int setBeautifyParam(SenseArParamType type, float strength) {
        return engine.setBeautifyParam(type.getValue(), strength);
    }

    /**
     * @param timeReportListener 设置时间上报回调
     */
    public void setTimeReportListener(SenseArTimeReportListener timeReportListener) {
        engine.setTimeReportListener(timeReportListener);
    }

    /**
     * Replaces the limit set in the constructor.
     */
    public int setMaxImageMemory(float maxImageMemory) {
        return engine.setMaxImageMemory(maxImageMemory);
    }

    /////////////////////////////////配置请求Client/////////////////////////////////////////

    //加载远程配置
    private void loadRemoteConfig(Context context) {
        // If the cached JSON holds a feature configuration, it is stamped with the current time in
        // whole seconds, both as a "time" field and as a separate argument, and sent to the
        // engine. A JSON error leaves the engine's config as it was; no cached JSON only logs.
        JSONObject auth = TokenManager.getInstance().loadCachedJson(context);
        if (auth != null) {
            try {
                JSONObject config = auth.optJSONObject(InfoKeys.FEATURE_CONFIGURATION);
                if (config != null) {
                    // Milliseconds divided by 1000 and cast to int, e.g. 12,345 ms becomes 12.
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    config.put("time", currentTime);
                    engine.setRemoteConfig(config.toString(), currentTime);
                }
            } catch (JSONException e) {
                // ignore
            }
        } else {
            Logger.info("SenseArMaterialRender", "autoJson");
        }
    }

    interface ConfigChangeListener {
        void onConfigChanged(JSONObject config);
    }

    /**
     * Registered in the constructor and removed in release; it reloads the cached config rather
     * than using the config object it receives.
     */
    protected ConfigChangeListener configListener = new ConfigChangeListener() {
        @Override
        public void onConfigChanged(JSONObject config) {
            if (appContext != null) {
                loadRemoteConfig(appContext);
            }
        }
    };
    /**
     * Installed on the service's client by the first renderMaterial call that finds no listener
     * set.
     */
    private SenseArClient.ClientListener clientListener = new SenseArClient.ClientListener() {
        @Override
        public void onStart() {
            if (renderHelper != null) {
                renderHelper.onClientStart();
            }
        }

        @Override
        public void onStop() {
            // A stopped client ends the run, so the next run may report one new error and counts
            // face-wait frames from zero.
            errorReported = false;
            frameCounter = 0;
            if (renderHelper != null) {
                renderHelper.onClientStop();
            }

        }
    };


    /**
     * Gives the current client the engine's displayed-frame count before telling it the material
     * switched; with no client in the service it only logs.
     */
    private void notifyMaterialChanged(SenseArMaterial fromMaterial, SenseArMaterial toMaterial) {
        SenseArMaterialService renderService = SenseArMaterialService.shareInstance();
        SenseArClient c = renderService.getClient();
        if (c == null) {
            Logger.info("SenseArMaterialRender", "client is null in materialChanged");
            return;
        }
        c.setDisplayedFrames(engine.getDisplayedFrames());
        c.onMaterialChanged(fromMaterial, toMaterial);
    }

    /**
     * Records the request at once, then queues the engine change on the worker so calls apply in
     * order. A non-null material must already be in the material cache; its engine result becomes
     * a RenderStatus and currentMaterial stays set only on success. One missing from the cache
     * stops the client and reports E_MATERIAL_NOT_DOWNLOADED. completion gets a RenderStatus and
     * callback gets a code and package id, both on the worker thread.
     */
    private void applyMaterial(final SenseArMaterial material, final SetMaterialCallback completion, final PackageOperateCallback callback) {
        synchronized (stateLock) {
            this.requestedMaterial = material;
            if (this.requestedMaterial != null) {
                Logger.debug("SenseArMaterialRender", "need set material: id=" + requestedMaterial.id + ";name=" + material.name);
            }
        }
        if (currentMaterial != null) {
            Logger.debug("SenseArMaterialRender", "current material: id=" + currentMaterial.id + ";name=" + currentMaterial.name);
        } else {
            Logger.debug("SenseArMaterialRender", "current material is null");
        }
        worker.submit(new Runnable() {
            @Override
            public void run() {
                // Clearing: the client hears of the switch before the engine unloads, and a
                // non-zero engine result reaches callback as RENDER_UNKNOWN's ordinal, 7, while
                // completion still gets success.
                if (material == null) {
                    notifyMaterialChanged(currentMaterial, material);
                    int result = engine.loadMaterial(null, null);
                    if (renderHelper != null) {
                        renderHelper.onMaterialChanged(material);
                    }
                    Logger.debug("SenseArMaterialRender", "set null material result:" + result);
                    currentMaterial = material;
                    if (completion != null) {
                        completion.callback(RenderStatus.RENDER_SUCCESS);
                    }
                    if (callback != null) {
                        if (result == 0) {
                            callback.onResult(0, -1);
                        } else {
                            callback.onResult(RenderStatus.RENDER_UNKNOWN.ordinal(), -1);
                        }
                    }
                    // Parts belonged to the unloaded material, so they are dropped;
                    // partEnableFlags and partsDirty are kept.
                    if (partsFeatureEnabled) {
                        materialParts = null;
                        partsCount = 0;
                    }
                    return;
                }
                notifyMaterialChanged(currentMaterial, material);
                // Null means the file is not in the local cache, which leads to the not-downloaded
                // branch below.
                String localMaterialPath = MaterialCacheBase.getInstance(appContext).getCachedPath(material.materialFileId);
                if (localMaterialPath != null) {
                    Logger.debug("SenseArMaterialRender", "set material path: " + localMaterialPath);
                    // Out slot the engine fills with the id it gives the loaded package; sent to
                    // callback on success.
                    int[] materialIds = new int[1];
                    int result;
                    currentMaterial = material;
                    result = engine.changePackage(localMaterialPath, material.id, materialIds);
                    RenderStatus setMaterialResult = RenderStatus.RENDER_UNKNOWN;
                    // Engine results: 0 is success, -8 unsupported, -7 missing, anything else
                    // RENDER_UNKNOWN. Each non-zero result leaves currentMaterial null, so later
                    // frames try the client's material again.
                    switch (result) {
                        case 0:
                            setMaterialResult = RenderStatus.RENDER_SUCCESS;
                            break;
                        case -8:
                            setMaterialResult = RenderStatus.RENDER_UNSUPPORTED_MATERIAL;
                            currentMaterial = null;
                            break;
                        case -7:
                            setMaterialResult = RenderStatus.RENDER_MATERIAL_NOT_EXIST;
                            currentMaterial = null;
                            break;
                        default:
                            currentMaterial = null;
                            break;
                    }
                    if (setMaterialResult == RenderStatus.RENDER_SUCCESS) {
                        if (renderHelper != null) {
                            renderHelper.onMaterialChanged(material);
                        }
                        currentMaterial = material;
                        Logger.info("SenseArMaterialRender", "setMaterial:"+(currentMaterial == null?"":currentMaterial.id));
                    }
                    if (completion != null) {
                        completion.callback(setMaterialResult);
                    }
                    if (callback != null) {
                        if (setMaterialResult == RenderStatus.RENDER_SUCCESS) {
                            // Success reports 0 and the engine-assigned id; failures report the
                            // status ordinal and -1, e.g. -8 from the engine gives 1.
                            callback.onResult(0, materialIds[0]);
                        } else {
                            callback.onResult(setMaterialResult.ordinal(), -1);
                        }

                    }
                    // currentMaterial is non-null here only after success, so only materials that
                    // loaded are marked used in the cache.
                    if (appContext != null && currentMaterial != null) {
                        MaterialCacheBase.getInstance(appContext).markMaterialUsed(currentMaterial.materialFileId);
                    }
                    // The parts list is read back only after a successful load; a null list gives
                    // a count of 0.
                    if (partsFeatureEnabled && setMaterialResult == RenderStatus.RENDER_SUCCESS) {
                        materialParts = engine.getMaterialParts();
                        int partsCount = 0;
                        if (materialParts != null) {
                            partsCount = materialParts.length;
                        }
                        SenseArMaterialRender.this.partsCount = partsCount;
                    }
                } else {
                    // material should have been downloaded.
                    String formatStr = "material with id %s has not been downloaded";
                    String error = String.format(formatStr, material.id);
                    Logger.info("SenseArMaterialRender", error);
                    // The client is stopped here, and reportMaterialError stops it too when this
                    // is the run's first error.
                    if (client != null) {
                        client.stop();
                    }
                    reportMaterialError(material, MaterialError.E_MATERIAL_NOT_DOWNLOADED);
                    if (completion != null) {
                        completion.callback(RenderStatus.RENDER_MATERIAL_NOT_EXIST);
                    }
                    if (callback != null) {
                        callback.onResult(RenderStatus.RENDER_MATERIAL_NOT_EXIST.ordinal(), -1);
                    }
                }
            }
        });
    }

    /**
     * Queues the change with no package callback; completion runs on the worker thread.
     */
    public void setMaterial(SenseArMaterial material, SetMaterialCallback completion) {
        applyMaterial(material, completion, null);
    }


    public interface MaterialRenderListener {

        /**
         * on begin render ,materialId
         *
         * @param materialId the material starting to render
         */
        void onBeginRender(String materialId);

        /**
         * on finished render ,materialId
         *
         * @param materialId the material finished render
         */
        void onEndRender(String materialId);
    }

    /**
     * Goes straight to the engine, unlike the ad and cpt listeners, which are stored on the render
     * helper.
     */
    public void setMaterialRenderListener(MaterialRenderListener materialRenderListener) {
        engine.setMaterialRenderListener(materialRenderListener);
    }

    /**
     * Configures the client helper first so a helper exists to hold the listener; without a client
     * only a log is written, and the listener is stored only if an earlier helper exists.
     */
    public void setNsAdRenderListener(NsAdRenderListener nsAdRenderListener) {
        if (!configureClientHelper()) {
            Logger.info("SenseArMaterialRender", "setNsAdRenderListener failed. You should ensure configureClientWithType return CONFIG_OK");
        }
        if(renderHelper != null){
            renderHelper.setListener(nsAdRenderListener);
        }
    }

    public void setCptMaterialRenderListener(CptMaterialRenderListener cptMaterialRenderListener) {
        if (!configureClientHelper()) {
            Logger.info("SenseArMaterialRender", "setCptMaterialRenderListener failed. You should ensure configureClientWithType return CONFIG_OK");
        }
        if(renderHelper != null){
            renderHelper.setListener(cptMaterialRenderListener);
        }
    }


    /**
     * Picks the render helper from the service's client when it differs from the cached one:
     * broadcaster clients get BroadcasterRenderHelper, mobile phone and short video clients get
     * NsAdRender, other types keep the previous helper. Returns true when the service has a
     * client, false when it has none, in which case the cached client is left as it was.
     */
    private boolean configureClientHelper() {
        SenseArMaterialService renderService = SenseArMaterialService.shareInstance();
        SenseArClient client = renderService.getClient();
        if (client != null) {
            if (!client.equals(this.client)) {
                if (client instanceof SenseArBroadcasterClient) {
                    renderHelper = new BroadcasterRenderHelper();
                } else if (client instanceof SenseArMobilePhoneClient) {
                    renderHelper = new NsAdRender();
                } else if (client instanceof SenseArShortVideoClient) {
                    renderHelper = new NsAdRender();
                }
                this.client = client;

            }
            return this.client != null;
        } else {
            return false;
        }
    }
    byte[] parseFrameInfo(byte[] frameInfo) {
        return engine.parseFrameInfo(frameInfo);
    }

    /**
     * Records a 1 or 0 per part and marks the flags dirty; the engine gets them on the next
     * renderMaterial frame that has a material loaded while the parts feature is on.
     */
    public int enableMaterialParts(SenseArMaterialPart[] parts) {
        partsDirty = true;
        partEnableFlags = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            partEnableFlags[i] = parts[i].partEnable ? 1 : 0;
        }
        return -1;
    }

    /**
     * 素材部件功能开关（默认为false）
     * @param enable true：开启 false：关闭
     */
    public void enablePartsFeature(boolean enable) {
        partsFeatureEnabled = enable;
    }

    /**
     * Returns the field itself: the engine's array from the last successful load with parts on, or
     * null.
     */
    public SenseArMaterialPart[] getCurrentMaterialPartsInfo() {
        return materialParts;
    }

    public boolean isDetectDataOpenedWithType(long type) {
        return engine.isDetectDataOpenedWithType(type);
    }


    /**
     * Holds the most recent frame whose getActionInfo returned 0; null before any such frame.
     */
    public SenseArActionInfo getCurrentFrameActionInfo() {
        return actionInfoBuffer[0];
    }

    /**
     * Chosen by configureClientHelper from the client type; null until a client is configured, and
     * each use checks for null.
     */
    private RenderCallback renderHelper;

    /**
     * Sends the error code for the material's id to LogManager once per client run, then stops the
     * client, whose onStop resets errorReported and the frame count. A null material reports
     * nothing and leaves the flag unset.
     */
    protected void reportMaterialError(SenseArMaterial material, MaterialError error) {
        if (!errorReported) {
            if (material != null) {
                String id = material.id;
                LogManager.reportFailure(material.id, error.getCode());
                errorReported = true;
                if (client != null) {
                    client.stop();
                }
            }
        }
    }

    public int setExpressionDetects(int[] expressionDetects) {
        return engine.setExpressionDetects(expressionDetects);
    }

    public int setExpressionThreshold(int expressionType, float threshold) {
        return engine.setExpressionThreshold(expressionType, threshold);
    }

    /**
     * Passes the caller's array to the engine and returns the engine's status code.
     */
    public int getExpressionResult(boolean[] xexList) {
        return engine.getExpressionResult(xexList);
    }

    /**
     * 每帧调用一次
     *
     * @return 渲染结果状态
     */
    public RenderStatus renderMaterial(int inputWidth, byte[] inputBuffer, int outputWidth, byte[] outputBuffer, SenseArImageFormat imageFormat) {
        // authorized?
        SenseArMaterialService renderService = SenseArMaterialService.shareInstance();
        // Any status other than success from the service is returned before the client or engine
        // is touched, and the frame is not rendered.
        RenderStatus authResult = renderService.checkRenderStatus();
        if (authResult != RenderStatus.RENDER_SUCCESS) {
            return authResult;
        }
        /////////////////////////////// 处理素材render完成后的回调 ///////////////////////////////////
        SenseArClient c = renderService.getClient();
        // Attaches this renderer's client listener only when none is set, so a listener installed
        // elsewhere stays in place.
        if (c.getClientListener()==null) {
            c.setClientListener(clientListener);
        }

        /////////////////////////////// 处理指定素材的渲染 ////////////////////////////////////////
        configureClientHelper();
        // Snapshots of the client's wanted material and the engine's loaded one keep the checks
        // below consistent even if the worker changes currentMaterial during the frame.
        SenseArMaterial materialToRender = c.getCurrentMaterial();
        SenseArMaterial appliedMaterial = this.currentMaterial;
        if (appliedMaterial == null) {
            if (materialToRender != null) {
                if (renderHelper != null) {

                    // The count rises before the face check, so with a limit of 15 the error fires
                    // on the first faceless frame once the counter reaches 16; later frames do not
                    // report again in the same run.
                    frameCounter++;
                    renderHelper.forceDetect(this, materialToRender);
                    if (renderHelper.detectFace(this, inputBuffer)) {
                        if (!materialChangePending) {
                            // setMaterial only queues work, and currentMaterial stays null until
                            // the worker runs it. materialChangePending keeps frames that arrive
                            // before then from queuing it again.
                            materialChangePending = true;
                            setMaterial(materialToRender, new SetMaterialCallback() {
                                @Override
                                public void callback(RenderStatus status) {
                                    materialChangePending = false;
                                }
                            });
                        }
                    } else if (frameCounter > faceDetectFrameLimit) {
                        // face not detected in 15 frames.

                        reportMaterialError(materialToRender, MaterialError.E_FACE_NOT_DETECTED);
                    }
                }
            }
        } else {
            // Ids are compared, not objects, so the same material held in another instance does
            // not count as a mismatch; reported once per run.
            if (materialToRender != null && !appliedMaterial.id.equals(materialToRender.id)) {
                // a material was set locally.
                reportMaterialError(materialToRender, MaterialError.E_SET_LOCAL_MATERIAL);
            }
        }
        // Reads the field again rather than the snapshot, so a material the worker has just
        // applied gets action info this frame.
        if (currentMaterial!= null){
            int n = engine.getActionInfo(actionInfoBuffer);
            // A return of 0 counts as data for this frame; it goes to the helper and, as slot 0,
            // to the service together with the loaded material.
            if (n == 0 && actionInfoBuffer != null && actionInfoBuffer.length>0) {
                if (renderHelper != null) {
                    renderHelper.setActionInfos(actionInfoBuffer);
                }
                renderService.onActionInfo(actionInfoBuffer[0], currentMaterial);
            }

            // Flag count comes from the last enableMaterialParts call.
            if (partsDirty && partsFeatureEnabled) {
                engine.setMaterialParts(partEnableFlags, partEnableFlags.length);
                partsDirty = false;
            }
        }

        // Rendering runs every frame, even with no material loaded.
        int renderResult = engine.renderAd(inputWidth, inputBuffer, outputWidth, outputBuffer, imageFormat.getValue());
        RenderStatus renderStatus = RenderStatus.RENDER_UNKNOWN;
        // 0 is success; any other result above -100, positive ones too, is RENDER_ENGINE_ERROR;
        // -100 and below stay RENDER_UNKNOWN. E.g. -5 gives RENDER_ENGINE_ERROR and -120
        // RENDER_UNKNOWN.
        if (renderResult == 0) {
            renderStatus = RenderStatus.RENDER_SUCCESS;
        } else if (renderResult > -100) {
            renderStatus = RenderStatus.RENDER_ENGINE_ERROR;
        }
        if(renderStatus != RenderStatus.RENDER_SUCCESS){
            Logger.info("SenseArMaterialRender", "render result: " + renderResult);
        }
        // The helper hears every status, failures included.
        if (renderHelper != null){
            renderHelper.onRenderStatus(this, renderStatus);

        }
        return renderStatus;
    }

    /////////////////////////////////点击事件/////////////////////////////////////////

    public SenseArHotLinkClickResult getHotLinkClickResult(int[] xPoints, int[] yPoints, Point screenPoint, Point previewSize ) {
        // should not produce hotlink info when no material is specified.
        if (this.requestedMaterial == null) {
            return null;
        }

        // Hotlink regions come from the engine; HotLinkDetector matches them against the touch
        // points, screen point and preview size and writes the hit material's id into
        // retMaterialId.
        SenseArHotLinkInfo[] hotLinkInfos = engine.getHotlinkInfo();

        if (hotLinkInfos != null) {
            Logger.info("SenseArMaterialRender", "hotLinkInfos: " + hotLinkInfos.toString());
        }
        if (hotLinkInfos == null || hotLinkInfos.length == 0) {
            return null;
        }
        SenseArHotLinkClickResult clickResult = null;
        String[] retMaterialId = new String[1];
        HotLinkDetector hotLinkDetector;
        hotLinkDetector = new HotLinkDetector();
        boolean linkIsHit = hotLinkDetector.findHotLink(
                xPoints,
                yPoints,
                screenPoint,
                previewSize,
                hotLinkInfos,
                retMaterialId);
        if (!linkIsHit) {
            return null;
        }
        // A hit counts only if it belongs to the requested material and that material has an ad
        // link, checked under stateLock because applyMaterial may replace it on another thread. A
        // link that is not a valid URL is printed and null is returned.
        synchronized (stateLock) {
            if (this.requestedMaterial == null || this.requestedMaterial.adLink == null || !retMaterialId[0].equals(this.requestedMaterial.id)) {
                return null;
            }
            URL adLink = null;
            try {
                adLink = new URL(this.requestedMaterial.adLink);
                clickResult = new SenseArHotLinkClickResult();
                clickResult.clickMaterialId = retMaterialId[0];
                clickResult.clickURL = adLink;
                return clickResult;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Values 1, 2 and 4 are separate bits, so they combine into one mask, e.g. face plus segment
     * is 5.
     */
    public static final int SENSEAR_EXPOSED_DATA_FACE = 1;
    public static final int SENSEAR_EXPOSED_DATA_HAND = 2;
    public static final int SENSEAR_EXPOSED_DATA_SEGMENT = 4;

    /**
     * Forwards the click report to AdApiClient unchanged.
     */
    public void reportAdClickedWithUserId(String materialId, String packageId, String userId, String eventTrack, String url){
        AdApiClient.getInstance().reportAdClick(materialId, packageId, userId, eventTrack, url);
    }

    /**
     * Asks the engine on the worker to add a package, without touching currentMaterial,
     * requestedMaterial or the client. Null material reports 0 and -1; a material missing from the
     * cache reports RENDER_MATERIAL_NOT_EXIST's ordinal, 2. Engine results map as in
     * applyMaterial.
     */
    public void addPackage(final SenseArMaterial material, final PackageOperateCallback callback){

        worker.submit(new Runnable() {
            @Override
            public void run() {
                if (material == null) {
                    if (callback != null) {
                        callback.onResult(0,-1);
                    }
                    return;
                }

                String localMaterialPath = MaterialCacheBase.getInstance(appContext).getCachedPath(material.materialFileId);
                if (localMaterialPath == null){
                    if (callback != null) {
                        callback.onResult(RenderStatus.RENDER_MATERIAL_NOT_EXIST.ordinal(), -1);
                    }
                    return;
                }
                int[] materialIds = new int[1];
                int result =  engine.addPackage(localMaterialPath, material.id, materialIds);
                RenderStatus setMaterialResult = RenderStatus.RENDER_UNKNOWN;
                switch (result) {
                    case 0:
                        setMaterialResult = RenderStatus.RENDER_SUCCESS;
                        break;
                    case -7:
                        setMaterialResult = RenderStatus.RENDER_MATERIAL_NOT_EXIST;
                        break;
                    case -8:
                        setMaterialResult = RenderStatus.RENDER_UNSUPPORTED_MATERIAL;
                        break;
                    default:
                        break;
                }
                if (callback != null) {
                    if (setMaterialResult == RenderStatus.RENDER_SUCCESS) {
                        callback.onResult(0,materialIds[0]);
                    } else {
                        callback.onResult(setMaterialResult.ordinal(), -1);
                    }

                }
            }
        });

    }
    /**
     * Takes the same path as setMaterial but reports through PackageOperateCallback; it also
     * updates requestedMaterial and currentMaterial.
     */
    public  void changePackage(final SenseArMaterial material, final PackageOperateCallback callback){
        applyMaterial(material, null, callback);
    }

    /**
     * Reports the engine's raw result, not a RenderStatus ordinal, with the id it was given;
     * queued behind earlier worker tasks.
     */
    public  void removePackage(final int packageId, final PackageOperateCallback callback){
        worker.submit(new Runnable() {
            @Override
            public void run() {
                int result =  engine.removePackage(packageId);
                if (callback != null){
                    callback.onResult(result,packageId);
                }
            }
        });
    }

    /**
     * Reports 0 and -1 after the engine call; the outcome of clearPackages is not checked.
     */
    public  void clearPackages(final PackageOperateCallback callback){
        worker.submit(new Runnable() {
            @Override
            public void run() {
               engine.clearPackages();
               if (callback != null){
                   callback.onResult(0,-1);
               }
            }
        });
    }

    /**
     * Unregisters the config listener, queues the engine's destroy behind any pending material or
     * package tasks, and shuts the worker down. Shutdown still runs queued tasks, so destroy
     * happens last and the executor rejects any later submit. Clearing sInstance lets the next
     * factory call build a new renderer.
     */
    public void release() {
        synchronized (SenseArMaterialRender.class) {
            SenseArMaterialService.removeConfigChangeListener(configListener);
            worker.submit(new Runnable() {
                @Override
                public void run() {
                    engine.destroy();
                }
            });
            worker.shutdown();
            sInstance = null;
        }
    }

    /**
     * Frees GL resources, tells the helper rendering stopped and forgets both materials, so later
     * frames wait for a face again before reapplying the client's material.
     */
    public void releaseGLResource() {
        engine.releaseGLResource();
        Logger.debug("SenseArMaterialRender", "render releaseGLResource");
        if (renderHelper != null) {
            renderHelper.onRenderStop();
        }
        currentMaterial = null;
        synchronized (stateLock) {
            requestedMaterial = null;
        }
    }
}
