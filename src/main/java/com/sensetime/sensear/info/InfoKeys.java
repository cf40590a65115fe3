/*
 * Holds the shared names used as JSON field keys and a few numeric codes. The token manager reads
 * its cached auth response through these names, and the remaining groups name fields of material,
 * ad, grab, user, audience and playback records. Lookups in org.json are case-sensitive, so each
 * value must match the wire name exactly.
 */
package com.sensetime.sensear.info;

/**
 * None of these fields is final, so they are not compile-time constants: they cannot serve as
 * switch case labels, and any code may reassign them at run time.
 */
public class InfoKeys {
    /**
     * TokenManager multiplies its validHours by this value. For example, 24 hours becomes 24 *
     * 3,600,000 = 86,400,000 ms.
     */
    public static long HOUR_IN_MILLIS = 1000 * 60 * 60;  // token有效期使用的时间单位(1小时)
    /**
     * Two distinct int codes, 1 and 2, for the app type.
     */
    public static int APP_TYPE_NORMAL = 1;
    public static int APP_TYPE_LIVE = 2;

    /**
     * Keys for app identity and configuration. TokenManager reads SDK_KEY, CONFIGURATION and
     * FEATURE_CONFIGURATION out of the stored auth response and keeps them as strings.
     */
    public static String APP_ID = "app_id";
    public static String APP_KEY = "app_key";
    public static String APP_VERSION = "app_version";
    public static String SDK_KEY = "sdk_key";
    public static String SDK_VERSION = "sdk_version";
    public static String CONFIGURATION = "configuration";
    public static String FEATURE_CONFIGURATION = "feature_configuration";
    public static String LOG_ENABLE = "log_enable";
    public static String DC_CONFIGURATION = "dc_configuration";
    public static String APP_LIST = "app_list";
    public static String ENABLE = "enable";
    public static String FREQUENCY = "frequency";
    public static String LAST_UPDATE = "last_update";
    public static String FLOWCTRL_CONFIGURATION = "flowctrl_configuration";
    public static String GLOBAL_ENABLE = "global_enable";
    public static String AD_ENABLE = "ad_enable";
    public static String REQUEST_REPORT_DATA = "request_report_data";

    /**
     * Keys describing a client entry: icon, extra info, name and timestamp.
     */
    public static String SUPPORTED_CLIENTS = "supported_clients";
    public static String ICON = "icon";
    public static String EXTEND_INFO = "extend_info";
    public static String NAME = "name";
    public static String TIMESTAMP = "timestamp";

    /**
     * Keys for material and ad records. Several constants share one string: EXTEND_INFO and
     * AD_EXTEND_INFO are both extend_info, AD_LINK, ADS_AD_LINK and CUSTOM_AD_LINK are all
     * ad_link, and AD_SLOGAN and ADS_AD_SLOGAN match. Changing one of these values without the
     * others makes keys that now read the same field diverge.
     */
    public static String MATERIAL_ID = "material_id";
    public static String FACE_COUNT = "face_count";
    public static String STATUS = "status";
    public static String REASON = "reason";
    public static String DATA = "data";
    public static String SIGN = "sign";
    public static String POS = "pos";
    public static String URL = "url";
    /**
     * This is the only mixed-case value. TokenManager finds the token only under exactly this
     * spelling.
     */
    public static String AUTHORIZATION = "Authorization";
    public static String CREATE_TIME = "create_time";
    /**
     * TokenManager reads expire from the token header as a count of hours, and create_time from
     * the token claims as milliseconds.
     */
    public static String EXPIRE = "expire";
    public static String RESULT = "result";
    public static String ADVERTISEMENT_ID = "advertisement_id";
    public static String THUMBNAIL = "thumbnail";
    public static String TYPE = "type";
    public static String LINK = "link";
    public static String AD_LINK = "ad_link";
    public static String MATERIAL_FILE_ID = "material_file_id";
    public static String REQUEST_ID = "request_id";
    public static String COMMISSION_UNIT_PRICE = "commission_unit_price";
    public static String AUDIENCE_COUNT = "audience_count";
    public static String MATERIAL_NAME = "material_name";
    public static String DISPLAY_TIME = "display_time";
    public static String DISPLAY_FRAMES = "display_frames";
    public static String TRIGGERS = "triggers";
    public static String TRIGGER_ACTION = "trigger_action";
    public static String ACTION_ID = "action_id";
    public static String ACTION_TIP = "action_tip";
    public static String INSTRUCTIONS = "instructions";
    public static String AD_EXTEND_INFO = "extend_info";
    public static String AD_EXTEND_INFO2 = "extend_info2";
    public static String EXPOSURE_TIME = "exposure_time";
    public static String AD_SLOGAN = "ad_slogan";
    public static String IDEA_ID = "idea_id";
    public static String CLICK_TIME = "click_time";
    public static String ADS = "ads";
    public static String ADS_AD_LINK = "ad_link";
    public static String ADS_AD_SLOGAN = "ad_slogan";
    public static String MIN_AD_TIME = "min_ad_time";
    public static String START_TIME = "start_time";
    public static String END_TIME = "end_time";
    /**
     * GRAB_THUMBNAIL, GRAB_MATERIAL_NAME and GRAB_COMMISSION_UNIT_PRICE repeat the strings of
     * THUMBNAIL, MATERIAL_NAME and COMMISSION_UNIT_PRICE, so grab records use the same field names
     * as material records.
     */
    public static String GRAB_STATUS = "grab_status";
    public static String GRABBED = "grabbed";
    public static String GRAB_START_TIME = "grab_start_time";
    public static String GRAB_END_TIME = "grab_end_time";
    public static String AD_STATUS = "ad_status";
    public static String DESC = "desc";
    public static String COMPLETED = "completed";
    public static String REMAINING_STOCK = "remaining_stock";
    public static String TOTAL = "total";
    public static String AMOUNT = "amount";
    public static String GRAB_THUMBNAIL = "thumbnail";
    public static String GRAB_MATERIAL_NAME = "material_name";
    public static String GRAB_COMMISSION_UNIT_PRICE = "commission_unit_price";
    public static String COMPLETED_TIME = "completed_time";
    public static String CUR_PAGE = "cur_page";
    public static String PAGE_SIZE = "page_size";
    /**
     * Click keys come in pairs, a size and a point for the screen and a size and a point for the
     * image, named for the two coordinate spaces that HotLinkDetector converts between.
     */
    public static String SCREEN_SIZE = "screen_size";
    public static String SCREEN_CLICK_POINT = "screen_click_point";
    public static String IMAGE_SIZE = "image_size";
    public static String IMAGE_CLICK_POINT = "image_click_point";
    public static String RENDER_TYPE = "render_type";
    public static String CONFIRM_RESULT = "confirm_result";
    public static String GRAB_RESULT = "grab_result";
    public static String BROADCASTER_ID = "broadcaster_id";
    public static String GROUP_ID = "group_id";
    public static String SUPPORT_AD_MODES = "support_ad_modes";

    public static String AD_MODE = "ad_mode";

    /**
     * Keys for user and broadcaster profile fields.
     */
    public static String USER_ID = "user_id";
    public static String UUID = "uuid";
    public static String USER_NAME = "user_name";
    public static String BIZ_TYPE = "biz_type";
    public static String BIRTHDAY = "birthday";
    public static String BROADCASTER_NAME = "broadcaster_name";
    public static String GENDER = "gender";
    public static String ADDRESS = "address";
    public static String TAGS = "tags";
    public static String FOLLOW_COUNT = "follow_count";
    public static String FANS_COUNT = "fans_count";

    /**
     * Keys for audience and device fields. IMEI_MD5 and ANDROID_ID_MD5 name separate fields from
     * IMEI and ANDROID_ID, and no value is hashed or checked in this class.
     */
    public static String CURRENT_AUDIENCE_COUNT = "current_audience_count";
    public static String IMEI = "imei";
    public static String IMEI_MD5 = "imei_md5";
    public static String ANDROID_ID = "android_id";
    public static String ANDROID_ID_MD5 = "android_id_md5";
    public static String MODEL = "model";
    public static String CHANNEL = "channel";
    public static String IDFA = "idfa";
    public static String OS_VERSION = "os_version";
    public static String NETWORK_TYPE = "network_type";
    public static String TELEPHONE = "telephone";
    public static String EMAIL = "email";
    public static String LATITUDE = "latitude";
    public static String LONGITUDE = "longitude";
    public static String POSTCODE = "postcode";
    public static String FANS_ID = "fans_id";
    public static String AGE = "age";
    public static String STAY_TIME = "stay_time";
    public static String FANS_NAME = "fans_name";
    public static String CUSTOM_AD_LINK = "ad_link";
    public static String HOTLINK = "hotlink";
    public static String EFFECTIVE_WATCH_TIME = "effective_watch_time";

    /**
     * Keys for live and playback stream records and the report payload.
     */
    public static String PLAYBACK = "playback";
    public static String LIVE = "live";
    public static String RTMP = "rtmp";
    public static String HOSTS = "hosts";
    public static String ID = "id";
    public static String TITLE = "title";
    public static String HUB = "hub";
    public static String COMMISSION = "commission";
    public static String REPORT_DATA = "reportdata";
    public static String VIDEO_ID = "video_id";
    public static String VIDEO_LINK = "video_link";

    public static String ADVERTISEMENT_INFOS = "advertisement_infos";

    /**
     * Keys for action and material records.
     */
    public static String ACTION_TYPE = "action_type";
    public static String API_VERSION = "api_version";
    public static String CLIENT_DESC = "client_desc";
    public static String CONTENT = "content";
    public static String DURATION = "duration";
    public static String LOOP_COUNT = "loop_count";
    public static String MATERIAL_TYPE = "material_type";
    public static String PACKAGE_NAME = "package_name";
    public static String PROGRESS = "progress";
}
