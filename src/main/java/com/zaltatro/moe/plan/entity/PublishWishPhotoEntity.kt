/*
 * Holds the state of a wish-photo publish form and passes it between Android components as a
 * Parcelable. applyWishDetail copies post values from a WishPhotoDetailEntity, and applyConfig
 * copies reward and bank values from a RewardSettings. The two methods set separate fields, so
 * they can run in either order, and each call overwrites what it sets. buildImageFile and
 * hasRewards then read the reward fields that applyConfig filled. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must always change together.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.community.entity.MoeImageFile
import com.zaltatro.moe.community.entity.MoePlanWorkImageFile
import com.zaltatro.moe.community.entity.PostImage

/**
 * The no-argument primary constructor leaves every field null or false until the apply methods,
 * direct assignment or the parcel constructor fill it.
 */
class PublishWishPhotoEntity () : Parcelable {

    var classId: String? = null
    var workImages: ArrayList<MoePlanWorkImageFile>? = null
    var description: String? = null
    var collected = false
    var collectEnabled = false
    var voteEnabled = false
    var style: String? = null
    var title: String? = null
    var content: String? = null
    var remark: String? = null
    /**
     * The reward fields below have private setters, so outside this class they change only through
     * applyConfig or the parcel constructor.
     */
    var rewardEnabled = false
        private set
    var rewardTitle: String? = null
        private set
    var imagePath: String? = null
        private set
    var rewards: List<RewardEntity>? = null
        private set
    var imageMap: HashMap<String, List<MoeImage>>? = null
        private set
    var bankInfo: BankInfoEntity?  = null

    /**
     * Overwrites the post fields from the detail entity; workImages and description are not set
     * here and keep whatever was assigned before.
     */
    fun applyWishDetail(wishPhotoDetail: WishPhotoDetailEntity) {
        classId = wishPhotoDetail.fullPrice.toString()
        collected = wishPhotoDetail.isNormalImageType()
        collectEnabled = wishPhotoDetail.canDown()
        voteEnabled = wishPhotoDetail.isRewarded()
        this.style = wishPhotoDetail.postContent
        this.title = wishPhotoDetail.postTitle
        this.content = wishPhotoDetail.actor
        remark = wishPhotoDetail.camerist
        imageMap= wishPhotoDetail.welfare
    }

    /**
     * Replaces the reward fields and builds a new BankInfoEntity from the four bank values on
     * every call, discarding any earlier bank info.
     */
    fun applyConfig(config: RewardSettings) {
        rewardEnabled = config.isNeedWx()
        rewardTitle = config.wechatID
        imagePath = config.wechatImage
        rewards = config.rewards
        bankInfo = BankInfoEntity(config.bank_no, config.bank_name, config.bank_sub_name, config.bank_location)
    }

    /**
     * Wraps imagePath in a single PostImage with a fixed size string. It returns null when the
     * path is null or empty, because TextUtils.isEmpty treats both as empty.
     */
    fun buildImageFile(): MoeImageFile? {
        if (TextUtils.isEmpty(imagePath)) {
            return null
        }
        val image = PostImage()
        image.path = imagePath
        image.size = "1x1"
        return MoeImageFile(image)
    }

    fun hasRewards(): Boolean {
        // The elvis operator binds tighter than the comparison, so a null list counts as size 0.
        // With rewardEnabled false and rewards null this is false; with one reward in the list it
        // is true.
        return rewardEnabled || rewards?.size ?: 0 > 0
    }

    /**
     * Each boolean comes back from a single byte, and any nonzero byte reads as true.
     */
    constructor(parcel: Parcel) : this() {
        classId = parcel.readString()
        workImages = parcel.createTypedArrayList(MoePlanWorkImageFile.CREATOR)
        description = parcel.readString()
        collected = parcel.readByte() != 0.toByte()
        collectEnabled = parcel.readByte() != 0.toByte()
        voteEnabled = parcel.readByte() != 0.toByte()
        style = parcel.readString()
        title = parcel.readString()
        content = parcel.readString()
        remark = parcel.readString()
        rewardEnabled = parcel.readByte() != 0.toByte()
        rewardTitle = parcel.readString()
        imagePath = parcel.readString()
        rewards = parcel.createTypedArrayList(RewardEntity.CREATOR)
        // The map travels as a Serializable. The safe cast yields null if the object read is not a
        // HashMap, and its key and list types are not checked at runtime because generics are
        // erased.
        imageMap = parcel.readSerializable() as? HashMap<String, List<MoeImage>>
        bankInfo = parcel.readParcelable(BankInfoEntity::class.java.classLoader)
    }

    /**
     * Writes each field in the order the parcel constructor reads it, with booleans as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        parcel.writeTypedList(workImages)
        parcel.writeString(description)
        parcel.writeByte(if (collected) 1 else 0)
        parcel.writeByte(if (collectEnabled) 1 else 0)
        parcel.writeByte(if (voteEnabled) 1 else 0)
        parcel.writeString(style)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(remark)
        parcel.writeByte(if (rewardEnabled) 1 else 0)
        parcel.writeString(rewardTitle)
        parcel.writeString(imagePath)
        parcel.writeTypedList(rewards)
        parcel.writeSerializable(imageMap)
        parcel.writeParcelable(bankInfo, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name to recreate
         * the entity from a Parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PublishWishPhotoEntity> {
            override fun createFromParcel(parcel: Parcel): PublishWishPhotoEntity {
                return PublishWishPhotoEntity(parcel)
            }

            override fun newArray(size: Int): Array<PublishWishPhotoEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

}
