/*
 * Persists the most recent search terms in a private preferences file and keeps an in-memory list
 * in step with it. Every change writes slots through saveLog, then reload rebuilds mLogs from the
 * stored slots, so the preferences are what counts and mLogs is only a snapshot of them. Adding a
 * term moves an existing copy to the front and posts a SearchEventMarker on the default EventBus;
 * deleting alone posts nothing.
 */
package com.zaltatro.moe.search.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.search.event.SearchEventMarker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Keeps up to `capacity` (5) recent search terms, newest in slot 0, stored under keys mSearch_Log0 to
 * mSearch_Log4; mLogs mirrors the non-empty slots in slot order.
 */
public class SearchHistory {
    private static SearchHistory instance;
    private final SharedPreferences mSharePre;
    private final Context mContext;
    private int capacity = 5;
    private ArrayList<String> mLogs =  new ArrayList<>(capacity);
    private SearchHistory(){
        mContext = MyApplication.getContext();
        mSharePre = mContext.getSharedPreferences("mSearchLog",
                Context.MODE_PRIVATE);
        KGLog.d("SearchLogUtil", String.valueOf(mLogs.size()));
        reload();
    }
    private synchronized void reload() {
        // Empty slots are skipped, so a gap in storage does not appear in mLogs even though the
        // stored slot stays empty.
        mLogs.clear();
        for(int i=0; i<capacity; ++i){
            String log = getLog(i);
            if(!"".equals(log)) mLogs.add(log);
        }
    }

    public static SearchHistory getInstance(){
        if (instance == null) instance = new SearchHistory();
        return instance;
    }

    private String keyFor(int i){
        return "mSearch_Log"+i;
    }

    public boolean isFull(){
        return mLogs.size() == capacity;
    }

    public synchronized ArrayList<String> addLog(String log){
        KGLog.d("log","addLog:"+log);
        // An empty term returns the current list without writing anything or posting an event.
        if(log.isEmpty()) return mLogs;
        boolean contains = mLogs.contains(log);
        // For a duplicate, its slot is deleted so later entries close up, and the recursive call
        // then inserts it at slot 0. For example, with ["a","b","c"], adding "b" first gives
        // ["a","c"], then ["b","a","c"].
        if(contains){
            int index = -1;
            for(int i =0; i<mLogs.size(); ++i){
                if(mLogs.get(i).equals(log)) {
                    index = i;
                    break;
                }
            }
            deleteLog(index);
            addLog(log);
            return mLogs;
        }
        // Shift stored entries one slot down so the new entry goes to slot 0
        if(isFull()) {
            // Copies run from the top slot down, so each value is read before its slot is
            // overwritten; the entry that was in the last slot is dropped.
            for (int i = mLogs.size() - 1; i > 0; --i)
                saveLog(i, getLog(i-1));

            saveLog(0, log);
        }else{
            // Starts at capacity - 2 so the highest move is slot 3 to slot 4 and nothing is written
            // past the last slot.
            for (int i = capacity - 2; i > -1; --i) {
                KGLog.d("log",i+""+(!isSlotEmpty(i)));
                if(!isSlotEmpty(i)) {
                    KGLog.d("log",i+"有记录");
                    saveLog(i + 1, getLog(i));
                }
            }
            saveLog(0, log);
        }
        reload();
        EventBus.getDefault().post(new SearchEventMarker());
        KGLog.d("log","addLog"+log+"结束:"+mLogs.toString());
        return mLogs;
    }

    public synchronized ArrayList<String> deleteLog(int position){
        KGLog.d("log","deleteLog:"+position);
        // If a stored entry follows the position, every later entry moves down one and the last
        // slot in the list is cleared; otherwise only the position is cleared. For example,
        // deleting slot 0 of ["a","b"] writes "b" to slot 0 and "" to slot 1.
        if(position+1<mLogs.size()&&!isSlotEmpty(position+1)){
            for(int i = position+1; i<mLogs.size(); ++i){
                saveLog(i-1, getLog(i));
            }
            saveLog(mLogs.size()-1, "");
        }else{
            saveLog(position, "");
        }
        reload();
        KGLog.d("log","deleteLog"+position+"结束:"+mLogs.toString());
        return mLogs;
    }

    private boolean isSlotEmpty(int i) {
        return mSharePre.getString(keyFor(i), "").equals("");
    }


    private synchronized void saveLog(int i, String log){
        KGLog.d("log","setLog:"+log);
        SharedPreferences.Editor edit = mSharePre.edit();
        edit.putString(keyFor(i), log);
        // commit writes to storage before returning, so the reload that follows each change reads
        // the values just saved.
        edit.commit();
    }
    private  String getLog (int i){
        return mSharePre.getString(keyFor(i), "");
    }

    /**
     * Returns the live list object, which every reload clears and refills in place.
     */
    public ArrayList<String> getLogs() {
        return mLogs;
    }
}
