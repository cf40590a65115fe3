/*
 * Renders advertisement materials over camera frames for a viewer, as a process-wide singleton
 * built on SenseArMaterialRender. Each renderMaterial call takes the current
 * SenseArAudienceClient, runs face detection on broadcasts, picks up the client's pending ad
 * material and drives NsAdState: the cached material package is loaded on the inherited worker,
 * the exposure clock starts when that load succeeds, and the ad ends when its exposure time
 * passes, the material changes, forceStopNsAd is called or watching stops. Ending an ad reports
 * show time to the client and notifies NsAdRenderListener. Material loads, unloads and engine
 * destruction all go through worker, which also owns lastMaterialId.
 */
package com.sensetime.sensear;

import android.content.Context;
import android.graphics.Point;

import com.sensetime.sensear.device.AdApiClient;
import com.sensetime.sensear.hotlink.HotLinkDetector;
import com.sensetime.sensear.hotlink.SenseArHotLinkInfo;
import com.zaltatro.fanxing.core.common.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * {@link SenseArMaterialRender} for AR advertisement
 */
public class SenseArAudienceMaterialRender extends SenseArMaterialRender {

    /**
     * Static monitor shared by every instance, guarding the forceStop read in isForceStopped and
     * the write in forceStopNsAd.
     */
    private static Object lock = new Object();
    /**
     * Singleton returned by both factories; release clears it so the next factory call builds a
     * fresh renderer.
     */
    private static SenseArAudienceMaterialRender instance = null;

    /**
     * Latest ad material taken from the client each frame; renderMaterial writes it under
     * materialLock and getHotLinkClickResult reads it to match taps.
     */
    private SenseArNsAdMaterial nsAdMaterial;
    private Object materialLock = new Object();
    /**
     * Latched true once a face is seen within the first 15 frames of a broadcast, or at once for
     * short video; ads are only handled while it is true, and release and onStop clear it.
     */
    private boolean faceInFirstFrames = false;
    /**
     * State of the ad being shown; a beginTime of -1 means its material has not yet loaded, so no
     * exposure is being timed.
     */
    private NsAdState nsAdState = new NsAdState();
    /**
     * Set by forceStopNsAd and cleared only by release and onStop, so a force stop stays in effect
     * until the watch ends.
     */
    private boolean forceStop = false;
    private NsAdRenderListener nsAdRenderListener = null;
    /**
     * Passed to detectFaces on every broadcast frame.
     */
    private boolean faceSceneCheckEnabled = false;

    protected SenseArAudienceMaterialRender(Context context, int detectConfig, boolean useSenseTimeCamera,
                                            String modelPath) {
        super(context, detectConfig, useSenseTimeCamera, modelPath);
    }

    /**
     * Initiate SenseArAudienceMaterialRender with model path
     *
     * @param context      context of application
     * @param detectConfig detection config
     * @param modelPath    model path
     * @return final SenseArMaterialRender instance
     */
    public static SenseArAudienceMaterialRender instanceWithModelPath(Context context, int detectConfig,
                                                                      String modelPath) {
        // Class-level lock so concurrent callers cannot build two renderers; the first call's
        // arguments win and later calls return the existing instance, ignoring theirs.
        synchronized (SenseArAudienceMaterialRender.class) {
            if (instance == null) {
                // Passes false for the superclass useSenseTimeCamera flag, where
                // instanceWithFullModelPath passes true.
                instance = new SenseArAudienceMaterialRender(context, detectConfig, false, modelPath);
            }
        }
        return instance;
    }

    /**
     * Initiate SenseArAudienceMaterialRender with full model
     *
     * @param context      context of application
     * @param detectConfig detection config
     * @param fullModelPath model full path
     * @return final SenseArMaterialRender instance
     */
    public static SenseArAudienceMaterialRender instanceWithFullModelPath(Context context, int detectConfig,
                                                                          String fullModelPath) {
        synchronized (SenseArAudienceMaterialRender.class) {
            if (instance == null) {
                instance = new SenseArAudienceMaterialRender(context, detectConfig, true, fullModelPath);
            }
        }
        return instance;
    }

    /**
     * If enable face and scene detection when playing broadcaster's AR advertisements
     *
     * @param enable whether face and background segment detection is forced on
     */
    public void enableFaceSceneCheckForAd(boolean enable) {
        // renderMaterial hands this flag to detectFaces on each broadcast frame.
        this.faceSceneCheckEnabled = enable;
        if (faceSceneCheckEnabled) {
            // Makes sure bits 1 and 0x10000, logged as face and background segmentation, are both
            // in the detection mask; for example a mask of 0x1 becomes 0x10001 and is forced,
            // while a mask already holding both makes no call.
            int types = this.getDetectTypes();
            boolean need = false;
            if ((types & 1) == 0) {
                types = types | 1;
                need = true;
                Logger.info("AudienceMaterialRender", "need force ST_MOBILE_FACE");
            }
            if ((types & 0x10000) == 0) {
                types = types | 0x10000;
                need = true;
                Logger.info("AudienceMaterialRender", "need force ST_MOBILE_BACKGROUND_SEGMENT");
            }
            if (need) {
                int res = this.forceDetectWithTypes(types);
                Logger.info("AudienceMaterialRender", "forceDetectWithTypes return " + res);
            }
        } else {
            // Disabling restores the superclass's default detection types rather than clearing
            // only the two bits.
            this.resetDetectTypes();
        }
    }

    /**
     * Report clicked event of a short video advertisement to the AD platform
     *
     * @param authorId user ID of advertisement-owner
     * @param viewerId user ID of advertisement-viewer
     * @param adId     id of advertisement
     * @param linkUrl  link address of the clicked advertisement
     */
    public void reportShortVideoAdClickedWithUserId(String authorId, String viewerId,
                                                    String adId, String linkUrl) {
        // Delegates to the shared AdApiClient; no renderer state changes.
        AdApiClient.getInstance().clickAd(authorId, viewerId, adId, linkUrl);
    }

    private boolean isForceStopped() {
        synchronized (lock) {
            return forceStop;
        }
    }


    /**
     * Set the listener notified when an advertisement starts and stops rendering
     *
     * @param nsAdRenderListener listener to notify
     */
    public void setNsAdRenderListener(NsAdRenderListener nsAdRenderListener) {
        this.nsAdRenderListener = nsAdRenderListener;
    }

    /**
     * Materials set from outside are ignored; ad materials reach the engine only through
     * setMaterialAsync from renderMaterial.
     */
    @Override
    public void setMaterial(SenseArMaterial material, SetMaterialCallback callback) {
        // do nothing
    }

    /**
     * The next rendered frame ends a running ad, reporting its show time and unloading it; while
     * the flag stays set, an ad whose material has not started yet is reported with
     * E_FORCE_STOP_CALLED.
     */
    public void forceStopNsAd() {
        synchronized (lock) {
            forceStop = true;
        }
    }

    /**
     * Get click result of advertisement
     *
     * @param xPoints x coordinates of the tap area
     * @param yPoints y coordinates of the tap area
     * @param leftTop coordinate of left-top point of target view
     * @param size    size of target view
     * @return SenseArHotLinkClickResult instance
     */
    @Override
    public SenseArHotLinkClickResult getHotLinkClickResult(int[] xPoints, int[] yPoints, Point leftTop, Point size) {
        // With no ad material offered, no tap can hit an ad.
        if (nsAdMaterial == null) return null;
        SenseArHotLinkInfo[] hotLinkInfos = this.engine.getHotlinkInfo();
        if (hotLinkInfos != null) {
            Logger.info("AudienceMaterialRender", "hotLinkInfos: " + hotLinkInfos.toString());
        }
        if (hotLinkInfos == null || hotLinkInfos.length == 0) return null;

        HotLinkDetector hotLinkDetector = new HotLinkDetector();
        // One-element out array that findHotLink fills with the id of the material whose hot link
        // region was tapped.
        String materialIds[] = new String[1];
        boolean res = hotLinkDetector.findHotLink(xPoints, yPoints, leftTop, size, hotLinkInfos, materialIds);
        if (!res)
            return null;
        // renderMaterial replaces nsAdMaterial under this same lock, so the null check and the
        // field reads below see one object.
        synchronized (materialLock) {
            // Only a hit on the ad the client currently offers counts; a hit on any other material
            // id, or an ad without a link, returns null.
            if (nsAdMaterial != null && nsAdMaterial.adLink != null && materialIds[0].equals(nsAdMaterial.id)) {
                try {
                    // An adLink that does not parse as a URL is logged and the method returns
                    // null.
                    URL url = new URL(nsAdMaterial.adLink);
                    SenseArHotLinkClickResult result = new SenseArHotLinkClickResult();
                    result.clickMaterialId = materialIds[0];
                    result.clickURL = url;
                    return result;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void release() {
        // If an exposure is running, its elapsed time is reported before teardown; for example
        // beginTime 10 000 and a current time of 14 500 reports 4 500 ms.
        if (audienceClient != null && nsAdState != null) {
            if (nsAdState.beginTime != -1 && nsAdState.material != null) {
                long beginTime = System.currentTimeMillis() - nsAdState.beginTime;
                audienceClient.reportAdShowTime(this.nsAdState.material.id, beginTime);
                this.lastMaterialId = "";
                nsAdState.beginTime = -1;
            }
        }
        this.nsAdState.reset();
        this.forceStop = false;
        this.frameCounter = 0;
        this.faceInFirstFrames = false;
        this.faceSceneCheckEnabled = false;
        // Destruction is submitted to worker, the same place material loads run; worker is then
        // shut down and the singleton cleared, so this object is not reused and the next factory
        // call creates a new one.
        this.worker.submit(new Runnable() {
            @Override
            public void run() {
                engine.destroy();
            }
        });
        this.worker.shutdown();
        instance = null;
    }

    @Override
    public RenderStatus renderMaterial(int textureId, byte[] data, int imageWidth, byte[] imageConfig,
                                       SenseArImageFormat imageFormat) {

        //check status of SenseArMaterialService, then get SenseArClient
        RenderStatus res = SenseArMaterialService.shareInstance().checkRenderStatus();
        if (res != RenderStatus.RENDER_SUCCESS) {
            return res;
        }
        SenseArClient client = SenseArMaterialService.shareInstance().getClient();
        // Only an audience client updates audienceClient; on the first frame any other client type
        // leaves it null and the frame returns RENDER_CLIENT_NOT_CONFIGURED.
        if (client instanceof SenseArAudienceClient) {
            audienceClient = (SenseArAudienceClient) client;
        }
        if (audienceClient == null) {
            Logger.info("AudienceMaterialRender", "Wrong render, " +
                    "only SenseArAudienceClient use SenseArAudienceMaterialRender");
            return RenderStatus.RENDER_CLIENT_NOT_CONFIGURED;
        }

        // Installs clientCallback once so that onStop resets this renderer's per-watch state when
        // watching ends.
        if (audienceClient.getClientListener() == null) {
            audienceClient.setClientListener(clientCallback);
        }
        // frameCounter counts frames since release or onStop; from frame 16 on the detection types
        // are reset every frame, so types forced by enableFaceSceneCheckForAd apply only in the
        // first 15 frames.
        this.frameCounter++;
        int faceCount[] = {0};
        if (frameCounter > 15) {
            resetDetectTypes();
        }
        if (audienceClient.watchType == SenseArAudienceClient.WatchType.BROADCAST ) {
            // detectFaces writes the number of faces found into faceCount[0].
            audienceClient.detectFaces(this, faceSceneCheckEnabled, data, faceCount);

            // Only a face within frames 1 to 15 latches; a face first seen at frame 16 or later
            // does not enable ads until the counter is reset.
            if (faceCount[0] > 0 && !faceInFirstFrames && frameCounter <= 15) {
                faceInFirstFrames = true;
            }
        } else if (audienceClient.watchType == SenseArAudienceClient.WatchType.SHORT_VIDEO) {
            // Short video skips the face check entirely.
            faceInFirstFrames = true;
        } else {
            Logger.info("AudienceMaterialRender", "Not watching anything");
        }
        synchronized (materialLock) {
            nsAdMaterial = audienceClient.getNsAdMaterial();
        }

        // Once the 15-frame window passes with no face, every following frame reports
        // E_FACE_NOT_DETECTED for the pending material.
        if (this.frameCounter > 15 && !this.faceInFirstFrames) {
            reportMaterialError(nsAdMaterial, MaterialError.E_FACE_NOT_DETECTED);
        }

        if (this.faceInFirstFrames && this.nsAdMaterial != null) {
            // First ad after a reset: adopt it and take its exposure time; beginTime stays -1
            // until its load succeeds.
            if (nsAdState.material == null) {
                nsAdState.reset();
                nsAdState.material = nsAdMaterial;
                nsAdState.exposureTime = nsAdMaterial.exposureTime;
            } else if (!nsAdState.material.id.equals(nsAdMaterial.id)) {
                Logger.debug("AudienceMaterialRender", "change Ns material");
                if (nsAdState.beginTime != -1) {
                    long beginTime = System.currentTimeMillis() - nsAdState.beginTime;
                    if (audienceClient != null) {
                        audienceClient.reportAdShowTime(nsAdState.material.id, beginTime);
                    }
                    if (nsAdRenderListener != null) {
                        nsAdRenderListener.onEndRender(nsAdState.material);
                    }
                    Logger.debug("AudienceMaterialRender", "last material render " + beginTime);
                }
                nsAdState.reset();
                nsAdState.material = nsAdMaterial;
                nsAdState.exposureTime = nsAdMaterial.exposureTime;
            }
            if (isForceStopped() && nsAdState.beginTime == -1) {
                reportMaterialError(nsAdState.material, MaterialError.E_FORCE_STOP_CALLED);
            }
            // Expiry check; for example an ad with exposureTime 15000 whose beginTime is 15 000 ms
            // ago ends now, as does any running ad once forceStop is set.
            if (nsAdState.beginTime != -1) {
                long beginTime = System.currentTimeMillis() - nsAdState.beginTime;
                if (isForceStopped() || beginTime >= nsAdState.exposureTime) {
                    Logger.debug("AudienceMaterialRender",
                            isForceStopped() ? "force stop" : "Ns Ad finish render");
                    if (audienceClient != null) {
                        audienceClient.reportAdShowTime(nsAdState.material.id, beginTime);
                    }
                    if (nsAdRenderListener != null) {
                        nsAdRenderListener.onEndRender(nsAdState.material);
                    }
                    Logger.debug("AudienceMaterialRender",
                            "material render " + beginTime);
                    nsAdState.reset();
                    // A null material queues an unload on worker, so the frame below is drawn
                    // without the ad.
                    setMaterialAsync(null, null, null);
                    return renderAdFrame(textureId, data, imageWidth, imageConfig, imageFormat);
                }
            }

            // The ad is shown only from a cached package; a missing package takes the
            // not-downloaded path below.
            boolean canRender = MaterialCacheBase.getInstance(appContext).
                    contains(nsAdState.material.materialFileId);

            // Runs on every frame until the load callback sets beginTime; setMaterialAsync skips a
            // material id that is already loaded.
            if (nsAdState.beginTime == -1 && canRender) {
                String zipPath = MaterialCacheBase.getInstance(appContext).getCachedPath(nsAdState.material.materialFileId);
                Logger.debug("AudienceMaterialRender", "Set material path: " + zipPath);
                if (zipPath != null) {
                    setMaterialAsync(zipPath, nsAdState.material,
                            new SetMaterialCallback() {
                                @Override
                                public void callback(RenderStatus res) {
                                    Logger.debug("AudienceMaterialRender", "Set material path end " + res);
                                    // notify listener that the NS ad is shown
                                    if (res == RenderStatus.RENDER_SUCCESS) {
                                        // Runs on the worker after a successful load, so the
                                        // exposure clock starts when the material is actually
                                        // loaded, not when it was adopted.
                                        nsAdState.beginTime = System.currentTimeMillis();
                                        if (nsAdRenderListener != null) {
                                            nsAdRenderListener.onBeginRender(nsAdState.material);
                                        }
                                    }
                                }
                            });
                }
            }

            // Reported on each frame while the package is missing from the cache.
            if (!canRender) {
                if (audienceClient != null)
                    audienceClient.onMaterialNotDownloaded();
                //material not downloaded or wrong, error report
                reportMaterialError(nsAdState.material, MaterialError.E_MATERIAL_NOT_DOWNLOADED);
            }
            // Draws the frame with whatever material the engine currently holds.
            return renderAdFrame(textureId, data, imageWidth, imageConfig, imageFormat);
        } else {
            // No face latched or no ad offered: queue an unload, which worker skips when nothing
            // is loaded, and draw the plain frame.
            setMaterialAsync(null, null, null);
            RenderStatus retAd = renderAdFrame(textureId,data, imageWidth, imageConfig, imageFormat);
            Logger.debug("AudienceMaterialRender", "isFaceInFistNumFrames="+faceInFirstFrames+";mNeedRenderMaterial="+nsAdMaterial);
            return retAd;
        }
    }

    private RenderStatus renderAdFrame(int textureId, byte[] data, int imageWidth, byte[] imageConfig,
                                      SenseArImageFormat imageFormat) {
        // Maps the engine result: 0 is success, -22 not authorized, anything else unknown and
        // logged.
        int res = this.engine.renderAd(textureId, data, imageWidth , imageConfig, imageFormat.getValue());
        RenderStatus retStatus = RenderStatus.RENDER_UNKNOWN;
        if (res == 0) {
            retStatus = RenderStatus.RENDER_SUCCESS;
        } else if (res == -22) {
            retStatus = RenderStatus.RENDER_NOT_AUTHORIZED;
        }
        if (retStatus != RenderStatus.RENDER_SUCCESS) {
            Logger.info("AudienceMaterialRender", "AR audience render failed with result: " + res);
        }
        return retStatus;
    }


    /**
     * Id of the material last loaded into the engine, touched on worker; null means the last
     * unload succeeded, and "" matches no id, so the next load or unload goes through to the
     * engine.
     */
    private String lastMaterialId = "";
    private SenseArClient.ClientListener clientCallback = new SenseArClient.ClientListener() {
        @Override
        public void onStart() {
            //do nothing
        }

        @Override
        public void onStop() {
            errorReported = false;
            // Ends a running exposure with a show-time report and the listener, then resets
            // per-watch counters so the next watch starts a fresh 15-frame face window.
            if (nsAdState.beginTime != -1) {
                long exposureTime = System.currentTimeMillis() - nsAdState.beginTime;
                Logger.debug("AudienceMaterialRender", "watch stop, report ad show time");
                if (nsAdState.material != null) {
                    audienceClient.reportAdShowTime(nsAdState.material.id, exposureTime);
                }
                if (nsAdRenderListener != null) {
                    nsAdRenderListener.onEndRender(nsAdState.material);
                }
                nsAdState.reset();
                Logger.debug("AudienceMaterialRender", "material render " + exposureTime);
            }
            forceStop = false;
            frameCounter = 0;
            faceInFirstFrames = false;
            lastMaterialId = "";
        }
    };

    private SenseArAudienceClient audienceClient = null;

    /**
     * Loads a material package into the engine on worker, or unloads when material is null, and
     * reports the mapped status to callback.
     */
    private void setMaterialAsync(final String zipPath, final SenseArMaterial material,
                                  final SetMaterialCallback callback) {
        this.worker.submit(new Runnable() {
            @Override
            public void run() {
                RenderStatus retStatus = RenderStatus.RENDER_UNKNOWN;
                int res = 0;
                // Reloading the id already loaded returns early, and callback is not called.
                if (material != null && material.id != null) {
                    if (material.id.equals(lastMaterialId)) {
                        return;
                    }
                    res = engine.loadMaterial(zipPath, material.id);
                } else {
                    // Already unloaded, so a repeated unload returns early.
                    if (lastMaterialId == null) {
                        return;
                    }
                    res = engine.loadMaterial(null, null);
                }
                // Only a successful load or unload updates lastMaterialId; a failure leaves it, so
                // the next frame's request is tried again.
                switch (res) {
                    case 0:
                        retStatus = RenderStatus.RENDER_SUCCESS;
                        if (material == null) {
                            lastMaterialId = null;
                        } else {
                            lastMaterialId = material.id;
                        }
                        Logger.info("AudienceMaterialRender", "Real set " + (material == null ? null : material.id));
                        break;
                    case -7:
                        retStatus = RenderStatus.RENDER_MATERIAL_NOT_EXIST;
                        break;
                    case -8:
                        retStatus = RenderStatus.RENDER_UNSUPPORTED_MATERIAL;
                        break;
                    default:
                        if (material != null) {
                            Logger.info("AudienceMaterialRender", "RENDER_UNKNOWN " + material.id + " " + res);
                        }
                        retStatus = RenderStatus.RENDER_UNKNOWN;
                        break;
                }
                if (callback != null) {
                    callback.callback(retStatus);
                }
                // The cache entry is marked used after every attempt for a material, whether or
                // not the load succeeded.
                if (appContext != null && material != null) {
                    MaterialCacheBase.getInstance(appContext).markMaterialUsed(material.materialFileId);
                }
            }
        });
    }

    /**
     * Both times use -1 for unset; beginTime is a System.currentTimeMillis value and exposureTime
     * is compared with elapsed milliseconds.
     */
    private static class NsAdState {
        SenseArNsAdMaterial material = null;
        long exposureTime = -1;
        long beginTime = -1;

        void reset() {
            material = null;
            exposureTime = -1;
            beginTime = -1;
        }
    }

    /**
     * Listener to playing state of advertisement
     *
     */
    public interface NsAdRenderListener {
        /**
         * Trigger when advertisement play started
         *
         * @param adItem the advertisement material
         */
        void onBeginRender(SenseArNsAdMaterial adItem);

        /**
         * Trigger when advertisement play stopped (finished)
         * @param adItem the advertisement material
         */
        void onEndRender(SenseArNsAdMaterial adItem);
    }

}
