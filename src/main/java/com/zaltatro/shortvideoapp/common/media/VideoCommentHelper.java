package com.zaltatro.shortvideoapp.common.media;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the comment that a joined video carries in its metadata: where the video came from and
 * which camera shot it.
 */
public class VideoCommentHelper {

    private VideoCommentHelper() {
    }

    /** For example origin 1 and facing 0 give {"origin":1,"camera":0}. */
    public static String build(int origin, int cameraFacing) {
        JSONObject json = new JSONObject();
        try {
            json.put("origin", origin);
            json.put("camera", cameraFacing);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
