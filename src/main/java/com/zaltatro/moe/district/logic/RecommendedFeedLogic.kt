/*
 * Loads the recommended feed page by page and keeps its paging position and shuffle flag in shared
 * preferences, so a new instance for the same user resumes where the last one stopped. The
 * constructor restores or resets that state, loadFeed sends the request with the current page, and
 * onSuccess publishes the header on a fresh load and advances the page before the base loader
 * parses items. parseItems maps each list element to a feed class by its numeric type and, when
 * shuffle is on, reverses the order of the type-0 entries in their slots. An error under
 * CALLBACK_VIEWED resets to page 1, turns shuffle on and requests again.
 */
package com.zaltatro.moe.district.logic

import android.content.Context

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.google.gson.JsonSyntaxException
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.district.api.DistrictApi
import com.zaltatro.moe.district.entity.FeedEntity
import com.zaltatro.moe.district.entity.HeaderFeedEntity
import com.zaltatro.moe.district.entity.HotCirclesFeedEntity
import com.zaltatro.moe.district.entity.HotPostsFeedEntity
import com.zaltatro.moe.district.entity.InterestedPeopleFeedEntity
import com.zaltatro.moe.district.entity.PostFeedEntity
import com.zaltatro.moe.district.entity.RecentCirclesFeedEntity
import com.zaltatro.moe.district.entity.RewardPlanFeedEntity
import com.zaltatro.moe.district.entity.TrainFeedEntity
import com.zaltatro.moe.subject.entity.SubjectEntity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.banner.Banner

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class RecommendedFeedLogic : JsonListLoader<FeedEntity> {
    private val context: Context = MyApplication.getContext()
    /**
     * True while the current load was started as fresh; onSuccess clears it after it has built the
     * header, so the header is sent once per fresh load.
     */
    private var firstLoad = true
    private var shuffle = false

    /**
     * Page sent with the next request; starts at 1 and grows by one on every successful load.
     */
    private var pageIndex = 1


    constructor(tag: String?, callback: BaseLogic.LogicCallback?) : super(tag, callback) {
        val userId = MoeUserDao.getUserID()
        val uid = SharedPrefsUtil.getSharedString(context, KEY_USER_ID, null)
        val date = SharedPrefsUtil.getSharedString(context, KEY_DATE, null)
        // The day is taken from four hours ago, so the stored day rolls over at 04:00 local time:
        // at 03:00 the date is still the previous day's, and state saved that day is reused.
        val lastDate = Calendar.getInstance()
        lastDate.add(Calendar.HOUR_OF_DAY, -4)
        val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(lastDate.time)
        //未登陆或登陆用户与上次相同
        if ((userId.isNullOrEmpty() || userId == uid)
            && !date.isNullOrEmpty() && date >= dateStr
        ) {
            pageIndex = SharedPrefsUtil.getSharedInt(context, KEY_INDEX, 1)
            shuffle = SharedPrefsUtil.getSharedBoolean(context, KEY_SHUFFLE, false)
        } else {
            // Another user or a stale day starts over at page 1 without shuffle and records the
            // new day and user id.
            savePageIndex(1)
            saveShuffle(false)
            SharedPrefsUtil.putSharedString(context, KEY_DATE, dateStr)
            SharedPrefsUtil.putSharedString(context, KEY_USER_ID, userId)
        }
    }

    override fun parseItemsFromJson(
        responseString: String?,
        geter: UIGeter?
    ): ArrayList<FeedEntity>? {
        // Returns null; this class builds its items in the JSONObject overload of parseItems
        // below.
        return null
    }

    fun loadFeed(fresh: Boolean) {
        firstLoad = fresh
        // The fresh flag goes out as 1 or 0 together with the stored page, the page size of 20 and
        // the request index that onSuccess checks.
        DistrictApi.requestBlockList(
            if (fresh) 1 else 0, pageIndex, PAGE_SIZE, INDEX_LOAD_DATA,
            tag, this
        )
    }

    private fun savePageIndex(index: Int) {
        pageIndex = index
        SharedPrefsUtil.putSharedInt(context, KEY_INDEX, index)
    }

    private fun saveShuffle(shuffle: Boolean) {
        this.shuffle = shuffle
        SharedPrefsUtil.putSharedBoolean(context, KEY_SHUFFLE, shuffle)
    }

    /**
     * The header is read only when the load was fresh and shows only if banners or topics are
     * non-empty; when the response has no data object, the method returns before advancing the
     * page or calling the base handler.
     */
    override fun onSuccess(response: JSONObject?, index: Int) {
        if (index == INDEX_LOAD_DATA) {
            if (firstLoad) {
                firstLoad = false
                val data = response?.optJSONObject("data") ?: return
                val hotTopics = GsonUtils.fromJsonList(
                    data.optString("topic"),
                    SubjectEntity::class.java
                )
                val banners = GsonUtils.fromJsonList(
                    data.optString("banner"),
                    Banner::class.java
                )
                if (!banners.isNullOrEmpty() || !hotTopics.isNullOrEmpty()) {
                    val geter = UIGeter()
                    geter.returnObject = HeaderFeedEntity(
                        hotTopics,
                        banners
                    )
                    notifyResult(geter, CALLBACK_HEADER)
                }
            }
            // The page is saved to preferences as well as kept in memory, so a later instance on
            // the same day continues from the following page.
            savePageIndex(pageIndex + 1)
        }
        super.onSuccess(response, index)
    }

    override fun notifyError(
        errorMsg: String?,
        index: Int
    ) {
        // Under CALLBACK_VIEWED the error is not passed on; the loader restarts at page 1 with
        // shuffle on and repeats the request with the same fresh flag.
        if (index == CALLBACK_VIEWED) {
            savePageIndex(1)
            saveShuffle(true)
            loadFeed(firstLoad)
            return
        }
        super.notifyError(errorMsg, index)
    }

    @Throws(JSONException::class)
    override fun parseItems(
        response: JSONObject,
        responseString: String?,
        geter: UIGeter?
    ): ArrayList<FeedEntity> {
        val dataObj = response.optJSONObject("data")
        if (dataObj != null) {
            val list = dataObj.optJSONArray("list")
            if (list != null) {
                val len = list.length()
                val result = ArrayList<FeedEntity>(len)
                val gson = GsonUtils.getGson()
                for (i in 0 until len) {
                    // getJSONObject and getInt throw JSONException if an element is not an object
                    // or has no integer type.
                    val obj = list.getJSONObject(i)
                    val text = list.optString(i)
                    // Types 1, 2 and any unknown value map to null, and those elements are dropped
                    // from the result.
                    val typeClass: Class<out FeedEntity>? = when (obj.getInt("type")) {
                        0 -> PostFeedEntity::class.java
                        3 -> HotCirclesFeedEntity::class.java
                        4 -> HotPostsFeedEntity::class.java
                        5 -> InterestedPeopleFeedEntity::class.java
                        6 -> RecentCirclesFeedEntity::class.java
                        7 -> TrainFeedEntity::class.java
                        8 -> RewardPlanFeedEntity::class.java
                        else -> null
                    }
                    if (typeClass != null) {
                        try {
                            // Gson parses the element's own JSON text into the chosen class; a
                            // JsonSyntaxException is rethrown as JSONException to match the
                            // declared exception.
                            val feed = gson.fromJson(text, typeClass)
                            result.add(feed)
                        } catch (e: JsonSyntaxException) {
                            throw JSONException(e.message)
                        }
                    }
                }
                if (shuffle) {

                    /**
                     * 将帖子的位置与逆序后的位置逐一交换
                     */
                    fun moveModulesToFront(result: MutableList<FeedEntity>) {
                        // The receiver is not used; the swap always acts on result at the two
                        // given positions.
                        fun List<Int>.swap(a: Int, b: Int) = Collections.swap(result, a, b)

                        //找到所有帖子的位置
                        val indexList = result.indices.filter { result[it].type == 0 }

                        // Each of the first half of the type-0 positions is paired with its mirror
                        // from the end: positions 0, 2, 5, 6 swap 0 with 6 and 2 with 5, so those
                        // entries appear in reverse order while other entries keep their slots.
                        val temp = indexList.reversed()
                        indexList.take(indexList.size / 2).forEachIndexed { index, i ->
                            indexList.swap(i, temp[index])
                        }

                    }
                    moveModulesToFront(result)
                }
                return result
            }
        }
        // A response without a data object or list yields an empty list rather than an error.
        return ArrayList()
    }

    companion object {
        /**
         * Public so the fragment can recognise the callback that carries the HeaderFeedEntity.
         */
        const val CALLBACK_HEADER = 1001
        const val INDEX_LOAD_DATA = 325100

        private const val CALLBACK_VIEWED = 32503

        private const val PAGE_SIZE = 20

        /**
         * Shared-preference keys for the persisted user id, page, shuffle flag and day.
         */
        private const val KEY_USER_ID = "rec_uId"
        private const val KEY_INDEX = "rec_index"
        private const val KEY_SHUFFLE = "rec_shuffle"
        private const val KEY_DATE = "rec_date"
    }

}
