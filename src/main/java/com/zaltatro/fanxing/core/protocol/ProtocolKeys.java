/*
 * Names, as string keys, the entries of the start config whose values are the protocols'
 * addresses; ProtocolManager.getUrl takes one of these and returns the address stored under its
 * string. The address a key gives depends entirely on the config the server sends, and is "" until
 * that config has been fetched.
 */
package com.zaltatro.fanxing.core.protocol;

/**
 * The keys of the protocol addresses in the start config.
 */
public class ProtocolKeys {

    /**
     * Each string is looked up exactly as written, case included, among the top-level entries of
     * the start config reply. Only entries whose value is a JSON string are kept, so a key whose
     * entry is missing, or holds a number or object, resolves to "".
     */
    public static final FxConfigKey AUDIO_SEGMENTS = new FxConfigKey("audioSegments");
    /**
     * The field name is the string in upper snake case: "blacklistAltKey" becomes
     * BLACKLIST_ALT_KEY, so the string can be read straight off the name when adding a key.
     */
    public static final FxConfigKey BLACKLIST_ALT_KEY = new FxConfigKey("blacklistAltKey");
    public static final FxConfigKey BLACKLIST_KEY = new FxConfigKey("blacklistKey");
    public static final FxConfigKey CATALOG_VIDEO_LIST = new FxConfigKey("catalogVideoList");
    /**
     * CONFIG reads the entry named "config" like any other key; its address is known only after
     * ProtocolManager.refresh has stored the start config.
     */
    public static final FxConfigKey CONFIG = new FxConfigKey("config");
    public static final FxConfigKey COSTAR_VIDEO_LIST = new FxConfigKey("costarVideoList");
    public static final FxConfigKey DAILY_VIDEO = new FxConfigKey("dailyVideo");
    public static final FxConfigKey FILTER_STYLE = new FxConfigKey("filterStyle");
    public static final FxConfigKey FOCUS_HAS_NEW = new FxConfigKey("focusHasNew");
    public static final FxConfigKey FOLLOW_ACTION = new FxConfigKey("followAction");
    public static final FxConfigKey FOLLOW_INFO = new FxConfigKey("followInfo");
    public static final FxConfigKey HAS_BEATS = new FxConfigKey("hasBeats");
    public static final FxConfigKey HEVC_BLACKLIST = new FxConfigKey("hevcBlacklist");
    /**
     * Keys that share a prefix, such as the kadian ones here, are still separate lookups: each
     * names its own entry, and none is derived from another.
     */
    public static final FxConfigKey KADIAN_CATALOGS = new FxConfigKey("kadianCatalogs");
    public static final FxConfigKey KADIAN_CATALOG_AUDIOS = new FxConfigKey("kadianCatalogAudios");
    public static final FxConfigKey KADIAN_DEVICE_CHECK = new FxConfigKey("kadianDeviceCheck");
    public static final FxConfigKey KADIAN_RECOMMEND_AUDIOS = new FxConfigKey("kadianRecommendAudios");
    public static final FxConfigKey KADIAN_RECOMMEND_GENERAL = new FxConfigKey("kadianRecommendGeneral");
    public static final FxConfigKey KADIAN_SEARCH = new FxConfigKey("kadianSearch");
    public static final FxConfigKey LATEST_VIDEO = new FxConfigKey("latestVideo");
    public static final FxConfigKey LOGIN_BY_PARTNER = new FxConfigKey("loginByPartner");
    public static final FxConfigKey LOGIN_BY_PWD = new FxConfigKey("loginByPwd");
    public static final FxConfigKey LOGIN_BY_TOKEN = new FxConfigKey("loginByToken");
    public static final FxConfigKey LOGIN_USER_INFO = new FxConfigKey("loginUserInfo");
    public static final FxConfigKey LUCK_DRAW_DO = new FxConfigKey("luckDrawDo");
    public static final FxConfigKey LUCK_DRAW_DO_AWARD = new FxConfigKey("luckDrawDoAward");
    public static final FxConfigKey MATERIAL_CATALOG = new FxConfigKey("materialCatalog");
    public static final FxConfigKey MATERIAL_CATALOG_DETAIL = new FxConfigKey("materialCatalogDetail");
    public static final FxConfigKey MATERIAL_MY_LIKE = new FxConfigKey("materialMyLike");
    public static final FxConfigKey MATERIAL_MY_OPUS = new FxConfigKey("materialMyOpus");
    /**
     * Two constants given the same string would name the same entry and so would always resolve to
     * the same address.
     */
    public static final FxConfigKey MFX_LOGIN_EXT_USER_INFO = new FxConfigKey("mfxLoginExtUserInfo");
    public static final FxConfigKey MSG_ASSISTANT_LIST = new FxConfigKey("msgAssistantList");
    public static final FxConfigKey MSG_ATME_LIST = new FxConfigKey("msgAtmeList");
    public static final FxConfigKey MSG_COSTAR_LIST = new FxConfigKey("msgCostarList");
    public static final FxConfigKey MSG_PULL = new FxConfigKey("msgPull");
    public static final FxConfigKey MSG_READ_KEY = new FxConfigKey("msgReadKey");
    public static final FxConfigKey PUBLISH_CHECK = new FxConfigKey("publishCheck");
    public static final FxConfigKey REAL_NAME_INFO = new FxConfigKey("realNameInfo");
    public static final FxConfigKey RECOMMEND_LIST_STYLE = new FxConfigKey("recommendListStyle");
    public static final FxConfigKey RECOMMEND_VIDEO = new FxConfigKey("recommendVideo");
    public static final FxConfigKey RECORD_ENTRY = new FxConfigKey("recordEntry");
    public static final FxConfigKey SHARE_VIDEO = new FxConfigKey("shareVideo");
    public static final FxConfigKey SV_AD_EVENT = new FxConfigKey("svAdEvent");
    public static final FxConfigKey SV_NEW_CATEGORY_INDEX = new FxConfigKey("svNewCategoryIndex");
    public static final FxConfigKey SV_SEARCH = new FxConfigKey("svSearch");
    public static final FxConfigKey TIPS_MV_VIDEOS = new FxConfigKey("tipsMvVideos");
    public static final FxConfigKey TOPIC_AREA = new FxConfigKey("topicArea");
    public static final FxConfigKey TOPIC_DETAIL = new FxConfigKey("topicDetail");
    public static final FxConfigKey TOPIC_DETAIL_VIDEOS = new FxConfigKey("topicDetailVideos");
    public static final FxConfigKey TOPIC_ITEMS = new FxConfigKey("topicItems");
    public static final FxConfigKey TOPIC_SEARCH = new FxConfigKey("topicSearch");
    public static final FxConfigKey UPDATE_USER_INFO = new FxConfigKey("updateUserInfo");
    /**
     * The constants are created once when the class loads and are shared by every caller, so a
     * protocol can pass the same instance to getUrl on each request.
     */
    public static final FxConfigKey UPGRADE = new FxConfigKey("upgrade");
    public static final FxConfigKey USER_FAVORITE_SHORTVIDEO = new FxConfigKey("userFavoriteShortvideo");
    public static final FxConfigKey USER_FOR_MOBILE_NUM_LOGIN = new FxConfigKey("userForMobileNumLogin");
    public static final FxConfigKey USER_HOME = new FxConfigKey("userHome");
    public static final FxConfigKey USER_LOGIN = new FxConfigKey("userLogin");
    public static final FxConfigKey USER_SHORTVIDEO_COMMENTS = new FxConfigKey("userShortvideoComments");
    public static final FxConfigKey USER_SHORTVIDEO_LIKES = new FxConfigKey("userShortvideoLikes");
    public static final FxConfigKey USER_SIGN_UPDATE = new FxConfigKey("userSignUpdate");
    public static final FxConfigKey USER_STATUS_FANS = new FxConfigKey("userStatusFans");
    public static final FxConfigKey USER_STATUS_FOLLOWS = new FxConfigKey("userStatusFollows");
    public static final FxConfigKey VIDEO_CATALOGS = new FxConfigKey("videoCatalogs");
    public static final FxConfigKey VIDEO_DIGEST = new FxConfigKey("videoDigest");
    public static final FxConfigKey VIDEO_FILTERS = new FxConfigKey("videoFilters");
    public static final FxConfigKey VIDEO_SAVE = new FxConfigKey("videoSave");
    /**
     * These two fields keep the string's own camel-case spelling as their name, unlike the rest;
     * the lookup goes only by the string, so they behave like the others.
     */
    public static final FxConfigKey musicMvHotAudio = new FxConfigKey("musicMvHotAudio");
    public static final FxConfigKey shortVideoGetCostar = new FxConfigKey("shortVideoGetCostar");
}
