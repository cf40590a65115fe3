/*
 * Prepares chosen video clips and images for the short-video editor, and starts template-based
 * editing. mergeMaterials walks a list of ImportMaterial items inside an Rx Observable. It trims
 * each video through importClip, adding a concat-and-cut step when the source is too short, and
 * copies or resizes each image through transcodeVideo; it stores each output in mergePath and
 * emits an overall percentage. mergeMaterialsWithDialog runs this on the io scheduler behind a
 * progress dialog and reports to a ClippingListener on the main thread. loadTemplate downloads a
 * beat, and for template beats its package, before opening the editor.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zaltatro.fanxing.common.filemanager.DownloadManager;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.shortvideo.audio.BeatProgressListener;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppPaths;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoConcatAndCutApi;
import com.zaltatro.shortvideo.media.base.api.VideoImportApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.video.route.module.shortvideo.DownloadItem;
import com.zaltatro.video.route.module.shortvideo.IClippingVideoUtil;
import com.zaltatro.video.utils.AudioFileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoMaterialUtil {

    /**
     * Replaced on every importClip and importClipWithConcat call, so cancelImport reaches only the
     * most recent import.
     */
    public static VideoImportApi importTask;
    /**
     * The most recent concat-and-cut task started by importClipWithConcat.
     */
    public static VideoConcatAndCutApi concatTask;

    /**
     * Trims the span from startMs to endMs of inPath into outPath. A missing input calls
     * callback.onFail() directly, so callback must be non-null on this path.
     */
    public static void importClip(String inPath, String outPath, long startMs, long endMs, int rotate, IProcessCallback callback) {
        if (!AudioFileUtil.exists(inPath)) {
            callback.onFail();
            return;
        }
        if (!AudioFileUtil.exists(outPath)) {
            AudioFileUtil.createDir(outPath, 0);
        }

        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(inPath);
        // The requested length in seconds, e.g. 2,000 to 7,500 ms gives 5.5 s. It is compared with
        // video_duration, which mergeImage also treats as seconds by multiplying it by 1000.
        float duration = (endMs - startMs) / 1000.f;
        // 源视频时长不足所需时长时，先导入再拼接裁剪到目标时长
        if (mediaInfo.video_duration < duration) {
            importClipWithConcat(inPath, outPath, startMs, endMs, duration, callback);
        } else {
            importTask = new VideoImportApi(inPath, outPath);
            // The start goes in as int milliseconds and the span as float seconds.
            importTask.setParams((int) startMs, duration, 0);
            importTask.setCallback(callback);
            // mergeMaterials checks material.mergePath as soon as importClip returns, so it
            // depends on the callback having run by then.
            importTask.executeSync();
        }
    }

    /**
     * Scratch directory for the intermediate clip that importClipWithConcat writes.
     */
    public final static String tmpVideoDir = AppConfig.CACHE_DIR + "tmp/MP4/";
    public final static String tmpImagePath = AppConfig.CACHE_DIR + "tmp/" + UUID.randomUUID().toString() + ".jpg";

    /**
     * Works in two stages. It first imports the requested span into a temporary mp4 under
     * tmpVideoDir. When that succeeds, it passes the file to VideoConcatAndCutApi with the target
     * duration and outPath, then deletes the temp file. The caller's callback gets the concat
     * task's results; progress from the import stage is not forwarded.
     */
    private static void importClipWithConcat(String inPath, String outPath, long startMs, long endMs, final float duration, final IProcessCallback callback) {
        final String tmpPath = newMp4Path(tmpVideoDir);
        if (!AudioFileUtil.exists(tmpPath)) {
            AudioFileUtil.createDir(tmpPath, 0);
        }

        importTask = new VideoImportApi(inPath, tmpPath);
        importTask.setParams((int) startMs, (endMs - startMs) / 1000.f, 0);
        importTask.setCallback(new IProcessCallback() {

            @Override
            public void onSuccess() {
                // If the temp file fails isValid, the chain ends with onFail and the concat step
                // never starts.
                if (!AudioFileUtil.isValid(tmpPath)) {
                    if (callback != null) {
                        callback.onFail();
                    }
                    return;
                }
                concatTask = new VideoConcatAndCutApi(tmpPath, duration, outPath);
                concatTask.setCallBack(callback);
                concatTask.execute(false);
                FileUtils.deleteFile(tmpPath);
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }

            }
        });
        importTask.executeSync();
    }

    /**
     * Reads the image's pixel size and rotation, and swaps width and height for 90 or 270 so the
     * checks below use the displayed orientation.
     */
    public static void transcodeVideo(String inPath, String outPath, IProcessCallback callback) {
        if (!AudioFileUtil.exists(inPath)) {
            callback.onFail();
            return;
        }
        int size[] = ImageUtils.getImageSize(inPath);
        int degree = ImageUtils.getRotation(inPath);
        int width = size[0];
        int height = size[1];
        if (degree == 90 || degree == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        // A zero dimension counts as unreadable and fails without writing anything.
        if (height == 0 || width == 0) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        boolean result = false;
        // An image under 720 high and at most 1280 wide is copied as is. A larger image wider than
        // 16:9 (ratio above 1.7777778) is resized with 1280 and false; any other goes with 720 and
        // true, e.g. 4000×3000 (ratio 1.33) takes the 720 branch.
        if (height < 720 && width <= 1280) {
            result = AudioFileUtil.copyFile(inPath, outPath);
        } else {
            if (!AudioFileUtil.exists(outPath)) {
                AudioFileUtil.createDir(outPath, 0);
            }
            if (width / (float) height * 1.f > 1.7777778F) {
                result = ImageUtils.resize(inPath, outPath, 1280, false);
            } else {
                result = ImageUtils.resize(inPath, outPath, 720, true);
            }
        }

        // The result is reported before transcodeVideo returns, which mergeImage relies on.
        if (callback != null) {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        }

    }

    /* mergeType:
     * 0、视频和图片都处理
     * 1、只处理图片
     * 2、只处理视频
     * */

    public static <T extends ImportMaterial> Observable<Integer> mergeMaterials(final String materialDir, final List<T> materials, final int mergeType, final boolean generateBg) {
        // progressMax is 100 for each material the chosen mergeType will process, plus 100 when
        // generateBg is set. E.g. mergeType 0 with 3 materials and generateBg gives 400. With all
        // three done, 300/400 emits 75, which leaves headroom for a later step.
        float progressMax = 0.f;

        if (mergeType == 1) {
            progressMax = generateBg ? 100.f : 0.f;
            for (T t : materials) {
                if (t.isImageType) {
                    progressMax += 100.f;
                }
            }
        } else if (mergeType == 2) {
            progressMax = generateBg ? 100.f : 0.f;
            for (T t : materials) {
                if (!t.isImageType) {
                    progressMax += 100.f;
                }
            }
        } else {
            progressMax = generateBg ? (materials.size() * 100 + 100) : materials.size() * 100;
        }
        // Keyed by materialKey (original path plus start time), so two materials with the same
        // path and start share one entry and count only once.
        final HashMap<String, Integer> progressMap = new HashMap<String, Integer>();

        final float finalProgressMax = progressMax;
        // Nothing runs until subscription. call then handles the materials one after another in
        // list order on the subscribing thread.
        Observable<Integer> observable = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                boolean isSuccess = true;
                for (final T material : materials) {
                    // Unsubscribing stops the loop before the next material, and the stream ends
                    // with onError, not onCompleted.
                    if (subscriber.isUnsubscribed()) {
                        LogUtil.debug("chq Unsubscribed");
                        isSuccess = false;
                        break;
                    }
                    if (material.isImageType) {
                        // A material that the mergeType skips is never checked for a valid
                        // mergePath.
                        if (mergeType == 2) continue;
                        mergeImage(subscriber, material);
                    } else {
                        if (mergeType == 1) continue;
                        mergeVideo(subscriber, material);
                    }
                    // The callbacks set mergePath only when the output is valid, so a failed
                    // import or transcode leaves it null and the loop stops here with an error.
                    if (!AudioFileUtil.isValid(material.mergePath)) {
                        isSuccess = false;
                        break;
                    }
                }

                if (isSuccess) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("视频合成失败"));
                }
            }

            // mergePath is cleared before importing, so a stale result from an earlier run cannot
            // pass the validity check in call.
            void mergeVideo(final Subscriber<? super Integer> subscriber, final T material) {
                final String outName;
                try {
                    // currentThreadTimeMillis counts this thread's running time, and only the
                    // debug log uses it.
                    final long clipStart = SystemClock.currentThreadTimeMillis();
                    outName = newMp4Path(materialDir);
                    material.mergePath = null;
                    importClip(material.originalPath, outName, material.startTime, material.startTime + material.duration, material.angle, new IProcessCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.debug("Import video execute : " + (SystemClock.currentThreadTimeMillis() - clipStart));
                            int t = 0;
                            if (AudioFileUtil.isValid(outName)) {
                                material.mergePath = outName;
                                progressMap.put(materialKey(material), 100);
                                for (int v : progressMap.values()) {
                                    t += v;
                                }
                                // E.g. with progressMax 300 and map values 100 and 50, this gives
                                // 150/300*100 = 50.
                                t = (int) (t / finalProgressMax * 100.f);
                                subscriber.onNext(t);
                            } else {
                                onFail();
                            }
                        }

                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void onProgress(int i) {
                            // Each update overwrites this material's entry, so every material adds
                            // at most 100 to the sum.
                            progressMap.put(materialKey(material), i);
                            int t = 0;
                            for (int v : progressMap.values()) {
                                t += v;
                            }
                            t = (int) (t / finalProgressMax * 100.f);
                            subscriber.onNext(t);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // An image whose existing mergePath probes to above 2,900 and up to 3,100 ms, for a
            // material.duration of 3,000, counts as done and is not transcoded again. In general
            // the window is more than 100 ms below to 100 ms above material.duration.
            void mergeImage(final Subscriber<? super Integer> subscriber, final T material) {
                final String outName;
                try {
                    if (AudioFileUtil.isValid(material.mergePath)) {
                        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(material.mergePath);
                        if (mediaInfo != null) LogUtil.debug("chq img time video_duration =" + mediaInfo.video_duration * 1000.0 + "  material.duration =" + material.duration);
                        if (mediaInfo != null && mediaInfo.video_duration * 1000.0 > material.duration - 100 && (mediaInfo.video_duration * 1000.0 <= material.duration + 100)) {
                            int t = 0;
                            progressMap.put(materialKey(material), 100);
                            for (int v : progressMap.values()) {
                                t += v;
                            }
                            t = (int) (t / finalProgressMax * 100.f);
                            subscriber.onNext(t);
                            return;
                        }
                    }

                    outName = newJpgPath(materialDir);
                    material.mergePath = null;
                    transcodeVideo(material.originalPath, outName, new IProcessCallback() {
                        @Override
                        public void onSuccess() {
                            // This success path needs a non-empty file. The loop in call applies
                            // its own isValid check to mergePath afterwards.
                            if (AudioFileUtil.getFileSize(outName) > 0) {
                                material.mergePath = outName;
                                progressMap.put(materialKey(material), 100);
                                int t = 0;
                                for (int v : progressMap.values()) {
                                    t += v;
                                }
                                t = (int) (t / finalProgressMax * 100.f);
                                subscriber.onNext(t);
                            } else {
                                onFail();
                            }
                        }

                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void onProgress(int i) {
                            progressMap.put(materialKey(material), i);
                            int t = 0;
                            for (int v : progressMap.values()) {
                                t += v;
                            }
                            t = (int) (t / finalProgressMax * 100.f);
                            subscriber.onNext(t);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        return observable;
    }

    /**
     * needBeats is passed to mergeMaterials as its generateBg. It both reserves the extra 100 of
     * progress and keeps the dialog open after success.
     */
    public static void mergeMaterialsWithDialog(final Context context, final String materialDir, final List<ImportMaterial> materials, final int mergeType, String tips,
                                                final IClippingVideoUtil.ClippingListener listener, final boolean needBeats, final boolean generateBg) {
        final DownloadProgressDialog dialog = createLoadingDialog(context, tips);
        Observable<Integer> observable = mergeMaterials(materialDir, materials, mergeType, needBeats);

        // Merging runs on the io scheduler; progress, completion and errors all arrive on the main
        // thread, where the dialog lives.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {

                    @Override
                    public void onNext(Integer progress) {
                        updateProgress(progress);
                    }

                    void updateProgress(Integer progress) {
                        dialog.updateProgress(progress);
                    }

                    @Override
                    public void onCompleted() {
                        // The listener always receives the dialog. When needBeats is set, the
                        // dialog stays open so a later step can keep updating it; otherwise it is
                        // dismissed once the listener returns.
                        listener.onSuccess(dialog);

                        if (!needBeats) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) {
                            dialog.dismiss();
                            // The failure toast only appears when a dialog exists. listener.onFailed
                            // runs in both cases.
                            ToastUtils.showToast(AppContext.getContext(), "合成失败", 0);
                        }
                        listener.onFailed();
                    }
                });
    }


    /**
     * Cancels only the most recent import; concatTask is not touched.
     */
    public static void cancelImport() {
        if (importTask != null) {
            importTask.cancel();
        }
    }

    public static void mergeMaterialsDefault(final Context context, final String materialDir, final List<ImportMaterial> materials, final int mergeType, String tips,
                                             final IClippingVideoUtil.ClippingListener listener, final boolean needBeats) {
        mergeMaterialsWithDialog(context, materialDir, materials, mergeType, tips, listener, needBeats, false);
    }

    /**
     * Random UUID names keep temporary outputs from colliding. dir is joined directly to the name,
     * so it must end with a separator.
     */
    public final static String newMp4Path(String dir) {
        return dir + UUID.randomUUID().toString() + ".mp4";
    }

    public final static String newJpgPath(String dir) {
        return dir + UUID.randomUUID().toString() + ".jpg";
    }

    /**
     * E.g. path "/sdcard/a.mp4" and start 1500 give "/sdcard/a.mp41500".
     */
    public static String materialKey(ImportMaterial material) {
        return material.originalPath + material.startTime;
    }

    /**
     * The dialog can't be closed by a touch outside it or by the back key, because onKey consumes
     * KEYCODE_BACK. It is shown at 0, and only code can dismiss it.
     */
    public static DownloadProgressDialog createLoadingDialog(Context context, String message) {
        final DownloadProgressDialog dialog = new DownloadProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.setHint(message);
        dialog.updateProgress(0);
        dialog.show();

        return dialog;
    }

    /**
     * Downloads the beat's resources and dismisses the caller's dialog when it finishes. On status
     * 1 a non-template beat opens the editor directly. A template beat first needs its package: a
     * finished cached item is copied to "<parent>/<digest>/" and used; otherwise a DownloadManager
     * listener waits for state 1 (copy, then open the editor) or state 4 (toast), removing itself
     * in either case. Any other status goes to showRecordError.
     */
    public static void loadTemplate(final Context context, final RecordSession recordSession, final DownloadProgressDialog progressDialog, final BeatEntity beat, final List<ImportMaterial> materialList, final int position) {
        final RecordMaterialDownloadManager downloader = new RecordMaterialDownloadManager();
        downloader.setDialogShowEnabled(false);
        final int currentProgress = progressDialog.getProgress();
        LogUtil.debug("onProgressUpdate curProgress = " + currentProgress);
        beat.audio.enableDownloadAudioLyric = false;
        downloader.downloadBeat(context, beat, new BeatProgressListener(beat) {
            @Override
            public void onBeatProgress(BeatEntity entity, int status, int errorCode) {
                progressDialog.dismiss();
                if (status == 1) {
                    if (beat.isTemplateType()) {
                        String digest = entity.res.digest;
                        String url = entity.res.url;
                        final DownloadManager templateDownloader = DownloadManager.getInstance(AppContext.getContext());
                        DownloadItem info = templateDownloader.getItem(digest);
                        // The cached item is used only with a path, state 1, and a path that is an
                        // existing regular file; isValidFile deletes whatever else is at that
                        // path.
                        if (info != null && !TextUtils.isEmpty(info.getFilePath()) && info.getState() == 1
                                && isValidFile(info.getFilePath())) {
                            String path = info.getFilePath();
                            String fileName = new File(path).getParent() + "/" + entity.res.digest + "/";
                            // The copy runs only when the digest directory is missing, so an
                            // earlier copy is reused.
                            if (!AudioFileUtil.exists(fileName)) {
                                FileCopyUtil.copy(path, fileName);
                            }
                            // If the copy did not produce the directory, the editor is not opened
                            // and nothing else happens.
                            if (AudioFileUtil.exists(fileName)) {
                                entity.res.localPath = fileName;
                                ActivityHelper.prepareVideoEditShort(context, recordSession, materialList, entity, position);
                            }
                        } else {
                            templateDownloader.addListener(new DownloadManager.DownloadListener() {
                                @Override
                                public void onItemChanged(DownloadItem downloadItem) {
                                    if (downloadItem == null) {
                                        return;
                                    }
                                    int status = downloadItem.getState();
                                    switch (status) {
                                        case 1:
                                            String path = downloadItem.getFilePath();
                                            String fileName = new File(path).getParent() + "/" + entity.res.digest + "/";
                                            LogUtil.debug("DownloadController path = " + path);
                                            FileCopyUtil.copy(path, fileName);
                                            entity.res.localPath = fileName;
                                            ActivityHelper.prepareVideoEditShort(context, recordSession, materialList, entity, position);
                                            templateDownloader.removeListener(this);
                                            break;
                                        case 4:
                                            ToastUtils.showToast(context, "模板下载失败，请重试", 0);
                                            templateDownloader.removeListener(this);
                                            break;
                                    }
                                }

                                @Override
                                public void onItemRemoved(String s) {

                                }

                            });
                            // The digest passed here is the same key that getItem looked up above.
                            templateDownloader.download(url, digest, AppPaths.rootDir + "svtemplate", 3);
                        }
                    } else {
                        ActivityHelper.prepareVideoEditShort(context, recordSession, materialList, entity, position);
                    }
                } else {
                    downloader.showRecordError(context, status, errorCode, null);
                }
                // This releases the beat downloader even while a template download keeps running
                // through DownloadManager.
                downloader.release();
            }

            @Override
            public void onError(int progress) {
                super.onError(progress);
                // Maps progress (0 to 100) onto the part of the dialog left after currentProgress,
                // e.g. currentProgress 75 and progress 40 give 75 + 0.4 × 25 = 85.
                int mainProgress = (int) (currentProgress + progress / 100.f * (100 - currentProgress));
                LogUtil.debug("onProgressUpdate mainProgress = " + mainProgress + "  progress " + progress);
                progressDialog.updateProgress(mainProgress);
            }
        });
    }

    /**
     * Returns true only for an existing regular file. Any other path is passed to File.delete
     * first, which removes a directory only when it is empty.
     */
    public static boolean isValidFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return true;
        }
        file.delete();
        return false;
    }
}
