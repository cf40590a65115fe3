/*
 * Tracks one CPT ad material through a broadcaster render session and reports its completion.
 * onMaterialChanged starts tracking when a new CPT material that is not yet completed arrives.
 * Each onRenderStatus call then passes the first detected face and hand action into
 * updateCptState. That method marks the minimum show time as met, waits for the trigger action,
 * and once both hold sends one completion report through AdApiClient, handing the server's answer
 * to the listener. All progress lives in one shared CptAdState, which is reset on failed frames
 * and on each new material.
 */
package com.sensetime.sensear;

import com.sensetime.sensear.device.AdApiClient;
import com.sensetime.sensear.info.ADConfirmResult;
import com.sensetime.sensear.info.InfoKeys;
import com.sensetime.sensear.utils.ActionConvertUtils;
import com.zaltatro.fanxing.core.common.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class BroadcasterRenderHelper implements RenderCallback {
	private SenseArCptMaterial currentMaterial;
	private static String logTag = "CPTRender";
	private SenseArMaterialRender.CptMaterialRenderListener listener;
	private SenseArActionInfo[] actionInfos;
	private CptAdState state = new CptAdState();


	public BroadcasterRenderHelper(){
	}

	@Override
	public void onRenderStart() {}

	@Override
	public void onRenderStop() {}

	@Override
	public void onClientStart() {}

	@Override
	public void onClientStop() {
		// Clearing only this flag means the trigger action must be matched again on later frames,
		// while show-time progress and the reported flag are kept.
		state.triggered = false;
	}

	/**
	 * ********************************************* 广告逻辑
	 * *********************************************
	 */

	private static class CptAdState {
		String materialId;

		int triggerAction;
		int faceAction;
		int handAction;

		long startTime;
		long completeTime;
		long minShowTime;

		boolean showCompleted;
		boolean triggered;
		boolean reported;

		public CptAdState() {
			reset();
		}

		public void reset() {
			this.materialId = null;
			this.triggerAction = -1;

			this.faceAction = -1;
			this.handAction = -1;

			this.startTime = -1;
			this.completeTime = -1;
			this.minShowTime = -1;

			this.showCompleted = false;
			this.triggered = false;
			this.reported = false;
		}
	}

	private void updateCptState(SenseArMaterialRender.RenderStatus status, int faceAction, int handAction) {
	// A frame that is not RENDER_SUCCESS drops all progress, including materialId, so the early
	// return below skips tracking until startTracking runs again.
	if (status != SenseArMaterialRender.RenderStatus.RENDER_SUCCESS) {
			state.reset();
			return;
		}

		if (state.materialId == null) {
			// 逻辑是从 RENDER_SUCCESS 到有素材到来会调用 startTracking初始化 materialId，
			return;
		}

		state.faceAction = faceAction;
		state.handAction = handAction;

		long now = System.currentTimeMillis();
		// Example: adMinShowTime 5 gives minShowTime 5000, so the first successful frame at least
		// 5000 ms after startTracking fires onCptAdTimeCompleted, and showCompleted keeps it from
		// firing again.
		if (!state.showCompleted && (now - state.startTime) >= state.minShowTime) {
			state.completeTime = now;
			if (listener != null) {
				listener.onCptAdTimeCompleted(state.materialId);
			}

			state.showCompleted = true;
		}

		if (!state.triggered) {
			// With no supported trigger the ad counts as triggered at once; otherwise the
			// converted trigger mask must share a bit with the current hand action or face action.
			if (state.triggerAction == -1) {
				state.triggered = true;
			} else if ((ActionConvertUtils.getTriggerActionInStMobileFormat(state.triggerAction) & state.handAction) != 0) {
				if (listener != null) {
					listener.onCptADTriggersCompleted(state.materialId);
				}
				state.triggered = true;
			} else if ((ActionConvertUtils.getTriggerActionInStMobileFormat(state.triggerAction) & state.faceAction) != 0) {
				if (listener != null) {
					listener.onCptADTriggersCompleted(state.materialId);
				}
				state.triggered = true;
			}
		}

		// client端事件上报
		if (state.showCompleted && state.triggered && !state.reported) {
			final SenseArClient client = SenseArMaterialService.shareInstance().getClient();
			// Copied because state may be reset or pointed at another material before the
			// asynchronous result arrives.
			final String reportMaterialId = state.materialId;
			if (client != null) {
				AdApiClient.getInstance().reportAdComplete(client.id,
						state.materialId,
						new AdApiClient.ObjectResultCallback() {
							@Override
							public void onResult(JSONObject result, int error) {
								// With no result body, the error code is passed as both the code
								// and the message text.
								if (result == null) {
									Logger.warn(logTag, "ad finish report return nothing");
									if (listener != null) {
										listener.onCptReportResult(reportMaterialId, error, error + "");
									}
									return;
								}

								try {
									int retCode = result.getInt(InfoKeys.CONFIRM_RESULT);
									if (listener != null) {
										Logger.info(logTag, "ad finish report return code " + retCode + "(" + ADConfirmResult.getInfo(retCode) + ")");
										listener.onCptReportResult(reportMaterialId, retCode, ADConfirmResult.getInfo(retCode));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Logger.warn(logTag, "JSON EXCEPTION : " + e.toString());
								}
							}
						});

				state.reported = true;
			}
		}
	}

	private void startTracking(String materialId, long minShowTime, int triggerAction) {
		state.reset();

		state.materialId = materialId;
		state.triggerAction = triggerAction;
		state.startTime = System.currentTimeMillis();
		// Converted from seconds to milliseconds to match the currentTimeMillis difference checked
		// in updateCptState.
		state.minShowTime = minShowTime * 1000;
	}
	/**
	 * ********************************************* 广告逻辑 end
	 * *********************************************
	 */
	@Override
	public void onMaterialChanged(SenseArMaterial material) {
		if (material instanceof SenseArCptMaterial) {
			SenseArCptMaterial cptMaterial = (SenseArCptMaterial) material;

			// Completed materials start no tracking, but they are still stored below so
			// onRenderStatus skips them.
			if (cptMaterial.completed) {
				// already completed, do not render
			} else {
				// Tracking restarts only for a different material id; reselecting the current one
				// keeps its progress.
				if (currentMaterial == null || !material.id.equals(currentMaterial.id)) {
					if (cptMaterial.triggerActions != null && cptMaterial.triggerActions.length > 0) {
						// 只处理trigger action 列表中的第一个,
						int triggerAction = cptMaterial.triggerActions[0].actionId;
						// A trigger the conversion cannot map (-1) is treated as no trigger.
						if (ActionConvertUtils.getTriggerActionInStMobileFormat(triggerAction) == -1) {
							triggerAction = -1;
						}
						startTracking(cptMaterial.id, cptMaterial.adMinShowTime, triggerAction);
					} else {
						startTracking(cptMaterial.id, cptMaterial.adMinShowTime, -1);
					}
				}
			}

			currentMaterial = cptMaterial;
		} else {
			currentMaterial = null;
		}
	}

	@Override
	public void forceDetect(SenseArMaterialRender render, SenseArMaterial material) {

	}

	@Override
	public void onRenderStatus(SenseArMaterialRender render, SenseArMaterialRender.RenderStatus status) {
		int faceAction = 0;
		int handAction = 0;
		// Only the first action info and its first hand and face action are used; each stays 0
		// when it is absent or its count is zero.
		if (actionInfos != null && actionInfos.length > 0 && actionInfos[0] != null) {
			SenseArActionInfo info = actionInfos[0];
			handAction = info.handAction != null && info.handCount > 0 ? info.handAction[0] : 0;
			faceAction = info.faceAction != null && info.faceCount > 0 ? info.faceAction[0] : 0;
		}

		if (currentMaterial instanceof SenseArCptMaterial) {
			if (currentMaterial != null && !currentMaterial.completed)
				updateCptState(status, faceAction, handAction);
		}

	}

	@Override
	public void setListener(Object u) {
		if (u instanceof SenseArMaterialRender.CptMaterialRenderListener) {
			listener = (SenseArMaterialRender.CptMaterialRenderListener)u;
		}
	}

	@Override
	public void setActionInfos(SenseArActionInfo[] infos) {
		this.actionInfos = infos;
	}

	@Override
	public boolean detectFace(SenseArMaterialRender render, byte[] image) {
		return true;
	}
}
