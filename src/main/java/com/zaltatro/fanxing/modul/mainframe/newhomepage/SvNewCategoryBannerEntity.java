/*
 * Category-page banner filled from JSON by Gson that serves as an ISvBanner and never shows a
 * label. parse turns a JSON array into entities, and for each entity builds a jump JSON string
 * from its action type and any params object.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.os.Parcel;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.modul.mainframe.banner.ISvBanner;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SvNewCategoryBannerEntity extends SvSplashImageEntity implements ISvBanner {

    protected SvNewCategoryBannerEntity(Parcel parcel) {
        super(parcel);
    }

    @Override
    public String getImg() {
        return img;
    }

    @Override
    public boolean showLabel() {
        return false;
    }

    public static List<SvNewCategoryBannerEntity> parse(JSONArray jsonArray) {
        if (jsonArray == null) {
            // A null array yields null, not an empty list; entries that are not objects are
            // skipped, so the result can be shorter than the array.
            return null;
        }

        List<SvNewCategoryBannerEntity> bannerEntities = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jb = jsonArray.optJSONObject(i);
            if (jb == null) {
                continue;
            }
            // Gson fills the fields from the object's text, while params is also read raw so it
            // can be copied into the jump JSON as an object.
            SvNewCategoryBannerEntity bannerEntity = gson.fromJson(jb.toString(), SvNewCategoryBannerEntity.class);
            JSONObject params = jb.optJSONObject("params");
            if (bannerEntity != null) {
                JSONObject object = new JSONObject();
                try {
                    // The result always has a pageType key and gains a params key only when the
                    // source has one; if a put throws, whatever was built so far is still stored.
                    object.put("pageType", bannerEntity.action_type);
                    if (params != null) {
                        object.put("params", params);
                    }
                } catch (JSONException e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                }

                bannerEntity.jumpJson = object.toString();
                bannerEntities.add(bannerEntity);
            }
        }
        return bannerEntities;
    }
}
