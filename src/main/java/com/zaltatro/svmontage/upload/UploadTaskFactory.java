/*
 * Builds the task object for each step name that UploadTask's chain asks for, passing this
 * factory, and through it the RecordSession, to every task. Eight step types are built directly.
 * The beat clipping and publish steps are loaded by class name through reflection. Every task
 * built gets the id from SvTaskUtils.getTaskId, the same key UploadTask uses for weights and
 * progress.
 */
package com.zaltatro.svmontage.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.svpub.svImpl.SvMakeVideoCoverTask;
import com.zaltatro.svpub.svImpl.SvMakeWebpImgTask;
import com.zaltatro.svpub.svImpl.SvMergeEffectTask;
import com.zaltatro.svpub.svImpl.SvMergeWaterMarkTask;
import com.zaltatro.svpub.svImpl.SvUploadGifWebpCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadListCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadVideoCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadVideoTask;
import com.zaltatro.task.Task;

public class UploadTaskFactory extends com.zaltatro.svpub.BaseSvTaskFactory {

    public UploadTaskFactory(RecordSession session) {
        super(session);
    }

    @Override
    public int getType() {
        return 0;
    }


    @Override
    public Task createTask(String task$Name) {
        if (LogUtil.DEBUG) {
            LogUtil.debug("task name: " + task$Name);
        }
        // An unknown name, or a reflection failure, leaves this null, and null is what the chain
        // receives.
        Task task = null;
        // these two tasks live outside this module and are created by reflection
        if (TextUtils.equals("com.zaltatro.fanxing.shortvideo.upload.SvClippingBeatVideoTask", task$Name)
                || TextUtils.equals("com.zaltatro.fanxing.shortvideo.upload.SvPublishTask", task$Name)
                ) {
            try {
                // The class must have a public constructor that takes an SvTaskFactory. If the
                // class is missing or the constructor fails, the Throwable is printed and no task
                // is returned.
                task = (Task) Class.forName(task$Name).getConstructor(com.zaltatro.svpub.SvTaskFactory.class).newInstance(this);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } else if (TextUtils.equals(SvMergeEffectTask.NAME, task$Name)) {
            task = new SvMergeEffectTask(this);
        } else if (TextUtils.equals(SvMergeWaterMarkTask.NAME, task$Name)) {
            task = new SvMergeWaterMarkTask(this);
        } else if (TextUtils.equals(SvMakeVideoCoverTask.NAME, task$Name)) {
            task = new SvMakeVideoCoverTask(this);
        } else if (TextUtils.equals(SvMakeWebpImgTask.NAME, task$Name)) {
            task = new SvMakeWebpImgTask(this);
        }  else if (TextUtils.equals(SvUploadVideoCoverTask.NAME, task$Name)) {
            task = new SvUploadVideoCoverTask(this);
        } else if (TextUtils.equals(SvUploadListCoverTask.NAME, task$Name)) {
            task = new SvUploadListCoverTask(this);
        } else if (TextUtils.equals(SvUploadGifWebpCoverTask.NAME, task$Name)) {
            task = new SvUploadGifWebpCoverTask(this);
        } else if (TextUtils.equals(SvUploadVideoTask.NAME, task$Name)) {
            task = new SvUploadVideoTask(this);
        }


        if (task != null) {
            // Every created task gets its id here, so the id-keyed progress maps in UploadTask
            // match the events the chain reports.
            int taskId = com.zaltatro.svpub.SvTaskUtils.getTaskId(task);
            task.setTaskId(taskId);
        }
        return task;
    }

}
