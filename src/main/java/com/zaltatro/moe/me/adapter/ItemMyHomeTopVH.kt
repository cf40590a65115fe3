/*
 * Binds the signed-in user's header on the personal page and wires each of its tiles to a screen
 * and a tracking call. The header shows counts for follows, fans, likes and recently viewed posts,
 * plus the avatar, medals, name with gender icon, signature and level progress. bindItem fills the
 * views from data, schedules the sign-in guide, and then calls initViews, so every listener is
 * attached again after each bind. The guide view is inflated lazily from a ViewStub and kept in
 * signGuideView. It is shared by the delayed guide callback, the gift tile click and
 * getSignGuideView.
 */
package com.zaltatro.moe.me.adapter

import android.arch.lifecycle.Lifecycle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.UserViewUtils
import com.zaltatro.moe.common.kotlin.getActivity
import com.zaltatro.moe.common.kotlin.loadImage
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.community.MyPostActivity
import com.zaltatro.moe.community.ui.RecentLookPostActivity
import com.zaltatro.moe.community.utils.PostCache
import com.zaltatro.moe.favorite.ui.FavoriteListActivity
import com.zaltatro.moe.me.entity.level.getUserLevelImg
import com.zaltatro.moe.me.ui.FansListActivity
import com.zaltatro.moe.me.ui.MeNewsState
import com.zaltatro.moe.me.ui.MoeVisitorActivity
import com.zaltatro.moe.me.ui.MyReplyActivity
import com.zaltatro.moe.me.ui.MySupportActivity
import com.zaltatro.moe.me.ui.UserHeadImgShowActivity
import com.zaltatro.moe.me.util.FirstTaskGuideManager
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.user.MoeUserV2Entity
import com.zaltatro.moe.widget.AvatarLayout
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.UserMedalsView

class ItemMyHomeTopVH(itemView: View, path: SourcePath,private val lifecycle: Lifecycle?) : TempletBaseVH<MoeUserV2Entity>(itemView, path) {
    /**
     * Null until inflateSignGuideView inflates the guide ViewStub; after that the same view is
     * reused, and the gift click and the ineligible branch of bindItem only hide it.
     */
    private var signGuideView: View? = null

    override fun findViews(view: View?) {

    }

    /**
     * Stateless singleton, so one instance serves every holder; it opens the recently viewed list
     * from the clicked view's own context.
     */
    private object LookNumClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            RecentLookPostActivity.toStart(v!!.context)
        }

    }

    /**
     * Reports the click before opening the wallet page; like LookNumClickListener, it keeps no
     * reference to any holder.
     */
    private object WalletClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            StatsReporter.trackClick20040()
            AppNavigator.openWalletPage(v.context)
        }

    }

    override fun initViews() {
        // The listeners read data when the click happens, not when they are set, so they follow
        // whichever user was bound last; if data is null, a null userId is passed.
        itemView.findViewById<LinearLayout>(R.id.myhome_care_layout).setOnClickListener {
            UserTracker.reportUserTypeOne("个人页主态")
            FansListActivity.startActivity(getContext(), data?.userId, "listfriends")
        }
        // Opens the same fans list screen as the follows tile; only the tracking call and the list
        // type argument differ.
        itemView.findViewById<LinearLayout>(R.id.myhome_fans_layout).setOnClickListener {
            UserTracker.reportUserTypeTwo("个人页主态")

            FansListActivity.startActivity(getContext(), data?.userId, "listfanss")
        }
        itemView.findViewById<LinearLayout>(R.id.look_num_layout).setOnClickListener(LookNumClickListener)
        itemView.findViewById<ImageView>(R.id.myhome_post_layout).setOnClickListener {
            UserTracker.reportUserTypeClick("个人页主态")
            MyPostActivity.toStartActivity(getContext(),3)
        }
        itemView.findViewById<ImageView>(R.id.myhome_yiyuan_layout).setOnClickListener {
            UserTracker.reportUserProfileClick()
            MySupportActivity.toStartActivity(getContext())
        }
        itemView.findViewById<ImageView>(R.id.myhome_collect_layout).setOnClickListener {
            UserTracker.reportUserTypeClickTwo("个人页主态")
            FavoriteListActivity.start(getContext())

        }
        itemView.findViewById<ImageView>(R.id.myhome_reply_layout).setOnClickListener {
            UserTracker.reportUserFollowClick()
            MyReplyActivity.toStartActivity(getContext())
        }
        itemView.findViewById<TextView>(R.id.goto_user_tv).setOnClickListener {

            MoeVisitorActivity.startActivity(getContext(), data?.userId, "个人页主态")
        }
        itemView.findViewById<AvatarLayout>(R.id.my_home_head_layout).setOnClickListener {
            UserHeadImgShowActivity.start(getContext(),data as MoeUserEntity)
        }

        itemView.findViewById<LinearLayout>(R.id.myhome_wallet_layout).setOnClickListener(WalletClickListener)

        // Hides the sign guide if it has been inflated, then reports the click and opens the H5
        // page with the user's mobile-bind flag.
        itemView.findViewById<RelativeLayout>(R.id.myhome_gift_layout).setOnClickListener {
            signGuideView?.setGone()
            StatsReporter.trackClick20042()
            AppNavigator.openH5PageWithFlag(it.context,this.data!!.is_mobile_bind)

        }

        // The level icon, label and progress bar all get the same single-click listener that opens
        // the level page, so the whole level row acts as one target.
        arrayOf(
            itemView.findViewById<ImageView>(R.id.user_level_img),
            itemView.findViewById<TextView>(R.id.user_level),
            itemView.findViewById<ProgressBar>(R.id.user_level_progress_bar))
         .forEach {
            it.setOnSingleClickListener(View.OnClickListener {
                AppNavigator.openUserLevelPage(getContext())
            })
        }


    }

    /**
     * Fills the views only when data is set, but the sign guide handling and the listener wiring
     * below run even when data is null.
     */
    public override fun bindItem(position: Int) {
        data?.let {
            // Counts are widened to Long for formatCountDefault, while the recently viewed count
            // below is shown raw as the cache size, or 0 when the cache is null.
            itemView.findViewById<BoldTextView>(R.id.care_num_tv).text = NumberUtils.formatCountDefault(it.follows.toLong())
            itemView.findViewById<BoldTextView>(R.id.fan_num_tv).text = NumberUtils.formatCountDefault(it.fans.toLong())
            itemView.findViewById<BoldTextView>(R.id.support_num_tv).text = NumberUtils.formatCountDefault(it.likes.toLong())//点赞
            itemView.findViewById<BoldTextView>(R.id.look_num_tv).text = (PostCache.getPostCache()?.size ?: 0).toString()//近期看过
            itemView.findViewById<AvatarLayout>(R.id.my_home_head_layout).setUser(it)
            itemView.findViewById<UserMedalsView>(R.id.medal).showIdentity(it.identity, false, 18f)
            itemView.findViewById<BoldTextView>(R.id.name_tv).text = it.nickname
            itemView.findViewById<BoldTextView>(R.id.name_tv).setCompoundDrawablesWithIntrinsicBounds(0, 0, UserViewUtils.getGenderIcon(it.gender), 0)
            // Both branches end with a space; an empty or null signature shows the fixed
            // placeholder text instead.
            itemView.findViewById<BoldTextView>(R.id.desc_tv).text = if (TextUtils.isEmpty(it.signature)) "你还没有个性签名哦 " else "${it.signature} "
            // The new-item dot on the gift tile is set from MeNewsState on every bind.
            itemView.findViewById<View>(R.id.myhome_gift_new_v).visibility = if (MeNewsState.hasNews()) View.VISIBLE else View.GONE

            //等级
            it.getmUserLevelInfoEntity()?.let { level ->
                itemView.findViewById<ImageView>(R.id.user_level_img).loadImage(getUserLevelImg(level.bigLevel))
                // The label reads levelName, then levelTitle, then " >"; when there is no level
                // info, this block is skipped and the three level views keep whatever they showed
                // before.
                itemView.findViewById<TextView>(R.id.user_level).text = "${level.levelName}${level.levelTitle} >"
                itemView.findViewById<ProgressBar>(R.id.user_level_progress_bar).progress = level.process
            }
        }

        // When the user is eligible, the guide is tried one second later on the main handler; the
        // null check runs inside the runnable, so a guide already inflated by then is not shown
        // again.
        if (FirstTaskGuideManager.isMyTabSignEligible()) {
            MyApplication.getInstance().mainHandler.postDelayed({
                if (signGuideView == null) {
                    FirstTaskGuideManager.showMyTabSignTip(::inflateSignGuideView, getContext().getActivity())
                }
            }, 1000)
        } else {
            signGuideView?.setGone()
        }

        // Listeners are attached again on every bind, and each one replaces the earlier listener
        // on the same view.
        initViews()
    }

    /**
     * Passed to FirstTaskGuideManager as a function reference; it inflates the stub at most once
     * and returns the cached view after that, or null if the stub is absent.
     */
    private fun inflateSignGuideView(): View? {
        if (signGuideView == null) {
            val viewStub = itemView.findViewById<ViewStub>(R.id.vs_my_tab_sign)
            signGuideView = viewStub?.inflate()
        }
        return signGuideView
    }

    /**
     * Gives code that holds this holder access to the guide view; it stays null until
     * inflateSignGuideView has run.
     */
    fun getSignGuideView(): View? = signGuideView

}
