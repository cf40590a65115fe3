/*
 * Single shared entry point that feeds upload tasks into an UploadQueue and routes their events to
 * per-task listeners. init must supply the application and queue first, because getQueue and
 * getContext throw until then. add can require Wi-Fi. enqueue appends to the waiting queue and
 * calls runNext, which moves at most one task into the running queue and hands it to a worker
 * thread. When a task reports onFinish through the Dispatcher, it leaves the queues and runNext
 * fills the freed slot.
 */
package com.zaltatro.upload;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.upload.listener.UploadListener;
import com.zaltatro.upload.model.BaseUpload;
import com.zaltatro.upload.model.UploadQueue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 上传管理器
 */
public class UploadManager {

    private Application application;
    private UploadQueue queue;

    private static class SingletonHolder {
        private static final UploadManager instance = new UploadManager();
    }

    public static UploadManager getInstance() {
        return SingletonHolder.instance;
    }

    public Dispatcher dispatcher = new Dispatcher();

    private UploadManager() {
    }

    public UploadListener getDispatcher() {
        return dispatcher;
    }

    /**
     * Only one listener is kept per uploadId; registering again for the same id replaces the
     * earlier one.
     */
    public void addListener(long uploadId, UploadListener listener) {
        dispatcher.register(uploadId, listener);
    }

    public void removeListener(long uploadId) {
        dispatcher.unregister(uploadId);
    }

    /**
     * Must run before add, enqueue, runNext, cancelUpload or getRunningQueue, because each of them
     * reaches getQueue or getContext, which throw IllegalArgumentException while these fields are
     * null.
     */
    public void init(Application application, UploadQueue queue) {
        this.application = application;
        this.queue = queue;
    }

    private UploadQueue getQueue() {
        if (queue == null) {
            throw new IllegalArgumentException("SVUploadManager Not initialized yet");
        }
        return queue;
    }

    private Context getContext() {
        if (application == null) {
            throw new IllegalArgumentException("SVUploadManager Not initialized yet");
        }
        return application;
    }

    public synchronized void add(BaseUpload upload, boolean checkNetwork, boolean reset) {
        add(upload, checkNetwork, reset, false);
    }


    /**
     * 添加上传任务
     *
     * @param checkNetwork 添加上传前是否需要检查网络
     */
    public synchronized void add(BaseUpload upload, boolean checkNetwork, boolean reset, boolean isAddStorage) {
        // isAddStorage is only logged and reset only reaches handleNoNetwork, so neither changes
        // how an accepted task is queued.
        if (upload != null)
            LogUtil.debug("UploadManager add  checkNetwork=%s,reset=%s,upload=%s,isAddStorage=%b", checkNetwork, reset, upload.toString(), isAddStorage);

        // 检查网络
        if (checkNetwork && !DeviceUtil.isWifiConnected(getContext())) {
            // Without Wi-Fi the task is never enqueued, even when mobile data is available, and
            // nothing here retries it.
            handleNoNetwork(upload, reset);
            return;
        }

        enqueue(upload);
    }

    private void handleNoNetwork(BaseUpload upload, boolean reset) {
        // Tells some network apart from none at all; the short toast is shown only when there is
        // no network.
        if (DeviceUtil.isNetworkAvailable(getContext())) {
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        } else {
            Toast.makeText(getContext(), "\u8bf7\u68c0\u67e5\u7f51\u7edc!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将任务放入等待队列，并尝试取出队首任务执行
     */
    public synchronized void enqueue(BaseUpload upload) {
        // The task is in the waiting queue before onEnqueue fires and before runNext looks for
        // work, so an idle manager starts it at once.
        getQueue().enqueue(upload);

        if (dispatcher != null) {
            dispatcher.onEnqueue(upload);
        }

        runNext();
    }


    /**
     * 获得队首任务并执行
     */
    public synchronized void runNext() {
        BaseUpload upload = null;
        try {
            LogUtil.debug("LzUploadManager run threadId=%s", Thread.currentThread().getName());
            // Caps running tasks at five and starts nothing new while a non-concurrent task runs.
            // For example, with four concurrent tasks running the next one is polled; with five
            // running, or with one running task whose isConcurrent is false, the method returns
            // and the task keeps waiting. Only running tasks are checked, so a non-concurrent task
            // can itself start alongside concurrent ones.
            if (getRunningQueue().size() >= 5 || getQueue().hasNonConcurrentRunning())
                return;

            // poll removes the head of the waiting queue, so a task that is skipped or fails after
            // this point is no longer waiting.
            upload = getQueue().pollNext();

            if (upload == null)
                return;

            startUpload(upload);
        } catch (Exception e) {
            // Only failures after a task was polled are reported; an exception before that, such
            // as an uninitialized queue, is swallowed. A polled task gets onError with isContinue
            // false and code 0 and is set to STATUS_FAILED.
            if (upload != null && dispatcher != null) {
                dispatcher.onError(upload, false, e.getMessage(), 0);
                upload.failedUpload();
            }
        }
    }


    public LinkedBlockingQueue<BaseUpload> getRunningQueue() {
        return getQueue().getRunningQueue();
    }


    /**
     * 取消一个视频
     */
    public void cancelUpload(long uploadId) {
        LogUtil.debug("UploadManager cancel uploadId= %d", uploadId);
        // Looks in the running queue first, then the waiting queue; an unknown id does nothing and
        // fires no callback. UploadQueue.cancel removes the task from the waiting queue only, so a
        // running entry stays counted against the cap until onFinish removes it.
        BaseUpload mBaseUpload = getQueue().findUpload(uploadId);
        if (mBaseUpload != null) {
            getQueue().cancel(mBaseUpload);
            if (dispatcher != null) {
                dispatcher.onCancel(mBaseUpload);
            }
        }
    }

    private void startUpload(BaseUpload upload) {
        // A paused task has already been polled from the waiting queue by runNext, so it is
        // dropped here without a callback and is not put back.
        if (upload == null || upload.getUploadStatus() == BaseUpload.STATUS_PAUSED) {
            return;
        }
        LogUtil.debug("UploadManager startUpload mBaseUpload=%s", upload);
        // An uploadId of 0 marks a task with no id; such a task is reset with its id cleared
        // instead of being started, and no callback fires.
        if (upload.uploadId != 0) {

            if (dispatcher != null) {
                // onStart fires before addRunning hands the task to a worker thread.
                dispatcher.onStart(upload);
            }

            getQueue().addRunning(upload);

        } else {
            upload.resetUpload(true);
        }
    }


    private class Dispatcher implements UploadListener {

        /**
         * Keyed by uploadId; the ConcurrentHashMap lets lookups run alongside register and
         * unregister calls from other threads.
         */
        private Map<Long, UploadListener> listeners = new ConcurrentHashMap<>();

        public void register(long uploadId, UploadListener listener) {
            listeners.put(uploadId, listener);
        }

        public void unregister(long uploadId) {
            listeners.remove(uploadId);
        }

        @Override
        public void onPause(BaseUpload upload) {
            // Like every callback here, it ignores a null upload and drops the event when no
            // listener is registered for that id.
            if (upload == null)
                return;

            UploadListener listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onPause(upload);
            }
        }

        @Override
        public void onError(BaseUpload upload, boolean isContinue, String msg, int errCode) {
            if (upload == null)
                return;

            UploadListener listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onError(upload, isContinue, msg, errCode);
            }
        }

        @Override
        public void onStart(BaseUpload upload) {
            if (upload == null)
                return;

            UploadListener listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onStart(upload);
            }
        }

        @Override
        public void onRemove(BaseUpload upload) {
            if (upload == null)
                return;

            UploadListener listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onRemove(upload);
            }
        }

        @Override
        public void onProgress(BaseUpload upload, float progress, float speed) {
            if (upload == null)
                return;

            UploadListener listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onProgress(upload, progress, speed);
            }
        }

        @Override
        public void onCancel(BaseUpload upload) {
            if (upload == null)
                return;

            UploadListener listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onCancel(upload);
            }
        }

        @Override
        public void onFinish(BaseUpload upload) {
            if (upload == null)
                return;

            UploadListener listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onFinish(upload);
            }
            // onFinish is the only callback that changes queue state. After the listener has run,
            // the task is removed from both queues and runNext starts the next waiting task. If
            // the task's status is still STATUS_RUNNING, removeUpload first cancels it and marks
            // it paused.
            getQueue().removeUpload(upload);
            getInstance().runNext();
        }

        @Override
        public void onSuccess(BaseUpload upload) {
            if (upload == null)
                return;

            UploadListener listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onSuccess(upload);
            }
        }

        @Override
        public void onEnqueue(BaseUpload upload) {
            if (upload == null)
                return;

            UploadListener listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onEnqueue(upload);
            }
        }
    }


}
