/*
 * Runs the costar panel of the recorder: initViews inflates the panel, fills a two-column grid
 * from the session's multi-show videos and keeps the layout manager. After that, recorder messages
 * and the screen's lifecycle are passed only to the view holders currently on screen. Recording
 * steps go to holders that implement MultiShowLifecycle, and resume, pause and destroy go to
 * holders that implement IDelegate. Before initViews, or when the recycler view is not found, the
 * layout manager is null and no call reaches any cell.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record;

import android.app.Activity;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowLifecycle;
import com.zaltatro.shortvideo.common.base.IDelegate;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The costar panel of the recorder: the partners' videos in a grid of two columns beside the
 * camera, playing in step with the recording. Recording steps and the screen's lifecycle are
 * handed on to the video cells that are on screen.
 */
public class MultiShowSubFuncImpl extends BaseController implements MultiShowLifecycle {

    /** Lifecycle codes of {@link IDelegate.LifecycleDispatcher}. */
    private static final int LIFE_RESUME = 1;
    private static final int LIFE_PAUSE = 2;
    private static final int LIFE_DESTROY = 5;
    /** The recorder keeps its panels by type; this one has a slot of its own. */
    private static final int FUNC_TYPE = 8;

    private final Activity activity;
    private RecyclerView recyclerView;
    private FixGridLayoutManager layoutManager;

    public MultiShowSubFuncImpl(Activity activity, ShortVideoRecorder owner) {
        super(owner);
        this.activity = activity;
    }

    @Override
    public int getFuncType() {
        return FUNC_TYPE;
    }

    @Override
    public void initViews(View root) {
        View content;
        ViewStub stub = (ViewStub) root.findViewById(R.id.sv_multi_show_vs);
        // With no stub, the panel is searched under root itself; if no recycler view is found
        // there, layoutManager stays null and every later dispatch finds no cells.
        content = stub != null ? stub.inflate() : root;
        recyclerView = (RecyclerView) content.findViewById(R.id.sv_multi_show_recycleview);
        if (recyclerView == null) {
            return;
        }
        View participateView = LayoutInflater.from(activity).inflate(R.layout.sv_multi_show_preview_item_layout, null);
        MultiShowAdapter adapter = new MultiShowAdapter(activity, participateView);
        adapter.setData(getOwner().getSession().getMultiShowVideos());
        // Kept in a field because visibleHolders reads the visible range from it on every
        // dispatch.
        layoutManager = new FixGridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void handleMessage(Message msg) {
        // 26 starts recording, 37 stops it and 38 reports the recorded length.
        if (msg.what == 38) {
            // The progress sent to the cells is the session's recorded length when the message is
            // handled, not a value carried in the message.
            onRecordingProgress(getOwner().getSession().getRecordedDuration());
        } else if (msg.what == 26) {
            onStartRecording();
        } else if (msg.what == 37) {
            onStopRecording();
        }
    }

    @Override
    public void onResume() {
        dispatchLifecycle(LIFE_RESUME);
    }

    @Override
    public void onPause() {
        dispatchLifecycle(LIFE_PAUSE);
    }

    @Override
    public void onDestroy() {
        // The base class tears down first, and the visible holders get the destroy code after it.
        super.onDestroy();
        dispatchLifecycle(LIFE_DESTROY);
    }

    @Override
    public void onStartRecording() {
        for (MultiShowLifecycle cell : visibleCells()) {
            cell.onStartRecording();
        }
    }

    @Override
    public void onStopRecording() {
        for (MultiShowLifecycle cell : visibleCells()) {
            cell.onStopRecording();
        }
    }

    @Override
    public void onRecordingProgress(long curRecordTime) {
        for (MultiShowLifecycle cell : visibleCells()) {
            cell.onRecordingProgress(curRecordTime);
        }
    }

    /**
     * No message in handleMessage leads here, so cells hear about a deleted piece only when this
     * method is called directly. notifyState, onItemShow, onItemHide and setDuration are not
     * overridden, so calling them on the panel does nothing.
     */
    @Override
    public void onDeleteRecordPcs(long duration) {
        for (MultiShowLifecycle cell : visibleCells()) {
            cell.onDeleteRecordPcs(duration);
        }
    }

    /**
     * Builds a new list on each call; a holder that implements both interfaces gets the recording
     * steps here and the lifecycle codes through dispatchLifecycle.
     */
    private List<MultiShowLifecycle> visibleCells() {
        List<MultiShowLifecycle> cells = new ArrayList<>();
        for (RecyclerView.ViewHolder holder : visibleHolders()) {
            if (holder instanceof MultiShowLifecycle) {
                cells.add((MultiShowLifecycle) holder);
            }
        }
        return cells;
    }

    private List<RecyclerView.ViewHolder> visibleHolders() {
        List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        if (layoutManager == null) {
            return holders;
        }
        // Example: with first 2 and last 5, positions 2 to 5 are checked and any position without
        // a bound holder is skipped. A negative first position is raised to 0, and with nothing
        // shown the loop does not run.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = Math.max(first, 0); i <= last; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                holders.add(holder);
            }
        }
        return holders;
    }

    /**
     * Holders that are not IDelegate are skipped, and holders scrolled off screen miss the code
     * entirely.
     */
    private void dispatchLifecycle(int what) {
        for (RecyclerView.ViewHolder holder : visibleHolders()) {
            if (holder instanceof IDelegate) {
                IDelegate.LifecycleDispatcher.dispatch((IDelegate) holder, what);
            }
        }
    }
}
