/*
 * Sends the paged request for videos performed together with a given video. requestCostarVideos
 * packs the id, page number and page size into a JSON body and issues it in the background.
 * getConfigKey names the protocol configuration entry used for this request.
 */
package com.zaltatro.shortvideoapp.module.costarcollection.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

/**
 * 短视频-瀑布流-合演作品
 */

public class CostarListRequest extends FxProtocolClient {
	public CostarListRequest(Context context) {
		super(context);
	}

	/**
	 * @param audioId  作品id
	 * @param pn       页号
	 * @param ps       每页数据条数上限
	 * @param response 客户端请求处理回调
	 */
	public void requestCostarVideos(String audioId, int pn, int ps, ResponseHandler response) {
		JSONObject param = new JSONObject();
		// A failure while filling the body is only printed, and the request still goes out with
		// whatever fields were added.
		try {
			param.putOpt("video_id", audioId);
			param.putOpt("page", pn);
			param.putOpt("size", ps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setPrependBase(false);
		super.requestBackground("http://api.example/mfx-shortvideo/video/with-costar", param, response);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ProtocolKeys.COSTAR_VIDEO_LIST;
	}

}
