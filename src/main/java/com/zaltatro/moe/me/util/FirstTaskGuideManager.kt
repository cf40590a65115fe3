/*
 * Tracks a per-user set of first-time tasks and decides when to show onboarding guides for them:
 * dialogs, tooltip popups and a wrapped view. Task state comes from the server through
 * loadTaskInfo and is cached in memory and in shared preferences. A second per-user record counts
 * how often each guide has appeared, and both caches reload when MoeUserDao reports a different
 * user ID. Each show method checks an eligibility predicate, wraps construction in a Provider that
 * checks it again when LayerManager builds the layer, and raises a counter and saves the record
 * once the guide appears. Callers supply sessionStartTime and pageVisitCount, which gate several
 * guides.
 */
package com.zaltatro.moe.me.util

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import com.google.gson.reflect.TypeToken
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.createService
import com.zaltatro.moe.common.kotlin.coroutines.CoroutineAutoDispose
import com.zaltatro.moe.common.kotlin.coroutines.MoeCoroutineApi
import com.zaltatro.moe.common.kotlin.coroutines.ResultCallback
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.toJson
import com.zaltatro.moe.common.layer.DialogLayerRequest
import com.zaltatro.moe.common.layer.LayerManager
import com.zaltatro.moe.common.layer.PopupLayerRequest
import android.app.Dialog
import com.zaltatro.moe.common.layer.Provider
import com.zaltatro.moe.common.layer.WrapViewGroup
import com.zaltatro.moe.common.layer.WrapViewGroupLayerRequest
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.fragments.PostDetailContentFragment
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.dialog.BindPhoneDialog
import com.zaltatro.moe.me.dialog.RecCareUserListDialog
import com.zaltatro.moe.me.dialog.SignDialog
import com.zaltatro.moe.me.dialog.SpecialLotteryDialog
import com.zaltatro.moe.me.dialog.TaskCompleteDialog
import com.zaltatro.moe.me.dialog.TooltipPopup
import com.zaltatro.moe.self.entity.RecommendCareUserEntity
import com.zaltatro.moe.me.entity.FirstTaskInfoEntity
import com.zaltatro.moe.me.entity.FirstTaskLocalInfoRecordEntity
import com.zaltatro.moe.me.entity.SignInfoEntity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.AwardTipPopup

object FirstTaskGuideManager {

    /**
     * Public switch read by isBindPhoneEligible, and by isSignEligible as an alternative to
     * guideEnabled.
     */
    @JvmStatic
    var phoneBindEnabled: Boolean = false
    /**
     * Set before loadSignInfo starts and cleared first thing in its callback, so repeated
     * showSignDialog calls do not start overlapping sign-info requests.
     */
    private var signDialogShowing: Boolean = false
    /**
     * Set while the recommended-user request is pending; isCareDialogEligible returns false during
     * that time, which blocks a second request.
     */
    private var careDialogShowing: Boolean = false

    /**
     * Readable from outside, but only this object can change it; the layer calls below pass
     * literal priorities.
     */
    @JvmStatic
    var defaultPriority: Int = 50
        private set

    // Request path prefix -> first task key
    private val taskKeyToType: Map<String, String> = mapOf(
            "circle/send_post/" to "post",
            "circle/send_reply/" to "reply",
            "user/focus/" to "follow_user",
            "user/focus_batch/" to "follow_user",
            "circle/attend_block/" to "follow_circle"
    )

    /**
     * Raised only by incrementPageVisitCount and never reset here. The send-post guide needs at
     * least 2 visits, and the care dialog needs more than 1 unless the session is past three
     * minutes.
     */
    @JvmStatic
    var pageVisitCount: Int = 0
    /**
     * Task map keyed by task name ("post", "reply", "sign", "follow_user", ...); it is valid only
     * for taskInfoCacheUserId, and null means nothing is loaded yet.
     */
    private var taskInfoCache: Map<String, FirstTaskInfoEntity>? = null
    private var taskInfoCacheUserId: String? = null
    /**
     * Cached guide-counter record, valid only while MoeUserDao still reports localRecordUserId.
     */
    private var localRecordCache: FirstTaskLocalInfoRecordEntity? = null
    private var localRecordUserId: String? = null
    /**
     * Baseline for getSessionDurationMillis; if left at 0 the duration equals the current epoch
     * time, so every session-length gate passes at once.
     */
    @JvmStatic
    var sessionStartTime: Long = 0L
    /**
     * Master switch checked by most guide predicates, and again inside the care-dialog provider at
     * display time.
     */
    @JvmStatic
    var guideEnabled: Boolean = true

    /**
     * Built on first use by loadTaskInfo; NONE mode takes no lock, so that first access is
     * expected from a single thread.
     */
    private val repository: UserApi by lazy(LazyThreadSafetyMode.NONE) {
        createService(UserApi::class.java)
    }

    /**
     * Returns the same mutable object while the user ID is unchanged, so callers edit its fields
     * and then call saveLocalRecord. For example, after user A is replaced by B, the IDs differ
     * and B's record is read fresh from preferences.
     */
    @JvmStatic
    val localRecord: FirstTaskLocalInfoRecordEntity
        get() {
            val userId: String? = MoeUserDao.getUserID()
            val cached: FirstTaskLocalInfoRecordEntity? = localRecordCache
            if (cached != null && TextUtils.equals(userId, localRecordUserId)) return cached
            val loaded: FirstTaskLocalInfoRecordEntity = loadLocalRecord()
            localRecordCache = loaded
            localRecordUserId = userId
            return loaded
        }

    @JvmStatic
    fun markTaskByPath(path: String?) {
        // Null or empty paths are ignored before any map lookup.
        if (path.isNullOrEmpty()) return
        // Matches by substring anywhere in the path, taking the first key in map order; for
        // example "api/circle/send_reply/9" hits "circle/send_reply/" and marks "reply". A path
        // matching nothing returns here.
        val key = taskKeyToType.keys.firstOrNull { path.contains(it) } ?: return
        if (key.isNullOrEmpty()) return
        // Status 1 is the value markTaskDone compares with taskDone, and the "done" status that
        // showSendGiftDialog also checks.
        markTaskDone(taskKeyToType[key], 1)
    }

    @JvmStatic
    fun markTaskDone(taskKey: String?, status: Int) {
        if (taskKey.isNullOrEmpty()) return
        val taskInfoMap: Map<String, FirstTaskInfoEntity>? = loadTaskInfoMap()
        val taskInfo: FirstTaskInfoEntity? = taskInfoMap?.get(taskKey)
        if (taskInfo != null && taskInfo.taskDone == status) return
        // When the map is not loaded or lacks the key, nothing is changed, but the cache is still
        // saved and onTaskMarked still runs with a null taskInfo.
        if (taskInfo != null) {
            taskInfo.taskDone = status
        }
        saveTaskInfo()
        onTaskMarked(taskKey, taskInfo)
    }

    private fun onTaskMarked(taskKey: String, taskInfo: FirstTaskInfoEntity?) {
        // Only the "post" task leads to a completion dialog here; other keys just update state.
        if (TextUtils.equals(taskKey, "post")) {
            showTaskDoneDialog(taskInfo)
        }
    }

    private fun showTaskDoneDialog(taskInfo: FirstTaskInfoEntity?) {
        // After one second the dialog attaches to whichever activity is current at that moment,
        // and is skipped if there is none.
        MyApplication.getInstance().mainHandler.postDelayed({
            val topActivity = MyApplication.getInstance().currentActivity
            if (topActivity != null) {
                TaskCompleteDialog(topActivity, taskInfo).show()
            }
        }, 1000L)
    }

    /**
     * Reads taskDone directly instead of going through isTaskDone, so a missing "send_gift" entry
     * still shows the dialog, with null task info.
     */
    fun showSendGiftDialog() {
        val taskInfoMap: Map<String, FirstTaskInfoEntity>? = loadTaskInfoMap()
        val taskInfo: FirstTaskInfoEntity? = taskInfoMap?.get("send_gift")
        if (taskInfo != null && taskInfo.taskDone == 1) return
        showTaskDoneDialog(taskInfo)
    }

    @JvmStatic
    fun showDefaultLayer() {
        // The provider yields no dialog when there is no current activity, when the current one is
        // an H5Activity, or when lollyNumBigThan50 is already positive; these are checked when the
        // layer is built, not now.
        val layerRequest: DialogLayerRequest = DialogLayerRequest(object : Provider<Dialog> {
            override fun get(): SpecialLotteryDialog? {
                val topActivity = MyApplication.getInstance().currentActivity
                if (topActivity == null || MyApplication.getInstance().currentActivity is H5Activity || localRecord.lollyNumBigThan50 > 0) {
                    return null
                }

                return SpecialLotteryDialog(MyApplication.getInstance().currentActivity)
            }
        })
        // Added at priority 50 after a 500 ms delay on the main handler, on the activity current
        // at that time.
        MyApplication.getInstance().mainHandler.postDelayed({
            val topActivity = MyApplication.getInstance().currentActivity
            if (topActivity != null) {
                LayerManager.get(topActivity).add(50, layerRequest)
            }
        }, 500L)
    }

    @JvmStatic
    fun saveTaskInfo() {
        SharedPrefsUtil.putSharedString(
                MyApplication.getContext(),
                "KEY_FIRST_TASK_INFO_DATA_" + MoeUserDao.getUserID(),
                taskInfoCache.toJson()
        )
    }

    /**
     * Never returns null: empty or unparsable stored JSON yields a default record.
     */
    private fun loadLocalRecord(): FirstTaskLocalInfoRecordEntity {
        val json = SharedPrefsUtil.getSharedString(
                MyApplication.getContext(),
                "KEY_FIRST_TASK_INFO_LOCAL_DATA_" + MoeUserDao.getUserID(),
                ""
        )
        return try {
            if (json.isNullOrEmpty()) {
                FirstTaskLocalInfoRecordEntity()
            } else {
                GsonUtils.getGson().fromJson(json, FirstTaskLocalInfoRecordEntity::class.java)
            }
        } catch (_: Exception) {
            FirstTaskLocalInfoRecordEntity()
        }
    }

    @JvmStatic
    fun showSignDialog(lifecycle: Lifecycle?, activity: Activity?) {
        if (activity == null || lifecycle == null) return
        // A "sign" task that is done, or absent from the map, blocks the dialog, as does a pending
        // request or a layer of type 292 already present in this activity.
        if (isTaskDone("sign") || signDialogShowing) return
        if (FirstTaskGuideManager.isLayerShowing(activity, 292)) return

        signDialogShowing = true
        MoeCoroutineApi.loadSignInfo(lifecycle, object : ResultCallback<SignInfoEntity> {
            override fun onResult(response: ResponseWrapper<SignInfoEntity>?) {
                // Cleared before any checks, so a failed or empty response lets the next call try
                // again.
                signDialogShowing = false
                if (response == null || !response.isSuccess()) return

                // Needs the fetched data to pass isSignEligible and no layer to be showing in this
                // activity at this moment.
                if (isSignEligible(response) && !LayerManager.get(activity).isShowing()) {
                    val request: DialogLayerRequest = DialogLayerRequest(292, object : Provider<Dialog> {
                        override fun get(): SignDialog? {
                            // Rechecked at build time because other state may change while the
                            // request waits in the queue. Since eligibility needs signShowNum to
                            // be 0, the increment below limits the dialog to one showing.
                            if (!isSignEligible(response)) return null
                            val record: FirstTaskLocalInfoRecordEntity = localRecord
                            record.signShowNum += 1
                            saveLocalRecord()
                            return SignDialog(activity, response.data)
                        }
                    })
                    LayerManager.get(activity).add(50, request)
                } else {
                    // Ineligible responses and a busy layer stack both stamp today's date, which
                    // makes isSignEligible fail for the rest of the day.
                    localRecord.lastTriggerSignDate = TimeUtils.getCurrentDateCompact()
                    saveLocalRecord()
                }
            }
        })
    }

    /**
     * For example, signShowNum 0, lastTriggerSignDate set to an earlier day, isFirstSign 0 and
     * guideEnabled true give true; a null response or data gives false.
     */
    private fun isSignEligible(response: ResponseWrapper<SignInfoEntity>?): Boolean {
        if (!isLoggedIn()) return false
        val record: FirstTaskLocalInfoRecordEntity = localRecord
        if (record.signShowNum != 0) return false
        if (TextUtils.equals(record.lastTriggerSignDate, TimeUtils.getCurrentDateCompact())) return false
        val data = response?.data ?: return false
        return data.isFirstSign == 0 && (this.guideEnabled || phoneBindEnabled)
    }

    @JvmStatic
    fun showMyTabSignTip(mViewFun: () -> View?, activity: Activity?) {
        // Only the first showing is counted, because myTabSignShowNum must be below 1.
        if (!isMyTabSignEligible()) return
        if (activity == null) return

        mViewFun()

        ListTracker.trackExposure20196("我的页-签到")
        val record: FirstTaskLocalInfoRecordEntity = localRecord
        record.myTabSignShowNum += 1
        saveLocalRecord()
    }

    @JvmStatic
    fun showBindPhoneDialog(activity: Activity?) {
        if (activity == null) return

        // Eligibility is checked both now and when the provider builds the dialog; the counter
        // goes up only when the dialog is actually created.
        if (isBindPhoneEligible()) {
            val request: DialogLayerRequest = DialogLayerRequest(object : Provider<Dialog> {
                override fun get(): BindPhoneDialog? {
                    if (!isBindPhoneEligible()) return null
                    val record: FirstTaskLocalInfoRecordEntity = localRecord
                    record.bindPhoneShowNum += 1
                    saveLocalRecord()
                    return BindPhoneDialog(activity)
                }
            })
            // Enqueued rather than added, unlike the sign and care dialogs.
            LayerManager.get(activity).enqueue(50, request)
        }
        // Persists the record on every call, whether or not a request was queued.
        saveLocalRecord()
    }

    fun isBindPhoneEligible(): Boolean {
        // Requires a logged-in user, the phoneBindEnabled switch, no bound phone on the record,
        // and no earlier showing.
        return isLoggedIn() && phoneBindEnabled && !localRecord.isBindPhone() && localRecord.bindPhoneShowNum == 0
    }

    /**
     * Goes through the localRecord getter, so after a user switch it writes that user's reloaded
     * record, not the old one.
     */
    fun saveLocalRecord() {
        SharedPrefsUtil.putSharedString(
                MyApplication.getContext(),
                "KEY_FIRST_TASK_INFO_LOCAL_DATA_" + MoeUserDao.getUserID(),
                localRecord.toJson()
        )
    }

    @JvmStatic
    fun showSendPostGuide(view: View?, activity: Activity?): PopupWindow? {
        if (!isSendPostGuideEligible(view)) return null
        if (view == null || activity == null) return null

        val popup: TooltipPopup = TooltipPopup(view.context)
        val guideProvider: Provider<PopupWindow> = object : Provider<PopupWindow> {
            override fun get(): TooltipPopup? {
                if (!isSendPostGuideEligible(view)) return null
                return popup
                        .setTitle(getStringRes(R.string.first_task_tips_send_post))
                        .setTitleColor(R.color.b_color_t4)
                        .setBackgroundResource(R.drawable.first_task_guide_bg_gradient)
                        .centerArrows()
                        .showBottomArrow()
            }
        }

        // Exposure tracking, the counter, and the dismiss listener happen only in onShow, so a
        // request dropped by LayerManager counts nothing. Passing this as the dismiss listener
        // means PopupLayerRequest implements PopupWindow.OnDismissListener.
        val request: PopupLayerRequest = object : PopupLayerRequest(guideProvider, view) {
            override fun onShow(window: PopupWindow) {
                ListTracker.trackExposure20196("发帖引导")
                val record: FirstTaskLocalInfoRecordEntity = localRecord
                record.sendPostShowNum += 1
                saveLocalRecord()
                window.setOnDismissListener(this)
                if (window is TooltipPopup) {
                    window.showAtOffset(view)
                }
            }
        }
        // Added without an explicit priority, unlike the post-detail guides.
        LayerManager.get(activity).add(request)
        return popup
    }

    @JvmStatic
    fun isSendPostGuideEligible(view: View?): Boolean {
        // For example, a logged-in user on their second page visit, with the "post" task present
        // and not done and the guide never shown, gets true as long as the view is non-null.
        return isLoggedIn() && this.guideEnabled && this.pageVisitCount >= 2 && !isTaskDone("post") && localRecord.sendPostShowNum < 1 && view != null
    }

    @JvmStatic
    fun showLikeGuide(view: View?, post: Post?, activity: Activity?) {
        // A missing view or activity, an ineligible post, or a used-up per-page quota ends the
        // call before any request is made.
        if (view == null || activity == null) return
        if (!isLikeEligible(post) || !isReplyQuotaAvailable()) return

        val guideProvider: Provider<PopupWindow> = object : Provider<PopupWindow> {
            override fun get(): TooltipPopup? {
                if (!isLikeEligible(post) || !isReplyQuotaAvailable()) return null
                val tooltip: TooltipPopup = TooltipPopup(view.context)
                // The static fields on PostDetailContentFragment are shared by the like, reply and
                // follow guides; raising sActiveFlag here consumes one slot of
                // isReplyQuotaAvailable's quota.
                PostDetailContentFragment.sActivePopup = tooltip
                PostDetailContentFragment.sActiveTag = "post_like"
                PostDetailContentFragment.sActiveFlag += 1
                return tooltip
                        .setTitle(getStringRes(R.string.first_task_tips_quick_like))
                        .setTitleColor(R.color.b_color_t4)
                        .setArrowColor(R.color.b_color_c62)
                        .setBackgroundResource(R.drawable.first_task_guide_bg_gradient)
                        .showBottomArrow()
            }
        }

        val request: PopupLayerRequest = object : PopupLayerRequest(guideProvider, view) {
            override fun onShow(window: PopupWindow) {
                ListTracker.trackExposure20196("帖子详情-应援引导")
                val record: FirstTaskLocalInfoRecordEntity = localRecord
                record.likeShowNum += 1
                saveLocalRecord()
                window.setOnDismissListener(this)
                if (window is TooltipPopup) {
                    window.showAbove(view, 2, dpToPxInt(10), dpToPxInt(-10), true)
                }
            }
        }
        // Enqueued at priority 50, so the like, reply and follow guides on a page wait their turn
        // instead of overlapping.
        LayerManager.get(activity).enqueue(50, request)
    }

    // At most two guide popups per post detail page
    private fun isReplyQuotaAvailable(): Boolean {
        // Each of the like, reply and follow guides raises sActiveFlag when built. After two of
        // them (flag 2), the third provider returns null; the gift guide is also blocked, though
        // it does not raise the flag.
        return PostDetailContentFragment.sActiveFlag < 2
    }

    @JvmStatic
    fun showReplyGuide(view: View?, post: Post?, activity: Activity?) {
        // Same shape as showLikeGuide, gated by isReplyEligible and with the tag "reply".
        if (view == null || activity == null) return
        if (!isReplyEligible(post) || !isReplyQuotaAvailable()) return

        val guideProvider: Provider<PopupWindow> = object : Provider<PopupWindow> {
            override fun get(): TooltipPopup? {
                if (!isReplyEligible(post) || !isReplyQuotaAvailable()) return null
                val tooltip: TooltipPopup = TooltipPopup(view.context)
                PostDetailContentFragment.sActivePopup = tooltip
                PostDetailContentFragment.sActiveTag = "reply"
                PostDetailContentFragment.sActiveFlag += 1
                return tooltip
                        .setTitle(getStringRes(R.string.first_task_tips_reply))
                        .setTitleColor(R.color.b_color_t4)
                        .setBackgroundResource(R.drawable.first_task_guide_bg_gradient)
                        .centerArrows()
                        .showBottomArrow()
            }
        }

        val request: PopupLayerRequest = object : PopupLayerRequest(guideProvider, view) {
            override fun onShow(window: PopupWindow) {
                ListTracker.trackExposure20196("帖子详情-评论引导")
                val record: FirstTaskLocalInfoRecordEntity = localRecord
                record.replyShowNum += 1
                saveLocalRecord()
                window.setOnDismissListener(this)
                if (window is TooltipPopup) {
                    window.showAtOffset(view)
                }
            }
        }
        LayerManager.get(activity).enqueue(50, request)
    }

    @JvmStatic
    fun showFollowGuide(view: View?, post: Post?, activity: Activity?) {
        if (view == null || activity == null) return
        // Same shape again, gated by isFollowGuideEligible and with the tag "follow_user"; its
        // popup opens below the view instead of above it.
        if (!isFollowGuideEligible(post) || !isReplyQuotaAvailable()) return

        val guideProvider: Provider<PopupWindow> = object : Provider<PopupWindow> {
            override fun get(): TooltipPopup? {
                if (!isFollowGuideEligible(post) || !isReplyQuotaAvailable()) return null
                val tooltip: TooltipPopup = TooltipPopup(view.context)
                PostDetailContentFragment.sActivePopup = tooltip
                PostDetailContentFragment.sActiveTag = "follow_user"
                PostDetailContentFragment.sActiveFlag += 1
                return tooltip
                        .setTitle(getStringRes(R.string.first_task_tips_care_post_detail))
                        .setTitleColor(R.color.b_color_t4)
                        .setArrowColor(R.color.b_color_c63)
                        .setBackgroundResource(R.drawable.first_task_guide_bg_gradient_post)
                        .showTopArrow()
            }
        }

        val request: PopupLayerRequest = object : PopupLayerRequest(guideProvider, view) {
            override fun onShow(window: PopupWindow) {
                ListTracker.trackExposure20196("帖子详情-关注引导")
                val record: FirstTaskLocalInfoRecordEntity = localRecord
                // Raises careShowNum, which caps this guide at three showings through
                // isFollowGuideAllowed(3).
                record.careShowNum += 1
                saveLocalRecord()
                window.setOnDismissListener(this)
                // showBelow runs in a later main-thread message posted to the view, not inside
                // onShow itself.
                view.post {
                    if (window is TooltipPopup) {
                        window.showBelow(view, 2, dpToPxInt(20), dpToPxInt(-10), true)
                    }
                }
            }
        }
        LayerManager.get(activity).enqueue(50, request)
    }

    /**
     * Unlike the other post guides, the target comes from mViewFun when the provider runs, and it
     * must be a WrapViewGroup or nothing is shown.
     */
    fun showSendGiftGuide(post: Post?, mViewFun: () -> View?, activity: Activity?) {
        if (!isGiftGuideEligible(post) || !isReplyQuotaAvailable()) return
        if (activity == null) return

        val guideProvider: Provider<WrapViewGroup> = object : Provider<WrapViewGroup> {
            override fun get(): WrapViewGroup? {
                if (!isGiftGuideEligible(post) || !isReplyQuotaAvailable()) return null
                val target: View? = mViewFun()
                return target as? WrapViewGroup
            }
        }

        val request: WrapViewGroupLayerRequest = object : WrapViewGroupLayerRequest(guideProvider) {
            override fun onShow(target: WrapViewGroup) {
                super.onShow(target)
                ListTracker.trackExposure20196("帖子详情-投喂")
                // Both counters can rise in one showing when the post qualifies for both the
                // send-gift and lolly conditions.
                if (isSendGiftEligible(post)) {
                    val record: FirstTaskLocalInfoRecordEntity = localRecord
                    record.sendGiftShowNum += 1
                }
                if (isLollyEligible(post)) {
                    val record: FirstTaskLocalInfoRecordEntity = localRecord
                    record.lollyNumBigThan100 += 1
                }
                saveLocalRecord()
            }
        }
        // Priority 40, compared with 50 for the other post-detail guides.
        LayerManager.get(activity).enqueue(40, request)
    }

    @JvmStatic
    fun showCareUserDialog(activity: Activity?, lifecycle: Lifecycle?) {
        if (activity == null || lifecycle == null) return
        // Returns early if a layer of type 291, the type of the request built below, is already
        // present.
        if (isLayerShowing(activity, 291)) return
        if (!isCareDialogEligible()) return

        this.careDialogShowing = true
        MoeCoroutineApi.loadRecommendCareUsers(lifecycle, null, object : ResultCallback<List<RecommendCareUserEntity>> {
            override fun onResult(response: ResponseWrapper<List<RecommendCareUserEntity>>?) {
                careDialogShowing = false
                val users: List<RecommendCareUserEntity>? = response?.data
                // A failed, null or empty user list adds nothing; the in-flight flag has already
                // been cleared, so a later call can try again.
                if (users != null && !users.isEmpty()) {
                    val request: DialogLayerRequest = DialogLayerRequest(291, object : Provider<Dialog> {
                        override fun get(): RecCareUserListDialog? {
                            // guideEnabled is read again when the layer is built, so turning it
                            // off while queued suppresses the dialog.
                            return if (guideEnabled) {
                                RecCareUserListDialog(activity, users)
                            } else {
                                null
                            }
                        }
                    })
                    LayerManager.get(activity).add(50, request)
                }
            }
        })
    }

    private fun isLayerShowing(activity: Activity, type: Int): Boolean {
        return LayerManager.get(activity).contains(type)
    }

    @JvmStatic
    fun isCareDialogEligible(): Boolean {
        if (!isLoggedIn() || !this.guideEnabled || this.careDialogShowing) return false
        // Blocks only when both conditions hold: for example, 2 minutes with 1 page visit returns
        // false, while 4 minutes or 2 visits gets past this check.
        if (getSessionDurationMillis() <= 180000 && this.pageVisitCount <= 1) return false
        if (isTaskDone("follow_user")) return false
        // careDialogShowNum is not raised anywhere here; this gate only reads it, with a limit of
        // 3.
        if (localRecord.careDialogShowNum >= 3) return false
        // A close recorded today blocks the dialog until the compact date string changes.
        return !TextUtils.equals(TimeUtils.getCurrentDateCompact(), localRecord.lastUserCloseCareDialogDate)
    }

    @JvmStatic
    fun isFollowGuideEligible(post: Post?): Boolean {
        if (post == null) return false
        if (post.isFollowed || isOwnPost(post)) return false
        // Priority 3 is the path that also applies the careShowNum limit of three.
        return isFollowGuideAllowed(3)
    }

    private fun isOwnPost(post: Post?): Boolean {
        // Compares the string form of the post's user_id with the current user ID.
        return TextUtils.equals(MoeUserDao.getUserID(), post?.user_id.toString())
    }

    @JvmStatic
    fun isLikeEligible(post: Post?): Boolean {
        if (post == null) return false
        // An already-liked post never gets the guide; otherwise the scene-3 limits of
        // isLikeGuideAllowed apply.
        return if (!post.isLiked) isLikeGuideAllowed(3) else false
    }

    @JvmStatic
    fun isReplyEligible(post: Post?): Boolean {
        if (post == null) return false
        // Needs a logged-in user, the "reply" task present and not done, and a session longer than
        // five minutes; the showing limit is 3.
        if (!isLoggedIn() || isTaskDone("reply") || getSessionDurationMillis() <= 300000) return false
        return localRecord.replyShowNum < 3
    }

    @JvmStatic
    fun isGiftGuideEligible(post: Post?): Boolean {
        if (post == null) return false
        return isSendGiftEligible(post) || isLollyEligible(post)
    }

    private fun isSendGiftEligible(post: Post?): Boolean {
        if (post == null) return false
        if (!isLoggedIn() || !post.isRewarded) return false
        // The post must be rewarded and either followed or liked by the user.
        if (!post.isFollowed && !post.isLiked) return false
        if (isTaskDone("send_gift")) return false
        return localRecord.sendGiftShowNum < 3
    }

    private fun isLollyEligible(post: Post?): Boolean {
        if (post == null) return false
        if (!isLoggedIn() || !post.isRewarded) return false
        // For example, a rewarded post with lollyNum 120 qualifies only while lollyNumBigThan100
        // is still 0, so this shows once.
        return post.lollyNum >= 100 && localRecord.lollyNumBigThan100 < 1
    }

    @JvmStatic
    fun isLollyBelow50(): Boolean {
        // Reads preferences directly instead of the cached record, so it sees only what was last
        // saved.
        return loadLocalRecord().lollyNumBigThan50 < 1
    }

    fun isMyTabSignEligible(): Boolean {
        return isLoggedIn() && !isTaskDone("sign") && localRecord.myTabSignShowNum < 1
    }

    fun isFollowGuideAllowed(priority: Int): Boolean {
        // Priorities 0, 1 and 2 have no showing limit, priority 3 adds careShowNum < 3, and any
        // other value is refused.
        if (priority == 0 || priority == 1 || priority == 2) {
            return isLoggedIn() && !isTaskDone("follow_user")
        }
        if (priority != 3) {
            return false
        }
        return isLoggedIn() && !isTaskDone("follow_user") && localRecord.careShowNum < 3
    }

    fun isCircleGuideAllowed(circleScene: Int): Boolean {
        // Only scenes 4 and 5 are allowed; any other value returns false before login or task
        // state is checked.
        if (circleScene != 4 && circleScene != 5) {
            return false
        }
        return isLoggedIn() && !isTaskDone("follow_circle")
    }

    fun isLikeGuideAllowed(likeScene: Int): Boolean {
        // Only scenes 2 and 3 are allowed, and both share the same limit of three likeShowNum
        // showings.
        if (likeScene != 2 && likeScene != 3) {
            return false
        }
        return isLoggedIn() && localRecord.likeShowNum < 3 && !isTaskDone("post_like")
    }

    fun incrementLikeShowNum() {
        val record: FirstTaskLocalInfoRecordEntity = localRecord
        record.likeShowNum += 1
        saveLocalRecord()
    }

    fun showAwardTip(taskKey: String, anchor: View, gravity: Int) {
        val taskInfo: FirstTaskInfoEntity? = getTaskInfo(taskKey)
        // Shows "+" followed by the award amount next to the anchor, only when a task entry exists
        // with a non-empty awardNum.
        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.awardNum)) {
            AwardTipPopup.make(anchor.context, "+" + taskInfo.awardNum).showAt(anchor, gravity)
        }
    }

    private fun isLoggedIn(): Boolean {
        return MyApplication.getInstance().isLogin
    }

    private fun getSessionDurationMillis(): Long {
        // Measured from sessionStartTime; see that field for what an unset value gives.
        return System.currentTimeMillis() - this.sessionStartTime
    }

    // Unknown tasks count as done
    @JvmStatic
    fun isTaskDone(taskKey: String): Boolean {
        // Because the map may not be loaded yet, every guide gated on !isTaskDone stays hidden
        // until loadTaskInfo succeeds or stored JSON exists for this user.
        val taskInfo: FirstTaskInfoEntity? = getTaskInfo(taskKey)
        return taskInfo?.isDone() ?: true
    }

    fun getTaskInfo(taskKey: String): FirstTaskInfoEntity? {
        // Null when the map is not loaded; otherwise the entry for this key, which may also be
        // null.
        val taskInfoMap: Map<String, FirstTaskInfoEntity> = loadTaskInfoMap() ?: return null
        return taskInfoMap[taskKey]
    }

    @JvmStatic
    fun loadTaskInfoMap(): Map<String, FirstTaskInfoEntity>? {
        // The cache is filled once per user ID; a change of user ID reloads it. When
        // the stored JSON is empty the cache stays null and prefs are read again on the next call;
        // a parse failure stores an empty map, which is not retried.
        val userId: String? = MoeUserDao.getUserID()
        if (!TextUtils.equals(userId, taskInfoCacheUserId)) {
            taskInfoCache = null
            taskInfoCacheUserId = userId
        }
        if (taskInfoCache == null) {
            val json: String = SharedPrefsUtil.getSharedString(
                    MyApplication.getContext(),
                    "KEY_FIRST_TASK_INFO_DATA_" + userId,
                    ""
            )
            if (json.isNotEmpty()) {
                val taskInfoMap: Map<String, FirstTaskInfoEntity> = try {
                    // A TypeToken is used because a plain class argument cannot carry the Map's
                    // generic key and value types to Gson.
                    GsonUtils.getGson().fromJson(json, object : TypeToken<Map<String, FirstTaskInfoEntity>>() {}.type)
                } catch (_: Exception) {
                    HashMap()
                }
                taskInfoCache = taskInfoMap
            }
        }
        return taskInfoCache
    }

    // Retries up to three times, one second apart
    @JvmStatic
    fun loadTaskInfo(lifecycle: Lifecycle?, remain: Int) {
        if (lifecycle == null) return
        CoroutineAutoDispose.autoDispose(lifecycle, object : ResultCallback<Map<String, FirstTaskInfoEntity>> {
            override fun onResult(response: ResponseWrapper<Map<String, FirstTaskInfoEntity>>?) {
                if (response == null || !response.isSuccess()) {
                    // Starting from remain 0, failures at 0, 1 and 2 schedule new attempts 1, 2
                    // and 3, and a failure at 3 stops, giving four requests at most.
                    if (remain < 3) {
                        MyApplication.getInstance().mainHandler.postDelayed({
                            loadTaskInfo(lifecycle, remain + 1)
                        }, 1000)
                    }
                } else {
                    // The server map replaces the cache and is bound to the user logged in now,
                    // then persisted under that user's key.
                    taskInfoCache = response.data
                    taskInfoCacheUserId = MoeUserDao.getUserID()
                    saveTaskInfo()
                }
            }
        }) {
            // This block is the request run under autoDispose, with its result delivered to the
            // callback above.
            repository.getBeginnerFirstTaskInfo()
        }
    }

    @JvmStatic
    fun incrementPageVisitCount() {
        // The counter only grows here; callers decide when a page visit counts.
        this.pageVisitCount++
    }
}
