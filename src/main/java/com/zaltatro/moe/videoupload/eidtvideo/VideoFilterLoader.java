/*
 * Loads the filter list from a JSON array in the app's assets and converts each element with Gson
 * into a VideoFilter. The list is handed to the logic callback with code 1. If the text is not a
 * valid JSON array, an error is reported with code 2 instead.
 */
package com.zaltatro.moe.videoupload.eidtvideo;

import android.content.res.AssetManager;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.gson.GsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoFilterLoader extends BaseLogic {

    public VideoFilterLoader(String fragmentTag, LogicCallback callback) {
        super(fragmentTag, callback);
    }

    /**
     * 加载本地滤镜文件
     */
    public void loadFilters() {
        // A missing or unreadable asset yields an empty string, which JSONArray rejects, so that
        // case also ends on the error path with code 2.
        String json = readAssetText("KGMSFilter.json");
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<VideoFilter> dataList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optString returns each element's JSON text, which Gson then maps onto
                // VideoFilter.
                VideoFilter filter = GsonUtils.getGson().fromJson(array.optString(i) , VideoFilter.class);
                dataList.add(filter);
            }
            UIGeter geter = new UIGeter();
            geter.setReturnObject(dataList);
            notifyResult(geter , 1);

        } catch (JSONException e) {
            e.printStackTrace();
            notifyError("本地滤镜文件出错" , 2);
        }
    }

    private static String readAssetText(String fileName) {
        StringBuilder result = new StringBuilder();
        AssetManager assetManager = MyApplication.getContext().getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // Line breaks are dropped as the lines are joined; JSON does not need them between
                // tokens.
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
