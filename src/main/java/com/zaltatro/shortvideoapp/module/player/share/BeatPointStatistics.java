/*
 * Sends analytics events through StatisticsReporter, each under a fixed event id, with numeric
 * arguments turned into decimal strings. Several methods first derive a code from their input,
 * such as the record session's mode or which of two cache sizes reach a threshold. The deprecated
 * helpers build a small JSON string and put a backslash before each double quote.
 * reportPublishProgress reuses that escaping for its JSON argument.
 */
package com.zaltatro.shortvideoapp.module.player.share;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

import org.json.JSONException;
import org.json.JSONObject;

public class BeatPointStatistics
{
    /**
     * A null source info gives an empty string; otherwise the result is whatever
     * buildVideoInfoFromIds builds from its videoFrom and recommendId.
     */
    @Deprecated
    public static String buildVideoInfo(VideoSourceInfo videoSourceInfo)
    {
        if (videoSourceInfo != null)
        {
            return buildVideoInfoFromIds(videoSourceInfo.videoFrom, videoSourceInfo.recommendId);
        }
        else
        {
            return "";
        }
    }
    
    /**
     * An empty videoFrom gives an empty string even when recommendId is set. A null recommendId is
     * dropped by JSONObject.put, so only videoFrom is written.
     */
    @Deprecated
    public static String buildVideoInfoFromIds(String videoFrom, String recommendId)
    {
        if (!TextUtils.isEmpty(videoFrom))
        {
            return buildJsonPair("videoFrom", videoFrom, "recommendId", recommendId);
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns an empty string when either key is empty; null values are allowed. Keys a and b with
     * values 1 and 2 give {\"a\":\"1\",\"b\":\"2\"}, each quote preceded by a backslash.
     */
    @Deprecated
    public static String buildJsonPair(String key1, String value1, String key2, String value2)
    {
        if (TextUtils.isEmpty(key1) || TextUtils.isEmpty(key2))
        {
            return "";
        }
        try
        {
            JSONObject j = new JSONObject();
            j.put(key1, value1);
            j.put(key2, value2);
            // The literal holds seven backslashes because Java and the regex replacement syntax
            // each take one level of escaping. That leaves one backslash before each quote.
            return j.toString().replaceAll("\"", "\\\\\\\"");
        }
        catch (Exception e)
        {
            // Any exception is printed, and the method falls through to an empty string.
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Applies the same quote escaping to an existing string; null or empty input gives an empty
     * string.
     */
    @Deprecated
    public static String escapeQuotes(String kvp)
    {
        if (TextUtils.isEmpty(kvp)) {
            return "";
        }
        try
        {
            return kvp.replaceAll("\"", "\\\\\\\"");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Session type: "4" for a beat template, "3" for upload mode, "2" for any other non-beat
     * session, and "1" for a beat-mode session or null. The checks run in that order, so a
     * template that is also in upload mode reports "4".
     */
    public static void reportPublishShow(RecordSession session)
    {
        String type = "1";
        if (session != null)
        {
            if (session.isBeatTemplate())
            {
                type = "4";
            }
            else if (session.isUploadMode())
            {
                type = "3"; //视频上传
            }
            else if (!session.isBeatMode())
            {
                type = "2";
            }
        }
        
        StatisticsReporter.onEvent("dk_beatpoint_publish_show", StatisticsParams.create().put("type", type).build());
    }

    public static void reportPublishClick(int status, int publishTimes)
    {
        StatisticsReporter.onEvent("dk_beatpoint_publish_click", status + "", publishTimes + "");
    }

    /**
     * A publishTimes of 0 sends nothing. The result code goes into a JSON object as a string and
     * is quote-escaped, so 200 is sent as {\"code\":\"200\"}. Failure is sent as "1" and success
     * as "2". If put fails, the event is still sent with the object as it stands.
     */
    public static void reportPublishProgress(int publishTimes, boolean isFail, int resultCode)
    {
        if (publishTimes == 0)
        {
            return;
        }

        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("code", resultCode + "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        StatisticsReporter.onEvent("dk_beatpoint_publish_progress", publishTimes + "", isFail ? "1" : "2", escapeQuotes(jsonObj.toString()));
    }

    public static void reportSonglibShow(String jsonStr)
    {
        StatisticsReporter.onEvent("dk_beatpoint_songlib_show", jsonStr);
    }

    public static void reportSonglibClick(int status, String songId, String source)
    {
        StatisticsReporter.onEvent("dk_beatpoint_songlib_click", status + "", songId, source);
    }

    /**
     * Each size counts as present at 50 * 1024 = 51200 or more, in the caller's unit. Status is 0
     * when both are present, 1 for only dkCache, 2 for only dataCache and 3 for neither. For
     * example, dataCache 60000 and dkCache 100 give 2.
     */
    public static void reportCacheInfoShow(long dataCache, long dkCache)
    {
        boolean isDataCache = dataCache >= 50 * 1024;
        boolean isDkCache = dkCache >= 50 * 1024;
        int status;
        if (isDataCache && isDkCache)
        {
            //dataCache【50k】 &dkCache【50k】
            status = 0;
        }
        else if (!isDkCache)
        {
            if (isDataCache)
            {
                //dataCache【50k】&&dkCache【0k】
                status = 2;
            }
            else
            {
                //dataCache【0k】&&dkCache【0k】
                status = 3;
            }
        }
        else
        {
            //dataCache【0k】&&dkCache【50k】
            status = 1;
        }
        StatisticsReporter.onEvent("dk_cache_info_list_show", status + "");
    }
    
    public static void reportDataCacheClear()
    {
        StatisticsReporter.onEvent("dk_data_cache_clear_click");
    }
    
    public static void reportOpusCacheClear()
    {
        StatisticsReporter.onEvent("dk_opus_cache_clear_click");
    }

    public static void reportOpusCacheClearSure()
    {
        StatisticsReporter.onEvent("dk_opus_cache_clear_sure");
    }
    
    public static void reportHomeCollectionClick(String collectionId, String source)
    {
        StatisticsReporter.onEvent("dk_home_collection_click", collectionId, source);
    }
    
    public static void reportShootBeatpointSelectPlay(String songId, String name, int status)
    {
        StatisticsReporter.onEvent("dk_shoot_beatpoint_select_play", songId, name, status + "");
    }
    
    /**
     * totalTime / 1000 truncates, so 2999 is sent as "2". The arguments go out as time, publish
     * count, song id.
     */
    public static void reportBeatpointAverageDuration(String songId, int publishTimes, long totalTime)
    {
        StatisticsReporter.onEvent("dk_beatpoint_average_duration", (totalTime / 1000) + "", publishTimes + "", songId);
    }
    
    /**
     * Time spent on a part of the beat-point editor ("music", "edit" or "totaledit"), sent in
     * whole seconds with the edit type.
     */
    public static void reportDuration(String part, int editType, long costTime)
    {
        StatisticsReporter.onEvent("dk_beatpoint_duration", part, editType + "", (costTime / 1000) + "");
    }
    
    public static void reportEntranceBeatpointShow() {
        StatisticsReporter.onEvent("dk_entrance_beatpoint_show");
    }
    
    public static void reportEntranceShootShow(int status)
    {
        StatisticsReporter.onEvent("dk_entrance_shoot_show", status + "");
    }
    
    public static void reportEntranceShootClick(String songId)
    {
        StatisticsReporter.onEvent("dk_entrance_shoot_click", songId);
    }

    public static void reportCommonPublishSpotShow()
    {
        StatisticsReporter.onEvent("dk_common_publish_spot_show");
    }

    public static void reportPublishDistinguishYes()
    {
        StatisticsReporter.onEvent("dk_publish_distinguish_click_yes");
    }

    public static void reportPublishDistinguishNo()
    {
        StatisticsReporter.onEvent("dk_publish_distinguish_click_no");
    }

    /** A tap on the publish page (2 the save switch, 4 the publish button) with the page's source type. */
    public static void reportAction(int action, int sourceType)
    {
        StatisticsReporter.onEvent("dk_beatpoint_publish_action", action + "", sourceType + "");
    }

    /** The material panel's state: "1" when it goes back to the default tab, "2" when it is expanded. */
    public static void report(String status)
    {
        StatisticsReporter.onEvent("dk_beatpoint_material_panel", status);
    }

    /**
     * Materials chosen on the selection page ("material", or "addmaterial" when added by hand),
     * with the page's source type and the number of videos shot in the last minute.
     */
    public static void report(String part, int sourceType, long recentVideoCount)
    {
        // The event id is built from part, so "material" is sent as "dk_beatpoint_material" and
        // "addmaterial" as "dk_beatpoint_addmaterial".
        StatisticsReporter.onEvent("dk_beatpoint_" + part, sourceType + "", recentVideoCount + "");
    }

    /** A template preview video played: the source ("2" with a beat user), the video id and the play state. */
    public static void reportPlay(String source, String videoId, int playState)
    {
        StatisticsReporter.onEvent("dk_beatpoint_video_play", source, videoId, playState + "");
    }

    /** The start of a publish: the step, the edit type and the publish id. */
    public static void reportPublish(String part, int editType, long publishId)
    {
        StatisticsReporter.onEvent("dk_beatpoint_publish", part, editType + "", publishId + "");
    }
}
