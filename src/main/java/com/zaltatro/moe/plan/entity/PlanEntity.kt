/*
 * Holds one plan record that Gson fills from JSON through the @SerializedName keys and that can be
 * passed between Android components as a Parcelable. writeToParcel writes all 27 constructor
 * properties in declaration order, and the Parcel constructor reads them back in that same order,
 * so the two must always be changed together. The CREATOR field holds a PlanEntityCreator, which
 * rebuilds instances through that Parcel constructor. supportRate turns the raised and target
 * amounts into a percentage. The class is open, and PlanPickDetailEntity extends it.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.user.MoeUserEntity

open class PlanEntity(
        @SerializedName(value = "status") val status: Int,
        @SerializedName(value = "user_id") val userId: String?,
        @SerializedName(value = "user_list1") val topic1Participants: List<TopicParticipantEntity>?,
        @SerializedName(value = "user_list2") val topic2Participants: List<TopicParticipantEntity>?,
        @SerializedName(value = "topic1") val topic1: TopicEntity?,
        @SerializedName(value = "topic2") val topic2: TopicEntity?,
        @SerializedName(value = "is_follow") private val isFollow: Int,
        @SerializedName(value = "topic1_poll") var topic1Vote: Int,
        @SerializedName(value = "topic2_poll") var topic2Vote: Int,
        @SerializedName(value = "total_poll") var totalVote: Int,
        @SerializedName(value = "reason") private val reason: String?,
        @SerializedName(value = "create_time") private val createTime: Long,
        @SerializedName(value = "end_time") private val endTime: Long,
        @SerializedName(value = "end_time_sec") val leftTime: Long,
        @SerializedName(value = "train_id") val trainId: String?,
        @SerializedName(value = "vote_ret") val voteResult: Int,
        @SerializedName(value = "user") val user: MoeUserEntity?,
        @SerializedName(value = "title") val title: String?,
        @SerializedName(value = "class_id_str") val classId: String?,
        @SerializedName(value = "cover") val cover: MoeImage?,
        @SerializedName(value = "target_money") val targetMoney: Float,
        @SerializedName(value = "cur_money") private val curMoney: Float,
        @SerializedName(value = "support_cnt") val supportCount: Int,
        @SerializedName(value = "videos") val videos: List<Post.VideoEntity>?,
        @SerializedName(value = "collect_end_time_sec") val wishLeftTime: Long,
        @SerializedName(value = "collect_end_time") private val wishEndTime: Long,
        var videoUrl: String?
) : Parcelable {

    // Reads each value in exactly the order writeToParcel writes it, and each read must be the
    // same type as its write. A list written as null by writeTypedList comes back as null from
    // createTypedArrayList.
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.createTypedArrayList(TopicParticipantEntity.CREATOR),
            parcel.createTypedArrayList(TopicParticipantEntity.CREATOR),
            parcel.readParcelable(TopicEntity::class.java.classLoader),
            parcel.readParcelable(TopicEntity::class.java.classLoader),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readParcelable(MoeUserEntity::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(MoeImage::class.java.classLoader),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.createTypedArrayList(Post.VideoEntity.CREATOR),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString()
    )

    // Each write pairs with the read at the same position in the Parcel constructor. Adding,
    // removing or reordering one write shifts every later read onto the wrong value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status)
        parcel.writeString(userId)
        parcel.writeTypedList(topic1Participants)
        parcel.writeTypedList(topic2Participants)
        parcel.writeParcelable(topic1, flags)
        parcel.writeParcelable(topic2, flags)
        parcel.writeInt(isFollow)
        parcel.writeInt(topic1Vote)
        parcel.writeInt(topic2Vote)
        parcel.writeInt(totalVote)
        parcel.writeString(reason)
        parcel.writeLong(createTime)
        parcel.writeLong(endTime)
        parcel.writeLong(leftTime)
        parcel.writeString(trainId)
        parcel.writeInt(voteResult)
        parcel.writeParcelable(user, flags)
        parcel.writeString(title)
        parcel.writeString(classId)
        parcel.writeParcelable(cover, flags)
        parcel.writeFloat(targetMoney)
        parcel.writeFloat(curMoney)
        parcel.writeInt(supportCount)
        parcel.writeTypedList(videos)
        parcel.writeLong(wishLeftTime)
        parcel.writeLong(wishEndTime)
        parcel.writeString(videoUrl)
    }

    // Returns 0, so this object reports no file descriptors in its parcelled form.
    override fun describeContents(): Int {
        return 0
    }

    //已筹金额占目标金额的百分比
    fun supportRate(): Float {
        // The guard avoids dividing by zero: with targetMoney 0 the result is 0 rather than
        // Infinity or NaN. For example, curMoney 250 and targetMoney 1000 give 250 * 100 / 1000 =
        // 25.0. The value is not clamped, so raising more than the target gives a result above
        // 100.
        return if (targetMoney != 0F) {
            curMoney * 100 / targetMoney
        } else {
            0F
        }
    }

    // A named creator class is used here; the companion exposes an instance of it as CREATOR.
    class PlanEntityCreator : Parcelable.Creator<PlanEntity> {
        override fun createFromParcel(parcel: Parcel): PlanEntity {
            return PlanEntity(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for unparcelling arrays of
         * this type.
         */
        override fun newArray(size: Int): Array<PlanEntity?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns true only for 6 or 7. It reads no PlanEntity state.
         */
        public fun isSpecialType(type: Int): Boolean {
            return type == 7 || type == 6
        }

    }

    companion object {
        @JvmField
        val CREATOR = PlanEntityCreator()
    }
}
