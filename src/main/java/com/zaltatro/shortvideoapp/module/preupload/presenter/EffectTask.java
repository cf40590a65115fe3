/*
 * Schedules the session's time effects for one playback run, identified by the playToken value
 * captured at construction. It sets the effect at the current player position, then posts an
 * EffectRunnable for each node that starts later. Once playToken changes, the immediate set is
 * skipped and every posted runnable does nothing.
 */
package com.zaltatro.shortvideoapp.module.preupload.presenter;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.utils.asyn.ITask;

import java.util.Collection;

class EffectTask implements ITask {
    final SvPreviewEditPresenter presenter;
    int taskId;

    EffectTask(SvPreviewEditPresenter presenter) {
        this.presenter = presenter;
        taskId = presenter.playToken;
    }

    public Void scheduleNodeEffects() {
        try {
            long count = presenter.playView.getCurrentPosition();
            LogUtil.debug("SvPreviewEditPresenter", "current mls is :" + count);
            int startEffect = presenter.session.checkEffectType(new RecordSession.EffectNode(-1, (int) count + 1));
            LogUtil.debug("SvPreviewEditPresenter", "start effect is ->" + startEffect);
            if (taskId == presenter.playToken) {
                presenter.playView.getEditEffectWrapper().setTimeEffect(startEffect);
            }

            Collection<RecordSession.EffectNode> nodes = presenter.session.getNodes();

            for (RecordSession.EffectNode nextNode : nodes) {
                int nextEffect = presenter.session.checkEffectType(nextNode);
                // Nodes that start before the current position are not posted. For example, at
                // position 1200 a node starting at 3000 is posted 1800 ms later, and one starting
                // at 1000 is skipped.
                if (nextNode.getStartTime() >= count) {
                    presenter.handler.postDelayed(new EffectRunnable(this, nextEffect, nextNode)
                            , nextNode.getStartTime() - count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object run() {
        return scheduleNodeEffects();
    }
}
