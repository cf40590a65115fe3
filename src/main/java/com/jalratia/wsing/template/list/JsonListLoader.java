/*
 * Turns a JSON list response into a list of items and reports the outcome to its LogicCallback as
 * an integer code. onSuccess and onError6 act only on request type 325100. handleResponse parses
 * the envelope with ResponseParser, takes the data string and hands it to the subclass's
 * parseItemsFromJson. A non-empty parse is sent with notifyResult and code 32500. An empty data
 * string or an empty list gives 32503, an envelope failure 32504, a JSON or server error 32501,
 * and a network error 32502.
 */
package com.jalratia.wsing.template.list;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.gson.GsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载json格式的列表的model
 */
public abstract class JsonListLoader<D> extends BaseLogic implements ResponseCallback{

	public JsonListLoader(String tag, LogicCallback callback) {
		super(tag, callback);
	}


	public UIGeter parseResponse(JSONObject data) {
		return ResponseParser.getInstance().parse(data);
	}

	/**
	 * optString returns an empty string when the key is absent, which handleResponse treats as no
	 * data.
	 */
	public String extractDataString(JSONObject hits) {
		//data部分
		return hits.optString("data");
	}

	/**
	 * Falls back to the text of an empty JSON array when data is not an object or hits is missing.
	 */
	public String extractHits(JSONObject hits) {
		//data部分
		JSONObject dataArray = hits.optJSONObject("data");
		if(dataArray!=null){
			return dataArray.optString("hits","[]");
		}
		return "[]";
	}


	@Override
	public void onSuccess(JSONObject response, int type) {
			if(KGLog.isDebug()){
				KGLog.d(tag, response.toString());
			}
			if (type == 325100) {
				handleResponse(response);
			}
	}

	private void handleResponse(JSONObject response){
		try {
			UIGeter result = parseResponse(response);
			if ( result.isSuccess() ) {
				//如果data解析下不来直接 返回 没有数据
				String dataString = extractDataString(response);
				if (TextUtils.isEmpty(dataString)) {
					notifyError(result.getMessage(), 32503);
					return ;
				}
				// Subclasses may override parseItems to read the whole response; by default it
				// parses only dataString.
				ArrayList<D> items = parseItems(response, dataString, result);
				if (items == null || items.size() == 0) {
					notifyError(result.getMessage(), 32503);
					return ;
				}
				// onItemsParsed runs before the list is attached to result and sent.
				onItemsParsed(items, response);
				result.setReturnObject(items);	
				notifyResult(result, 32500);

			} else {
				notifyError(result.getMessage(), 32504);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			notifyError(getString(R.string.server_err), 32501);
		}
	}

	protected void onItemsParsed(ArrayList<D> items, JSONObject response) {}

	/**
	 * Requests data with loader-specific arguments, for loaders that are driven this way.
	 */
	public void load(Object... params) {
	}

 	protected abstract ArrayList<D> parseItemsFromJson(String source, UIGeter result) throws JSONException;
 	
 	protected ArrayList<D> parseItems(JSONObject response, String dataString, UIGeter result) throws JSONException{
 		return parseItemsFromJson(dataString, result);
 	};

	@Override
	public void onError6(VolleyError error, int type) {
		if (type == 325100) {
			handleVolleyError(error);
		}
	}

	protected void handleVolleyError(VolleyError error) {
		switch (error.getType()) {
		case SERVER:
			notifyError(getErrorMessage(error), 32501);
			break;
		case NETWORK:
			notifyError(getString(R.string.other_net_err), 32502);
			break;
		default:
			notifyError("出现了一个错误:类型为:" + error.getType(), 32501);
			break;
		}
	}


	public static <T> ArrayList<T> parseObjectList(JSONObject json, Class<T> classOfT) {
		return parseArrayList(json.optJSONArray("data"), classOfT);
	}

	/**
	 * Each element is read as a string and mapped with Gson. An exception stops the loop and
	 * returns the items parsed so far. A null or empty array gives an empty list.
	 */
	public static <T> ArrayList<T> parseArrayList(JSONArray array, Class<T> classOfT) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					list.add(GsonUtils.getGson().fromJson(array.optString(i), classOfT));
				}
			}
		} catch (Exception e) {
			if(KGLog.isDebug()){
				e.printStackTrace();
			}
		}
		return list;
	}
}
