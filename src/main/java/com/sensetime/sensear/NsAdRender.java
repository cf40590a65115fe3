/*
 * Measures how long a native ad material (SenseArNsAdMaterial) stays on screen and reports that
 * duration through AdApiClient.showAd. Selecting an ad in onMaterialChanged starts the clock in
 * the shared NsAdState. The clock ends when another material is selected, when rendering or the
 * client stops, or when onRenderStatus finds that exposureTime has passed. Each of these paths
 * calls reportRender, which also notifies the listener and clears the state. Separately,
 * detectFace looks for a face in the first 15 frames, and forceDetect turns on face and background
 * segmentation detection for ad materials.
 */
package com.sensetime.sensear;

import com.sensetime.sensear.device.AdApiClient;
import com.sensetime.sensear.info.InfoKeys;
import com.zaltatro.fanxing.core.common.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class NsAdRender implements RenderCallback {
	private static String logTag = "NsRender";

    private SenseArMaterialRender.NsAdRenderListener listener = null;

    private NsAdState state = new NsAdState();

    private boolean forced = false;
    /**
     * frameCount and faceDetected drive detectFace and are reset on render stop, client start and
     * client stop.
     */
    private long frameCount = 0;
    private boolean faceDetected = false;

    @Override
    public void onRenderStart() {
		Logger.info(logTag, "onRenderStart");
    }

    @Override
    public void onRenderStop() {
		Logger.info(logTag, "onRenderStop");

        faceDetected = false;
        frameCount = 0;

        // A startTime of -1 means no ad is being timed, so there is nothing to report.
        if (state.startTime != -1) {
            long ts = System.currentTimeMillis() - state.startTime;
			Logger.info(logTag, "onRenderStop, report ad show time");

            if (state.material != null) {
                reportRender(state.material.id, state.material.type, ts);
            }
            state.reset();
        }
    }

    @Override
    public void onClientStart() {
		Logger.info(logTag, "onClientStart");

        faceDetected = false;
        frameCount = 0;
    }


	@Override
	public void onClientStop() {
		Logger.info(logTag, "onClientStop");

        faceDetected = false;
        frameCount = 0;

        if (state.startTime != -1) {
            long ts = System.currentTimeMillis() - state.startTime;
			Logger.info(logTag, "watch stop, report ad show time");

            if (state.material != null) {
                reportRender(state.material.id, state.material.type, ts);
            }

			Logger.info(logTag, "material render " + ts);
            state.reset();
        }
    }

    @Override
    public void onMaterialChanged(SenseArMaterial material) {
        if (material instanceof SenseArNsAdMaterial) {
            // Reselecting the ad that is already being timed keeps its clock running.
            if (state.material != null && (state.material.id.equals(material.id))) {
                // 同一个广告再次选中,不处理
                return;
            }

            SenseArNsAdMaterial nsAd = (SenseArNsAdMaterial)material;
			Logger.info(logTag, "Ns Material set success:" + nsAd.id);

            // The previous ad's elapsed time is reported before the new ad's clock starts.
            if (state.startTime != -1 && state.material != null) {
                reportRender(state.material.id, state.material.type, System.currentTimeMillis() - state.startTime);
            }
            state.reset();
            state.startTime = System.currentTimeMillis();
            state.material = nsAd;
            state.exposureTime = nsAd.exposureTime;

            if (listener != null) {
                listener.onBeginRender(state.material);
            }
        } else if (state.startTime != -1) {
            // Switching to a material that is not an ad ends the timing, and reportRender clears
            // the state.
            long ts = System.currentTimeMillis() - state.startTime;
            reportRender(state.material.id, state.material.type, ts);
        }
    }

    @Override
	public void forceDetect(SenseArMaterialRender render, SenseArMaterial material) {
		if (material instanceof SenseArNsAdMaterial) {
            // Example: detect types 0x1 lack the background segmentation bit, so
            // forceDetectWithTypes receives 0x10001.
            int forceDetectTypes = render.getDetectTypes();

            // face detection
            if ((render.getDetectTypes() & 1) == 0) {
                forced = true;
                forceDetectTypes |= 1;
				Logger.warn(logTag, "need force ST_MOBILE_FACE");
            }

            // background segmentation
            if ((render.getDetectTypes() & 0x10000) == 0) {
                forced = true;
                forceDetectTypes |= 0x10000;
				Logger.warn(logTag, "need force ST_MOBILE_BACKGROUND_SEGMENT");
            }

            if (forced) {
                int ret = render.forceDetectWithTypes(forceDetectTypes);
				Logger.warn(logTag, "forceDetectWithTypes return " + ret);
            }
        }
    }

	@Override
	public void onRenderStatus(SenseArMaterialRender render, SenseArMaterialRender.RenderStatus status) {
        if (state.startTime != -1) {
			long ts = System.currentTimeMillis() - state.startTime;
			// exposureTime is compared with a millisecond difference; once it is reached, the
			// report clears startTime so later frames do not report again, and the material is
			// removed from the render.
			if (ts >= state.exposureTime) {
				Logger.info(logTag, "Ns Ad render finish");
				reportRender(state.material.id, state.material.type, ts);
				render.setMaterial(null, null);
            }
        }
    }

    @Override
    public void setListener(Object u) {
        if (u instanceof SenseArMaterialRender.NsAdRenderListener) {
            listener = (SenseArMaterialRender.NsAdRenderListener) u;
        }
    }

    @Override
	public void setActionInfos(SenseArActionInfo[] infos) {
    }

    @Override
    public boolean detectFace(SenseArMaterialRender render, byte[] image) {
        if (faceDetected) {
            return true;
        }

        if (render == null) {
			Logger.warn(logTag, "detectedFaceInStartNFrames false because render is null");
            return false;
        }

        // Only frames 0 through 14 are parsed; a face found there keeps the result true, while no
        // face leaves every later frame false until a stop or client start resets the counter.
        if (image != null && image.length != 0 && frameCount < 15) {
            byte[] result = render.parseFrameInfo(image);
            if (result != null && result.length != 0) {
                // parseFrameInfo output is read as JSON; a missing face count is taken as 0, and
                // malformed JSON is ignored.
                String jsonStr = new String(result);
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    int faceCount = obj.optInt(InfoKeys.FACE_COUNT, 0);
                    if (faceCount > 0) {
						Logger.info(logTag, "At " + frameCount + " frame, face detected");
                        faceDetected = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        frameCount++;
        return faceDetected;
    }


    /**
     * Refreshes the client before reporting, then ends with listener.onEndRender and a state
     * reset, so every caller stops tracking here.
     */
    private void reportRender(String materialId, int materialType, long renderInMs) {

        if (AdApiClient.getInstance() != null) {
            SenseArClient client = SenseArMaterialService.shareInstance().getClient();
            if (client != null) {
                client.refresh();
                AdApiClient.getInstance().showAd(client.id,
                        null, materialId, materialType, renderInMs, null);
            }
        }

        if (listener != null && state.material != null) {
            listener.onEndRender(state.material);
        }

        state.reset();
		Logger.info(logTag, "material render " + renderInMs);
    }


    /**
     * Timing of the current ad; a startTime of -1 means no ad is being timed.
     */
    private static class NsAdState {
        SenseArNsAdMaterial material = null;
        long exposureTime = -1;

        long startTime = -1;

        NsAdState() {
        }

        void reset() {
            material = null;
            exposureTime = -1;
            startTime = -1;
        }
    }
}
