/*
 * Turns canvas panel actions into dispatcher events for the player, and opens the panel when
 * message 33 arrives. The constructor gives the shared EditContext to the view and starts the
 * first canvas load. handleNetworkState repeats that load only on reconnect. applyCanvas and
 * applySplitScreen write the change into EditContext before sending their event; the other actions
 * only send an event.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videoedit.contract.CanvasContract.CanvasController;
import com.zaltatro.shortvideoapp.module.videoedit.contract.CanvasContract.CanvasPanelHost;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;

/**
 * The canvas and split-screen panel's presenter: opens the panel on id 33, sends canvas (36),
 * split screen (54, 55) and seek (5) changes to the player, and closes with id 34 (confirm) or
 * 35 (cancel). The recommended canvases are loaded at start and again when the network returns.
 */
public class SpeedPresenter extends BasePresenter implements CanvasController {

    /**
     * Kept with its panel type so that panel-only calls are possible; the base class receives the
     * same object.
     */
    private final CanvasPanelHost view;

    public SpeedPresenter(CanvasPanelHost view, EditContext context, EventDispatcher dispatcher) {
        super(view, context, dispatcher);
        this.view = view;
        // The view gets the context before the first load starts.
        view.setEditContext(context);
        view.loadRecommendedCanvases();
    }

    @Override
    public void handleMessage(int id, Bundle msg) {
        // Any other id is ignored and msg is never read; the panel shows the context's current
        // play parameters.
        if (id == 33) {
            view.showPanel(editContext.getCurrentPlayParam());
        }
    }

    @Override
    public void handleNetworkState(boolean connected) {
        if (connected) {
            view.loadRecommendedCanvases();
        }
    }

    @Override
    public void applyCanvas(VideoCanvasEntity canvas) {
        // The context is updated first, so it already holds the canvas when event 36 goes out.
        editContext.selectCanvas(canvas);
        Bundle bundle = new Bundle();
        bundle.putParcelable("paint_param", canvas);
        dispatcher.sendEventWithData(this, 36, bundle);
    }

    @Override
    public void setSplitScreenEnabled(boolean enabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("split_screen_show", enabled);
        dispatcher.sendEventWithData(this, 55, bundle);
    }

    @Override
    public void seekTo(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("seek_position", position);
        dispatcher.sendEventWithData(this, 5, bundle);
    }

    @Override
    public void applySplitScreen(int itemIndex, int partCount, boolean applyAll) {
        // Unlike the split-screen toggle, this changes the context; event 54 itself carries no
        // data.
        editContext.setPartCount(itemIndex, partCount, applyAll);
        dispatcher.sendEvent(this, 54);
    }

    @Override
    public void confirm() {
        dispatcher.sendEvent(this, 34);
    }

    @Override
    public void cancel() {
        dispatcher.sendEvent(this, 35);
    }
}
