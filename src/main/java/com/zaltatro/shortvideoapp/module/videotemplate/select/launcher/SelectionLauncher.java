/*
 * Opens the local media picker in several preset setups by chaining SelectionBuilder calls, which
 * fill a shared selection spec and then either start LocalMaterialListFragment inside a container
 * activity or return that fragment for embedding. The beat and video entry points first need the
 * dynamic resource manager to be ready and no upload to be running. The beat path then waits for
 * an asynchronous device support check before it opens anything. Limits come from DKConfigHelper
 * keys with defaults, media types come from defaultMimeTypes, and the filters and image engine are
 * static instances shared by every launch. Each picker it opens casts the context to Activity, so
 * callers must pass one.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.module.dynamicres.download.SvDyResManager;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol.DeviceCheckProtocol;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordSupport;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.SelectionBuilder;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.FrescoImageLoader;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.ImageEngine;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.DurationFilter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.SizeFilter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.LocalMaterialListFragment;

import java.util.Set;

public class SelectionLauncher {
    /**
     * Shared by the video and beat pickers; the last argument is 15 * 1024 * 1024 = 15,728,640
     * bytes.
     */
    private static final SizeFilter sizeFilter = new SizeFilter(320, 320, 15 * 1024 * 1024);
    /**
     * Values are in milliseconds, as the seconds-to-millis conversion in startVideoPicker shows:
     * from 1500 ms (1.5 s) up to 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    private static final DurationFilter durationFilter = new DurationFilter(1500, 60 * 60 * 1000);
    private static final ImageEngine imageEngine = new FrescoImageLoader();

    public static void startBeatSelection(final Context context, final int maxImageSelectable,
                                          final int maxVideoSelectable, int gridPadding, final BeatEntity beat,
                                          final int requestCode, boolean fullScreen, MaterialCallback callback) {
        // Same as the full overload, with saveWithFilter fixed to true.
        startBeatSelection(context, maxImageSelectable, maxVideoSelectable, gridPadding, beat, requestCode,
                fullScreen, true, callback);
    }

    public static void startBeatSelection(final Context context, final int maxImageSelectable,
                                          final int maxVideoSelectable, int gridPadding, final BeatEntity beat,
                                          final int requestCode, boolean fullScreen, boolean saveWithFilter,
                                          MaterialCallback callback) {
        //资源准备
        if (!SvDyResManager.getInstance().isReady()) {
            // Starts loading and returns without opening the picker, so the caller has to invoke
            // this again once the resources are ready.
            SvDyResManager.getInstance().init(context);
            ToastUtils.showToast(context, "正在加载资源", 0);
            return;
        }
        //正在上传
        if (UploadManager.getInstance().isUploading()) {
            ToastUtils.showToast(context, "当前视频发布完成后才可以继续录制哦");
            return;
        }
        // The picker opens only inside this callback, so this method returns before any selection
        // starts. A supported device logs event value "1"; an unsupported one logs "2" with the
        // escaped device parameters and shows a toast instead.
        BeatRecordSupport.getInstance().check(new BeatRecordSupport.SupportCallback() {
            @Override
            public void onResult(boolean supported) {
                if (supported) {
                    StatisticsReporter.onEvent("dk_opus_beatpoint_device", "1");
                    launchBeatSelection(context, maxImageSelectable, maxVideoSelectable,
                            gridPadding, beat, requestCode, fullScreen, saveWithFilter, callback);
                } else {
                    StatisticsReporter.onEvent("dk_opus_beatpoint_device", "2", "",
                            BeatPointStatistics.escapeQuotes(DeviceCheckProtocol.buildDeviceParams().toString()));
                    ToastUtils.showToast(AppContext.getContext(), "当前设备性能不支持此功能。");
                }
            }

            @Override
            public void onError() {
                ToastUtils.showToast(AppContext.getContext(), "网络异常。");
            }

            // A cancelled check ends silently, with no toast and no picker.
            @Override
            public void onCancel() {

            }
        });
    }

    public static void startVideoPicker(Context context, boolean fullScreen, MaterialCallback callback) {
        //资源准备
        if (!SvDyResManager.getInstance().isReady()) {
            SvDyResManager.getInstance().init(context);
            ToastUtils.showToast(context, "正在加载资源", 0);
            return;
        }
        //正在上传
        if (UploadManager.getInstance().isUploading()) {
            ToastUtils.showToast(context, "当前视频发布完成后才可以继续录制哦");
            return;
        }

        // Counts and durations come from remote config; durations are in seconds, with defaults of
        // 20 and 1 videos and 180 s and 1.5 s.
        int maxVideoSelectable = DKConfigHelper.getInt("sv_upload_video_max_count", 20);
        int minVideoSelectable = DKConfigHelper.getInt("sv_upload_video_min_count", 1);
        double maxLimit = DKConfigHelper.getDouble("sv_upload_video_max_duration", 180);//最大180秒
        double minLimit = DKConfigHelper.getDouble("sv_upload_video_min_duration", 1.5);//最小1500毫秒
        // A non-positive count aborts silently, with no toast.
        if (maxVideoSelectable <= 0 || minVideoSelectable <= 0) {
            return;
        }
        // maxSelectable becomes the larger of the two counts: with the defaults 20 and 1 it is 20;
        // with a max of 20 and a min of 25 it is 25.
        int maxSelectable = maxVideoSelectable;
        if (minVideoSelectable > maxSelectable) {
            maxSelectable = minVideoSelectable;
        }
        Set<MimeType> videoSet = defaultMimeTypes();
        // The third choose argument sets SelectionSpec's static intelligentMode to true. The
        // duration filter turns seconds into milliseconds, so 1.5 becomes 1500 and 180 becomes
        // 180000; the long cast drops any fraction of a millisecond.
        SelectionBuilder.from((Activity) context)
                .choose(videoSet, false, true)
                .setCountable(true)
                .setRetainOrder(false)
                .setPreviewEnabled(true)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .addFilter(sizeFilter)
                .addFilter(new DurationFilter((long) (1000 * minLimit), (long) (1000 * maxLimit)))
                .setMaxSelectable(maxSelectable)
                .setMaxVideoSelectable(minVideoSelectable)
                .setGridPadding(10)
                .setSpanCount(4)
                .setSaveWithFilter(false)
                .setCameraEnabled(true)
                .setCapturable(true)
                .setImageEngine(imageEngine)
                .launch(callback, fullScreen);

        //启动uploader相关
        UploadManager.getInstance().uploader.start();
    }

    /**
     * min and max go straight to DurationFilter, so they must be in milliseconds. This path skips
     * the resource and upload checks, adds no size filter and turns intelligentMode off.
     */
    public static void startVideoPickerWithDuration(Context context, long min, long max,
                                                    boolean fullScreen, MaterialCallback callback) {
        SelectionBuilder.from((Activity) context)
                .choose(MimeType.ofVideo(), false,false)
                .setCountable(true)
                .setPreviewEnabled(false)
                .setOrientation(2)
                .addFilter(new DurationFilter(min, max))
                .setSpanCount(4)
                .setSaveWithFilter(false)
                .setCameraEnabled(false)
                .setCapturable(true)
                .setImageEngine(imageEngine)
                .launch(callback, fullScreen);
    }

    /**
     * Reached only from a positive device check in startBeatSelection.
     */
    private static void launchBeatSelection(Context context, int maxImageSelectable, int maxVideoSelectable,
                                            int gridPadding, BeatEntity beat, int requestCode, boolean fullScreen,
                                            boolean saveWithFilter, MaterialCallback callback) {
        // Both limits must be positive, otherwise nothing opens.
        if (maxImageSelectable <= 0 || maxVideoSelectable <= 0) {
            return;
        }
        // Takes the larger limit: with 9 images and 3 videos, maxSelectable is 9.
        int maxSelectable = maxImageSelectable;
        if (maxVideoSelectable > maxSelectable) {
            maxSelectable = maxVideoSelectable;
        }
        // Clamps the padding into [maxVideoSelectable, maxSelectable]. With limits 9 and 3, a
        // padding of 12 becomes 9 and a padding of 1 becomes 3. If the video limit is the larger
        // one, the padding always ends up equal to it.
        if (gridPadding > maxSelectable) gridPadding = maxSelectable;
        else if (gridPadding < maxVideoSelectable) gridPadding = maxVideoSelectable;
        Set<MimeType> set = defaultMimeTypes();
        // requestCode is also the beat index, and only index 0 turns on intelligentMode.
        SelectionBuilder.from((Activity) context)
                .choose(set, false, requestCode == 0)
                .setCountable(true)
                .setRetainOrder(false)
                .setPreviewEnabled(true)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .addFilter(sizeFilter)
                .addFilter(durationFilter)
                .setMaxSelectable(maxSelectable)
                .setMaxVideoSelectable(maxVideoSelectable)
                .setGridPadding(gridPadding)
                .setSpanCount(4)
                .setSaveWithFilter(saveWithFilter)
                .setCameraEnabled(true)
                .setCapturable(true)
                .setBeat(beat)
                .setBeatIndex(requestCode)
                .setImageEngine(imageEngine)
                .launch(callback, fullScreen);

        // The uploader starts only for index 0, the same case that enabled intelligentMode above.
        if (requestCode == 0) {
            //启动uploader相关
            UploadManager.getInstance().uploader.start();
        }
    }

    /**
     * Uses the same config-driven limits as startVideoPicker, adds cropping, and returns the
     * fragment instead of starting an activity. It skips the resource and upload checks and does
     * not start the uploader. It returns null when either count is non-positive or when
     * createFragment rejects a null callback.
     */
    public static LocalMaterialListFragment createVideoPickerFragment(Context context, boolean fullScreen,
                                                                      MaterialCallback callback) {
        int maxVideoSelectable = DKConfigHelper.getInt("sv_upload_video_max_count", 20);
        int minVideoSelectable = DKConfigHelper.getInt("sv_upload_video_min_count", 1);
        double maxLimit = DKConfigHelper.getDouble("sv_upload_video_max_duration", 180);//最大180秒
        double minLimit = DKConfigHelper.getDouble("sv_upload_video_min_duration", 1.5);//最小1500毫秒
        if (maxVideoSelectable <= 0 || minVideoSelectable <= 0) {
            return null;
        }
        int maxSelectable = maxVideoSelectable;
        if (minVideoSelectable > maxSelectable) {
            maxSelectable = minVideoSelectable;
        }
        Set<MimeType> videoSet = defaultMimeTypes();
        return SelectionBuilder.from((Activity) context)
                .choose(videoSet, false, true)
                .setCountable(true)
                .setRetainOrder(false)
                .setPreviewEnabled(true)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .addFilter(sizeFilter)
                .addFilter(new DurationFilter((long) (1000 * minLimit), (long) (1000 * maxLimit)))
                .setMaxSelectable(maxSelectable)
                .setMaxVideoSelectable(minVideoSelectable)
                .setGridPadding(10)
                .setSpanCount(4)
                .setCameraEnabled(true)
                .setCapturable(true)
                .setCropEnabled(true)
                .setSaveWithFilter(false)
                .setImageEngine(imageEngine)
                .createFragment(callback, fullScreen);
    }


    /**
     * Maps the "def_mime_type" config value to a media set: 0 gives all types, 1 (the default)
     * gives video, 2 gives images and 3 gives intelligent images.
     */
    private static Set<MimeType> defaultMimeTypes() {
        int def_mime_type = DKConfigHelper.getInt("def_mime_type", 1);
        // Any value outside 0 to 3, for example 5, keeps this initial all-types set.
        Set<MimeType> set = MimeType.ofAll();
        switch (def_mime_type) {
            case 0:
                set = MimeType.ofAll();
                break;
            case 1:
                set = MimeType.ofVideo();
                break;
            case 2:
                set = MimeType.ofImage();
                break;
            case 3:
                set = MimeType.ofIntelligentImage();
                break;
        }
        return set;
    }

    /**
     * Image-only picker that shows GIFs, has preview off and no filters, and always opens full
     * screen.
     */
    public static void startImagePicker(Context context, MaterialCallback callback) {
        SelectionBuilder.from((Activity) context)
                .choose(MimeType.ofImage(), false,false)
                .setCountable(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .setRetainOrder(false)
                .setOrientation(2)
                .setSpanCount(4)
                .setCapturable(true)
                .setImageEngine(imageEngine)
                .launch(callback, true);
    }

    /**
     * 卡点拍照，选择图片时传入卡点信息
     */
    public static void startBeatImagePicker(Context context, BeatEntity beat, MaterialCallback callback) {
        // Passes the beat but sets no beat index, count limits, camera flag or save-with-filter
        // choice, so those keep whatever SelectionSpec.getCleanInstance provides.
        Set<MimeType> set = defaultMimeTypes();
        SelectionBuilder.from((Activity) context)
                .choose(set, false, false)
                .setCountable(true)
                .setPreviewEnabled(true)
                .setRetainOrder(false)
                .setOrientation(2)
                .addFilter(sizeFilter)
                .addFilter(durationFilter)
                .setSpanCount(4)
                .setCapturable(true)
                .setBeat(beat)
                .setImageEngine(imageEngine)
                .launch(callback, true);
    }

}
