/*
 * Turns mention markers of the form @{{json}}@ into plain "@name " text and passes the result to
 * AppUtils.createSpannable. The JSON of each marker supplies the id and name fields. A marker
 * whose JSON does not parse stays in the text unchanged.
 */
package com.zaltatro.moe.widget.textview;

import android.content.Context;
import android.text.SpannableString;

import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MentionParser {
    public static final Pattern mentionPattern = Pattern.compile("@\\{\\{.+?\\}\\}@");
    public static SpannableString replaceMentions(Context context,String dynamic) { //替换@{{json}}@ -> @nickname+空格
        Matcher matcher = mentionPattern.matcher(dynamic);
        HashMap<String, MoeUserEntity> mentionUserEntities = new HashMap<>();
        String result = dynamic;
        while (matcher.find()) {
            String raw = matcher.group();
            // Removes the leading "@{" and trailing "}@", leaving a JSON object; e.g.
            // @{{"id":"7","name":"Ann"}}@ becomes {"id":"7","name":"Ann"}.
            String s = raw.substring(2, raw.length() - 2);
            try {
                JSONObject jsonObject = new JSONObject(s);
                MoeUserEntity entity = new MoeUserEntity();
                entity.setUserId(jsonObject.optString("id"));
                // optString gives an empty string for a missing key, so a marker without a name
                // becomes "@ ".
                entity.setNickname(jsonObject.optString("name"));
                String replacedRaw = "@" + entity.getNickname() + " ";
                // Every copy of this exact marker is replaced at once. A later find of a repeated
                // marker then changes nothing more.
                result = result.replace(raw, replacedRaw);
                mentionUserEntities.put(replacedRaw, entity);
            } catch (JSONException e) {
                e.printStackTrace();
//                解析出错，不替换数据
            }
        }
        SpannableString spannableString = AppUtils.createSpannable(result, context);
        return spannableString;
    }
}
