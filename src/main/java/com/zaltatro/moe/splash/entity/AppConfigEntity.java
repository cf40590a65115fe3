/*
 * Holds app-wide settings parsed from JSON through Gson, where most keys are dotted names bound by
 * @SerializedName. Field initializers supply the default for any key the payload omits, because
 * Gson runs the implicit no-argument constructor. Several getters also repair bad values on read:
 * an empty, zero or non-positive field falls back to a default, and some of them write that
 * default back into the field so later reads agree. Other code reaches the live instance through
 * MyApplication.getInstance().getAppConfigEntity(), as the static isLoginMustKg does. The nested
 * WhiteList carries an id and session pair read from its own JSON object.
 */
package com.zaltatro.moe.splash.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.BaseEntity;
import com.zaltatro.moe.utils.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppConfigEntity implements BaseEntity, Serializable {
    public final static String ObjectFileName = "AppConfigEntity";

    /**
     * Filled from the object under "white.list.for.account". Either field stays null when its key
     * is missing from that object.
     */
    public static class WhiteList implements BaseEntity {
        @SerializedName("id")
        private String id;
        @SerializedName("session")
        private String session;

        public String getId() {
            return id;
        }

        public String getSession() {
            return session;
        }
    }

    private String default_avatar = AppConstants.DEFAULT_IMAGE_URL_2;
    private String api_host = "api.app-one.example";
    private String h5_host = "h5.app-one.example";
    private int splash_screen_duration = 5;
    private String host = "https://api.app-two.example/";

    private int block_circle_post_comment_voice_duration_max = 60;
    private int block_circle_post_comment_voice_duration_min = 1;

    private int block_circle_post_voice_duration_max = 60;
    private int block_circle_post_voice_duration_min = 10;
    /**
     * From here on the dotted string is the JSON key, so the Java field name can change without
     * affecting parsing.
     */
    @SerializedName("block.post.video.max_length")
    private int block_post_video_max_length = 60;
    @SerializedName("block.post.video.min_length")
    private int block_post_video_min_length = 5;
    @SerializedName("block.post.edit_expire")
    private int block_post_edit_expire = 48;
    @SerializedName("block.move.weibo_year")
    private int block_move_weibo_year = 3;
    @SerializedName("block.move.switch")
    private int block_move_switch = 0;
    @SerializedName("block.move.max_cnt")
    private int block_move_max_cnt = 10;
    @SerializedName("index.welcome_url")
    private String index_welcome_url;
    @SerializedName("block.recruit_url")
    private String block_recruit_url;

    /**
     * There is no initializer, so a missing key leaves 0. The getter turns that 0 into 5000.
     */
    @SerializedName("upload.upload_img_multi_size.max_size")
    private int upload_img_multi_size_max_size;

    /**
     * Starts as an empty list rather than null. Either a JSON null or [] leads getIndexH5Domain to
     * install its built-in host list.
     */
    @SerializedName("index.h5_domain")
    private List<String> indexH5Domain = new ArrayList<>();
    @SerializedName("post.small_pic.width")
    private int postSmallPicWidth = 600;
    @SerializedName("post.small_pic.rate")
    private float postSmallPicRate = 1.28f;
    @SerializedName("order.custom_rate")
    private int rechargeRate = 1;//充值倍数
    @SerializedName("order.custom_min_new")
    private int rechargeMin = 1;//最小充值
    @SerializedName("order.custom_max_new")
    private int rechargeMax = 9999;//最大充值
    @SerializedName("order.custom_min")
    private int wishSupportMin = 1;
    @SerializedName("order.custom_max")
    private int wishSupportMax = 999;
    @SerializedName("comm.office_qq")
    private String officeQQ = "10001";
    @SerializedName("index.invite_url")
    private String index_invite_url = "";
    @SerializedName("index.lottery_url")
    private String index_lottery_url = "";
    @SerializedName("index.black_white")
    private int indexBlackWhite = 0;
    @SerializedName("train.wechat_flag")
    private int train_wechat_flag = 0;//是否显示微信支付
    @SerializedName("train.video_max")
    private int train_video_max;
    @SerializedName("login.must_kg")
    private int loginMustKg = 1;
    @SerializedName("passwd_login_flag")
    private int passwd_login_flag = 1;



    @SerializedName("post.img.min_price")
    private int postImgMinPrice = 1;

    @SerializedName("post.img.max_price")
    private int postImgMaxPrice = 100;

    @SerializedName("hot.recommand.pop.window")
    private int recommendPopup = 1;

    /**
     * Stays null unless the payload carries the key, so callers of getWhiteList must handle null.
     */
    @SerializedName("white.list.for.account")
    private WhiteList whiteList = null;
    public WhiteList getWhiteList()
    {
        return this.whiteList;
    }
    /**
     * True only for exactly 1. For example, 0 or 2 both hide the popup.
     */
    public boolean canShowRecommendPopup()
    {
        return 1 == recommendPopup;
    }

    public int getPostImgMaxPrice()
    {
        return postImgMaxPrice;
    }
    public int getPostImgMinPrice()
    {
        return postImgMinPrice;
    }
    public int getPasswd_login_flag() {
        return passwd_login_flag;
    }

    public void setPasswd_login_flag(int passwd_login_flag) {
        this.passwd_login_flag = passwd_login_flag;
    }

    /**
     * Static, and it reads through the application-wide instance rather than any particular
     * object, so MyApplication must already hold a config. The answer follows getLoginMustKg: it
     * is true whenever that getter returns a positive number.
     */
    public static boolean isLoginMustKg() {
        return MyApplication.getInstance().getAppConfigEntity().getLoginMustKg() > 0;
    }

    /**
     * The getter also writes the field. A value stored by setLoginMustKg or parsed from JSON is
     * therefore replaced on the next read.
     */
    public int getLoginMustKg() {
        loginMustKg = 1; // always forced on, whatever the server sent
        return loginMustKg;
    }

    public void setLoginMustKg(int loginMustKg) {
        this.loginMustKg = loginMustKg;
    }

    /**
     * Only the exact value 1 turns this on. Any other number, including the default 0, reads as
     * off.
     */
    public boolean isWishWechatPayOpen() {
        return 1 == train_wechat_flag;
    }

    public int getTrain_video_max() {
        return train_video_max;
    }

    public void setTrain_video_max(int train_video_max) {
        this.train_video_max = train_video_max;
    }

    public String getIndex_invite_url() {
        return index_invite_url;
    }

    public void setIndex_invite_url(String index_invite_url) {
        this.index_invite_url = index_invite_url;
    }

    public String getIndex_lottery_url() {
        return index_lottery_url;
    }

    public void setIndex_lottery_url(String index_lottery_url) {
        this.index_lottery_url = index_lottery_url;
    }

    public int getWishSupportMax() {
        return wishSupportMax;
    }

    public int getWishSupportMin() {
        return wishSupportMin;
    }

    public int getRechargeRate() {
        return rechargeRate;
    }

    public int getRechargeMin() {
        return rechargeMin;
    }

    public int getRechargeMax() {
        return rechargeMax;
    }

    /**
     * A null or empty value is replaced with "10001" and kept in the field, so later reads skip
     * the check. A later call to setOfficeQQ can still store an empty value, which the next read
     * repairs again.
     */
    public String getOfficeQQ() {
        if (TextUtils.isEmpty(officeQQ)) officeQQ = "10001";
        return officeQQ;
    }

    public void setOfficeQQ(String officeQQ) {
        this.officeQQ = officeQQ;
    }

    /**
     * Zero or negative widths are reset to 600 and stored. For example, a parsed -1 reads as 600
     * from then on.
     */
    public int getPostSmallPicWidth() {
        if (postSmallPicWidth <= 0) postSmallPicWidth = 600;
        return postSmallPicWidth;
    }

    public int getIndexBlackWhite() {
        return indexBlackWhite;
    }

    public void setIndexBlackWhite(int indexBlackWhite) {
        this.indexBlackWhite = indexBlackWhite;
    }

    public void setPostSmallPicWidth(int postSmallPicWidth) {
        this.postSmallPicWidth = postSmallPicWidth;
    }

    /**
     * Same repair as the width: a rate of 0 or below becomes 1.28 and is written back.
     */
    public float getPostSmallPicRate() {
        if (postSmallPicRate <= 0) postSmallPicRate = 1.28f;
        return postSmallPicRate;
    }

    public void setPostSmallPicRate(float postSmallPicRate) {
        this.postSmallPicRate = postSmallPicRate;
    }

    /**
     * When the list is null or empty, a fresh list of four fixed hosts replaces it and is kept.
     * The field itself is returned, not a copy, so a caller that adds or removes entries changes
     * this config.
     */
    public List<String> getIndexH5Domain() {
        if (indexH5Domain == null || indexH5Domain.size() == 0) {
            indexH5Domain = new ArrayList<>();
            indexH5Domain.add("h5.app-two.example");
            indexH5Domain.add("h5.app-one.example");
            indexH5Domain.add("www.app-one.example");
            indexH5Domain.add("api.app-one.example");
        }
        return indexH5Domain;
    }

    public void setIndexH5Domain(List<String> indexH5Domain) {
        this.indexH5Domain = indexH5Domain;
    }

    public int getUpload_img_multi_size_max_size() {
        // the stored value is in bytes; the result is in KB, defaulting to 5000
        if (upload_img_multi_size_max_size == 0) {
            return 5000;
        }
        // Integer division truncates. For example, 5242880 bytes gives 5120, while any nonzero
        // value below 1024 gives 0 rather than the 5000 default.
        return upload_img_multi_size_max_size / 1024;
    }

    public void setUpload_img_multi_size_max_size(int upload_img_multi_size_max_size) {
        this.upload_img_multi_size_max_size = upload_img_multi_size_max_size;
    }

    /**
     * Unlike the width and rate getters, this does not write 10 back. The field keeps the
     * non-positive value, and each read substitutes 10.
     */
    public int getBlock_move_max_cnt() {
        return block_move_max_cnt <= 0 ? 10 : block_move_max_cnt;
    }

    public void setBlock_move_max_cnt(int block_move_max_cnt) {
        this.block_move_max_cnt = block_move_max_cnt;
    }

    public int getBlock_move_switch() {
        return block_move_switch;
    }

    public void setBlock_move_switch(int block_move_switch) {
        this.block_move_switch = block_move_switch;
    }

    public int getBlock_move_weibo_year() {
        return block_move_weibo_year;
    }

    public void setBlock_move_weibo_year(int block_move_weibo_year) {
        this.block_move_weibo_year = block_move_weibo_year;
    }

    public int getBlock_post_edit_expire() {
        return block_post_edit_expire;
    }

    public void setBlock_post_edit_expire(int block_post_edit_expire) {
        this.block_post_edit_expire = block_post_edit_expire;
    }

    public int getBlock_circle_post_voice_duration_min() {
        return block_circle_post_voice_duration_min;
    }


    public String getIndex_welcome_url() {
        return index_welcome_url;
    }

    public void setIndex_welcome_url(String index_welcome_url) {
        this.index_welcome_url = index_welcome_url;
    }

    public String getBlock_recruit_url() {
        return block_recruit_url;
    }

    public void setBlock_recruit_url(String block_recruit_url) {
        this.block_recruit_url = block_recruit_url;
    }

    public int getBlock_post_video_max_length() {
        return block_post_video_max_length;
    }

    public void setBlock_post_video_max_length(int block_post_video_max_length) {
        this.block_post_video_max_length = block_post_video_max_length;
    }

    public int getBlock_post_video_min_length() {
        return block_post_video_min_length;
    }

    public void setBlock_post_video_min_length(int block_post_video_min_length) {
        this.block_post_video_min_length = block_post_video_min_length;
    }

    public int getBlock_circle_post_voice_duration_max() {
        return block_circle_post_voice_duration_max;
    }

    public void setBlock_circle_post_voice_duration_max(int block_circle_post_voice_duration_max) {
        this.block_circle_post_voice_duration_max = block_circle_post_voice_duration_max;
    }

    public String getDefault_avatar() {
        return default_avatar;
    }

    public void setDefault_avatar(String default_avatar) {
        this.default_avatar = default_avatar;
    }

    public String getApi_host() {
        return api_host;
    }

    public void setApi_host(String api_host) {
        this.api_host = api_host;
    }

    public String getH5_host() {
        return h5_host;
    }

    public void setH5_host(String h5_host) {
        this.h5_host = h5_host;
    }

    public int getSplash_screen_duration() {
        return splash_screen_duration;
    }

    public void setSplash_screen_duration(int splash_screen_duration) {
        this.splash_screen_duration = splash_screen_duration;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getBlock_circle_post_comment_voice_duration_max() {
        return block_circle_post_comment_voice_duration_max;
    }

    public void setBlock_circle_post_comment_voice_duration_max(int block_circle_post_comment_voice_duration_max) {
        this.block_circle_post_comment_voice_duration_max = block_circle_post_comment_voice_duration_max;
    }

    public int getBlock_circle_post_comment_voice_duration_min() {
        return block_circle_post_comment_voice_duration_min;
    }

    public void setBlock_circle_post_comment_voice_duration_min(int block_circle_post_comment_voice_duration_min) {
        this.block_circle_post_comment_voice_duration_min = block_circle_post_comment_voice_duration_min;
    }

    /**
     * Declared after the accessors but parsed like the other fields. It defaults to an empty
     * string when the key is absent.
     */
    @SerializedName("comm.newcomer_url")
    private String newComerUrl = "";

    public String getNewComerUrl()
    {
        return this.newComerUrl;
    }

}
