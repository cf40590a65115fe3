/*
 * Settings screen that shows the data-cache size and the draft-folder size and lets the user clear
 * the cache or go to the drafts. Measuring and clearing the cache run on a background
 * HandlerThread through workerHandler: message 3 measures and message 4 clears. Both store their
 * result in cacheSizes and then post to uiHandler on the main thread, where message 2 refreshes
 * the text and message 1 also shows a toast. The draft size is measured on the main thread in
 * onResume. onDestroyView drops all queued messages and quits the thread, and getWorkerLooper
 * starts a new thread if the view is created again.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.common.cache.CacheSizeUtils;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.draft.repository.DraftManager;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;

import java.lang.ref.WeakReference;

public class AppCacheFragment extends DelegateFragment implements View.OnClickListener {
    private TextView cacheSizeText;
    private TextView draftSizeText;
    /**
     * Built with the no-looper Handler constructor inside initViews, so it is bound to the main
     * thread that creates the view.
     */
    private CacheUiHandler uiHandler;
    private CacheWorkerHandler workerHandler;
    protected HandlerThread workerThread;
    /**
     * Written on the worker thread and read on the main thread. Only index 1 is shown, so any
     * array stored here needs at least two entries.
     */
    private long[] cacheSizes;

    /**
     * Static, holding only a weak reference, so that queued messages do not keep a finished
     * fragment alive.
     */
    private static class CacheUiHandler extends Handler {

        private WeakReference<AppCacheFragment> fragmentRef;

        public CacheUiHandler(AppCacheFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            WeakReference<AppCacheFragment> ref = fragmentRef;
            if (ref == null) {
                return;
            }
            AppCacheFragment fragment = ref.get();
            // A message can arrive after the fragment is gone or detached, so it is dropped
            // instead of touching its views.
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            switch (what) {
                case 1:
                    ToastUtils.showToast(fragment.getContext(), "缓存已清除");
                    fragment.refreshCacheSize();
                    break;
                case 2:
                    fragment.refreshCacheSize();
                    break;
            }
        }
    }

    /**
     * An inner class, not static, so it can assign the outer cacheSizes directly from the worker
     * thread.
     */
    private class CacheWorkerHandler extends Handler {
        public CacheWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 3:
                    cacheSizes = CacheSizeUtils.getCacheSize();
                    // Removing any pending refresh before sending a new one leaves at most one
                    // refresh in the queue, however many measurements finish.
                    uiHandler.removeMessages(2);
                    uiHandler.sendEmptyMessage(2);
                    break;
                case 4:
                    CacheSizeUtils.clearCache();
                    // After clearing, both sizes become 0, so the refresh shows the formatted zero
                    // without measuring again. The length of 2 keeps index 1 valid for
                    // refreshCacheSize.
                    cacheSizes = new long[2];
                    uiHandler.sendEmptyMessage(1);
                    break;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_setting_cache, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupTitleBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDraftSize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queues are emptied before the thread quits, so nothing is posted to a destroyed view.
        // Setting workerThread to null lets getWorkerLooper create a fresh thread.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    private void initViews(View view) {
        cacheSizeText = (TextView) view.findViewById(R.id.sv_settings_cache_file_size_tv);
        draftSizeText = (TextView) view.findViewById(R.id.sv_settings_cache_draft_file_size_tv);
        setClickListener(view, R.id.sv_id_settings_clear_cache, this);
        setClickListener(view, R.id.sv_id_settings_clear_draft_cache, this);
        uiHandler = new CacheUiHandler(this);
        // getWorkerLooper may start the thread, and it blocks until that thread's looper is ready.
        workerHandler = new CacheWorkerHandler(getWorkerLooper());
        // Removing first means re-creating the view never queues two measurements at once.
        workerHandler.removeMessages(3);
        workerHandler.sendEmptyMessage(3);
    }



    private void setupTitleBar() {
        TopBarDelegate topBar = getPrimaryPresenter();
        if (topBar != null) {
            topBar.setTitleColor(R.color.dk_normal_text_color);
            topBar.setTopLeftImage(R.drawable.dk_pub_topbat_icon_return_white_40x40, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            topBar.getTopBar().getTopLeftImage().setColorFilter(Color.parseColor("#FF353535"));
            topBar.setBackgroundResource(R.color.dk_white);
            topBar.setBackClickListener(new TopBarDelegate.TopBarClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
    }

    private void refreshDraftSize() {
        // Draft sizes are shown only to logged-in users; everyone else sees "--".
        if (UserInfoManager.isLogin()) {
            // The folder is measured on the main thread, and index 1 of the returned array is
            // shown as its size.
            long[] draftSizes = CacheSizeUtils.getFolderSize(DraftManager.getInstance().getDraftDir());
            draftSizeText.setText(NumberUtils.formatSize(draftSizes[1]));
        } else {
            draftSizeText.setText("--");
        }
    }

    private void refreshCacheSize() {
        if (cacheSizes != null) {
            long dataCacheSize = cacheSizes[1];
            cacheSizeText.setText(NumberUtils.formatSize(dataCacheSize));

            // The flag makes the statistics report happen only once per fragment instance, on the
            // first refresh. The refresh that follows a clear does not report again. The draft
            // folder is measured a second time here, on the main thread.
            if (!sizeReported) {
                sizeReported = true;
                long videoCacheSize = CacheSizeUtils.getFolderSize(DraftManager.getInstance().getDraftDir())[1];
                BeatPointStatistics.reportCacheInfoShow(dataCacheSize, videoCacheSize);
            }
        }
    }

    private boolean sizeReported = false;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.sv_id_settings_clear_cache) {
            if (workerHandler != null) {
                workerHandler.sendEmptyMessage(4);
            }

            // Both events are recorded on the click, before the asynchronous clear on the worker
            // thread has finished.
            BeatPointStatistics.reportDataCacheClear();
            StatisticsReporter.onEvent("dk_setting_clear_cache_success");

        } else if (viewId == R.id.sv_id_settings_clear_draft_cache) {
            BeatPointStatistics.reportOpusCacheClear();
            // Users who are not logged in are sent to login, and no dialog is shown.
            if (!UserInfoManager.isLogin()) {
                ActivityHelper.startLogin(getContext());
                return;
            }
            DialogUtils.showConfirmDialog(getActivity(), "清除缓存", "是否立即去草稿箱清理缓存？", "是", "否", new DialogUtils.ButtonListener() {

                @Override
                public void onPositive(DialogInterface dialog) {
                    BeatPointStatistics.reportOpusCacheClearSure();
                    dialog.dismiss();
                    ActivityHelper.openVideoDraftOrLogin(getContext());
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Creates and starts the thread when none is running. getLooper blocks until that thread's looper exists.
     */
    public Looper getWorkerLooper() {
        if (workerThread == null) {
            // The thread is named after the BaseUIActivity class, and its priority comes from
            // lazyInit, so a subclass can change it.
            workerThread = new HandlerThread(BaseUIActivity.class.getName(), lazyInit());
            workerThread.start();
        }
        return workerThread.getLooper();
    }

    // Priority of the worker thread.
    protected int lazyInit() {
        // 10 is the Android Process.THREAD_PRIORITY_BACKGROUND level, which HandlerThread's
        // priority argument expects.
        return 10;
    }

    public static void launch(Context context, Bundle args) {
        // Opens the container activity that hosts this fragment, with the title "清理缓存" and the
        // given arguments.
        SVFragContainerActivity.start(context, AppCacheFragment.class, "清理缓存", args);
    }

}
