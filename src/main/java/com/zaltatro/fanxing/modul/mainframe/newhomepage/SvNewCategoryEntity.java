/*
 * Parses a category page's JSON object into five optional lists. Banners go through the banner
 * entity's own parser, and the other four go through JsonUtils with Gson type tokens. A list stays
 * null when its key is absent. optJsonStr turns each value back into text before JsonUtils reads
 * it.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;

import java.util.List;

import org.json.JSONObject;

public class SvNewCategoryEntity implements ImageMarker {
    public List<SvMvKaDianEntity> kadian;
    public List<SvMvTemplateEntity> templates;
    public List<CatalogEntity> catalogs;
    public List<SvNewCategoryBannerEntity> banner;
    public List<SvMvTipsEntity> videos;

    public static SvNewCategoryEntity parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        SvNewCategoryEntity categoryEntity = new SvNewCategoryEntity();
        if (jsonObject.has("banner")) {
            // Null when the banner key holds no array, because the banner parser returns null for
            // null input.
            categoryEntity.banner = SvNewCategoryBannerEntity.parse(jsonObject.optJSONArray("banner"));
        }
        if (jsonObject.has("kadian")) {
            categoryEntity.kadian = JsonUtils.fromJson(optJsonStr(jsonObject, "kadian"), new TypeToken<List<SvMvKaDianEntity>>() {
            }.getType());
        }
        if (jsonObject.has("templatelist")) {
            // Templates come from the key templatelist, not templates.
            categoryEntity.templates = JsonUtils.fromJson(optJsonStr(jsonObject, "templatelist"), new TypeToken<List<SvMvTemplateEntity>>() {
            }.getType());
        }
        if (jsonObject.has("videos")) {
            categoryEntity.videos = JsonUtils.fromJson(optJsonStr(jsonObject, "videos"), new TypeToken<List<SvMvTipsEntity>>() {
            }.getType());
        }
        // Only the catalogs parse is wrapped; an exception there is printed, and catalogs is left
        // as it was.
        try {
        if (jsonObject.has("catalogs")) {
            categoryEntity.catalogs = JsonUtils.fromJson(optJsonStr(jsonObject, "catalogs"), new TypeToken<List<CatalogEntity>>() {
            }.getType());
        }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ListUtils.clean runs on every list except catalogs.
        categoryEntity.banner = ListUtils.clean(categoryEntity.banner);
        categoryEntity.kadian = ListUtils.clean(categoryEntity.kadian);
        categoryEntity.templates = ListUtils.clean(categoryEntity.templates);
        categoryEntity.videos = ListUtils.clean(categoryEntity.videos);
        return categoryEntity;
    }

    private static String optJsonStr(JSONObject object, String key) {
        // The empty string is returned when the object or key is null or the key is missing; a
        // non-string value such as a JSONArray becomes its JSON text through String.valueOf.
        String value = "";
        if (object == null || key == null) {
            return value;
        }

        Object obj = object.opt(key);

        if (obj instanceof String) {
            return (String) obj;
        }

        if (obj != null) {
            return String.valueOf(obj);
        }

        return value;
    }

    public static SvNewCategoryEntity testData() {
        // Returns an entity whose lists are all null.
        SvNewCategoryEntity categoryEntity = new SvNewCategoryEntity();
        return categoryEntity;
    }
}
