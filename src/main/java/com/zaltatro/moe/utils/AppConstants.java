package com.zaltatro.moe.utils;

/**
 * 全局常量
 */
public class AppConstants {

    // ==================== 基础 URL 配置 ====================

    /** API Base URL; the system property moe.api.base.url points it elsewhere, e.g. at a local server. */
    public static String API_BASE_URL = System.getProperty("moe.api.base.url", "https://api.app.example/");

    /** Base of the API paths that callers join on themselves; the same host as API_BASE_URL. */
    public static String BASE_URL = API_BASE_URL;

    /** H5 Base URL; the system property moe.h5.base.url points it elsewhere. */
    public static String H5_BASE_URL = System.getProperty("moe.h5.base.url", "https://h5.app.example/");

    // ==================== H5 页面路径（相对路径） ====================
    /** 帖子分享页路径 */
    public static String CIRCLE_PAGE_PATH = "static/html/circle/circle.html";
    /** 笔记分享页路径 */
    public static String CIRCLE_NOTE_PAGE_PATH = "static/html/circle/circle_note.html";
    /** 用户分享页路径 */
    public static String USER_PAGE_PATH = "static/html/user/#/?userid=";
    /** train 分享页路径 */
    public static String TRAIN_SHARE_PATH = "static/html/share/train";
    /** 返图页路径 */
    public static String RETURN_IMAGE_PATH = "static/html/returnimg/";

    // ==================== 第三方接口路径 ====================
    /** applink 检查链接 */
    public static String APPLINK_CHECK_URL = "https://applink.vendor.example/check/24/%s";

    // ==================== 默认图片 URL ====================
    /** 默认图片URL */
    public static String DEFAULT_IMAGE_URL_1 = "http://img.vendor.example/3d0e09d86185b5e9b871713e432a11b4.png";
    /** 默认图片URL2 */
    public static String DEFAULT_IMAGE_URL_2 = "http://img.vendor.example/631bc20dbe260fd152afb5bab1fce96a.png";

    // ==================== H5 页面完整 URL ====================
    /** 等级页面URL */
    public static String PRESTIGE_URL = H5_BASE_URL + "static/html/circle/prestige.html";
    /** 圈子限制页面URL */
    public static String CIRCLE_BLOCKED_URL = H5_BASE_URL + "static/html/circle/circle_blocked.html?id=%s";
    /** 笔记页面URL */
    public static String CIRCLE_NOTE_URL = H5_BASE_URL + "static/html/circle/circle_note.html?id=%s";
    /** 圈子帖子页面URL */
    public static String CIRCLE_URL = H5_BASE_URL + "static/html/circle/circle.html?id=%s";
    /** 用户信息页面URL */
    public static String USER_URL = H5_BASE_URL + "static/html/user/#/?userid=%s";
    /** train 详情页面URL */
    public static String TRAIN_URL = H5_BASE_URL + "static/html/share/train/?id=%s";
    /** 邀请页面URL */
    public static String INVITE_URL = H5_BASE_URL + "static/html/circle/invite.html?id=%s";
    /** 心愿页面URL */
    public static String WISH_URL = H5_BASE_URL + "static/html/pai/index.html#/wish";
    /** pai 详情页面URL */
    public static String PAI_DETAIL_URL = H5_BASE_URL + "static/html/pai/index.html#/detail/%s";
    /** 微博页面URL */
    public static String WEIBO_URL = H5_BASE_URL + "static/html/circle/weibo.html";
    /** 认证页面URL（type=0） */
    public static String AUTH_URL_TYPE0 = H5_BASE_URL + "static/html/authentication/?type=0";
    /** 认证页面URL（type=1） */
    public static String AUTH_URL_TYPE1 = H5_BASE_URL + "static/html/authentication/?type=1";
    /** 投票页面URL */
    public static String VOTE_URL= H5_BASE_URL + "static/html/vote/";
    /** 任务页面URL */
    public static String TASK_URL= H5_BASE_URL + "static/html/task/#/";
    /** 投票规则页面URL */
    public static String VOTE_RULE_URL = H5_BASE_URL + "static/html/vote/#/rule";
    /** 切换页面URL */
    public static String SWITCH_URL = H5_BASE_URL + "static/html/switch/index.html";
    /**众筹首页URL**/
    public static String CROWDFUNDING_INDEX_URL = H5_BASE_URL + "static/html/crowdfunding/#/index/%s?from=%s";
    /**众筹编辑页URL**/
    public static String CROWDFUNDING_EDIT_URL = H5_BASE_URL + "static/html/crowdfunding/#/edit/%s";
    /**众筹卡片规则URL**/
    public static String CROWDFUNDING_RULE_URL = H5_BASE_URL + "static/html/crowdfunding/#/cardRule/";

    // ==================== SharedPreferences / Intent 键名 ====================
    public static String SUB_LEVEL_KEY = "sub_level";
    /**
     * These strings are the keys themselves. A value stored or sent under an old string is no
     * longer found once it changes.
     */
    public static String LOLLY_NUM_KEY = "lolly_num";
    public static String LEVEL_KEY = "level";
    public static String USER_ID_KEY = "Key_UserId";
    public static String USER_KEY = "Key_User";
    public static String FROM_KEY = "Key_From";
    public static String WEB_URL_KEY = "Key_web_url";
    public static String WEB_TITLE_KEY = "Key_WEB_TITLE";
    public static String HIDE_SHARE_KEY = "Key_HIDE_SHARE";
    public static String COVER_KEY = "KEY_COVER";
    public static String OFFICIAL_MSG_COUNT_KEY = "KEY_OFFICIAL_MSG_COUNT";

    // ==================== 数值常量 ====================
    /** 5秒（毫秒） */
    public static int SHORT_DELAY_MS = 5 * 1000;
    /** 1分钟（毫秒） */
    public static int ONE_MINUTE_MS = 60 * 1000;
    /** 10秒（毫秒） */
    public static int TEN_SECOND_MS = 10 * 1000;
    /**
     * A count, not milliseconds like its neighbours.
     */
    public static int RETRY_COUNT = 5;
    /** 1分钟（毫秒） */
    public static int CACHE_EXPIRE_MS = 60  * 1000;
    /** 1秒（毫秒） */
    public static int ONE_SECOND_MS = 1000;
    /** 1分钟（毫秒） */
    public static int REFRESH_INTERVAL_MS = 60 * 1000;
    /** 5秒（毫秒） */
    public static int POLL_INTERVAL_MS = 5 * 1000;
    /** 5秒（毫秒） */
    public static int HEARTBEAT_INTERVAL_MS = 5 * 1000;

    /** Given to AppConfig.getConfigValue(). */
    public static int CONFIG_VALUE = 5 * 1000;

    // ==================== 图片压缩 ====================
    /** Images under this many KB are uploaded without compression (Luban.ignoreBy). */
    public static int COMPRESS_IGNORE_SIZE = 5 * 1000;
    /** The same threshold, for the batch upload of moved Weibo images. */
    public static int IMAGE_SMALL = COMPRESS_IGNORE_SIZE;

    // ==================== 图片域名 ====================
    public static final String[] ALLOWED_IMAGE_HOSTS = {
        "img.vendor.example",
        "cdn.vendor.example"
    };

    /**
     * 构建完整的 H5 URL
     * @param path 相对路径
     * @return 完整的 URL
     */
    public static String buildH5Url(String path) {
        // Reads H5_BASE_URL at call time. The *_URL fields captured it when the class was
        // initialised, so reassigning it affects only this method. path must not start with '/',
        // since the base already ends with one.
        return H5_BASE_URL + path;
    }

}
