/*
 * Records whether the app's first day of use led to entering a live room or a mobile live room: at
 * all, by a logged-in user, and by users who registered that day. Each fact is persisted in
 * SharedPreferences. The single enum instance loads saved state in its constructor, so
 * AppContext's application must exist before INSTANCE is first used. appStart stamps the first
 * start time once; after that, userRegister and the two enter methods record only while the
 * current time falls on that same local day, and the stamp is never reset. Two push type strings
 * are stored alongside, independent of the first-day state.
 */
package com.zaltatro.fanxing.common.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;

public enum Constant {
    INSTANCE;

    public static final long DEFAULT_INVAILD_VALUE = -1;
    /**
     * Cap checked before adding a registered user; because the test is size() > 100, the list can
     * still grow to 101 entries.
     */
    public static final int DEFAUT_MAX_SIZE = 100;
    public static final int TYPE_ENTER_LIVE_ROOM = 1;
    public static final int TYPE_ENTER_MOBILE_LIVE_ROOM = 2;
    public static final String KEY_PUSH_TYPE = "KEY_PUSH_TYPE";
    public static final String KEY_PUSH_KEEP_TYPE = "KEY_PUSH_KEEP_TYPE";
    /**
     * 86,400,000 ms; used both by the day-window check and to turn a local timestamp into a day
     * index.
     */
    public static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;
    public static final int SECONDS_IN_DAY = 24 * 60 * 60;
    public static final String KEY_FIRST_START_TIME = "KEY_FIRST_START_TIME";
    public static final String KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM = "KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM";
    public static final String KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM = "KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM";
    public static final String KEY_FIRST_START_REGISTER_USER = "KEY_FIRST_START_REGISTER_USER";
    public static final String KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER = "KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER";
    public static final String KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER = "KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER";
    public static final String KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER = "KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER";
    public static final String KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER = "KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER";
    /**
     * DEFAULT_INVAILD_VALUE (-1) means appStart has never run, and it makes every recording method
     * return early.
     */
    private long mFirstStartTime = DEFAULT_INVAILD_VALUE; // 首次打开时时间，精确到毫秒

    private boolean mUploadFirstStartLiveRoom = false; // 首次打开时是否进入直播间
    private boolean mUploadFirstStartMobileLiveRoom = false; // 首次打开时是否进入mobilelive
    /**
     * Ids kept in insertion order without duplicates, persisted as a JSON array string such as
     * [1001,1002].
     */
    private ArrayList<Long> mFirstStartRegisterUsers = new ArrayList<Long>(); // 首次打开注册用户
    private ArrayList<Long> mFirstStartRegisterUploadLiveRoomUsers = new ArrayList<Long>(); // 首次打开注册用户并上报进直播间
    private ArrayList<Long> mFirstStartRegisterUploadMobileLiveRoomUsers = new ArrayList<Long>(); // 首次打开注册用户并上报进MobileLive
    /**
     * Persisted as a boolean under KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER.
     */
    private boolean mUploadFirstStartLoginLiveRoom = false; // 首次打开时是否进入直播间 并上报登录
    private boolean mUploadFirstStartLoginMobileLiveRoom = false; // 首次打开时是否进入mobilelive 并上报登录

    private Context mContext;

    private Constant(){
        mContext = AppContext.getApplication();
        // The casts rely on the stored types matching the defaults given here: Long, Boolean and
        // String.
        mFirstStartTime = (Long)SharedPreferencesUtil.get(mContext, KEY_FIRST_START_TIME, DEFAULT_INVAILD_VALUE);
        mUploadFirstStartLiveRoom = (Boolean)SharedPreferencesUtil.get(mContext, KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM, false);
        mUploadFirstStartMobileLiveRoom = (Boolean)SharedPreferencesUtil.get(mContext, KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM, false);
        // When the saved first day is not today, the per-user lists and the logged-in flags are
        // removed from storage and their fields keep their empty defaults; the two plain
        // enter-room flags and the start time itself are kept.
        if (mFirstStartTime != DEFAULT_INVAILD_VALUE && !isSameDayOfMillis(mFirstStartTime, System.currentTimeMillis())){
            // 跨天不处理
            SharedPreferencesUtil.remove(mContext, KEY_FIRST_START_REGISTER_USER);
            SharedPreferencesUtil.remove(mContext, KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER);
            SharedPreferencesUtil.remove(mContext, KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER);
            SharedPreferencesUtil.remove(mContext, KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER);
            SharedPreferencesUtil.remove(mContext, KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER);
        } else {
            // Same day, or never started: rebuild the lists from their JSON strings; an empty or
            // unparsable string yields an empty list.
            String strFirstStartUsers = (String)SharedPreferencesUtil.get(mContext, KEY_FIRST_START_REGISTER_USER, "");
            mFirstStartRegisterUsers.addAll(getLongArrayFromString(strFirstStartUsers));

            String strFirstStartRegisterUploadLiveRoomUsers = (String)SharedPreferencesUtil.get(mContext, KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER, "");
            String strFirstStartRegisterUploadMobileLiveRoomUsers = (String)SharedPreferencesUtil.get(mContext, KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER, "");
            mFirstStartRegisterUploadLiveRoomUsers.addAll(getLongArrayFromString(strFirstStartRegisterUploadLiveRoomUsers));
            mFirstStartRegisterUploadMobileLiveRoomUsers.addAll(getLongArrayFromString(strFirstStartRegisterUploadMobileLiveRoomUsers));

            mUploadFirstStartLoginLiveRoom = (Boolean)SharedPreferencesUtil.get(mContext, KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER, false);
            mUploadFirstStartLoginMobileLiveRoom = (Boolean)SharedPreferencesUtil.get(mContext, KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER, false);
        }
    }

    /**
     * 打开app
     */
    public void appStart(){
        // Only the very first call writes; later launches keep the original stamp, so the
        // recording window is the install's first local day.
        if (mFirstStartTime == DEFAULT_INVAILD_VALUE){
            // 第一次打开
            mFirstStartTime = System.currentTimeMillis();
            SharedPreferencesUtil.put(mContext, KEY_FIRST_START_TIME, mFirstStartTime);
        }
    }

    /**
     * 用户注册
     */
    public void userRegister(long userId) {
        // Example: with a first start at 23:50 local time, a registration at 00:10 the next day is
        // ignored.
        if (mFirstStartTime == DEFAULT_INVAILD_VALUE || !isSameDayOfMillis(mFirstStartTime, System.currentTimeMillis())) {
            // 如果不是同一天，不处理
            return;
        }
        if (mFirstStartRegisterUsers.size() > DEFAUT_MAX_SIZE){
            return;
        }
        // Duplicate ids are ignored, so the stored string changes only when a new id is added.
        if(!mFirstStartRegisterUsers.contains(userId)){
            mFirstStartRegisterUsers.add(userId);
            SharedPreferencesUtil.put(mContext, KEY_FIRST_START_REGISTER_USER, getStringFromLongArray(mFirstStartRegisterUsers));
        }
    }

    /**
     * Shared by both enter methods: type 1 updates the live-room fields, type 2 the mobile-live
     * fields, and any other value does nothing once past the day check.
     */
    private void doEnterRoom(int type){
        if (mFirstStartTime == DEFAULT_INVAILD_VALUE || !isSameDayOfMillis(mFirstStartTime, System.currentTimeMillis())) {
            // 如果不是同一天，不处理
            return;
        }
        if (type == TYPE_ENTER_LIVE_ROOM){
            // 首次打开，进入直播间
            if (!mUploadFirstStartLiveRoom){
                // Each flag is written to storage only on its change from false to true, so repeat
                // entries on the same day cause no write.
                mUploadFirstStartLiveRoom = true;
                SharedPreferencesUtil.put(mContext, KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM, true);
            }
            // 首次打开，登录用户，进入直播间
            if (UserInfoManager.isLogin()){
                // Any logged-in user sets the logged-in flag; the user is also added to the
                // register-and-enter list only if userRegister recorded that id today.
                long userId = UserInfoManager.getUserId();
                if (!mUploadFirstStartLoginLiveRoom){
                    // 首次打开，登录用户，进入直播间
                    mUploadFirstStartLoginLiveRoom = true;
                    SharedPreferencesUtil.put(mContext, KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER, true);
                }
                // 首次打开注册用户，登录用户，进入直播间
                if (mFirstStartRegisterUsers.contains(userId) && !mFirstStartRegisterUploadLiveRoomUsers.contains(userId)){
                    // Checking both lists adds each id once; an entry made before userRegister was
                    // called for that id is not counted.
                    mFirstStartRegisterUploadLiveRoomUsers.add(userId);
                    SharedPreferencesUtil.put(mContext, KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER, getStringFromLongArray(mFirstStartRegisterUploadLiveRoomUsers));
                }
            }
        } else if (type == TYPE_ENTER_MOBILE_LIVE_ROOM){
            // 首次打开，进入mobilelive
            if (!mUploadFirstStartMobileLiveRoom){
                mUploadFirstStartMobileLiveRoom = true;
                SharedPreferencesUtil.put(mContext, KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM, true);
            }
            // 首次打开，登录用户，进入mobilelive
            if (UserInfoManager.isLogin()){
                long userId = UserInfoManager.getUserId();
                if (!mUploadFirstStartLoginMobileLiveRoom){
                    // 首次打开，登录用户，进入mobilelive
                    mUploadFirstStartLoginMobileLiveRoom = true;
                    SharedPreferencesUtil.put(mContext, KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER, true);
                }
                // 首次打开注册用户，登录用户，进入mobilelive
                if (mFirstStartRegisterUsers.contains(userId) && !mFirstStartRegisterUploadMobileLiveRoomUsers.contains(userId)){
                    // Mirrors the live-room branch for mobile live, using its own list and keys.
                    mFirstStartRegisterUploadMobileLiveRoomUsers.add(userId);
                    SharedPreferencesUtil.put(mContext, KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER, getStringFromLongArray(mFirstStartRegisterUploadMobileLiveRoomUsers));
                }
            }
        }
    }

    /**
     * 进入直播间
     */
    public void enterLiveRoom(){
        doEnterRoom(TYPE_ENTER_LIVE_ROOM);
    }

    /**
     * 进入mobilelive
     */
    public void enterMobileLiveRoom(){
        doEnterRoom(TYPE_ENTER_MOBILE_LIVE_ROOM);
    }

    /**
     * 设置PushType
     */
    public void setPushType(String pushType){
        SharedPreferencesUtil.put(mContext, KEY_PUSH_TYPE, pushType);
    }

    /**
     * 返回pushType
     */
    public String getPushType(){
        return (String)SharedPreferencesUtil.get(mContext, KEY_PUSH_TYPE, "");
    }

    /**
     * The keep type uses its own key, separate from KEY_PUSH_TYPE; an unset value reads back as an
     * empty string.
     */
    public void setPushKeepType(String pushKeepType){
        SharedPreferencesUtil.put(mContext, KEY_PUSH_KEEP_TYPE, pushKeepType);
    }

    public String getPushKeepType(){
        return (String)SharedPreferencesUtil.get(mContext, KEY_PUSH_KEEP_TYPE, "");
    }

    /**
     * Parses a JSON array of numbers such as "[7,9]" into the list [7, 9].
     */
    private ArrayList<Long> getLongArrayFromString(String str){
        ArrayList<Long> list = new ArrayList<Long>();
        if (str == null || TextUtils.isEmpty(str)){
            return list;
        }
        // If the string is not a JSON array the result is empty; if an element fails getLong
        // partway through, the ids read before it are still returned.
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++){
                list.add(array.getLong(i));
            }
        } catch (Exception e) {
            Logger.debug("getLongArrayFromString fail", String.valueOf(e));
        }
        return list;
    }

    private String getStringFromLongArray(ArrayList<Long> array){
        String str = "";
        // An empty or null list becomes "", which getLongArrayFromString reads back as an empty
        // list.
        if (array == null || array.isEmpty()){
            return str;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (Long id : array){
                // Null elements are dropped, so a list holding only nulls also serializes to "".
                if (id == null){
                    continue;
                }
                jsonArray.put(id);
            }
            if (jsonArray.length() != 0){
                str = jsonArray.toString();
            }
        } catch (Exception e) {
            Logger.debug("getStringFromLongArray fail", String.valueOf(e));
        }
        return str;
    }

    /**
     * Converts an instant to a day count in the device's current time zone by adding the zone
     * offset at that instant, daylight saving included, before dividing. Example at UTC+8: 16:00
     * UTC plus 8 hours is local midnight, so it counts as the next day.
     */
    private static long toDay(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
    }

    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        final long interval = ms1 - ms2;
        // The interval test first rules out stamps 24 hours or more apart, then the day indices
        // decide; 23:00 and 01:00 are only two hours apart but get different indices, so they are
        // not the same day.
        return interval < MILLIS_IN_DAY && interval > -1L * MILLIS_IN_DAY && toDay(ms1) == toDay(ms2);
    }
}
