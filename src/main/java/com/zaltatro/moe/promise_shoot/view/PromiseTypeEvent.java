package com.zaltatro.moe.promise_shoot.view;

/**
 * Asks the promise list of one dating type (0 coser, 1 photographer) to refresh.
 */
public class PromiseTypeEvent {

    private final int datingType;

    public PromiseTypeEvent(int datingType) {
        this.datingType = datingType;
    }

    public int getDatingType() {
        return datingType;
    }
}
