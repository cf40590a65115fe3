/*
 * Static helpers for the current user's local state. User and KGUserEntity objects are stored as
 * ObjectStore files, while session, user id and per-user flags live in shared preferences. The
 * money entity is held only in memory. Per-user preference keys are built from getUserID, so the
 * id must be saved before those flags mean anything for that user. Every entity getter builds a
 * new ObjectStore and loads again, and loginOut clears the session, id, money entity and
 * KGUserEntity.
 */
package com.zaltatro.moe.user;

import android.text.TextUtils;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.ObjectStore;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.utils.PostCache;
import com.zaltatro.moe.me.entity.MoneyEntity;
import com.zaltatro.moe.splash.entity.AppConfigEntity;

import java.util.Locale;

/**
 * 萌饭用户工具类
 */

public class MoeUserDao {
    private static final String SESSION_KEY = "moe_user_session";
    private static final String USER_ID_KEY = "moe_user_id";
    private static final String USER_RECENT_MESSAGE_TIME = "%s_recent_message_time";
    private static final String USER_REWARD_SUFFIX = "_reward";

    /**
     * In-memory only: null until setMoneyEntity is called, and reset by loginOut.
     */
    private static MoneyEntity sMoneyEntity;

    public static void setMoneyEntity(MoneyEntity moneyEntity) {
        sMoneyEntity = moneyEntity;
    }

    /**
     * Returns -1 when no money entity is loaded, so "unknown" can be told apart from a real zero
     * balance.
     */
    public static float getMacaron() {
        return sMoneyEntity != null ? sMoneyEntity.getMacaron() : -1;
    }

    public static MoneyEntity getMoneyEntity() {
        return sMoneyEntity;
    }

    /**
     * The entity is saved as given, even when null. For one fixed account id, a KGUserEntity built
     * from the app config's white-list session and id is also saved. That step is skipped when the
     * config has no white list.
     */
    public static void saveUserEntity(MoeUserEntity entity) {
        new ObjectStore<MoeUserEntity>(MyApplication.getContext(), MoeUserEntity.ObjectFileName).save(entity);
        // 白名单账号同时写入配置中的酷狗账号信息
        if (entity != null && TextUtils.equals(entity.getUserId(), "706568")) {
            AppConfigEntity.WhiteList whiteList = MyApplication.getInstance().getAppConfigEntity().getWhiteList();
            if (whiteList != null) {
                saveUserEntity(new KGUserEntity("http://images.example/icon/165/20200925/20200925222502716516.jpg", "",
                        "2", whiteList.getSession(), whiteList.getId(), "示例用户"));
            }
        }
    }

    /**
     * Reads from storage on every call; may return null when nothing is stored.
     */
    public static MoeUserEntity getMoeUserEntity() {
        return new ObjectStore<MoeUserEntity>(MyApplication.getContext(), MoeUserEntity.ObjectFileName).load(MoeUserEntity.class);
    }

    public static void saveUserEntity(KGUserEntity entity) {
        new ObjectStore<KGUserEntity>(MyApplication.getContext(), "KGUserEntity").save(entity);
    }

    public static void clearKGUserEntity() {
        // Clears by saving null under the same "KGUserEntity" file name that save and get use.
        new ObjectStore<KGUserEntity>(MyApplication.getContext(), "KGUserEntity").save(null);
    }

    public static KGUserEntity getKGUserEntity() {
        return new ObjectStore<KGUserEntity>(MyApplication.getContext(), "KGUserEntity").load(KGUserEntity.class);
    }

    /**
     * This and the identity checks below reload the entity each time and return false when the
     * entity or its identity is null. An identity that getIdentity creates empty from a level
     * string has all levels at 0, so it also yields false.
     */
    public static boolean isCoser() {
        MoeUserEntity userEntity = getMoeUserEntity();
        return userEntity != null && userEntity.getIdentity() != null && userEntity.getIdentity().getCoser() > 0;
    }

    public static boolean isIdentifiedNotCamerist() {
        MoeUserEntity userEntity = getMoeUserEntity();
        return userEntity != null && userEntity.getIdentity() != null && userEntity.getIdentity().isIdentifiedNotCamerist();
    }

    public static boolean isIdentified() {
        MoeUserEntity userEntity = getMoeUserEntity();
        return userEntity != null && userEntity.getIdentity() != null && userEntity.getIdentity().isIdentified();
    }

    /**
     * Checks the camerist level, not coser.
     */
    public static boolean isPhotoer() {
        MoeUserEntity userEntity = getMoeUserEntity();
        return userEntity != null && userEntity.getIdentity() != null && userEntity.getIdentity().getCamerist() > 0;
    }

    public static long getRecentMessageTime() {
        // Key is scoped by user id: for id "42" it is "42_recent_message_time". With no saved id
        // the key is "_recent_message_time". The stored value defaults to 0.
        String key = String.format(Locale.getDefault(), USER_RECENT_MESSAGE_TIME, getUserID());
        return SharedPrefsUtil.getSharedLong(MyApplication.getContext(), key, 0);
    }

    public static void setRecentMessageTime(long recentMessageTime) {
        String key = String.format(Locale.getDefault(), USER_RECENT_MESSAGE_TIME, getUserID());
        SharedPrefsUtil.putSharedLong(MyApplication.getContext(), key, recentMessageTime);
    }

    public static boolean isOpenPostReward() {
        // Key is, for example, "42_reward". Defaults to true when never written.
        String key = getUserID() + USER_REWARD_SUFFIX;
        return SharedPrefsUtil.getSharedBoolean(MyApplication.getContext(), key, true);
    }

    public static void setPostRewardOpened(boolean open) {
        String key = getUserID() + USER_REWARD_SUFFIX;
        SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(), key, open);
    }

    /**
     * Stores the raw string. getUserSession expects JSON for a Session object, and loginOut writes
     * "", which reads back as "".
     */
    public static void saveUserSession(String session) {
        SharedPrefsUtil.putSharedString(MyApplication.getContext(), SESSION_KEY, session);
    }

    /**
     * Parses the stored JSON and returns the Session id. Any failure returns "", including the
     * case where the JSON text is "null": fromJson then returns null and getId throws, and the
     * catch handles it.
     */
    public static String getUserSession() {
        String sessionJson = SharedPrefsUtil.getSharedString(MyApplication.getContext(), SESSION_KEY, "");
        if (TextUtils.isEmpty(sessionJson)) {
            return "";
        }
        try {
            Session session = GsonUtils.getGson().fromJson(sessionJson, Session.class);
            return session.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveUserID(String id) {
        SharedPrefsUtil.putSharedString(MyApplication.getContext(), USER_ID_KEY, id);
    }

    public static String getUserID() {
        return SharedPrefsUtil.getSharedString(MyApplication.getContext(), USER_ID_KEY, "");
    }

    /**
     * Returns 0 when there is no id, a non-numeric id, or one that overflows int (for example
     * "3000000000").
     */
    public static int getUserIntegerID() {
        if (TextUtils.isEmpty(getUserID())) {
            return 0;
        }
        try {
            return Integer.parseInt(getUserID());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void loginSuccsess() {
        MyApplication.getInstance().loginSuccess();
    }

    /**
     * The session, id and KGUserEntity are cleared together. "KEY_OPEN_REWARD" is a fixed key,
     * separate from the per-user "<id>_reward" key read by isOpenPostReward. Per-user keys already
     * written stay in preferences.
     */
    public static void loginOut() {
        sMoneyEntity = null;
        saveUserSession("");
        PostCache.INSTANCE.clearCache();
        SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(), "KEY_OPEN_REWARD", false);
        saveUserID("");
        clearKGUserEntity();
    }

    /**
     * Null when no user entity is stored.
     */
    public static UserLevelInfoEntity getUserLevelEntity() {
        MoeUserEntity moeUserEntity = getMoeUserEntity();
        if (moeUserEntity != null) {
            return moeUserEntity.getmUserLevelInfoEntity();
        }
        return null;
    }
}
