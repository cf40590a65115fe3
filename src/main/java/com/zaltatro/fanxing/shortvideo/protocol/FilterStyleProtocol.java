/*
 * Seeds shared preferences with a built-in default filter list under KEY_SV_V2_FILTERS when that
 * key holds nothing yet; no network request is made in this class. seedDefaultFilters delegates to
 * saveDefaultFiltersIfEmpty. That method reads the stored string and writes the output of the
 * static refreshConfig only when the string is empty. The key differs from the one
 * FilterListProtocol writes, so the two stored configurations never overwrite each other.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;

/**
 * 默认滤镜ui配置
 *
 */
public class FilterStyleProtocol extends FxProtocolClient {

    public FilterStyleProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.FILTER_STYLE;
    }

    /**
     * It can be called on every start, because an existing non-empty stored value is never
     * replaced here.
     */
    public void seedDefaultFilters() {
        //写入默认的滤镜
        saveDefaultFiltersIfEmpty();
    }

    private void saveDefaultFiltersIfEmpty() {
        // The stored value is cast to String, so the key must hold a string. The "" default makes
        // an absent key look the same as one holding an empty string.
        String json = (String) SharedPreferencesUtil.get(AppContext.getContext(), "KEY_SV_V2_FILTERS", "");
        // Example: on the first run the key is absent, get returns "", and the nine defaults are
        // written; on later runs the key holds the JSON array, and nothing is written.
        if (TextUtils.isEmpty(json)) {
            // refreshConfig only returns the fixed text below; it reads neither preferences nor
            // the network.
            json = refreshConfig();
            SharedPreferencesUtil.put(AppContext.getContext(), "KEY_SV_V2_FILTERS", json);
        }
    }

    /**
     * 获取default的配置
     *
     * @return
     */
    public static String refreshConfig() {
        // A JSON array of nine filter entries that all have the same fields: android_identity
        // naming a .png, android_strength, enable, a numeric id, an img address, ios_identity
        // naming a .model, ios_strength, a display name, and order. android_strength is 0.9,
        // enable is 1 and order is 1 in every entry, while ios_strength ranges from 1 to 18. The
        // ids are distinct: 26, 20, 50, 28, 52, 34, 12, 24, 22.
        String json = "[\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_sakura.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":26,\n" +
                "        \"img\":\"http://img.example/2771706e84126a25c2f561be35bc482a.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_sakura.model\",\n" +
                "        \"ios_strength\":3,\n" +
                "        \"name\":\"花语\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_chaplin.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":20,\n" +
                "        \"img\":\"http://img.example/491b880fa5258ba320089431cdb36c87.png\",\n" +
                "        \"ios_identity\":\"filter_style_StillLife_chaplin.model\",\n" +
                "        \"ios_strength\":18,\n" +
                "        \"name\":\"胶片\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_779.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":50,\n" +
                "        \"img\":\"http://img.example/74fce03317a1c551c8881c9edfbf7856.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_779.model\",\n" +
                "        \"ios_strength\":15,\n" +
                "        \"name\":\"旧时光\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_lovely.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":28,\n" +
                "        \"img\":\"http://img.example/7d7dadcbca43c7e293ceab4b728c95e1.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_lovely.model\",\n" +
                "        \"ios_strength\":3,\n" +
                "        \"name\":\"可爱\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_oldphoto.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":52,\n" +
                "        \"img\":\"http://img.example/35fb3f202880957798aa44a04c20e628.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_oldphoto.model\",\n" +
                "        \"ios_strength\":16,\n" +
                "        \"name\":\"老电影\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_pixar.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":34,\n" +
                "        \"img\":\"http://img.example/7ec5c4ab8b0de944c1856207b11bb9d0.png\",\n" +
                "        \"ios_identity\":\"filter_style_Scenery_pixar.model\",\n" +
                "        \"ios_strength\":7,\n" +
                "        \"name\":\"明媚\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_pretty.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":12,\n" +
                "        \"img\":\"http://img.example/bcf6e16ca25b99ef08138b21e9b28e72.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_pretty.model\",\n" +
                "        \"ios_strength\":7,\n" +
                "        \"name\":\"清纯\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_peach.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":24,\n" +
                "        \"img\":\"http://img.example/1a8286923652f6d0880d7bff2a10253d.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_peach.model\",\n" +
                "        \"ios_strength\":2,\n" +
                "        \"name\":\"甜蜜\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_cherry.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":22,\n" +
                "        \"img\":\"http://img.example/82ca3854bec06bbb8504190d571edd7b.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_cherry.model\",\n" +
                "        \"ios_strength\":1,\n" +
                "        \"name\":\"樱桃\",\n" +
                "        \"order\":1\n" +
                "    }\n" +
                "]";

        // The text is stored as-is and is not parsed here, so edits above must keep it valid JSON.
        return json;
    }
}
