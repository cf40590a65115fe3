/*
 * Fetches ACK configuration from a server on a background HandlerThread and fans it out:
 * per-service AckResponse objects go to ResultCallbacks keyed by service id, and dynamic HostEntry
 * lists go to HostListeners. Call start() before anything else runs, because it creates the
 * handler on the thread's looper and posts ON_INIT, which loads cached data for the current
 * network and schedules a network check. That check leads to REQUEST_ACK_DATA, which throttles per
 * network and reschedules itself every interval, then to DO_REQUEST_ACK, which does the actual
 * request. Connectivity broadcasts update the network name and re-dispatch cached data, and the
 * built-in callback for service 10000 rebuilds the server address list that requests use.
 */
package com.zaltatro.fanxing.core.ack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.entity.AckReply;
import com.zaltatro.fanxing.core.ack.entity.AckResponse;
import com.zaltatro.fanxing.core.ack.entity.HostEntry;
import com.zaltatro.fanxing.core.ack.entity.NetworkState;
import com.zaltatro.fanxing.core.ack.storage.AckStorage;
import com.zaltatro.fanxing.core.ack.timer.AckTimerManager;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACK管理类
 * 请求ack数据，并分发各服务配置与动态域名配置
 */
public class AckManager {
    private static final String TAG = "AckManager";

    /** Handler消息类型 */
    private static final class MsgWhat {
        /**
         * Message codes handled by AckHandler; every step below runs on the single handler thread,
         * so the handlers never overlap each other.
         */
        static final int DO_CHECK_NETWORK = 101;
        static final int REQUEST_ACK_DATA = 102;
        static final int DO_REQUEST_ACK = 103;
        static final int ON_NETWORK_CHANGED = 104;
        static final int ON_INIT = 105;
    }

    private static final class DefaultService {
        /** ack服务地址列表对应的服务号 */
        static final int SERVICE = 10000;
    }

    /**
     * Read once at class load, while isServerStopped() reads AppConfig each time it is called.
     */
    private static final long defaultInterval = AppConfig.getAckInterval();
    //核心处理器
    private AckHandler mHandler;
    //简要通知列表
    private final Object mListenerLock = new Object();
    //详细通知列表
    private final Object mCallbackLock = new Object();
    //简要通知列表
    private List<HostListener> mListeners;
    //详细通知列表
    private Map<Integer, List<ResultCallback>> mCallbacks;
    //网络状态
    private NetworkState mNetworkState;
    //最近一次下发
    private final Object mHostLock = new Object();
    /**
     * Candidate ACK servers in order; handleAckRequest always uses index 0 and drops it after a
     * failed request.
     */
    private List<String> mHosts = new ArrayList<>();
    //按网络名记录的最近一次ack网络请求时间
    private Map<String, Long> mLastRequestTimes = new HashMap<>();
    /**
     * Created lazily on the first request made while the network is available.
     */
    private AckRequester mRequester;
    /**
     * Expiry time from the last response for service 10000 that had groups; getIntervalSeconds
     * uses it only when it exceeds the default.
     */
    private long mServerInterval;
    /**
     * Incremented on each failed request and reset only in onNetworkChanged, so it caps the 60 s
     * retries per network.
     */
    private int mFailCount;
    /** ack服务器的默认回调 */
    private ResultCallback mAckCallback = new ResultCallback() {
        @Override
        public void onResult(AckResponse response) {
            // Each non-empty host is kept as is, or as host:port for a positive port other than 80
            // (for example host h with port 8080 gives h:8080, port 0 gives h).
            List<String> hostList = new ArrayList<>();
            if (response != null && response.groups != null) {
                for (AckResponse.Group group : response.groups) {
                    if (group != null && group.addresses != null) {
                        for (AckResponse.Address address : group.addresses) {
                            if (address != null && !TextUtils.isEmpty(address.host)) {
                                String host = address.host;
                                if (address.port != 80 && address.port > 0) {
                                    host = host + ":" + address.port;
                                }
                                hostList.add(host);
                            }
                        }
                    }
                }
            }
            //add default ack server IP
            hostList.add(AppConfig.getDefaultAckServer());

            //add default backup server IP
            String backup = AppConfig.getBackupAckServers();
            // The backup setting is a comma-separated list, and its items are appended after the
            // default server in the same order.
            if (!TextUtils.isEmpty(backup)) {
                String[] backupServers = backup.split(",");
                for (String item : backupServers) {
                    hostList.add(item);
                }
            }
            LogUtil.info(TAG, "Ack服务可用地址列表: " + hostList);
            // The whole list is replaced under mHostLock because handleAckRequest reads and trims
            // it under the same lock.
            synchronized (mHostLock) {
                if (!hostList.isEmpty()) {
                    mHosts.clear();
                    mHosts.addAll(hostList);
                }
                if (response != null && response.groups != null) {
                    mServerInterval = response.expireTime;
                }
            }
        }
    };

    /**
     * Starts at construction time, so the first request counts as active even before
     * updateActiveTime is called.
     */
    private volatile long mLastActiveTime = System.currentTimeMillis();
    private HandlerThread mHandlerThread;
    /**
     * Volatile because the broadcast receiver writes it and the handler thread reads it; it falls
     * back to "default" when no name is available.
     */
    private volatile String mCurNetworkName;

    private AckManager() {
        mListeners = new ArrayList<>();
        mCallbacks = new HashMap<>();
        mHandlerThread = new HandlerThread("AckManager");
        mHandlerThread.start();
        mCurNetworkName = NetworkUtils.getNetworkName(AppContext.getContext());
        if (TextUtils.isEmpty(mCurNetworkName)) {
            mCurNetworkName = "default";
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered here, but it forwards changes only after start() has created
        // mHandler; earlier changes just update the name.
        AppContext.getContext().registerReceiver(mNetworkReceiver, filter);
        // The built-in callback turns every service-10000 response, cached or fresh, into the
        // server list and interval.
        registerCallback(DefaultService.SERVICE, mAckCallback);
    }

    private static class InstanceHolder {
        private static final AckManager INSTANCE = new AckManager();
    }

    public static AckManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface HostListener {
        void onHostsUpdated(List<HostEntry> hosts);
    }

    public interface ResultCallback {
        void onResult(AckResponse response);
    }

    public void start() {
        // mHandler must exist before the sub-managers start, and ON_INIT must run before any
        // request, because onInit creates mNetworkState.
        mHandler = new AckHandler(mHandlerThread.getLooper());
        AckServiceManager.getInstance().start();
        AckDomainManager.getInstance().start();
        AckDynamicManager.getInstance().start();
        mHandler.sendEmptyMessage(MsgWhat.ON_INIT);
    }

    public static boolean isServerStopped() {
        return AppConfig.getAckInterval() <= 0;
    }

    private void recordRequestTime(String network) {
        mLastRequestTimes.put(network, System.currentTimeMillis());
    }

    private long getLastRequestTime(String network) {
        Long last = mLastRequestTimes.get(network);
        if (last != null) {
            return last;
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when this network has never been requested or the interval has passed; otherwise
     * it returns the time left plus one second. Example: with a 300 s interval and the last
     * request 100 s ago, it returns 300000 - 100000 + 1000 = 201000 ms.
     */
    private long getRetryDelay(String network) {
        // 如果上次请求时间为0, 说明先前并没有请求过, 立即重试
        long last = getLastRequestTime(network);
        if (last > 0) {
            long now = System.currentTimeMillis();
            // 如果离上次请求时间太近, 那么等到间隔结束后再试
            long internal = now - last;
            long interval = getIntervalSeconds() * 1000;
            if (internal > 0 && interval > 0 && internal < interval) {
                // 利用差值来求出需要等待的毫秒数
                return interval - internal + 1000;
            }
        }
        return 0;
    }

    /**
     * The larger of the server value and the default wins, so a server value of 0 or smaller falls
     * back to the default.
     */
    private long getIntervalSeconds() {
        // 考虑服务器返回的0的情况
        return mServerInterval > defaultInterval ? mServerInterval : defaultInterval;
    }

    public void addListener(HostListener listener) {
        synchronized (mListenerLock) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Callbacks are kept per service id and never duplicated; a list is created on the first
     * registration for an id.
     */
    public void registerCallback(int serviceId, ResultCallback callback) {
        synchronized (mCallbackLock) {
            List<ResultCallback> list = mCallbacks.get(serviceId);
            if (list == null) {
                list = new ArrayList<>();
                mCallbacks.put(serviceId, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    /**
     * Listeners are called while mListenerLock is held, so they run on the caller's thread, and
     * addListener from another thread waits until they return.
     */
    public void notifyHostListeners(List<HostEntry> entries) {
        synchronized (mListenerLock) {
            if (mListeners != null) {
                for (HostListener listener : mListeners) {
                    if (listener != null) {
                        listener.onHostsUpdated(entries);
                    }
                }
            }
        }
    }

    /**
     * Callbacks run while mCallbackLock is held; a service id with no registrations is ignored.
     */
    public void dispatchResult(int serviceId, AckResponse result) {
        synchronized (mCallbackLock) {
            if (mCallbacks != null) {
                List<ResultCallback> list = mCallbacks.get(serviceId);
                if (list != null) {
                    for (ResultCallback callback : list) {
                        callback.onResult(result);
                    }
                }
            }
        }
    }

    /**
     * Returns false without calling the failure hooks when the network is unavailable; only a
     * reply that is missing or has status other than 1 calls them.
     */
    private boolean requestAck(String network, String uip) {
        boolean requestSuccess = false;
        if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            if (mRequester == null) {
                mRequester = new AckRequester();
            }
            AckReply reply = mRequester.request(mNetworkState, uip);
            if (reply != null && reply.status == 1) {
                requestSuccess = true;
                // Passed to merge so the cache can treat data from a new server address
                // differently.
                boolean addressChanged;
                // When the reply address differs from the one held, it replaces the state and is
                // saved under the current network name. addressChanged tells merge that the address
                // changed.
                if (reply.ip == mNetworkState.getIp() && reply.port == mNetworkState.getPort()) {
                    addressChanged = false;
                } else {
                    mNetworkState.setIp(reply.ip);
                    mNetworkState.setPort(reply.port);
                    AckStorage.saveAddress(mCurNetworkName, reply.ip, reply.port);
                    addressChanged = true;
                }
                List<AckResponse> responses = null;
                List<HostEntry> hosts = null;
                // A JSON error stops parsing at that point, so merge may receive partial lists or
                // null for the part not yet parsed.
                try {
                    if (!TextUtils.isEmpty(reply.ackDataJson)) {
                        JSONArray jsonArray = new JSONArray(reply.ackDataJson);
                        responses = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            if (item != null) {
                                LogUtil.debug(TAG, "request ACK data service : " + item.toString());
                                responses.add(new AckResponse(item.toString()));
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(reply.dynamicHostsJson)) {
                        JSONArray jsonArray = new JSONArray(reply.dynamicHostsJson);
                        hosts = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            if (item != null) {
                                LogUtil.debug(TAG, "request ACK dynamic host : " + item.toString());
                                hosts.add(new HostEntry(item.toString()));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<HostEntry> acceptHosts = new ArrayList<>();
                List<AckResponse> acceptedResponses = new ArrayList<>();
                // merge fills acceptHosts and acceptedResponses with the items to apply; only
                // those are written into mNetworkState and sent out.
                AckCacheManager.getInstance().merge(network, hosts, responses, addressChanged, acceptHosts, acceptedResponses);
                List<HostEntry> entries = new ArrayList<>();
                for (HostEntry host : acceptHosts) {
                    mNetworkState.putHost(host.host, host.port);
                    entries.add(host);
                }
                // Listeners are notified even when nothing was accepted, in which case they get an
                // empty list.
                notifyHostListeners(entries);
                for (AckResponse response : acceptedResponses) {
                    // The service timestamp is recorded before dispatch, so a callback already
                    // sees the updated state.
                    mNetworkState.putServiceTimestamp(response.serviceId, response.timestamp);
                    dispatchResult(response.serviceId, response);
                }
            } else {
                LogUtil.debug(TAG, "got ack data failed");
                AckDomainManager.getInstance().onAckFailed();
                AckDynamicManager.getInstance().onAckFailed();
                AckServiceManager.getInstance().onAckFailed();
            }
        }
        return requestSuccess;
    }

    private class AckHandler extends Handler {
        public AckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MsgWhat.ON_NETWORK_CHANGED:
                    onNetworkChanged();
                    break;
                case MsgWhat.ON_INIT:
                    onInit();
                    break;
                case MsgWhat.REQUEST_ACK_DATA:
                    requestAckData();
                    break;
                case MsgWhat.DO_REQUEST_ACK:
                    handleAckRequest();
                    break;
                case MsgWhat.DO_CHECK_NETWORK:
                    checkNetwork();
                    break;
                default:
                    break;
            }
        }

        /**
         * 检查网络，取得ack数据
         */
        private void checkNetwork() {
            if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                mHandler.sendEmptyMessage(MsgWhat.REQUEST_ACK_DATA);
            }
        }

        /**
         * Removing pending REQUEST_ACK_DATA messages before posting again keeps only one scheduled
         * timer, however often this is triggered.
         */
        private void requestAckData() {
            // 距上次请求太近时延后请求, 否则按间隔安排下一次并立即请求
            long retryDelay = getRetryDelay(mCurNetworkName);
            long interval = getIntervalSeconds() * 1000;
            if (retryDelay > 0) {
                LogUtil.debug(TAG, "get ack too soon, wait for " + retryDelay);
                mHandler.removeMessages(MsgWhat.REQUEST_ACK_DATA);
                mHandler.sendEmptyMessageDelayed(MsgWhat.REQUEST_ACK_DATA, retryDelay);
            } else {
                mHandler.removeMessages(MsgWhat.REQUEST_ACK_DATA);
                // A successful pass schedules the next periodic pass one interval later and runs
                // the request now.
                mHandler.sendEmptyMessageDelayed(MsgWhat.REQUEST_ACK_DATA, interval);
                mHandler.sendEmptyMessage(MsgWhat.DO_REQUEST_ACK);
            }
        }

        /**
         * 根据一定逻辑进行ack的请求操作
         */
        private void handleAckRequest() {
            if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                return;
            }
            // When the configured interval is 0 or below, pending requests are dropped and nothing
            // else is scheduled from here.
            if (isServerStopped()) {
                LogUtil.debug(TAG, "server stopped ack service");
                mHandler.removeMessages(MsgWhat.DO_REQUEST_ACK);
                return;
            }
            long time = System.currentTimeMillis();
            boolean isActive;
            // The network counts as active if updateActiveTime was called within one interval, or
            // if the stored time is 0 or less; otherwise no request is made.
            if (mLastActiveTime <= 0 || (time - mLastActiveTime) <= (getIntervalSeconds() * 1000)) {
                isActive = true;
            } else {
                isActive = false;
            }
            LogUtil.debug(TAG, "is network active? " + isActive);
            if (isActive) {
                // The time is recorded before the request, so getRetryDelay throttles even when
                // the request fails.
                recordRequestTime(mCurNetworkName);
                mHandler.removeMessages(MsgWhat.DO_REQUEST_ACK);
                String uip = null;
                synchronized (mHostLock) {
                    if (mHosts != null && mHosts.size() > 0) {
                        uip = mHosts.get(0);
                    }
                }
                LogUtil.debug(TAG, "getting ack list, mCurNetworkName is " + mCurNetworkName + ", server is "
                        + uip);
                // On failure the first server is removed so the next attempt uses the next one;
                // for example [A, D, B] becomes [D, B]. Retries come every 60 s only while
                // mFailCount is below 3, so there are at most two per network change.
                if (!getInstance().requestAck(mCurNetworkName, uip)) {
                    mFailCount++;
                    if (mFailCount < 3) {
                        sendEmptyMessageDelayed(MsgWhat.DO_REQUEST_ACK, 60 * 1000);
                    }
                    synchronized (mHostLock) {
                        if (mHosts != null && mHosts.size() > 0) {
                            mHosts.remove(0);
                        }
                    }
                }
                // Runs after every active attempt, whether it succeeded or not.
                AckTimerManager.getInstance().reset();
            }
        }

        /**
         * 网络发生变化的处理方法
         */
        private void onNetworkChanged() {
            // Clearing mFailCount gives the new network its own retry allowance.
            AckTimerManager.getInstance().reset();
            mFailCount = 0;
            // The shared state object is renamed rather than rebuilt, then the cached data for the
            // new name is dispatched and saved.
            mNetworkState.setNetworkName(mCurNetworkName);
            dispatchCache(mNetworkState, true);
            saveEntity(mNetworkState);
            persistEntity(mNetworkState);
            LogUtil.debug(TAG, "Network Changed , Current Network = " + mCurNetworkName);
            // The 2 s delay leads to DO_CHECK_NETWORK, which starts requests only if the network
            // is then available.
            sendEmptyMessageDelayed(MsgWhat.DO_CHECK_NETWORK, 2000);
        }

        /**
         * 初始化调用的处理方法
         */
        private void onInit() {
            // The cache must be initialised before the first NetworkState is built and read from
            // it.
            AckCacheManager.getInstance().init();
            mNetworkState = new NetworkState(mCurNetworkName);
            dispatchCache(mNetworkState, true);
            saveEntity(mNetworkState);
            persistEntity(mNetworkState);
            sendEmptyMessageDelayed(MsgWhat.DO_CHECK_NETWORK, 2000);
        }

        /**
         * 从缓存中读取ack名单和动态域名配置，并通知对应的回调
         */
        private void dispatchCache(NetworkState entity, boolean entryPoint) {
            // The boolean is passed straight through to the cache manager for both services and
            // hosts.
            Map<Integer, String> map = AckCacheManager.getInstance().getCachedServices(entity, entryPoint);
            if (map != null) {
                for (int key : map.keySet()) {
                    String info = map.get(key);
                    LogUtil.info(TAG, "Network Change to " + entity.getNetworkName() + ", Cache service(" + key + ") , cache=" + info);
                    // Service 10000 is dispatched even with empty cache text so mAckCallback still
                    // rebuilds the server list from the default and backup servers.
                    if (!TextUtils.isEmpty(info) || key == DefaultService.SERVICE) {
                        AckResponse response = new AckResponse(info);
                        dispatchResult(key, response);
                    }
                }
            }
            List<HostEntry> entries = AckCacheManager.getInstance().getCachedHosts(entity, entryPoint);
            LogUtil.info(TAG, "从缓存中读取动态域名配置: " + entries);
            // Unlike requestAck, listeners are not called when the cache has no hosts.
            if (entries != null && entries.size() > 0) {
                notifyHostListeners(entries);
            }
        }
    }

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a name that differs from the current one posts ON_NETWORK_CHANGED; a null name
            // is ignored and the old name is kept.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                String newNetwork = NetworkUtils.getNetworkName(AppContext.getContext());
                if (newNetwork != null && !newNetwork.equals(mCurNetworkName)) {
                    mCurNetworkName = newNetwork;
                    AckHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(MsgWhat.ON_NETWORK_CHANGED);
                    }
                }
            }
        }
    };

    private void saveEntity(NetworkState entity) {
        if (entity == null) {
            return;
        }
        AckCacheManager.getInstance().save(entity);
    }

    private void persistEntity(NetworkState entity) {
        if (entity == null) {
            return;
        }
        AckStorage.save(mNetworkState);
    }

    /**
     * Each call both marks activity and asks for a request, and requestAckData throttles that
     * request by the per-network interval.
     */
    public void updateActiveTime(long time) {
        mLastActiveTime = time;
        AckHandler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MsgWhat.REQUEST_ACK_DATA);
        }
    }
}
