/*
 * Holds one shared entry config fetched from the server, answers beauty-entrance flags from it,
 * and decides whether a one-time beauty report is sent. getInstance returns the shared instance.
 * init or fetchConfig starts the request; a successful parse stores the reply in config and posts
 * an EntranceEvent so listeners can read the flags again. Until that parse succeeds, every flag
 * getter returns false. addSegmentPath collects segment paths and may pass one to reportBeauty,
 * which probes the file on an io thread and sends a report only when shouldReportBeauty allows it.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.controller.entrance.event.EntranceEvent;
import com.zaltatro.fanxing.shortvideo.controller.entrance.request.MeitiEntryRequest;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.record.beauty.report.SvBeautyReportEntity;
import com.zaltatro.shortvideoapp.module.record.beauty.report.SvBeautyReportRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class EntranceController {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile EntranceController instance;

    /**
     * True while a request is in flight, so fetchConfig does not send a second one.
     */
    private boolean fetching;
    /**
     * The parsed server reply. It stays null until the first successful parse and is never
     * replaced afterwards, because fetchConfig returns early once it is set.
     */
    private JSONObject config;
    /**
     * Paths accepted by addSegmentPath, in the order they were added; null or empty paths never
     * reach it.
     */
    private final List<String> segmentPaths = new ArrayList<>();

    public static EntranceController getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (EntranceController.class) {
                if (instance == null) {
                    instance = new EntranceController();
                }
            }
        }
        return instance;
    }

    /** Starts loading the entry config once; {@link EntranceEvent} is posted when it arrives. */
    public void init(Context context) {
        fetchConfig(context);
    }

    /** Whether the loaded entry config opens the beauty entrance (false until it is loaded). */
    public boolean isEntranceOpen() {
        // The field is read once so the null check and the lookup see the same object.
        JSONObject config = this.config;
        return config != null && config.optBoolean("open", false);
    }

    /** Whether body beauty is enabled; it needs an open entrance. */
    public boolean isBodyBeautyEnabled() {
        JSONObject config = this.config;
        // isEntranceOpen is false when config is null, so the short-circuit keeps the second
        // lookup from running on null; both the open and body keys must be true.
        return isEntranceOpen() && config.optBoolean("body", false);
    }

    /** The camera's auto mode flag handed to the record manager. */
    public boolean getCameraConfig() {
        JSONObject config = this.config;
        // Unlike the body flag, this one does not depend on the open key.
        return config != null && config.optBoolean("camera", false);
    }

    /** Keeps the path of a kept record segment; it is reported once when reports are supported. */
    public void addSegmentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        segmentPaths.add(path);
        if (isBeautyReportSupported()) {
            reportBeauty(path);
        }
    }

    public void fetchConfig(Context context) {
        // A loaded config is kept for the life of the process, so later calls do nothing. After a
        // failure config is still null, so the next call tries again.
        if (config != null) {
            return;
        }
        if (fetching) {
            return;
        }
        fetching = true;
        new MeitiEntryRequest(context).sendRequest(new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String json) {
                fetching = false;
                try {
                    // A reply that is not a JSON object throws here, which leaves config null and
                    // posts no event.
                    config = new JSONObject(json);
                    EventBus.getDefault().post(new EntranceEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures go through onFail with their own code, the same path as
                    // server failures.
                    onFail(Integer.valueOf(200001), "");
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors are routed to onFail so the fetching flag is cleared in one
                // place.
                onFail(Integer.valueOf(600001), "");
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                fetching = false;
            }
        });
    }

    public boolean isBeautyReportSupported() {
        return false;
    }

    // report once
    public void reportBeauty(final String outVideo) {
        // Checked on the caller's thread before any work is scheduled; the check itself records
        // the report as done.
        if (!shouldReportBeauty()) {
            return;
        }
        // Probing the file and sending the report run on the io scheduler. Nothing is emitted, and
        // any thrown error goes to SimpleErrorAction.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                SvBeautyReportEntity entity = SvBeautyReportEntity.getInstance();
                // Stays 0 when there is no path, no media info or a zero frame rate, and in that
                // case the entity's fps field is not touched.
                float fps = 0;
                if (!TextUtils.isEmpty(outVideo)) {
                    MediaInfo info = Ffprobe.getMediaInfo(outVideo);
                    if (info != null) {
                        fps = info.frame_rate;
                        entity.mediaInfo = info;
                    }
                }
                if (fps > 0) {
                    entity.fps = String.valueOf(fps);
                }
                new SvBeautyReportRequest(AppContext.getContext()).sendReport(entity);
            }
        }).subscribeOn(Schedulers.io()).subscribe(Actions.empty(), new SimpleErrorAction());
    }

    private boolean shouldReportBeauty() {
        // A stored version below 2, including the default 1 when nothing is stored, clears the
        // reported flag once and stores version 2. A device that had already reported can
        // therefore report one more time.
        int reportVer = (int) SharedPreferencesUtil.get(AppContext.getContext(), "key_for_beauty_report_ver", 1);
        if (reportVer < 2) {
            SharedPreferencesUtil.put(AppContext.getContext(), "key_for_beauty_report", false);
            SharedPreferencesUtil.put(AppContext.getContext(), "key_for_beauty_report_ver", 2);
        }
        boolean result = (boolean) SharedPreferencesUtil.get(AppContext.getContext(), "key_for_beauty_report", false);
        // The remote switch defaults to 1, so reporting is on unless the switch is set to another
        // value.
        boolean pkg = DKConfigHelper.getInt("dk_sv_beauty_report", 1) == 1;

        // Example: with the switch on, the first call finds result false, stores true and returns
        // true; every later call reads true and returns false. With the switch off, nothing is
        // stored and false is returned.
        if (pkg) {
            if (!result) {
                SharedPreferencesUtil.put(AppContext.getContext(), "key_for_beauty_report", true);
            }
            return !result;
        }
        return false;
    }


}
