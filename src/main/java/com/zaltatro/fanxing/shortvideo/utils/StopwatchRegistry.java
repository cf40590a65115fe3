/*
 * Holds named stopwatches and pauses or resumes them as a group. Each stopwatch adds the span of
 * every start-to-pause run to its total. pauseAll acts only on running watches, and resumeAll only
 * on paused ones.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import java.util.HashMap;
import java.util.Map;

public class StopwatchRegistry {

    private Map<String, Stopwatch> stopwatches = new HashMap<>();


    class Stopwatch {
        private long startTime;
        private long elapsedTime;
        /**
         * States change only forward from 0: start sets 1, pause sets 2.
         */
        private int state;  // 0:ready, 1:started, 2:paused


        public void start() {
            state = 1;
            // A fresh start time means time spent paused is never counted. For example, start at
            // 1000 and pause at 4000 adds 3000; restart at 10000 and pause at 12000 brings the
            // total to 5000.
            startTime = System.currentTimeMillis();
        }

        public int getState() {
            return state;
        }

        public void pause() {
            state = 2;
            long endTime = System.currentTimeMillis();
            // A zero or negative span, for instance after the clock moves back, adds nothing.
            if(endTime - startTime > 0){
                elapsedTime += (endTime - startTime);
            }
        }
    }


    public void pauseAll() {
        for (Map.Entry<String, Stopwatch> entry : stopwatches.entrySet()) {
            Stopwatch it = entry.getValue();
            // Skipping watches that are not running keeps a paused span from being counted twice.
            if(it != null && it.getState() == 1) {
                it.pause();
            }
        }
    }

    public void resumeAll() {
        for (Map.Entry<String, Stopwatch> entry : stopwatches.entrySet()) {
            Stopwatch it = entry.getValue();
            // Watches still in state 0 are left unstarted.
            if(it != null && it.getState() == 2) {
                it.start();
            }
        }
    }


    public void clear() {
        stopwatches.clear();
    }



}
