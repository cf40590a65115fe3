/*
 * Posts a star rating with a text review for one plan work. start() puts the PlanWorkEntity into
 * the intent under KEY_PARAMS, and getCreateData reads it back into planWork. initViews fills the
 * header from planWork and caps the review text. The publish tap checks the input, builds an
 * ordered field map, passes it through SecureTokenUtil.token and sends it with CommentApi. The
 * result returns to onLogicCallback under REQ_SCORE_SEND, which either broadcasts a
 * SendPlanPicEvent and closes the screen, or shows an error.
 */
package com.zaltatro.moe.plan.ui

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.api.SecureTokenUtil
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.entity.SendPlanPicEvent
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.ratingbar.AndRatingBar
import de.greenrobot.event.EventBus

class PlanWorkScoreCommentActivity : SingBaseCompatActivity() {

    /**
     * Set once in getCreateData. initViews and the publish handler read it only through safe
     * calls, so a null train_id or user gives null text rather than a crash.
     */
    var planWork: PlanWorkEntity? = null

    //返回
    private val backButton: ImageView by lazy {
        findViewById<ImageView>(R.id.progress_text)
    }

    override fun beginAction() {}

    /**
     * Delegates to newLogic, which builds a ListJsonParser tagged with TAG that reports back to
     * this activity.
     */
    override fun creatLogic(): BaseLogic {
        return newLogic()
    }

    protected fun newLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    private val helpButton: TextView by lazy {
        findViewById<TextView>(R.id.epoxy_view_stub_container)
    }
    private val titleButton: TextView by lazy {
        findViewById<TextView>(R.id.tv_title)
    }

    override fun createContetntView(): Int {
        return R.layout.activity_plan_work_score_comment
    }

    override fun findViews() {

    }

    override fun getCreateData(intent: Intent?) {
        intent?.let {
            planWork = it.getSerializableExtra(KEY_PARAMS) as PlanWorkEntity
        }
        // Without planWork the screen cannot show the work or build the request, so it closes.
        if (planWork == null) {
            "数据异常".showToast()
            finish()
        }
    }

    override fun initViews() {
        titleButton.text = "发表评价"
        helpButton.text = "发布"
        helpButton.setTextColor(resources.getColor(R.color.b_color_c8))
        val planPic = findViewById<FrescoDraweeView>(R.id.plan_pic)
        // Only the first entry of workImgList is shown. getOrNull(0) gives null for an empty or
        // missing list, so no image is loaded.
        planPic.setImageURIWithIntrinsicSize(planWork?.workImgList?.getOrNull(0)?.url)
        val planTitle = findViewById<BoldTextView>(R.id.plan_title)
        planTitle.setText(planWork?.title)
        val planUserPic = findViewById<FrescoDraweeView>(R.id.plan_user_pic)
        planUserPic.setImageURIWithIntrinsicSize(planWork?.user?.avatar)
        val nameTv = findViewById<TextView>(R.id.name_tv)
        nameTv.text = planWork?.user?.nickname

        val scoreContentEt = findViewById<EditText>(R.id.score_content_et)
        // Assigning the array replaces any filters set by the layout. LengthFilter then rejects
        // input that would push the text past 800 characters.
        scoreContentEt.filters = arrayOf<InputFilter>(LengthLimitFilter(800))

    }

    override fun addListeners() {
        backButton.setOnClickListener { finish() }

        helpButton.setOnSingleClickListener(View.OnClickListener {
            val scoreratingbar = findViewById<AndRatingBar>(R.id.score_ratingbar)
            // The rating bar's progress is sent as the score. For example, 4 stars is sent as "4",
            // and 0 means nothing was picked.
            val score = scoreratingbar.progress
            // The checks run in order, rating first and then text. Each failure shows a toast and
            // returns before any request is built.
            if (score == 0) {
                "请打分评价".showToast()
                return@OnClickListener
            }
            val scoreContentEt = findViewById<EditText>(R.id.score_content_et)
            // Text is trimmed before the check, so input made only of spaces is treated as empty
            // and rejected.
            val content = scoreContentEt.text.toString().trim()
            if (content.isEmpty()) {
                "请输入评价内容".showToast()
                return@OnClickListener
            }
            StatsReporter.trackXxidClick20115(planWork?.train_id ?: "")
            // linkedMapOf keeps insertion order, so SecureTokenUtil.token receives the fields in
            // exactly this order. Only obj_id, content and score vary. The other fields are fixed,
            // with no record, images or notified users.
            val map = linkedMapOf(
                "obj_type" to "2",
                "obj_id" to planWork?.train_id,
                "content" to content,
                "record_hash" to "",
                "record_len" to "",
                "images" to "[]",
                "notify_user_ids" to "",
                "reply_type" to "1",
                "score" to score.toString()
            )

            // REQ_SCORE_SEND is the code that onLogicCallback later matches to tell this request's
            // result apart.
            commApi.sendCommentReply(SecureTokenUtil.token(map)).bindOwnerCallback(this, this, REQ_SCORE_SEND)

        })
    }

    /**
     * The service is created on the first publish tap and then reused for the lifetime of the
     * activity.
     */
    private val commApi by lazy { RetrofitApiClient.getInstance().createService(CommentApi::class.java) }

    /**
     * A code equal to REQ_SCORE_SEND.offsetBy200() is treated as success. A code that
     * filterCode(REQ_SCORE_SEND, code) returns unchanged is treated as failure, and the server
     * message is shown, or a fallback text when there is none.
     */
    override fun onLogicCallback(uiGeter: UIGeter?, callbackCode: Int) {
        if (callbackCode == REQ_SCORE_SEND.offsetBy200()) {
            showToast("发送成功")
            // The event is posted before finish(), so subscribers get 2 and the train_id, which
            // may be null.
            EventBus.getDefault().post(SendPlanPicEvent(2 ,planWork?.train_id ))
            finish()
        } else if (callbackCode == filterCode(REQ_SCORE_SEND, callbackCode)) {
            showToast(uiGeter?.message ?: "未知错误")
        }
    }


    companion object {
        const val KEY_PARAMS = "KEY_PARAMS"
        const val REQ_SCORE_SEND = 1010

        /**
         * The entity is read back with getSerializableExtra, so what is stored here must come back
         * as a PlanWorkEntity.
         */
        fun start(context: Context, planWorkEntity: PlanWorkEntity) {
            val intent = Intent(context, PlanWorkScoreCommentActivity::class.java).apply {
                putExtra(KEY_PARAMS, planWorkEntity)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Behaves exactly like InputFilter.LengthFilter with the given maximum.
     */
    class LengthLimitFilter(maxLength: Int) : InputFilter.LengthFilter(maxLength)


}
