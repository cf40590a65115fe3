package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

/**
 * Panel side of the record control: which panel ({@link ISvRecordContract.Mode}) is open and
 * which tab ({@link ISvRecordContract.PagerMode}) is chosen.
 */
public interface RecordPanelControl {

    void showPage(int mode);

    int getPageMode();

    void closePanel();

    void switchMode(int state);
}
