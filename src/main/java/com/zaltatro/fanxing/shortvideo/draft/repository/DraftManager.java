/*
 * Keeps the signed-in user's video drafts on disk and in one shared in-memory list. Each draft is
 * stored as JSON in a ".draft" file named after its record session, inside that session's root
 * folder. getDrafts scans the user's draft directory once, drops sessions that can no longer be
 * recovered, and caches the rest sorted by createTime in descending order; saveDraft sets
 * createTime from the session's expire value. After that first load, saving and deleting update
 * both the files and the cached list. Loading, saving and deleting need storage permission and a
 * logged-in user. The async variants run the same synchronized methods on an Rx io thread, then
 * post a DraftItem on EventBus and call the DraftListener callback on the main thread.
 */
package com.zaltatro.fanxing.shortvideo.draft.repository;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.shortvideoapp.common.DraftItem;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.video.route.module.shortvideo.DraftListener;
import com.zaltatro.video.utils.AudioFileUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Singleton reached through getInstance. Every method that reads or changes the cache is
 * synchronized on this one instance, so the io-thread callers never interleave their changes.
 */
public class DraftManager {

    private static final String TAG = DraftManager.class.getSimpleName();
    /**
     * Becomes true once getDrafts has scanned the disk. While it is false, save and delete skip
     * the cache and change only files. It is volatile because it is read outside synchronized code
     * by callers on different threads.
     */
    private volatile boolean loaded = false;
    /**
     * The cached drafts list, static and shared. It is null before the first load, after reset,
     * and also after a load that found no valid drafts. getDrafts returns this same list object,
     * not a copy, so callers see later changes made by saves and deletes.
     */
    private static List<VideoDraft> drafts = new ArrayList<>();
    /**
     * The storage-permission prompt currently shown, if any. It is kept so a second failed check
     * does not stack another dialog on top.
     */
    private Dialog permissionDialog;

    private DraftManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final DraftManager INSTANCE = new DraftManager();
    }

    public static DraftManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Drops the cache so the next getDrafts rescans the current user's draft folder from disk.
     * Files are left untouched.
     */
    public synchronized void reset() {
        drafts = null;
        loaded = false;
    }

    /**
     * Returns null when permission or login is missing, and also when no valid draft exists.
     * Callers must treat null as "no list", not as an error.
     */
    public synchronized List<VideoDraft> getDrafts() {
        Logger.debug(TAG, "getting drafts");
        if (!checkStoragePermission()) {
            return null;
        }
        if (!UserInfoManager.isLogin()) {
            return null;
        }

        List<VideoDraft> list = null;
        if (loaded) {
            Logger.debug(TAG, "inited");
            if (drafts != null) {
                // iterate over a copy, deleteDraft removes entries from the cache
                for (VideoDraft videoDraft : new ArrayList<>(drafts)) {
                    RecordSession session = videoDraft.getSession();
                    if (!SessionManager.getInstance().isSessionRecoverable(session)) {
                        Logger.debug(TAG, "expired");
                        deleteDraft(videoDraft);
                    }
                }
            }

            // Expired drafts are removed from the cache only when deleteDraft accepts them. If
            // deleteDraft refuses, for example because the draft's userId differs from the current
            // user, the entry stays in the returned list.
            return drafts;
        }
        // First load: each child of the user's draft directory is treated as a session folder.
        // Only the first ".draft" file found in each folder is read.
        File folder = getDraftDir();
        File[] draftFiles = folder.listFiles();
        for (int i = 0; i < draftFiles.length; i++) {
            File session = draftFiles[i];
            File[] drafts = session.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".draft")) {
                        return true;
                    }
                    return false;
                }
            });
            // A child that is a plain file gives null from listFiles, and a folder without a
            // ".draft" file gives an empty array; both are skipped.
            if (drafts == null || drafts.length <= 0) {
                continue;
            }
            File draftFile = drafts[0];
            VideoDraft videoDraft = null;
            if (draftFile.exists() && draftFile.isFile()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(draftFile.getPath());
                    String jsonstr = readStream(fis, "UTF-8");
                    // The Uri adapter is registered because VideoDraft holds Uri values, and the
                    // plain Gson reflection adapter cannot rebuild them. Any read or parse
                    // exception is caught and leaves videoDraft null, so that file is ignored.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, JsonUtils.getUriTypeAdapter()).create();
                    videoDraft = gson.fromJson(jsonstr, VideoDraft.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (videoDraft != null) {
                RecordSession currentSession = videoDraft.getSession();
                // An unrecoverable session is deleted from disk here. Because loaded is still
                // false at this point, deleteDraft leaves the cache alone.
                if (!SessionManager.getInstance().isSessionRecoverable(currentSession)) {
                    Logger.debug(TAG, "expired");
                    deleteDraft(videoDraft);
                } else {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(videoDraft);
                }
            }


        }

        if (list != null) {
            Collections.sort(list, new Comparator() {
                public int compare(Object lhs, Object rhs) {
                    return compareDrafts((VideoDraft) lhs, (VideoDraft) rhs);
                }

                //降序排序
                public int compareDrafts(VideoDraft lhs, VideoDraft rhs) {
                    // Returning 1 when lhs is older puts the newer draft first. For example,
                    // createTimes 100 and 200 compare to 1, so the list is ordered 200, 100.
                    if (lhs.getCreateTime() < rhs.getCreateTime()) {
                        return 1;
                    } else if (lhs.getCreateTime() == rhs.getCreateTime()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }

            });
        }

        // The cache is marked loaded even when list is null. Later saves then create the list, and
        // later getDrafts calls do not rescan the disk.
        drafts = list;
        loaded = true;
        return list;
    }

    /**
     * Joins all lines with no separators, which is enough for single-document JSON. Returns null
     * if reading fails.
     */
    private String readStream(InputStream is, String encoding) {
        try {
            InputStreamReader isr = new InputStreamReader(is, encoding);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs getDrafts on an io thread and hands the result, possibly null, to onDraftsLoaded on the
     * main thread. Errors go to SimpleErrorAction.
     */
    public void loadDrafts(final DraftListener.DraftSaveCallback callback) {
        Observable.create(new Observable.OnSubscribe<List<VideoDraft>>() {
            @Override
            public void call(Subscriber<? super List<VideoDraft>> subscriber) {
                subscriber.onNext(getDrafts());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<VideoDraft>>() {
                    @Override
                    public void call(List<VideoDraft> drafts) {
                        if (callback != null) {
                            callback.onDraftsLoaded(drafts);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Builds the path as DRAFT_DIR with the user id appended directly, so user 42 gets DRAFT_DIR +
     * "42". A plain file sitting on that path is deleted, and the directory is then created.
     * Returns null when nobody is logged in.
     */
    public File getDraftDir() {
        File file = null;
        if (UserInfoManager.isLogin()) {
            long curUserId = UserInfoManager.getUserId();
            String folderPath = AppConfig.DRAFT_DIR;
            String userPath = folderPath + curUserId;
            file = new File(userPath);
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * On the first save, a draft has no path yet, so one is assigned as rootFolder/sessionId.draft
     * and stored on the draft itself. Every later save of that draft overwrites the same file.
     */
    private File createDraftFile(VideoDraft draft) {
        File draftFile;
        if (TextUtils.isEmpty(draft.getPath())) {
            File rootFolder = new File(draft.getSession().getRootFolder());
            if (!rootFolder.exists()) {
                rootFolder.mkdirs();
            }
            String draftName = draft.getSession().getSessionId() + ".draft";
            draftFile = new File(rootFolder, draftName);
            draft.setPath(draftFile.getAbsolutePath());
        } else {
            draftFile = new File(draft.getPath());
        }
        // The old file is deleted and recreated empty before the write. If createNewFile fails,
        // the File is still returned, and saveDraft's exists check then rejects the save.
        if (draftFile.exists()) {
            draftFile.delete();
        }
        try {
            draftFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            Logger.debug(TAG, "fail create file");
        }
        return draftFile;
    }


    public synchronized boolean saveDraft(VideoDraft draft) {
        Logger.debug(TAG, "saving draft");
        if (!checkStoragePermission()) {
            return false;
        }

        if (draft == null || !UserInfoManager.isLogin()) {
            if (draft == null) {
                Logger.debug(TAG, "videodraft null");
            }

            Logger.debug(TAG, "user not login");
            return false;
        }

        if (draft.getSession() == null) {
            return false;
        }

        draft.setUserId(UserInfoManager.getUserId());
        // createTime comes from the session's expire value rather than the wall clock, so the list
        // order in getDrafts follows expiry.
        draft.setCreateTime(draft.getSession().getExpire());
        // Runs before serialization, so any new coverPath is written into the JSON.
        generateThumbnail(draft);
        final File draftFile = createDraftFile(draft);

        if (draftFile == null || !draftFile.exists()) {
            return false;
        }

        String jsonstr = JsonUtils.toJson(draft, JsonUtils.getGson());
        Logger.debug(TAG, "jsonstr : " + jsonstr);
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        BufferedWriter bufferWrite = null;
        try {
            // Closing bufferWrite in the finally block flushes the JSON into fos. Without that
            // close the file could stay empty. The writer and fos are then closed as well.
            fos = new FileOutputStream(draftFile);
            writer = new OutputStreamWriter(fos, "UTF-8");
            bufferWrite = new BufferedWriter(writer);
            bufferWrite.write(jsonstr);
        } catch (IOException e2) {
            e2.printStackTrace();
            Logger.debug(TAG, "io exception");
            return false;
        } finally {
            if (bufferWrite != null) {
                try {
                    bufferWrite.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // When the cache is loaded, the saved draft is moved, or added, to the front, so it shows
        // first until the next full reload re-sorts by createTime. The contains and indexOf checks
        // rely on VideoDraft equality. Before the first load, only the file changes.
        if (loaded) {
            if (drafts != null && drafts.contains(draft)) {
                int position = drafts.indexOf(draft);
                drafts.remove(position);
                drafts.add(0, draft);
            } else {
                if (drafts == null) {
                    drafts = new ArrayList<VideoDraft>();
                }
                drafts.add(0, draft);
            }
            Logger.debug(TAG, "mDrafts : " + drafts.toString());

        }
        return true;
    }

    /**
     * Keeps an existing cover file if it is still on disk. Otherwise it picks a source video: the
     * first edit clip in beat or upload mode, else the merged video, else the current segment. The
     * frame is saved as a JPEG in the session root folder, and its path becomes the draft's cover.
     */
    private void generateThumbnail(VideoDraft videoDraft) {
        Logger.debug(TAG, "making local thums...");
        if (videoDraft != null && videoDraft.getSession() != null) {
            if (!TextUtils.isEmpty(videoDraft.getCoverPath())) {
                File coverFile = new File(videoDraft.getCoverPath());
                if (coverFile.exists() && coverFile.isFile()) {
                    return;
                }
            }
            Bitmap result = null;
            String thumbSavePath = videoDraft.getSession().getRootFolder() + System.currentTimeMillis() + ".jpeg";
            String seedVideoPath = null;
            RecordSession session = videoDraft.getSession();
            boolean needPostEdit = session.isBeatMode() || session.isUploadMode();

            if (needPostEdit) {
                try {
                    // In beat or upload mode, the frame is taken at the clip's startTime, so the
                    // cover matches where the edited clip begins. An empty edit list or a null
                    // beat entity throws here; the exception is caught and leaves result null.
                    VideoEditPlayParam editPlayParam = session.getBeatEntity().mEditPlayParamList.get(0);
                    seedVideoPath = editPlayParam.path;
                    result = ImageUtils.extractFrame(seedVideoPath, 1, editPlayParam.startTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(session.getMergePath())) {
                seedVideoPath = session.getMergePath();
            } else if (session.getCurrentSegment() != null && !TextUtils.isEmpty(session.getCurrentSegment().path)) {
                seedVideoPath = session.getCurrentSegment().path;
            }

            // Without any source video the method returns with coverPath unchanged, and the audio
            // fallback below is not tried.
            if (TextUtils.isEmpty(seedVideoPath)) {
                Logger.debug(TAG, "no any video segments...");
                return;
            }

            // Used when no frame was extracted above, either because the mode was not beat or
            // upload, or because that extraction failed. It grabs the frame at time 0 and scales
            // it down to the thumbnail width.
            if (result == null) {
                try {
                    VideoSnapshot snapshot = new VideoSnapshot(seedVideoPath, thumbSavePath);
                    try {
                        Bitmap originBitmap = snapshot.setMediaTime(0L);
                        if (originBitmap != null) {
                            int originWidth = originBitmap.getWidth();
                            int originHeight = originBitmap.getHeight();
                            Matrix matrix = createThumbnailMatrix(originWidth, originHeight);
                            result = Bitmap.createBitmap(originBitmap, 0, 0, originWidth, originHeight, matrix, true);
                            // createBitmap can return the source bitmap itself when the matrix
                            // changes nothing, so the original is recycled only when a new bitmap
                            // was made.
                            if (result != originBitmap && !originBitmap.isRecycled()) {
                                originBitmap.recycle();
                            }
                            if (result != null) {
                                Logger.debug(TAG, "generate thums succeed." + "w:" + result.getWidth() + " h:" + result.getHeight());
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "generate background image failed.");
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "generate background image failed.");
                    e.printStackTrace();
                }
            }

            String thumbPath = "";
            if (result != null) {
                // The file name is the current time in milliseconds, so each save that regenerates
                // a cover writes a new file instead of replacing the old one.
                String draftName = System.currentTimeMillis() + ".jpg";
                File draftFile = new File(videoDraft.getSession().getRootFolder(), draftName);
                if (draftFile.exists()) {
                    draftFile.delete();
                }
                try {
                    draftFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Logger.debug(TAG, "fail save thumb");
                }

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(draftFile);
                    // JPEG at quality 90. thumbPath is set only after compress returns, so a
                    // failure to open the stream leaves it empty.
                    result.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    thumbPath = draftFile.getPath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(thumbPath)) {
                videoDraft.setCoverPath(thumbPath);
            } else {
                // When no image could be saved, the session's converted audio path is used as the
                // cover, but only if AudioFileUtil reports that it exists.
                String audioCoverPath = videoDraft.getSession().getConvertPath();
                if (AudioFileUtil.exists(audioCoverPath)) {
                    videoDraft.setCoverPath(audioCoverPath);
                }
            }
        }
    }

    /**
     * The scale is uniform and based only on width, so the aspect ratio is kept. For example, if
     * dip2px turns 70dp into 210 px, a 1080×1920 frame scales by about 0.194 to roughly 210×373.
     * Frames narrower than that are scaled up.
     */
    private Matrix createThumbnailMatrix(int w, int h) {
        Matrix result = new Matrix();
        float maxWidth = (float) DisplayUtils.dip2px(AppContext.getContext(), 70.0F);
        float scaleWH = maxWidth / w * 1.0f;
        result.setScale(scaleWH, scaleWH);
        return result;
    }

    /**
     * Saves on an io thread. On the main thread it then posts DraftItem(null, 1) whatever the
     * result, calls onSaved, and, if asked, shows a success or failure toast.
     */
    public void saveDraftAsync(final VideoDraft draft, final boolean showToastTip, final DraftListener.DraftSaveCallback callback) {
        Observable.just(draft)
                .map(new Func1<VideoDraft, Boolean>() {
                    @Override
                    public Boolean call(VideoDraft videoDraft) {
                        return saveDraft(videoDraft);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        EventBus.getDefault().post(new DraftItem(null, 1));
                        if (callback != null) {
                            callback.onSaved(result, draft);
                        }
                        if (showToastTip) {
                            if (result) {
                                ToastUtils.showToast(AppContext.getContext(), "成功保存草稿，可在个人主页查看");
                            } else {
                                ToastUtils.showToast(AppContext.getContext(), "保存失败");
                            }
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Only drafts owned by the logged-in user can be deleted. The draft is removed from the cache
     * using VideoDraft equality, and then the whole session root folder is deleted, not just the
     * ".draft" file. The result of that folder deletion is returned.
     */
    private synchronized boolean deleteDraft(VideoDraft videodraft) {
        Logger.debug(TAG, "deleting draft");
        if (videodraft == null || videodraft.getSession() == null) {
            return false;
        }

        if (!checkStoragePermission()) {
            return false;
        }
        boolean notLogin = !UserInfoManager.isLogin();
        if (notLogin || UserInfoManager.getUserId() != videodraft.getUserId()) {
            return false;
        }
        File sessionFolder = new File(videodraft.getSession().getRootFolder());
        if (loaded && drafts != null) {
            drafts.remove(videodraft);
            Logger.debug(TAG, "mDrafts : " + drafts.toString());

        }
        return CacheDirUtils.deleteFile(sessionFolder);
    }

    //从缓存 drafts 里面删除草稿
    public synchronized void removeFromCache(VideoDraft videodraft) {
        if (videodraft == null || videodraft.getSession() == null) {
            return;
        }

        boolean notLogin = !UserInfoManager.isLogin();
        if (notLogin || UserInfoManager.getUserId() != videodraft.getUserId()) {
            return;
        }

        if (loaded && drafts != null) {
            // The match is by session id first, so a draft object parsed separately from the
            // cached one is still found. The equality-based remove after it also covers the object
            // itself.
            int index = -1;
            for (int i = 0; i < drafts.size(); i++) {
                if (drafts.get(i).getSession() != null) {
                    String id = drafts.get(i).getSession().getSessionId();
                    String sessionId = videodraft.getSession().getSessionId();
                    if (id.equals(sessionId)) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0) {
                drafts.remove(index);
            }
            drafts.remove(videodraft);
            Logger.debug(TAG, "mDrafts : " + drafts.toString());
            DraftItem draftItem = new DraftItem(videodraft, 0);
            // The delete event is posted only when the cache is loaded. If the cache was never
            // loaded, nothing is removed and no event goes out.
            EventBus.getDefault().post(draftItem);
        }
    }

    /**
     * Posts DraftItem(videoDraft, 0) and calls onDeleted even when the deletion returned false, so
     * listeners must check isSucc.
     */
    public void deleteDraftAsync(final VideoDraft videoDraft, final DraftListener.DraftSaveCallback callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(deleteDraft(videoDraft));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSucc) {
                        Logger.debug(TAG, "delete event posted");
                        DraftItem draftItem = new DraftItem(videoDraft, 0);
                        EventBus.getDefault().post(draftItem);
                        if (callback != null) {
                            callback.onDeleted(isSucc, videoDraft);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Clears the cache but leaves loaded true, so the next getDrafts returns the empty cached list
     * without rescanning. It then deletes the whole user draft directory, which getDraftDir
     * recreates on its next call.
     */
    public synchronized boolean deleteAllDrafts() {
        if (!checkStoragePermission()) {
            return false;
        }
        boolean result = false;
        if (UserInfoManager.isLogin()) {
            File folder = getDraftDir();
            if (loaded && drafts != null) {
                drafts.clear();
                Logger.debug(TAG, "mDrafts : " + drafts.toString());
            }
            result = CacheDirUtils.deleteFile(folder);
        }
        return result;
    }

    /**
     * Posts DraftItem(null, 2) whatever the result, then reports the result through
     * onAllDraftsDeleted.
     */
    public void deleteAllDraftsAsync(final DraftListener.DraftSaveCallback callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(deleteAllDrafts());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuc) {
                        EventBus.getDefault().post(new DraftItem(null, 2));
                        if (callback != null) {
                            callback.onAllDraftsDeleted(isSuc);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Both read and write storage permissions must be granted. When either is missing, this
     * returns false at once, while the prompt is shown later on the main thread. The check is
     * usually reached from io threads, and Android dialogs must be created on the main thread.
     */
    private boolean checkStoragePermission() {
        boolean isWritePermissionGranted = DeviceUtil.hasPermission(AppContext.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean isReadPermissionGranted = DeviceUtil.hasPermission(AppContext.getContext(), "android.permission.READ_EXTERNAL_STORAGE");
        if (!isReadPermissionGranted || !isWritePermissionGranted) {
            // If the prompt is already visible, no second one is queued.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                return false;
            }
            final Activity activity = AppContext.getTopActivity();
            if (activity != null && !activity.isFinishing()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any earlier prompt is dismissed before a new one replaces it, so
                        // permissionDialog always refers to the dialog currently on screen.
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                            permissionDialog = null;
                        }
                        permissionDialog = DialogUtils.showConfirmDialogOptions(activity, "打开存储权限", "打开存储权限才能正常使用草稿功能哦", "去设置", "取消",
                                true, true, new DialogUtils.ButtonListener() {

                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        dialog.dismiss();
                                        // The positive button opens the app's system permission
                                        // settings. Drafts remain unavailable until the user
                                        // grants access there and the next check passes.
                                        ShortVideoPermissionHelper.openAppPermissionSettings(activity);

                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
            }
            return false;
        }
        return true;
    }
}
