/*
 * Binds a Post into the detail header: a title with optional type icons, a body built from actor,
 * photographer and content lines, an optional reward block, and the view count, relative time and
 * circle name. bindItem runs updateTitle, updateContent, updateReward and updateStats in that
 * order, and subclasses override bindItem, updateContent or findViewCached to change it. Every
 * view lookup goes through findViewCached, which keeps found views in an id-keyed SparseArray so
 * repeated binds skip findViewById. Click listeners and the avatar action are stored in fields and
 * read only at click time, so callers may set them before or after binding.
 */
package com.zaltatro.moe.community.adapter

import android.arch.lifecycle.Lifecycle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.framework.component.utils.DateUtil
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.SpaceItemDecoration
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.kotlin.getActivity
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.me.util.FirstTaskGuideManager
import com.zaltatro.moe.plan.adapter.PlanImageAdapter
import com.zaltatro.moe.video.widget.AnimatedRewardView
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.textview.CenteredImageSpan
import com.zaltatro.moe.widget.textview.ReplysView

open class PostDetailViewHolder(itemView: View, private val lifecycle: Lifecycle?) : TempletBaseVH<Post>(itemView) {

    private var circleClickListener: View.OnClickListener? = null;

    /**
     * Reward guide view, inflated at most once from vs_reward_guidance; while it is non-null the
     * send-gift guide is not requested again, and a tap on the reward owner button hides it.
     */
    private var rewardGuideView: View? = null

    private var rewardOwnerClickListener: View.OnClickListener? = null

    /**
     * Runs when any reward avatar is tapped; the tapped position is ignored.
     */
    private var itemClickAction: (() -> Unit)? = null

    fun setCircleClickListener(listener: View.OnClickListener?) {
        circleClickListener = listener
    }

    fun setRewardOwnerClickListener(listener: View.OnClickListener?) {
        rewardOwnerClickListener = listener
    }

    fun setItemClickAction(action: (() -> Unit)?) {
        itemClickAction = action
    }

    /**
     * Source tag handed to ReplysView for subject links in the body text.
     */
    private val subjectFrom = "form_post_detail"

    override fun findViews(itemView: View) {
    }

    override fun initViews() {
        // The lambda reads circleClickListener when the click happens, so a listener set after
        // initViews still takes effect; the !! throws if the layout lacks tv_post_detail_circle.
        findViewCached<TextView>(R.id.tv_post_detail_circle)!!.setOnClickListener { circleClickListener?.onClick(it) }
    }

    override fun bindItem(position: Int) {
        // With no data the views keep whatever the previous bind left in them.
        val post = data ?: return

        updateTitle(post)

        updateContent(post)

        updateReward(post)
        updateStats(post)

    }

    /**
     * Joins the non-blank parts with newlines, each after its own label, with a newline only when
     * something comes before; e.g. actor "A", blank photographer, content "hi" gives the actor
     * label plus "A", a newline, then "hi". If all three are blank the view is hidden.
     */
    protected open fun updateContent(post: Post) {

        val sb = StringBuilder()
        if (!post.actor.isNullOrBlank()) {
            sb.append("出镜:").append(post.actor)
        }

        if (!post.camerist.isNullOrBlank()) {

            if (sb.isNotEmpty()) {
                sb.append("\n")
            }

            sb.append("摄影师:").append(post.camerist)
        }

        if (!post.content.isNullOrBlank()) {

            if (sb.isNotEmpty()) {
                sb.append("\n")
            }

            sb.append(post.content)

        }

        if (sb.isEmpty()) {
            findViewCached<ReplysView>(R.id.tv_post_detail_content)!!.visibility = View.GONE
        } else {
            findViewCached<ReplysView>(R.id.tv_post_detail_content)!!.apply {
                setSupportSubject(true)
                setSubjectFrom(this@PostDetailViewHolder.subjectFrom)
                setDynamicText(sb.toString())
                visibility = View.VISIBLE
            }
        }
    }

    private fun updateTitle(post: Post) {

        val title = SpannableStringBuilder()

        // Only create_type 1 and 2 get an icon, and manage_type only 10 and 20; each icon is
        // followed by a space so it sits apart from the title text.
        if (post.create_type == 1 || post.create_type == 2) {

            val icon = getIconSpan(if (post.create_type == 1) R.drawable.home_classification_ancient_icon else R.drawable.moe_banyun_icon)
            title.append(icon).append(" ")
        }

        if (post.manage_type == 10 || post.manage_type == 20) {

            val icon = getIconSpan(if (post.manage_type == 10) R.drawable.manage_10 else R.drawable.manage_20)
            title.append(icon).append(" ")
        }

        title.append(post.title)

        findViewCached<BoldTextView>(R.id.tv_post_detail_title)!!.text = title
    }

    private fun getIconSpan(icon: Int): CharSequence {

        // The span covers all three placeholder characters, so the drawable is drawn in their
        // place while the text itself still holds "img".
        val iconSpan = CenteredImageSpan(context.getApplicationContext(), icon)
        val spanString = SpannableString("img")
        spanString.setSpan(iconSpan, 0, spanString.length, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanString;
    }

    private fun updateReward(post: Post) {
        // Posts that are not rewarded return here, so the reward stub is never inflated and
        // earlier reward views are left untouched.
        if (!post.isRewarded) {
            return
        }
        val rewardInfo = post.rewardInfo
        if (rewardInfo != null) {

            // A ViewStub leaves the hierarchy once inflated, so on later binds this lookup returns
            // null and the safe call skips inflating again.
            containerView?.findViewById<ViewStub>(R.id.vs_post_detail_reward)?.inflate()
            // A count of zero or less hides the count line instead of showing "0".
            if (rewardInfo.count > 0) {

                findViewCached<TextView>(R.id.tv_reward_count)!!.text = SpannableStringBuilder()
                        .append(
                                SpanUtils.buildColorText(
                                        ContextCompat.getColor(context, R.color.b_color_c8),
                                        NumberUtils.formatCountDefault(rewardInfo.count.toLong())
                                )
                        ).append("人已投喂")
                findViewCached<TextView>(R.id.tv_reward_count)!!.visibility = View.VISIBLE
            } else {
                findViewCached<TextView>(R.id.tv_reward_count)!!.visibility = View.GONE
            }

            // The animation restarts on every bind; the click hides any shown guide before
            // forwarding to the owner listener.
            findViewCached<AnimatedRewardView>(R.id.tv_reward_owner)!!.apply {
                startAnimation()
                setOnClickListener {
                    rewardGuideView?.visibility = View.GONE
                    rewardOwnerClickListener?.onClick(it)

                }
            }

            findViewCached<RecyclerView>(R.id.rv)!!.apply {
                val list = rewardInfo.users
                // A null or empty user list hides the avatar row and its arrow, and return@apply
                // jumps straight to the guide step.
                if (list.isNullOrEmpty()) {
                    visibility = View.GONE
                    findViewCached<ImageView>(R.id.iv_arrow)!!.visibility = View.GONE
                    return@apply
                }
                visibility = View.VISIBLE
                findViewCached<ImageView>(R.id.iv_arrow)!!.visibility = View.VISIBLE
                var planAdapter = adapter as? PlanImageAdapter
                // Adapter, decoration and layout manager are set up together only when no
                // PlanImageAdapter is attached yet, so rebinding does not stack extra item
                // decorations.
                if (planAdapter == null) {
                    planAdapter = PlanImageAdapter(itemSize = dpToPxInt(23))
                    planAdapter.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(parent: ViewGroup?, view: View?, position: Int, id: Long) {
                            itemClickAction?.invoke()
                        }
                    })
                    adapter = planAdapter
                    addItemDecoration(SpaceItemDecoration(dpToPxInt(4)))
                    layoutManager = LinearLayoutManager(this@PostDetailViewHolder.context, LinearLayoutManager.HORIZONTAL, false)
                }

                // at most six avatars are shown
                val urls = list.map { it.avatar }
                // E.g. nine rewarding users give the first six avatar URLs; subList returns a view
                // of urls rather than a copy.
                val datas = if (urls.size > 6) {
                    urls.subList(0, 6)
                } else {
                    urls
                }
                planAdapter.replaceAll(datas)
            }

            if (rewardGuideView == null) {
                // The manager gets a function reference instead of a view, so the guide stub is
                // only inflated if it decides to show the guide.
                FirstTaskGuideManager.showSendGiftGuide(post, this::mRewardGuideViewFun, context.getActivity())
            }
        }
    }

    /**
     * Returns null while the stub cannot be found, and then rewardGuideView stays null, so a later
     * call tries again.
     */
    private fun mRewardGuideViewFun(): View? {
        if (rewardGuideView == null) {
            rewardGuideView = containerView?.findViewById<ViewStub>(R.id.vs_reward_guidance)?.inflate()
        }
        return rewardGuideView
    }

    protected fun updateStats(post: Post) {

        findViewCached<TextView>(R.id.tv_post_detail_pv)!!.apply {
            text = String.format("阅读数%s", NumberUtils.formatCount(post.look_num.toLong(), 1))
        }

        findViewCached<TextView>(R.id.tv_post_detail_time)!!.apply {
            // create_time is multiplied by 1000 to turn it into milliseconds, the same unit as
            // currentTimeMillis, before the distance is formatted.
            text = DateUtil.twoDateDistance(this@PostDetailViewHolder.context, post.create_time * 1000, System.currentTimeMillis())
        }
        findViewCached<TextView>(R.id.tv_post_detail_circle)!!.apply {
            text = post.block_name
        }
        // For status -7 the divider is detached from its parent; it stays in the cache, so later
        // binds see a null parent and remove nothing more.
        if (post.status == -7) {
            findViewCached<View>(R.id.divider)?.apply {
                (parent as? ViewGroup)?.apply {
                    findViewCached<View>(R.id.divider)?.let { removeView(it) }
                }
            }
        }
    }

    // Looks up a view under the container view, caching it by id
    open fun <T : View> findViewCached(id: Int): T? {
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        var result = viewCache?.get(id)
        if (result == null) {
            val container = containerView ?: return null
            result = container.findViewById(id)
            viewCache?.put(id, result)
        }
        return result as? T
    }

    /**
     * Created on the first lookup and kept for the holder's life, so cached views must stay in the
     * same container.
     */
    private var viewCache: SparseArray<View?>? = null

}
