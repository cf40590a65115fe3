/*
 * Applies one scheduled time effect on the handler when its node's start time arrives. run does
 * nothing once the presenter's playToken no longer equals the token of the EffectTask that posted
 * it, or when the player is not playing. Any exception is printed and swallowed.
 */
package com.zaltatro.shortvideoapp.module.preupload.presenter;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.utils.LogUtil;

class EffectRunnable implements Runnable {
    final EffectTask task;
    final int effectType;
    final RecordSession.EffectNode node;

    EffectRunnable(EffectTask task, int effectType, RecordSession.EffectNode node) {
        this.task = task;
        this.effectType = effectType;
        this.node = node;
    }

    @Override
    public void run() {
        try {
            LogUtil.debug("SvPreviewEditPresenter", "taskId->" + task.taskId + " flag->" + task.presenter.playToken + " .intent to setEffect to " + effectType + " at : " + node.getStartTime() + " now " + "PlayPosition is :"  + task.presenter.playView.getCurrentPosition());
            if(task.taskId != task.presenter.playToken || !task.presenter.playView.isPlaying()) {
                return;
            }

            task.presenter.playView.getEditEffectWrapper().setTimeEffect(effectType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
