/*
 * Fans lifecycle calls and memory-level notices out to the registered frames, in the order they
 * were added. Each dispatch walks the same ArrayList, so a frame that adds frames from inside a
 * callback makes the iteration throw ConcurrentModificationException. dispatchDestroy leaves the
 * list intact; clearFrames must be called to drop the references.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.frame.FrameLifecycle;

import java.util.ArrayList;
import java.util.List;

public class FrameDispatcher {
    private List<FrameLifecycle> frames = new ArrayList<>();

    public boolean addFrame(FrameLifecycle frame){
        // Uniqueness is by equals, so re-adding a frame returns false and it is never called twice
        // in one dispatch.
        if (frames.contains(frame)) return false;

        return frames.add(frame);
    }

    public void clearFrames(){
        frames.clear();
    }

    public void dispatchStart(){
        for (FrameLifecycle frame : frames) {
            frame.start();
        }
    }

    public void dispatchResume(){
        for (FrameLifecycle frame : frames) {
            frame.resume();
        }
    }

    public void dispatchPause(){
        for (FrameLifecycle frame : frames) {
            frame.pause();
        }
    }

    public void dispatchStop(){
        for (FrameLifecycle frame : frames) {
            frame.stop();
        }
    }

    public void dispatchDestroy(){
        for (FrameLifecycle frame : frames) {
            frame.destroy();
        }
    }

    public void dispatchMemoryLevel(int level){
        for (FrameLifecycle frame : frames) {
            frame.onMemoryLevel(level);
        }
    }
}
