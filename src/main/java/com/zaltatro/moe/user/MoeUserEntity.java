/*
 * Profile data model for a user. Gson fills it, accepting alternate key names. It moves between
 * components as a Parcelable and is stored through MoeUserDao as a Java Serializable. It also
 * implements ShareContent, building titles, text and a profile URL. Several getters add behavior:
 * default image URLs, a lazily created IdentityEntity whose bigLevel comes from the level string,
 * and train entities relabelled with the nickname. Equality and hashing use user_id only.
 */
package com.zaltatro.moe.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.moe.utils.AppConstants;

import java.io.Serializable;

/**
 * 萌饭用户信息
 */

public class MoeUserEntity implements Parcelable, ShareContent, Serializable {

    /**
     * File name MoeUserDao passes to ObjectStore when saving and loading this entity.
     */
    public static final String ObjectFileName = "MoeUserEntity";

    /**
     * Changing this value makes Java deserialization of objects saved under the old value fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 96853241L;

    private String province;
    private String city;
    private String school;
    /**
     * Gson accepts either "user_id" or "id" on input and writes "user_id" on output; the same
     * applies to nickname/name below.
     */
    @SerializedName(value = "user_id", alternate = {"id"})
    private String user_id;
    @SerializedName(value = "nickname", alternate = {"name"})
    private String nickname;
    private int follows;
    private int age;
    /**
     * Defaults to 2 when Gson (through the no-arg constructor) finds no gender key.
     */
    private int gender = 2;  //性别
    private String bg_img;
    private int fans;
    private String avatar;
    private int is_blacked;
    private long birth;
    private String signature;//签名
    private int supports;
    private int likes;
    @SerializedName("work_img")
    private String workImage;

    private int is_realname;  //是否实名认证
    private int is_mobile_bind;//是否绑定了手机号

    private String reward_img;
    private String reward_tex;
    private int coser_cert; //是否认证coser

    /**
     * Only the value 1 means followed, per isFollowed; setFollowed writes 1 or 0.
     */
    @SerializedName(value = "focused", alternate = {"is_follow"})
    private int focused;//此用户是否被查看用户关注

    /**
     * A numeric string that getBigLevel parses into an integer level.
     */
    @SerializedName("user_level")
    private String level;//该用户的coser等级

    private UserCoserRankEntity coser_rank;//排名信息

    @SerializedName("is_18")
    private int mIs18;//是否年满18岁

    /**
     * Stays -1 when the JSON has no used_pendant key.
     */
    @SerializedName("used_pendant")
    private int usedPendant = -1;//使用中的Cos头像挂件

    private IdentityEntity identity;

    private TrainEntity train;
    private TrainEntity train_new;

    @SerializedName("user_level_info")
    private UserLevelInfoEntity mUserLevelInfoEntity;

    public MoeUserEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either list alone
     * misaligns every later field. Nested entities are carried as Java-serialized values.
     */
    protected MoeUserEntity(Parcel in) {
        province = in.readString();
        city = in.readString();
        school = in.readString();
        user_id = in.readString();
        nickname = in.readString();
        follows = in.readInt();
        age = in.readInt();
        gender = in.readInt();
        bg_img = in.readString();
        fans = in.readInt();
        avatar = in.readString();
        is_blacked = in.readInt();
        birth = in.readLong();
        signature = in.readString();
        supports = in.readInt();
        likes = in.readInt();
        coser_cert = in.readInt();
        focused = in.readInt();
        reward_img = in.readString();
        reward_tex = in.readString();
        workImage = in.readString();
        is_realname = in.readInt();
        is_mobile_bind = in.readInt();
        mIs18 = in.readInt();
        usedPendant = in.readInt();
        level = in.readString();
        coser_rank = (UserCoserRankEntity) in.readSerializable();
        identity = (IdentityEntity) in.readSerializable();
        train = (TrainEntity) in.readSerializable();
        train_new = (TrainEntity) in.readSerializable();
        mUserLevelInfoEntity = (UserLevelInfoEntity) in.readSerializable();
    }

    public UserLevelInfoEntity getmUserLevelInfoEntity() {
        return mUserLevelInfoEntity;
    }

    public int getUsedPendant() {
        return usedPendant;
    }

    public void setUsedPendant(int usedPendant) {
        this.usedPendant = usedPendant;
    }

    public int getmIs18() {
        return mIs18;
    }

    public void setmIs18(int is18) {
        mIs18 = is18;
    }

    public int getIs_mobile_bind() {
        return is_mobile_bind;
    }

    public void setIs_mobile_bind(int is_mobile_bind) {
        this.is_mobile_bind = is_mobile_bind;
    }

    public int getIs_realname() {
        return is_realname;
    }

    public void setIs_realname(int is_realname) {
        this.is_realname = is_realname;
    }

    /**
     * Stamps the current nickname onto the nested object on each call and returns that same
     * instance; null stays null.
     */
    public TrainEntity getTrain_new() {
        if (train_new != null) {
            train_new.setName(nickname);
        }
        return train_new;
    }

    public void setTrain_new(TrainEntity train_new) {
        this.train_new = train_new;
    }

    public TrainEntity getTrain() {
        if (train != null) {
            train.setName(nickname);
        }
        return train;
    }

    public void setTrain(TrainEntity train) {
        this.train = train;
    }

    public String getWorkImage() {
        return workImage;
    }

    public String getReward_img() {
        return reward_img;
    }

    public void setReward_img(String reward_img) {
        this.reward_img = reward_img;
    }

    public String getReward_tex() {
        return reward_tex;
    }

    public void setReward_tex(String reward_tex) {
        this.reward_tex = reward_tex;
    }

    public UserCoserRankEntity getCoser_rank() {
        return coser_rank;
    }

    public void setCoser_rank(UserCoserRankEntity coser_rank) {
        this.coser_rank = coser_rank;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Truncates toward zero: "3.7" gives 3 and "-2.5" gives -2. A null, empty or non-numeric level
     * such as "abc" gives -1.
     */
    public int getBigLevel() {
        if (TextUtils.isEmpty(level)) {
            return -1;
        }
        Double d = null;
        try {
            d = Double.parseDouble(level);
        } catch (NumberFormatException ignore) {
        }
        return d != null ? d.intValue() : -1;
    }

    /**
     * An empty IdentityEntity is created only when identity is missing and level is non-empty, so
     * users with just a level still get an object (all flags false). bigLevel is refreshed each
     * call, becoming -1 if level is empty.
     */
    public IdentityEntity getIdentity() {
        if (identity == null && !TextUtils.isEmpty(level)) {
            identity = new IdentityEntity();
        }
        if (identity != null) {
            identity.setBigLevel(getBigLevel());
        }
        return identity;
    }

    public void setIdentity(IdentityEntity identity) {
        this.identity = identity;
    }

    public int getIs_blacked() {
        return is_blacked;
    }

    public void setIs_blacked(int is_blacked) {
        this.is_blacked = is_blacked;
    }

    /**
     * Reads the field directly, so a missing identity gives false without creating one.
     */
    public boolean isCoser() {
        return identity != null && identity.isCoser();
    }

    public int getCoser_cert() {
        return coser_cert;
    }

    public void setCoser_cert(int coser_cert) {
        this.coser_cert = coser_cert;
    }

    public int getFocused() {
        return focused;
    }

    public void setFocused(int focused) {
        this.focused = focused;
    }

    public String getUser_id() {
        return user_id;
    }

    public boolean isFollowed() {
        return focused == 1;
    }

    public void setFollowed(boolean focused) {
        this.focused = focused ? 1 : 0;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    /**
     * Returns the same field as getUser_id.
     */
    public String getUserId() {
        return user_id;
    }

    /**
     * A null, empty or non-numeric id throws NumberFormatException, which is logged and turned
     * into 0.
     */
    public int getUserId_int() {
        try {
            return Integer.parseInt(user_id);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Falls back to a fixed default image URL when none is set; getAvatar does the same with its
     * own default.
     */
    public String getBg_img() {
        if (TextUtils.isEmpty(bg_img)) {
            return AppConstants.DEFAULT_IMAGE_URL_1;
        }
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public String getAvatar() {
        if (TextUtils.isEmpty(avatar)) {
            return AppConstants.DEFAULT_IMAGE_URL_2;
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getSupports() {
        return supports;
    }

    public void setSupports(int supports) {
        this.supports = supports;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * Identity is the user id alone, so two entities with null ids are equal. hashCode matches
     * this by hashing only user_id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MoeUserEntity entity = (MoeUserEntity) o;

        return user_id != null ? user_id.equals(entity.user_id) : entity.user_id == null;

    }

    @Override
    public int hashCode() {
        return user_id != null ? user_id.hashCode() : 0;
    }

    /**
     * A null user_id is formatted as the text "null".
     */
    @Override
    public String getShareWebpageUrl() {
        return String.format(AppConstants.USER_URL, user_id);
    }

    public String getShareMusicUrl() {
        return "";
    }

    @Override
    public String getShareBitmapUrl() {
        return getAvatar();
    }

    /**
     * Joins the subtitle, the profile URL and a fixed download note, with no separator before the
     * URL.
     */
    @Override
    public String getShareContent() {
        return getShareSubtitleTitle() + getShareWebpageUrl() + " （更多精彩动态，下载cosama app：https://h5.download.example/static/html/download.html）";
    }

    /**
     * A null nickname appears as "null" in the title.
     */
    @Override
    public String getShareTitle() {
        return String.format("%s的个人空间", nickname);
    }

    /**
     * Uses the signature when present, otherwise a fixed tagline.
     */
    @Override
    public String getShareSubtitleTitle() {
        if (!TextUtils.isEmpty(signature)) {
            return signature;
        }
        return "cosama，JK汉服cosplay互动社区";
    }

    @Override
    public String getShareCopyContent() {
        return String.format("%s的个人空间 \n %s %s", nickname, getShareSubtitleTitle(), getShareWebpageUrl());
    }

    @Override
    public int getShareType() {
        return 122;
    }

    @Override
    public int getInShareType() {
        return 4;
    }

    /**
     * No file descriptors are written, so no special content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(school);
        dest.writeString(user_id);
        dest.writeString(nickname);
        dest.writeInt(follows);
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeString(bg_img);
        dest.writeInt(fans);
        dest.writeString(avatar);
        dest.writeInt(is_blacked);
        dest.writeLong(birth);
        dest.writeString(signature);
        dest.writeInt(supports);
        dest.writeInt(likes);
        dest.writeInt(coser_cert);
        dest.writeInt(focused);
        dest.writeString(reward_img);
        dest.writeString(reward_tex);
        dest.writeString(workImage);
        dest.writeInt(is_realname);
        dest.writeInt(is_mobile_bind);
        dest.writeInt(mIs18);
        dest.writeInt(usedPendant);
        dest.writeString(level);
        dest.writeSerializable(coser_rank);
        dest.writeSerializable(identity);
        dest.writeSerializable(train);
        dest.writeSerializable(train_new);
        dest.writeSerializable(mUserLevelInfoEntity);
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel; it delegates to
     * the protected constructor.
     */
    public static final Parcelable.Creator<MoeUserEntity> CREATOR = new Parcelable.Creator<MoeUserEntity>() {
        @Override
        public MoeUserEntity createFromParcel(Parcel in) {
            return new MoeUserEntity(in);
        }

        @Override
        public MoeUserEntity[] newArray(int size) {
            return new MoeUserEntity[size];
        }
    };
}
