/*
 * Tells the ad server when a broadcaster starts and ends a broadcast and keeps a running count of
 * how long it lasted. broadcastStart notifies the listener, posts broadcasterEnter with the
 * duration saved under "cost", and starts a HeartbeatTask that saves the seconds since start every
 * 30 seconds. broadcastEnd notifies the listener and posts broadcasterQuit, which on an OK status
 * stops the timer and sets the saved cost back to "0", so a duration not cleared by a successful
 * quit is sent with the next start. The value lives in SharedPreferences when prefs is set,
 * otherwise in a serialized file under the log directory.
 */
package com.sensetime.sensear;

import android.content.SharedPreferences;

import com.sensetime.sensear.device.AdApiClient;
import com.sensetime.sensear.info.InfoKeys;
import com.sensetime.sensear.utils.FileUtils;
import com.zaltatro.fanxing.core.common.logger.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SenseArClient for broadcaster
 */
public class SenseArBroadcasterClient extends SenseArClient {

    /**
     * Wall-clock start of the current broadcast in milliseconds; heartbeats subtract it from the
     * current time.
     */
    private long lastBroadcastStartMillis = 0;

    private AdApiClient serverManager = null;

    /**
     * Static and assigned elsewhere; while it is null, saveData and loadData use the file under
     * LogManager.LOG_DIR.
     */
    static SharedPreferences prefs;

    /**
     * Sent to the server with the quit request.
     */
    public int audienceCount;

    boolean broadcasting;


    public SenseArBroadcasterClient() {
        clientRender = new BroadcasterRender(this);
        if (serverManager == null) {
            serverManager = AdApiClient.getInstance();
        }
    }

    private void sendStopBroadcast() {
        if (null == serverManager) {
            return;
        }
        // Without an id no quit request is sent, so the timer and saved cost stay as they are.
        if (id == null) return;
        JSONObject object = new JSONObject();
        try {
            object.put(InfoKeys.BROADCASTER_ID, id);
            object.put(InfoKeys.CURRENT_AUDIENCE_COUNT, audienceCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = object.toString();
        // On an OK status, under the instance monitor, stops the timer, drops the heartbeat
        // reference so a task already running exits at its identity check, and resets the cost to
        // "0"; any other reply changes nothing.
        serverManager.broadcasterQuit(params, new AdApiClient.ObjectResultCallback() {
            @Override
            public void onResult(JSONObject json, int code) {
                try {
                    if (json != null) {
                        if ((json.getString(InfoKeys.STATUS)).equals("OK")) {
                            Logger.debug("SenseArBroadcaster", "sendStopBroadcast success");
                            synchronized (SenseArBroadcasterClient.this) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                if (heartbeatTask != null) {
                                    heartbeatTask = null;
                                }
                                saveData("cost", "0");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendBroadcasterInfo(String replayUrl) {
        if (id == null) return;
        // Duration saved by an earlier broadcast's heartbeats, or "0" after a successful quit.
        String lastBroadcastSecondsStr = loadData("cost", "0");

        // A previous heartbeat is cancelled so a restart does not leave two tasks saving; the
        // timer is reused and created as a daemon only when absent.
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        heartbeatTask = new HeartbeatTask();
        if (timer == null) {
            timer = new Timer(true);
        }
        lastBroadcastStartMillis = System.currentTimeMillis();
        // The first heartbeat runs at once, then every 30 000 ms; for example 100 s after start
        // the last save was at 90 s, storing "90".
        timer.schedule(heartbeatTask, 0, 30 * 1000);


        JSONObject object = new JSONObject();
        try {
            object.put(InfoKeys.BROADCASTER_ID, id);
            object.put("last_broadcast_seconds", lastBroadcastSecondsStr);
            object.put("replay_url", replayUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = object.toString();
        if (serverManager != null) {
            serverManager.broadcasterEnter(params, new AdApiClient.ObjectResultCallback() {
                @Override
                public void onResult(JSONObject json, int code) {
                    try {
                        if (json != null) {
                            if ((json.getString(InfoKeys.STATUS)).equals("OK")) {
                                Logger.debug("SenseArBroadcaster", "sendBroadcasterInfo success");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * With prefs set the value is stored under key; otherwise params alone is written as one
     * serialized String to LOG_DIR + "data", replacing what was there.
     */
    private void saveData(String key, String params){
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, params + "");
            editor.commit();
        } else {
            FileUtils.createDirectory(LogManager.LOG_DIR);
            String path = LogManager.LOG_DIR + "data";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(params);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (oos != null) {
                        oos.close();
                    } else {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads from prefs, or from the single string in the data file whatever the key; a missing
     * file or any read or cast failure yields defaultParams.
     */
    private String loadData(String key, String defaultParams){
        String last = null;
        if (prefs != null) {
            last = prefs.getString(key, defaultParams);

        } else {
            String path = LogManager.LOG_DIR + "data";
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path);
                ois = new ObjectInputStream(fis);
                last = (String) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    } else if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return last == null ? defaultParams : last;
    }

    /**
     * The listener is notified before the quit request is sent.
     */
    public void broadcastEnd() {
        broadcasting = false;
        if (clientListener != null) {
            clientListener.onStop();
        }
        sendStopBroadcast();

    }

    /**
     * The listener is notified before broadcasting is set and the heartbeat starts.
     */
    public void broadcastStart(String replayUrl) {
        if (clientListener != null) {
            clientListener.onStart();
        }
        broadcasting = true;
        sendBroadcasterInfo(replayUrl);

    }

    /**
     * Query whether the user can expose ads
     *
     */
    public void queryAdCapability(AdCapabilityListener listener) {
        // Passes the current id, which may still be null, to the server check.
        if (serverManager != null)
            serverManager.checkAdCapability(id, listener);
        else
            Logger.info("TAG", "mArServerManager is null");
    }

    /**
     * Listen to callback of querying ability of user ability to expose advertisement in video
     */
    public interface AdCapabilityListener {
        /**
         * Callback if request failed
         * @param errCode error code
         */
        void onFailure(int errCode);

        /**
         * Callback if request worked fine
         * @param adExposed whether ads can be exposed
         */
        void onSuccess(boolean adExposed);
    }


    HeartbeatTask heartbeatTask = null;

    Timer timer = null;

    private class HeartbeatTask extends TimerTask {
        public void run() {
            synchronized (SenseArBroadcasterClient.this) {
                // A task that has been replaced or cleared exits without saving.
                if (heartbeatTask != this) return;
                // Integer division truncates; for example a start 125 400 ms ago saves "125".
                long interval = (System.currentTimeMillis() - (long) lastBroadcastStartMillis) / 1000;
                saveData("cost", "" + interval);
            }
        }
    }
}
