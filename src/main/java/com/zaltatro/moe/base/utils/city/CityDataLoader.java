/*
 * Builds and caches a three-level list of provinces, cities and areas. loadCities first starts a
 * remote refresh. It then either hands back the lists already held in the static fields or fills
 * them on a new thread. The fill reads the local cache file and falls back to the bundled
 * province.json asset. The refresh only writes a successful server response to that cache file, so
 * the new data is read on a later fill, not the current one. The three static lists share indexes:
 * cities.get(i) owns cityNames.get(i) and areaNames.get(i), and city j of that province owns
 * areaNames.get(i).get(j).
 */
package com.zaltatro.moe.base.utils.city;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.google.gson.Gson;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.city.entity.ChooseCityBean;
import com.zaltatro.moe.base.utils.FileUtils;
import com.zaltatro.moe.splash.SplashApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityDataLoader {

    /**
     * Parsed provinces, replaced on each fill that finds the lists empty.
     */
    private static ArrayList<ChooseCityBean> cities = new ArrayList<>();
    /**
     * City names per province, index-aligned with cities.
     */
    private static ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    /**
     * Area names per city per province. A city with no areas holds one empty string so the indexes
     * still line up.
     */
    private static ArrayList<ArrayList<ArrayList<String>>> areaNames = new ArrayList<>();

    /**
     * Receives the three static lists themselves, so any change the receiver makes also shows in
     * later callbacks.
     */
    public interface CityDataCallback {
        void onCitiesLoaded(ArrayList<ChooseCityBean> cities,
                            ArrayList<ArrayList<String>> cityNames,
                            ArrayList<ArrayList<ArrayList<String>>> areaNames);
    }

    /**
     * 初始化城市数据
     */
    public static void loadCities(final CityDataCallback callback) {
        // The refresh runs on every call, whether or not data is already loaded. Its result only
        // reaches the cache file and never changes the lists delivered below.
        fetchRemoteCities();
        // If any list is empty, the load moves to a background thread and the callback runs on
        // that thread. Otherwise the callback runs on the calling thread before loadCities
        // returns.
        if (cities == null || cityNames == null || areaNames == null || cities.size() == 0 || cityNames.size() == 0 || areaNames.size() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fillCityLists(MyApplication.getContext());
                    if (callback != null) {
                        callback.onCitiesLoaded(cities, cityNames, areaNames);
                    }
                }
            }).start();
        } else {
            if (callback != null) {
                callback.onCitiesLoaded(cities, cityNames, areaNames);
            }
        }
    }

    /**
     * Synchronized so concurrent loads fill the lists once. A thread that waits here returns at
     * once if the first one filled all three lists.
     */
    private static synchronized void fillCityLists(Context mContext) {
        if (cities.size() > 0 && cityNames.size() > 0 && areaNames.size() > 0) {
            return;
        }
        // readCachedCities gives null when the cache is empty, is not valid JSON or holds an empty
        // array, and "" when there is no storage directory. Both values send the read to the
        // bundled asset.
        String json = readCachedCities();
        if (TextUtils.isEmpty(json)) {
            json = readAssetFile(mContext, "province.json");
        }
        // If the JSON cannot be parsed this is an empty list and the loops below add nothing, so
        // the next call tries the fill again.
        cities = parseCityJson(json);
        for (int i = 0; i < cities.size(); i++) {//遍历省份
            ArrayList<String> _city = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> provinceArea_city = new ArrayList<>();
            for (int j = 0; j < cities.get(i).getCityList().size(); j++) {
                _city.add(cities.get(i).getCityList().get(j).getName());
                ArrayList<String> _area = new ArrayList<>();
                // Example: a province with city A (areas a1, a2) and city B (no areas) gives the
                // cityNames entry [A, B] and the areaNames entry [[a1, a2], [""]].
                if (cities.get(i).getCityList().get(j).getArea() == null || cities.get(i).getCityList().get(j).getArea().size() == 0) {
                    _area.add("");
                } else {
                    _area.addAll(cities.get(i).getCityList().get(j).getArea());
                }
                provinceArea_city.add(_area);
            }
            cityNames.add(_city);
            areaNames.add(provinceArea_city);
        }
    }

    /**
     * Decodes each element of a JSON array into a ChooseCityBean with a plain Gson. Any exception,
     * such as invalid JSON or an element that is not an object, stops the loop and returns the
     * beans decoded so far. Invalid input therefore gives an empty list, never null.
     */
    private static ArrayList<ChooseCityBean> parseCityJson(String json) {
        ArrayList<ChooseCityBean> chooseCityBeans = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                chooseCityBeans.add(gson.fromJson(jsonObject.toString(), ChooseCityBean.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return chooseCityBeans;
    }

    /**
     * 读取assets文件
     *
     * @param context 上下文
     * @param file    文件名
     * @return json
     */
    public static String readAssetFile(Context context, String file) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(file)));
            String line;
            while (true) {
                line = bf.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined without separators. JSON stays valid, but line breaks are lost
                // from any other text.
                builder.append(line);
            }
        } catch (IOException e) {
            // On a missing asset or a read error, the text read so far is returned, often "".
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * 拉取城市数据，成功后写入本地缓存
     */
    public static void fetchRemoteCities() {
        // The cache is written only when the response parser reports success and the data array is
        // non-empty. Anything else, including a call to onError6, leaves the existing cache
        // untouched.
        SplashApi.getInstance().requestAreaList(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int reqCode) {
                if (ResponseParser.getInstance().parse(response).isSuccess()) {
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        //save local
                        saveCityCache(data);
                    }
                }
            }

            @Override
            public void onError6(VolleyError error, int reqCode) {

            }
        }, 10086, "CityUtils");
    }

    private static void saveCityCache(JSONArray jsonArray) {
        // The external files directory can be null when storage is unavailable, and then nothing
        // is saved.
        if (MyApplication.getContext().getExternalFilesDir("datas") == null) {
            return;
        }
        // The file name is the hash code of "province" inside the app's "datas" external files
        // directory. readCachedCities builds the same path, so the two must change together.
        FileUtils.writeFile(MyApplication.getContext().getExternalFilesDir("datas").getAbsolutePath() + File.separator + "province".hashCode(), jsonArray.toString());
    }

    /**
     * Returns the cached array text only when the file holds a non-empty JSON array.
     */
    private static String readCachedCities() {
        if (MyApplication.getContext().getExternalFilesDir("datas") == null) {
            return "";
        }
        String json = FileUtils.readFile(MyApplication.getContext().getExternalFilesDir("datas").getAbsolutePath() + File.separator + "province".hashCode());
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                parseCityJson(jsonArray.toString());
                if (jsonArray.length() > 0) {
                    return jsonArray.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
