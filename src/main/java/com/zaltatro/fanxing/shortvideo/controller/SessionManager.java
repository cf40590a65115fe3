/*
 * Keeps one process-wide short-video recording session, mirrors it as JSON in shared preferences
 * under the user's id, and turns it into a draft through DraftManager. Callers obtain, set,
 * replace or update the session. startAutoSave posts a main-thread task that saves every ten
 * seconds until stopAutoSave or release. The skipSave, fromDraft and released flags control that
 * saving: clearing or committing a draft sets skipSave, and installing a new session resets all
 * three. To resume, a stored session is checked for its files and offered in a dialog; once
 * recorder setup and permissions pass, the matching screen stack is launched.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.router.ActivityRouter;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.repository.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.ui.EditShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.effect.sound.SvSoundEffectEditFragment;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.video.route.module.shortvideo.DraftListener;
import com.zaltatro.video.utils.AudioFileUtil;

/**
 * Lazily created singleton that also serves as the DraftListener, so its clear, autosave,
 * launching and fromDraft methods are the ones reached through that interface.
 */
public class SessionManager implements DraftListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static SessionManager instance;
    /**
     * Shared main-looper handler that runs autoSaveTask. stopAutoSave calls
     * removeCallbacksAndMessages(null) on it, which drops anything posted to this handler, not
     * only the save task.
     */
    private volatile static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The session being edited. It may be null; most methods then do nothing.
     */
    private RecordSession session;
    /**
     * Draft that wraps the session. A save method creates it on first use, and it is reset to null
     * whenever obtainSession, setSession or replaceSession installs a session.
     */
    private VideoDraft draft;
    /**
     * Holds only the "is_first_open" flag. cachePrefs holds the session JSON under the key userId
     * + "session".
     */
    private SharedPreferences sessionPrefs;
    private SharedPreferences cachePrefs;
    /**
     * When true, saveDraft returns at once, so autosave ticks cannot write back a session that was
     * just cleared or committed.
     */
    private volatile boolean skipSave = false;
    /**
     * autoSaveTask reschedules itself only while this is true.
     */
    private volatile boolean saveTaskRunning = false;
    private Dialog unfinishedDialog;
    private Dialog loadingDialog;
    /**
     * True for sessions installed by setSession or replaceSession, or after a successful
     * saveDraftWithCallback. Only then does saveDraft write to DraftManager, and clear(false)
     * keeps the stored draft.
     */
    private boolean fromDraft = false;
    /**
     * Last source given to obtainSession. It is only written here.
     */
    private int msource;
    /**
     * Set by release and cleared when a session is installed. It stops autoSaveTask and
     * startAutoSave early, but saveDraft does not check it.
     */
    private volatile boolean released = false;

    /**
     * Each run saves, then removes any queued copy of itself before reposting with a 10,000 ms
     * delay, so at most one copy stays queued. For example, startAutoSave at t=0 gives saves at 0
     * s, 10 s, 20 s, and so on.
     */
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            if (released) {
                return;
            }
            saveDraft();
            if (saveTaskRunning) {
                mainHandler.removeCallbacks(this);
                mainHandler.postDelayed(this, 10 * 1000);
            }
        }
    };
    private SessionManager() {
    }

    /**
     * Double-checked locking on the class monitor: the unsynchronized null test skips locking once
     * the instance exists.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void clearCache() {
        clear(false);
    }

    public void clearSession() {
        clear(true);
    }

    /**
     * Synchronized with saveDraft, so an autosave cannot run halfway through a clear. The SP copy
     * is always removed. With fromDraft true and force false, the draft on disk is kept and only
     * the in-memory session is dropped. In all other cases the session's caches are cleared and
     * any draft is deleted.
     */
    public final synchronized void clear(boolean force) {
        if (session != null) {
            Logger.debug("SessionManager", "clear all cache.");
            initPrefs();
            clearSpCache();
            //从草稿箱过来，而且不是强制的
            if (fromDraft && !force) {
                //直接删除session
                session = null;
            } else {
                // Runs before the async delete, so the session's cached data is gone even while
                // the object stays referenced until the delete callback.
                session.clearCaches();
                if (draft != null) {
                    Logger.debug("SessionManager", "draft not null.");
                    // With a draft, session and draft are nulled only in the delete callback,
                    // whatever its result, and only if they have not been replaced meanwhile, so
                    // the session stays reachable until the delete finishes.
                    final RecordSession clearing = session;
                    final VideoDraft deleting = draft;
                    DraftManager.getInstance().deleteDraftAsync(draft, new DraftSaveResultCallback() {
                        @Override
                        public void onDeleted(boolean result, VideoDraft draft) {
                            super.onDeleted(result, draft);
                            if (session == clearing) {
                                session = null;
                            }
                            if (SessionManager.this.draft == deleting) {
                                SessionManager.this.draft = null;
                            }
                        }
                    });
                } else {
                    session = null;
                }
            }
        }
        // Set even when there was no session, so later autosave ticks write nothing until
        // obtainSession, setSession or replaceSession turns saving back on.
        skipSave = true;
    }

    /**
     * Static guard that stops launchEditor from starting a second screen stack. Only setLaunching
     * clears it.
     */
    public static boolean isLaunching = false;

    @Override
    public void setLaunching(boolean launching) {
        isLaunching = launching;
    }

    @Override
    public final void startAutoSave() {
        if (released) {
            return;
        }
        saveTaskRunning = true;
        mainHandler.post(autoSaveTask);
    }

    @Override
    public final void stopAutoSave() {
        // Clears the flag first so the task cannot repost itself, then does one last synchronous
        // save.
        saveTaskRunning = false;
        saveDraft();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void release() {
        // released is set before stopAutoSave, so the final save still happens (saveDraft ignores
        // released) but any queued task exits without saving.
        released = true;
        stopAutoSave();
    }

    /**
     * 获取编辑session
     * @param source 启动记录的来源
     */
    @Override
    public RecordSession obtainSession(int source) {
        // Sources 10, 9, 8, 2 and 1, or an expired current session, always produce a fresh
        // session. Any other source returns the current one unchanged, which can be null. For
        // example, source 0 with a live session returns that same object and only turns saving
        // back on.
        msource = source;
        Logger.debug("SessionManager", "msource " + source);
        if (source == 10 || source == 9 || source == 8 || source == 2 || source == 1
             || (session != null && session.isExpired())) {
            Logger.debug("SessionManager", "msource inner " + source);
            if (session != null) {
                Logger.debug("SessionManager", "session expired: " + session.isExpired());
                session = null;
            }
            initPrefs();
            // A fresh session starts with no draft and fromDraft false. The next save therefore
            // builds a new VideoDraft but writes only to SP, not to DraftManager.
            session = new RecordSession();
            draft = null;
            fromDraft = false;
            released = false;
            skipSave = false;
            return session;
        } else {
            skipSave = false;
            return session;
        }

    }

    /**
     * 加载磁盘中保存的草稿并且清理sp缓存
     */
    public RecordSession getCachedSession() {
        // Reads the SP copy for the logged-in user and removes it from SP. It does not install the
        // session in memory.
        return loadSession(true);
    }

    /**
     * Returns null when no user is logged in, when nothing is stored, or when the JSON fails to
     * parse. With clearSp false, the SP entry stays, so the session can be read again.
     */
    public RecordSession loadSession(boolean clearSp) {
        if (UserInfoManager.isLogin()) {
            RecordSession loaded = readSessionFromSp(UserInfoManager.getUserId());
            Logger.debug("SessionManager", "clear sp cache.");
            if (clearSp) {
                clearSpCache();
            }
            return loaded;
        }
        return null;
    }

    /**
     * Installs a session that came from a draft. The stale SP copy is removed and fromDraft is
     * set, so later autosaves write to DraftManager as well.
     */
    public void setSession(RecordSession newSession) {
        initPrefs();
        Logger.debug("SessionManager", "clear sp cache.");
        clearSpCache();
        session = newSession;
        draft = null;
        fromDraft = true;
        skipSave = false;
        released = false;
    }

    private static final String SP_SESSION = "session";

    /**
     * Key example: user id 123 gives "123session". commit writes synchronously, so a read right
     * after a clear sees no entry.
     */
    private void clearSpCache() {
        initPrefs();
        String key = String.valueOf(UserInfoManager.getUserId()) + SP_SESSION;
        cachePrefs.edit()
                .remove(key)
                .commit();
    }

    /**
     * Serialized with the shared Gson instance. apply writes in the background, so the latest
     * value is visible in memory at once.
     */
    private void saveSessionToSp(RecordSession session) {
        initPrefs();
        String key = String.valueOf(UserInfoManager.getUserId()) + SP_SESSION;
        cachePrefs.edit()
                .putString(key, JsonUtils.toJson(session, JsonUtils.getGson()))
                .apply();
    }

    /**
     * 覆盖session
     */
    public RecordSession replaceSession(RecordSession newSession) {
        // Like setSession, but ignores null and returns the installed session.
        if (newSession == null) {
            return null;
        }
        if (session != null) {
            session = null;
        }
        initPrefs();
        Logger.debug("SessionManager", "clear sp cache.");
        clearSpCache();
        session = newSession;
        draft = null;
        skipSave = false;
        fromDraft = true;
        released = false;
        return session;
    }

    /**
     * 更新session
     */
    public final void updateSession(RecordSession newSession) {
        // Merges into the existing object, so callers that already hold the session see the new
        // values. Only when there is none does it install the given object directly.
        if (session != null) {
            session.update(newSession);
        } else {
            session = newSession;
        }
    }

    /**
     * obtainSession(0) returns the current session without replacing it (unless it has expired)
     * and turns saving back on. If nothing is held, the given session is installed and returned.
     * If a different one is held, obtainSession(source) may first swap in a fresh session for
     * sources 1, 2, 8, 9 or 10. The given data is then merged into that held object, which is
     * returned in place of the argument.
     */
    public final RecordSession swapSession(RecordSession session, int source) {
        if (session == null) {
            return session;
        }
        RecordSession one = getInstance().obtainSession(0);
        if (one == null) {
            //如果内存中没有，就把传进来的放进去
            getInstance().updateSession(session);
        } else if (one != session) {
            //如果内存中的不是同一个，就更新，并返回同一个
            RecordSession heldSession = getInstance().obtainSession(source);
            getInstance().updateSession(session);
            session = heldSession;
        } else {
            //内存中的和传进来的一样，直接返回
            session = one;
        }
        return session;
    }

    /**
     * Delegates to the session; does nothing if there is no session.
     */
    public void clearEffect() {
        if (session != null) {
            session.clearEffect();
        }
    }

    public void clearAE() {
        if (session != null) {
            session.clearAE();
        }
    }

    @Override
    public boolean isFromDraft() {
        return fromDraft;
    }

    /**
     * On every non-skipped call the session is written to SP. The draft is created on the first
     * call, and its cover path is set only then. The draft goes to DraftManager only when
     * fromDraft is true, so a new recording is mirrored only to SP until it becomes a draft.
     */
    private synchronized void saveDraft() {
        if (skipSave) {
            return;
        }
        Logger.debug("SessionManager", "saving draft.");
        initPrefs();

        if (session != null) {
            //缓存Session到sp中
            saveSessionToSp(session);
            if (draft == null) {
                draft = new VideoDraft();
                draft.setSession(session);
                draft.setUserId(UserInfoManager.getUserId());
                draft.setCoverPath(session.getVideoCover());
            } else {
                draft.setSession(session);
            }

            if (fromDraft) {
                DraftManager.getInstance().saveDraftAsync(draft, false, null);
            }
        }
    }

    /**
     * Unlike saveDraft, this ignores skipSave and fromDraft and always sends the draft to
     * DraftManager. It is not synchronized and does not set the cover path.
     */
    public void saveCurrentDraft() {
        initPrefs();
        if (session != null) {
            //缓存Session到sp中
            saveSessionToSp(session);
            if (draft == null) {
                draft = new VideoDraft();
                draft.setSession(session);
                draft.setUserId(UserInfoManager.getUserId());
            } else {
                draft.setSession(session);
            }
            DraftManager.getInstance().saveDraftAsync(draft, false, null);
        }
    }

    @Override
    public void saveDraftWithCallback(final DraftSaveCallback callback) {
        if (session != null) {
            Logger.debug("SessionManager", "clear sp cache.");
            initPrefs();
            clearSpCache();
            skipSave = true;
            if (draft == null) {
                draft = new VideoDraft();
                draft.setSession(session);
                draft.setUserId(UserInfoManager.getUserId());
                draft.setCoverPath(session.getVideoCover());
            } else {
                draft.setSession(session);
                draft.setUserId(UserInfoManager.getUserId());
                draft.setCoverPath(session.getVideoCover());
            }
            DraftManager.getInstance().saveDraftAsync(draft, true, new DraftSaveResultCallback() {
                @Override
                public void onSaved(boolean result, VideoDraft draft) {
                    if (callback != null) {
                        callback.onSaved(result, draft);
                    }
                    if (result) {
                        session = null;
                        fromDraft = true;
                    }
                }
            });
        }
    }

    /**
     * Returns null when the key is absent or the JSON cannot be parsed. A parse failure is only
     * printed.
     */
    private RecordSession readSessionFromSp(long userId) {
        initPrefs();
        String key = userId + SP_SESSION;
        String sessionStr = cachePrefs.getString(key, null);
        if (sessionStr != null) {
            try {
                return JsonUtils.fromJson(sessionStr, RecordSession.class, JsonUtils.getGson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Opens both preference files on first use. Every method that touches prefs calls this first,
     * so neither field is used while null.
     */
    private SharedPreferences initPrefs() {
        if (sessionPrefs == null) {
            synchronized (SessionManager.class) {
                sessionPrefs = AppContext.getContext().getSharedPreferences("short_record_session", Context.MODE_PRIVATE);
                cachePrefs = AppContext.getContext().getSharedPreferences("cached_session", Context.MODE_PRIVATE);
            }
        }
        return sessionPrefs;
    }

    /**
     * Writes false on every call, so it returns true only the first time it is ever called for
     * this app's data.
     */
    public boolean isFirstOpen() {
        initPrefs();
        boolean first = sessionPrefs.getBoolean("is_first_open", true);
        sessionPrefs.edit().putBoolean("is_first_open", false).apply();
        return first;
    }

    /**
     * Returns true only when the session is recoverable and not expired, and then shows the resume
     * dialog. Otherwise a draft built from the session is deleted asynchronously and false is
     * returned.
     */
    public boolean resumeSession(Activity activity, RecordSession session, DialogUtils.ButtonListener listener) {
        if (session == null) {
            return false;
        }
        if (isSessionRecoverable(session)) {
            if (!session.isExpired()) {
                continueSession(activity, session, true, listener);
                return true;
            } else {
                VideoDraft draft = new VideoDraft();
                draft.setSession(session);
                draft.setUserId(UserInfoManager.getUserId());
                DraftManager.getInstance().deleteDraftAsync(draft, null);
                return false;
            }
        } else {
            VideoDraft draft = new VideoDraft();
            draft.setSession(session);
            draft.setUserId(UserInfoManager.getUserId());
            DraftManager.getInstance().deleteDraftAsync(draft, null);
            return false;
        }
    }

    /**
     * Skips the resume dialog. With resume false, checkPermissionAndStart installs the session
     * through replaceSession.
     */
    public void openSession(Activity activity, RecordSession session) {
        continueSession(activity, session, false, null);
    }

    /**
     * Null or expired sessions are ignored without feedback.
     */
    private void continueSession(Activity activity, RecordSession session, boolean resume, DialogUtils.ButtonListener listener) {
        if (session == null || session.isExpired()) {
            return;
        }
        if (resume) {
            showUnfinishedDialog(activity, session, listener);
        } else {
            checkAndStart(activity, session, resume);
        }

    }

    /**
     * Recorded sessions (origin 1) need a non-empty segment list, and every segment with a
     * non-empty path must point to an existing file. Src 4 also needs the merged file. Example:
     * two segments with one file missing gives false. Other origins in beat or upload mode need a
     * beat entity whose play params all have existing audio files; any other session passes.
     */
    public boolean isSessionRecoverable(RecordSession session) {
        if (session == null) {
            return false;
        }
        if (session.getOrigin() == 1) {
            if (session.getFileSegments() != null && !session.getFileSegments().isEmpty()) {
                for (RecordFileSegment segment : session.getFileSegments()) {
                    if (!TextUtils.isEmpty(segment.path) && !FileUtils.exists(segment.path)) {
                        return false;
                    }
                }
                if (session.getSrc() == 4) {
                    return !TextUtils.isEmpty(session.getMergePath()) && FileUtils.exists(session.getMergePath());
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            if (session.isBeatMode() || session.isUploadMode()) {
                //判断文件是否存在
                if (session.getBeatEntity() == null || session.getBeatEntity().mEditPlayParamList == null) {
                    return false;
                }
                for (VideoEditPlayParam param : session.getBeatEntity().mEditPlayParamList) {
                    if (!AudioFileUtil.exists(param.path)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Origin 2 needs only recorder initialization and authorization. Other origins also need
     * SenseAr to be accessible. A loading dialog covers each asynchronous step. If SenseAr fails
     * to load, the dialog is hidden and the flow stops.
     */
    private void checkAndStart(final Activity activity, final RecordSession session, final boolean resume) {
        if (session.getOrigin() == 2) {
            Logger.debug("SessionManager", "session upload");
            if (RecordController.getInstance().isAuthorized()
                    && RecordController.getInstance().isInitialized()) {
                Logger.debug("SessionManager", "session init&auth");
                checkPermissionAndStart(activity, session, resume);
            } else {
                showLoading(activity);
                checkInitAuth(activity, session, resume);
            }
        } else {
            Logger.debug("SessionManager", "session record");
            if (SenseArManager.getInstance().isAccessable()
                    && RecordController.getInstance().isAuthorized()
                    && RecordController.getInstance().isInitialized()) {
                Logger.debug("SessionManager", "session init&auth");
                checkPermissionAndStart(activity, session, resume);
            } else if (SenseArManager.getInstance().isAccessable()) {
                //已经初始化成功
                showLoading(activity);
                checkInitAuth(activity, session, resume);
            } else {
                //初始化SenseAr
                showLoading(activity);
                SenseArManager.getInstance().init(new SenseArManager.OnSenseArLoadingListener() {
                    @Override
                    public void onLoading(int progress, String type) {

                    }

                    @Override
                    public void loadSucceed() {
                        checkInitAuth(activity, session, resume);
                    }

                    @Override
                    public void loadFailed() {
                        hideLoading();
                    }
                });
            }
        }
    }

    /**
     * Performs whichever of initialize or authorize is missing, then the other if it is still
     * missing, then continues to checkPermissionAndStart. When both are already done it continues
     * at once. Inside the nested callbacks the second step's outcome is not checked again.
     */
    private void checkInitAuth(final Activity activity, final RecordSession session, final boolean resume) {
        Logger.debug("IUploadView", "session check");
        if (RecordController.getInstance().isAuthorized()
                && RecordController.getInstance().isInitialized()) {
            Logger.debug("IUploadView", "session init&auth");
            checkPermissionAndStart(activity, session, resume);
        } else if (!RecordController.getInstance().isInitialized()) {
            Logger.debug("IUploadView", "session init");
            RecordController.getInstance().initialize(activity, new RecordController.AuthCallback() {
                @Override
                public void onComplete() {
                    if (RecordController.getInstance().isAuthorized()) {
                        Logger.debug("IUploadView", "session auth");
                        checkPermissionAndStart(activity, session, resume);
                    } else {
                        //没有授权，再次授权
                        RecordController.getInstance().authorize(activity, new RecordController.AuthCallback() {
                            @Override
                            public void onComplete() {
                                Logger.debug("IUploadView", "session auth");
                                checkPermissionAndStart(activity, session, resume);
                            }
                        });
                    }
                }
            });
        } else if (!RecordController.getInstance().isAuthorized()) {
            Logger.debug("IUploadView", "session auth");
            RecordController.getInstance().authorize(activity, new RecordController.AuthCallback() {
                @Override
                public void onComplete() {
                    if (RecordController.getInstance().isInitialized()) {
                        Logger.debug("IUploadView", "session init");
                        checkPermissionAndStart(activity, session, resume);
                    } else {
                        RecordController.getInstance().initialize(activity, new RecordController.AuthCallback() {
                            @Override
                            public void onComplete() {
                                Logger.debug("IUploadView", "session init");
                                checkPermissionAndStart(activity, session, resume);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shows at most one dialog at a time. Continue: the session is saved as a draft; in that
     * callback the SP copy and in-memory session are dropped, saving stops, and the draft list or
     * login screen opens. Cancel: the session is saved, then saved again from that callback as a
     * second draft object. Only after the second save does it clear state, dismiss, and forward
     * onNegative to the listener if one was given.
     */
    private void showUnfinishedDialog(final Activity activity, final RecordSession session, final DialogUtils.ButtonListener listener) {
        if (unfinishedDialog != null && unfinishedDialog.isShowing()) {
            return;
        }
        unfinishedDialog = DialogUtils.showPlainDialogCancelable(activity,
                activity.getResources().getString(R.string.fx_sv_unfinished_title),
                activity.getResources().getString(R.string.fx_sv_go_on_edit),
                activity.getResources().getString(R.string.fx_sv_cancel),
                false, new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onPositive(dialog);
                        }
                        VideoDraft draft = new VideoDraft();
                        draft.setSession(session);
                        draft.setUserId(UserInfoManager.getUserId());
                        draft.setCoverPath(session.getVideoCover());
                        DraftManager.getInstance().saveDraftAsync(draft, false, new DraftSaveResultCallback() {
                            @Override
                            public void onSaved(boolean result, VideoDraft draft) {
                                initPrefs();
                                clearSpCache();
                                SessionManager.this.session = null;
                                skipSave = true;
                                ActivityHelper.openVideoDraftOrLogin(activity);
                                if (unfinishedDialog != null) {
                                    unfinishedDialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        VideoDraft draft = new VideoDraft();
                        draft.setSession(session);
                        draft.setUserId(UserInfoManager.getUserId());
                        draft.setCoverPath(session.getVideoCover());
                        DraftManager.getInstance().saveDraftAsync(draft, false, new DraftSaveResultCallback() {
                            @Override
                            public void onSaved(boolean result, VideoDraft draft) {
                                if (listener == null) {
                                    VideoDraft draft1 = new VideoDraft();
                                    draft1.setSession(session);
                                    draft1.setUserId(UserInfoManager.getUserId());
                                    draft1.setCoverPath(session.getVideoCover());
                                    DraftManager.getInstance().saveDraftAsync(draft1, false, new DraftSaveResultCallback() {
                                        @Override
                                        public void onSaved(boolean result, VideoDraft draft) {
                                            initPrefs();
                                            clearSpCache();
                                            SessionManager.this.session = null;
                                            skipSave = true;
                                            unfinishedDialog.dismiss();
                                        }
                                    });
                                } else {
                                    VideoDraft draft1 = new VideoDraft();
                                    draft1.setSession(session);
                                    draft1.setUserId(UserInfoManager.getUserId());
                                    draft1.setCoverPath(session.getVideoCover());
                                    DraftManager.getInstance().saveDraftAsync(draft1, false, new DraftSaveResultCallback() {
                                        @Override
                                        public void onSaved(boolean result, VideoDraft draft) {
                                            initPrefs();
                                            clearSpCache();
                                            SessionManager.this.session = null;
                                            skipSave = true;
                                            unfinishedDialog.dismiss();
                                            if (listener != null) {
                                                listener.onNegative(dialog);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
        // Nulls the field on any dismissal, so a later resume can show the dialog again.
        unfinishedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                unfinishedDialog = null;
            }
        });
    }

    /**
     * Hides any loading dialog first. A restricted recorder is handed to handleRestricted, and a
     * disabled one shows a toast. Otherwise the mode must pass its check: recording needs
     * recording permission, upload needs storage access, and beat needs none. A resumed session
     * goes through setSession; an opened one goes through replaceSession.
     */
    private void checkPermissionAndStart(Activity activity, RecordSession session, boolean staged) {
        hideLoading();
        if (RecordController.getInstance().isInitialized()
                && RecordController.getInstance().isRestricted()) {
            RecordController.getInstance().handleRestricted(activity);
            return;
        } else if (!RecordController.getInstance().isEnabled()) {
            showUnsupportedToast(activity);
            return;
        }

        if (session.isRecordMode() && ShortVideoPermissionHelper.checkRecordingAllowed(activity)
                || session.isUploadMode() && ShortVideoPermissionHelper.checkStorageAccess(activity)
                || session.isBeatMode()) {
            if (staged) {
                getInstance().setSession(session);
                if (unfinishedDialog != null && unfinishedDialog.isShowing()) {
                    unfinishedDialog.dismiss();
                }
            } else {
                getInstance().replaceSession(session);
            }
            launchEditor(activity, session);
        }
    }

    /**
     * startActivities places the last intent on top, so earlier intents form the back stack.
     * Example: origin 1 with src 3 opens recorder, then publish, with edit on top. Origin 8
     * sessions from Ting open only publish. isLaunching is set before the router lookup, so it
     * stays set even if no activity class is found.
     */
    private void launchEditor(Activity activity, RecordSession session) {
        if (isLaunching) {
            return;
        }
        isLaunching = true;
        Intent recordIntent = new Intent(activity, FxShortVideoRecorderActivity.class);
        recordIntent.putExtra("key_src", 4);

        Intent editIntent = new Intent(activity, EditShortVideoActivity.class);
        editIntent.putExtra("key_src", 4);

        Intent soundEffectIntent = SvSoundEffectEditFragment.createIntent(activity, null);

        Intent publishIntent = new Intent(activity, PublishShortVideoActivity.class);
        publishIntent.putExtra("key_src", 4);

        if (session.getOrigin() == 1) {
            if (session.getSrc() == 3) {
                activity.startActivities(new Intent[]{recordIntent, publishIntent, editIntent});
            } else if (session.getSrc() == 5) {
                activity.startActivities(new Intent[]{recordIntent, publishIntent, soundEffectIntent});
            } else if (session.getSrc() == 4) {
                activity.startActivities(new Intent[]{recordIntent, publishIntent});
            } else {
                activity.startActivities(new Intent[]{recordIntent});
            }
        } else {
            if (session.isUgcFromTing()) {
                if (session.getOrigin() == 8) {
                    activity.startActivities(new Intent[]{publishIntent});
                } else {
                    if (session.getSrc() == 4) {
                        activity.startActivities(new Intent[]{recordIntent, publishIntent});
                    } else {
                        activity.startActivities(new Intent[]{recordIntent});
                    }
                }
            } else {
                if (session.isBeatMode() || session.isUploadMode()) {
                    try {
                        // Clears beat timing on the audio before the editor opens. Any exception
                        // here is printed and the launch continues.
                        if (session.getBeatEntity().audio != null) {
                            session.getBeatEntity().audio.mTypeBeats = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Class<?> cls = ActivityRouter.getInstance().getActivityClass("VideoEditActivity");
                    if (cls != null) {
                        Intent videoEditIntent = new Intent(activity, cls);
                        videoEditIntent.putExtra("key_src", 4);
                        activity.startActivities(new Intent[]{videoEditIntent});
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a null or finishing activity. The first dialog is kept and shown again on
     * later calls.
     */
    private void showLoading(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingFlag(activity, true);
        } else {
            loadingDialog.show();
        }
    }

    /**
     * Safe to call when nothing is showing. checkPermissionAndStart calls it on every path.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Skipped for a null or finishing activity so no toast is tied to a closing screen.
     */
    private void showUnsupportedToast(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtils.showToast(activity, "暂不支持录制功能");
    }

}
