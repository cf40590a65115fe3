/*
 * Holds the detail-page data of a wish, parsed from JSON by the SerializedName keys and passed as
 * a Parcelable. Raw server ints are kept in private fields and exposed through derived properties.
 * A flag becomes a boolean when it equals 1, status decides the finished state, voteResult picks a
 * topic, and the money and end-time fields yield a percentage and a Date. The parcel constructor
 * reads every field by position, in the order writeToParcel writes them.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.user.MoeUserEntity
import java.util.Date

/**
 * 详情页实体
 */
class WishDetailEntity(

        @SerializedName(value = "is_collect")
        private var collectFlag: Int,

        @SerializedName(value = "support_cnt")
        val supportCount: Int,

        @SerializedName(value = "support_list")
        val supporters: List<SupporterEntity>?,

        @SerializedName(value = "is_vote")
        private val voteFlag: Int,

        @SerializedName(value = "return_on_txt")
        val rewards: List<RewardEntity>?,

        @SerializedName(value = "support_money")
        val supportMoney: Float,

        @SerializedName(value = "videos")
        val videos: List<Post.VideoEntity>?,

        @SerializedName(value = "is_follow")
        private val followFlag: Int,

        @SerializedName(value = "class_id_str")
        val style: String?,

        @SerializedName(value = "images")
        val images: List<MoeImage>?,

        @SerializedName(value = "title")
        val title : String?,

        @SerializedName(value = "content")
        val content: String?,

        @SerializedName(value = "product_images")
        val productImages: List<MoeImage>?,

        @SerializedName(value = "collect_end_time_sec")
        val wishLeftTime: Long,

        @SerializedName(value = "collect_end_time")
        private val wishEndTime: Long,

        @SerializedName(value = "posts")
        val posts: List<PostWorkImage>?,

        @SerializedName(value = "target_money")
        val targetMoney: Float,

        @SerializedName(value = "cur_money")
        val curMoney: Float,

        @SerializedName(value = "cover")
        val cover: MoeImage?,

        @SerializedName(value = "user_id")
        val userId: String?,

        @SerializedName(value = "user")
        val user: MoeUserEntity?,

        @SerializedName(value = "train_id")
        val trainId: String?,

        @SerializedName(value = "comm_obj")
        val commObj: CommObj?,

        @SerializedName(value = "down_url")
        val downUrl: String?,

        @SerializedName(value = "topic1")
        private val topic1: TopicEntity?,

        @SerializedName(value = "topic2")
        private val topic2: TopicEntity?,

        @SerializedName(value = "vote_ret")
        private val voteResult: Int,

        @SerializedName(value = "status")
        val status: Int

) : Parcelable {

    // Reads true only when collectFlag is exactly 1. Setting it stores 1 or 0, so the new value is
    // also what writeToParcel writes.
    var isCollected: Boolean
        get() = collectFlag == 1
        set(value) {
            collectFlag = if (value) 1 else 0
        }

    val isFollowed : Boolean
        get() = followFlag == 1

    // Status 6 or 7 counts as finished. isSucceeded accepts only 6, so every succeeded wish is
    // also finished.
    val isFinished : Boolean
        get() = status == 6 || status == 7

    val isSucceeded: Boolean
        get() = status == 6

    // Gives the percentage of the target reached, with no upper limit: 150 of 600 gives 25.0, and
    // 900 of 600 gives 150.0. A zero target returns 0 instead of dividing, which for floats would
    // give Infinity or NaN.
    val supportPercent : Float
        get() = if (targetMoney != 0F) curMoney * 100 / targetMoney else 0F

    /** 是否投了票 */
    val isVoted : Boolean
        get() = voteFlag == 1

    // Date takes milliseconds, so wishEndTime is treated as seconds and multiplied by 1000. A
    // value of 60 yields a Date one minute after the epoch.
    val endDate : Date
        get() = Date(wishEndTime * 1000)

    /** 投票结果为1或3时取topic1，否则取topic2 */
    val voteTopic : TopicEntity?
        get() {
            // voteResult 1 or 3 gives offset 0 and selects topic1; every other value, including 0
            // and 2, selects topic2. Either topic may be null.
            val offset = if (voteResult == 3 || voteResult == 1) 0 else 1
            return if (offset == 0) topic1 else topic2
        }

    // Reads each constructor argument by position, in the order writeToParcel writes it. Typed
    // lists are recreated through their element CREATORs, and a list written as null reads back as
    // null. Neighbouring fields of the same type, such as wishLeftTime and wishEndTime, would swap
    // silently if the two orders differed.
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.createTypedArrayList(SupporterEntity.CREATOR),
            parcel.readInt(),
            parcel.createTypedArrayList(RewardEntity.CREATOR),
            parcel.readFloat(),
            parcel.createTypedArrayList(Post.VideoEntity.CREATOR),
            parcel.readInt(),
            parcel.readString(),
            parcel.createTypedArrayList(MoeImage.CREATOR),
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(MoeImage.CREATOR),
            parcel.readLong(),
            parcel.readLong(),
            parcel.createTypedArrayList(PostWorkImage.CREATOR),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readParcelable(MoeImage::class.java.classLoader),
            parcel.readString(),
            parcel.readParcelable(MoeUserEntity::class.java.classLoader),
            parcel.readString(),
            parcel.readParcelable(CommObj::class.java.classLoader),
            parcel.readString(),
            parcel.readParcelable(TopicEntity::class.java.classLoader),
            parcel.readParcelable(TopicEntity::class.java.classLoader),
            parcel.readInt(),
            parcel.readInt()) {

    }

    // Each write here has a matching read at the same position in the parcel constructor, so a new
    // property must be added at the same spot in both.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(collectFlag)
        parcel.writeInt(supportCount)
        parcel.writeTypedList(supporters)
        parcel.writeInt(voteFlag)
        parcel.writeTypedList(rewards)
        parcel.writeFloat(supportMoney)
        parcel.writeTypedList(videos)
        parcel.writeInt(followFlag)
        parcel.writeString(style)
        parcel.writeTypedList(images)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeTypedList(productImages)
        parcel.writeLong(wishLeftTime)
        parcel.writeLong(wishEndTime)
        parcel.writeTypedList(posts)
        parcel.writeFloat(targetMoney)
        parcel.writeFloat(curMoney)
        parcel.writeParcelable(cover, flags)
        parcel.writeString(userId)
        parcel.writeParcelable(user, flags)
        parcel.writeString(trainId)
        parcel.writeParcelable(commObj, flags)
        parcel.writeString(downUrl)
        parcel.writeParcelable(topic1, flags)
        parcel.writeParcelable(topic2, flags)
        parcel.writeInt(voteResult)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    // The companion named CREATOR is emitted as the static field Android uses to recreate detail
    // entities from a Parcel.
    companion object CREATOR : Parcelable.Creator<WishDetailEntity> {
        override fun createFromParcel(parcel: Parcel): WishDetailEntity {
            return WishDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<WishDetailEntity?> {
            return arrayOfNulls(size)
        }
    }

}
