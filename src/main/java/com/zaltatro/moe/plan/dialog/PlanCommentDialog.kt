/*
 * A bottom-anchored dialog fragment for writing on an object, in three modes chosen by setMode.
 * Comment mode takes text, @mentions, up to three images and emoji; record mode takes a voice clip
 * with optional tone effects; reply mode takes text addressed to a CmyReplyEntity. Sending takes
 * one of two paths: a reply posts at once with code 1002, while a comment first uploads its images
 * and recording on a worker thread and then posts with code 1001. Results return through
 * onLogicCallback, which completes a locally built entity and notifies the ReplyListener. The
 * source id, parameter type, isReply flag and current user are read at send time, so they must be
 * set before the user sends.
 */
package com.zaltatro.moe.plan.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatDialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalratia.wsing.api.SecureTokenUtil
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.common.adapter.ItemCallBackListener
import com.jalratia.wsing.template.common.adapter.TempletItemState
import com.google.gson.reflect.TypeToken
import com.zaltatro.audiorecord.AudioRecorder
import com.zaltatro.common.permission.PermissionActivity
import com.zaltatro.common.permissions.PermissionConstants
import com.zaltatro.common.permissions.PermissionUtils
import com.zaltatro.common.skin.SkinManager
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.framework.http.utils.OkHttpClientUtil
import com.zaltatro.framework.luban.Luban
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity
import com.zaltatro.moe.analytics.FeedTracker
import com.zaltatro.moe.base.exception.ServerException
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.ImageUtils
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.base.utils.StoragePaths2
import com.zaltatro.moe.base.utils.StringUtils
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.ApiClient
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.FileUploadThread
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.entity.CommReplyEntity
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setKeyboardListenerSimple
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.community.LengthLimitWatcher
import com.zaltatro.moe.community.adapter.CommentImageAdapter
import com.zaltatro.moe.community.adapter.ImageSelectAdapter
import com.zaltatro.moe.community.adapter.ToneItemAdapter
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.entity.MoeImageFile
import com.zaltatro.moe.community.entity.PostImage
import com.zaltatro.moe.community.entity.RecordEntity
import com.zaltatro.moe.community.entity.SendRecordEntity
import com.zaltatro.moe.community.entity.ToneItem
import com.zaltatro.moe.community.event.ReplyCommentHolder
import com.zaltatro.moe.community.player.CommentComposer
import com.zaltatro.moe.community.player.RecordPlayManager2
import com.zaltatro.moe.community.ui.ChooseUserActivity
import com.zaltatro.moe.community.ui.DeleteImageDetailsActivity
import com.zaltatro.moe.community.widget.CmyCommentRecordPlayStateView
import com.zaltatro.moe.community.widget.RecordTouchTextView
import com.zaltatro.moe.me.util.UserLevelChecker
import com.zaltatro.moe.plan.fragment.EmojiEntity
import com.zaltatro.moe.plan.fragment.EmojiFragment
import com.zaltatro.moe.plan.util.EmojiPanelHelper
import com.zaltatro.moe.subject.entity.SubjectEntity
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.utils.MentionTopicParser
import com.zaltatro.moe.widget.SpaceItemDecoration
import com.zaltatro.moe.widget.listener.DebouncedClickListener
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import com.zaltatro.moe.widget.dialog.LoadingDialog2
import com.zaltatro.moe.widget.richmodule.rule.AtUserRule
import com.zaltatro.moe.widget.richmodule.rule.RichRuleManager
import com.zaltatro.moe.widget.richmodule.view.RichEdittext
import com.surina.soundtouch.SoundTouch
import kotlinx.android.synthetic.main.dialog_cmy_comment_to_dialog.plan_dialog_layout
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.LinkedHashMap
import org.json.JSONArray
import org.json.JSONObject

class PlanCommentDialog : AppCompatDialogFragment(), View.OnClickListener, BaseLogic.LogicCallback, CmyCommentRecordPlayStateView.RecordEntityProvider {
    private var commentRecyclerView: RecyclerView? = null
    private var twoCommentLayout: View? = null
    private var twoCommentEditText: RichEdittext? = null
    private var twoCommentSend: TextView? = null
    private var commentImageAdapter: CommentImageAdapter? = null
    private var audioRecorder: AudioRecorder? = null
    private var recordFileName: String? = null
    /**
     * Holds one of the STATE_RECORD_* values. It starts at 0, which matches none of them, until
     * createRecorder sets STATE_RECORD_CANCLE.
     */
    private var recordState: Int = 0
    /**
     * Length in seconds of the raw recording, as last reported while recording; tone changes
     * derive recordTime from it.
     */
    private var sourRecordTime: Float = 0.toFloat()
    /**
     * Length in seconds as played back. It is multiplied by 1000 for the play view and for
     * record_len, so 8.0 becomes "8000".
     */
    private var recordTime: Float = 0.toFloat()
    private var inputMethodManager: InputMethodManager? = null
    /**
     * 回复扩展参数
     */
    private var replyEntity: CmyReplyEntity? = null
    /**
     * Set true in onPressed when ScreenUtils.isAvailable() is false; onReleased then discards the
     * press instead of finishing a recording.
     */
    private var isReady: Boolean = false
    /**
     * 音效调节
     */
    private var toneAdapter: ToneItemAdapter? = null
    /**
     * True after a tone effect was applied successfully. recordFilePath then points at
     * processedFilePath instead of the raw file.
     */
    private var isProcesseded: Boolean = false
    private var isReplyImages: Boolean = false
    private val TAG = "PlanCommentDialog"
    /**
     * The Retrofit service is created once per dialog instance and is used for all four send
     * endpoints.
     */
    private val api: CommentApi = RetrofitApiClient.getInstance().createService(CommentApi::class.java)
    private var mView: View? = null
    /**
     * Posts work onto the main thread. onDestroy clears its queue and nulls it, so any later post
     * made through ?. is silently dropped.
     */
    private var mainHandler: Handler? = null
    private var sendLayout: View? = null

    /**
     * 表情提示控件
     */
    private var emojiTips: ViewStub? = null
    private var emojiTipsV: View? = null

    /**
     * 输入框
     */
    private var commentRecyclerView2: RecyclerView? = null
    private var planEditText: RichEdittext? = null
    private var picBtn: ImageView? = null
    private var atBtn: ImageView? = null
    private var recordBtn: ImageView? = null
    private var emojiBtn: ImageView? = null
    private var emojiBtn2: ImageView? = null
    private var emojiLayout: FrameLayout? = null
    private var recordLayout2: RelativeLayout? = null
    private var recordPlayView: CmyCommentRecordPlayStateView? = null
    private var recordTimeText: TextView? = null
    private var closeIco: ImageView? = null
    private var sendBtn: TextView? = null

    private var recordingDialogLayout: View? = null
    private var recordingLayout: LinearLayout? = null
    private var recordSendLayout: LinearLayout? = null
    private var cancleIccon: ImageView? = null
    private var sendBtn2: TextView? = null
    private var recordText: RecordTouchTextView? = null

    /**
     * Shared by twoCommentSend, sendBtn and sendBtn2. Each of them routes through sendComment,
     * which picks the branch from replyEntity, not from the button.
     */
    private val sendClickListener: DebouncedClickListener = object : DebouncedClickListener() {

        override fun onDebouncedClick(view: View) {
            sendComment()
        }
    }

    /**
     * Its body does nothing, but setting it makes sendLayout and recordLayout2 clickable, so taps
     * inside them are consumed and do not reach plan_dialog_layout's dismiss handler.
     */
    private val recordClickListener: DebouncedClickListener = object : DebouncedClickListener() {

        override fun onDebouncedClick(view: View) {
        }
    }

    private val subjectList = ArrayList<SubjectEntity>()
    private val atUserList = ArrayList<MoeUserEntity>()
    private val mRichModuleListener = AtUserRule()
    /**
     * The selected images. openImagePickerInstance refuses to open the picker with more than 3,
     * and the picker is limited to 3.
     */
    private val imagePathList: ArrayList<MoeImageFile> = ArrayList()
    /**
     * Empty until checkRecordFile uploads a recording; it is sent as record_hash and also counts
     * as content in the emptiness check.
     */
    private var recordHash: String = ""

    private val REQ_CHOOSE_IMG = 1001
    /**
     * Compared against resultCode, not requestCode, in onActivityResult, so the details screen is
     * recognised by the result it returns.
     */
    private val RESPONSE_CODE_DETAILS = 19

    private val STATE_RECORD_IN = 1
    private val STATE_RECORD_OUT = 2
    private val STATE_RECORD_CANCLE = 3
    private val STATE_RECORD_PLAY = 4
    private val toneList = ArrayList<ToneItem>()
    /**
     * Last reported keyboard height, 250 dp by default. It is read only when the emoji fragment is
     * first created.
     */
    private var heightPixels: Int = dpToPxInt(250)
    private var replyWrapper: ReplyCommentHolder? = null
    /**
     * Sent as both obj_id and post_id, and stored as the post id of the local entity.
     */
    private var api_sourceid = "0"
    private var api_param_type: Int = 0
    /**
     * Chooses the endpoints: sendComment and sendCommentReply when true, sendCircleComment and
     * sendReply when false.
     */
    private var isCommentReply: Boolean = true
    private var currentUser: MoeUserEntity? = null
    private var emojiFragment: EmojiFragment? = null

    // 输入回复方式
    private val REPLY_MODE_COMMENT = 1
    private val REPLY_MODE_RECORD = 2
    private val REPLY_MODE_REPLY = 3
    /**
     * Speed is a percentage string and pitch is in semitones. processTone turns speed "120" into
     * tempo 1.2 and passes the pitch to setPitchSemiTones.
     */
    private var toneSpeed = "100"
    private var tonePitch = "-0.318"
    /**
     * Created lazily by the first tone task and reused by later ones.
     */
    private var soundTouch: SoundTouch? = null
    /**
     * Built on the main thread before the comment request. onLogicCallback fills in reply_id and
     * level from the response and passes it to onReplySuccess.
     */
    var commentBeanEntity: CommReplyEntity? = null
    var sendCommentBeanEntity: CmyCommentEntity? = null
    private var loadingDialog: LoadingDialog2? = null
    private var callback: com.zaltatro.moe.plan.dialog.ReplyListener? = null
    private val RECORD_FILENAME_PREFIX = "send_comment_record_"
    /**
     * A single fixed output file in the record directory. Each tone run deletes it and writes it
     * again.
     */
    private val processedFilePath: String = StoragePaths2.recordDir + "kugou_tone_proceeded_temp.wav"

    /**
     * 长按发送录音
     */
    val recordRunnable = Runnable {
        recordingDialogLayout?.visibility = View.VISIBLE
        doRecord()
    }

    /**
     * Gives outside callers the same service instance this dialog sends through.
     */
    fun getApi(): CommentApi = api

    fun setApiSourceId(sourceId: String) {
        this.api_sourceid = sourceId
    }

    fun getApiSourceId(): String = api_sourceid

    fun setApiParamType(paramType: Int) {
        this.api_param_type = paramType
    }

    fun getApiParamType(): Int = api_param_type

    /**
     * 设置dialog是否是回复关系，默认为true
     */
    fun setIsReply(isReply: Boolean) {
        this.isCommentReply = isReply
    }

    fun isReply(): Boolean = isCommentReply

    /**
     * Despite the name, only the user is stored. It supplies the user id and nickname of the
     * locally built entities.
     */
    fun setCommentBeanAndUser(currentUser: MoeUserEntity?) {
        this.currentUser = currentUser
    }

    fun getCurrentUser(): MoeUserEntity? = currentUser

    /**
     * initVariables runs first; it registers the AtUserRule that onDestroy removes again, and
     * needs the attached activity for the input method service.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVariables()
        setStyle(STYLE_NO_TITLE, R.style.AppCompat_Dialog_FullScreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window
        if (null != window) {
            val params = window.attributes
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            window.attributes = params
            // 设置键盘模式
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        dialog.setCanceledOnTouchOutside(true)//设置点击外部退出
        // 抬起事件沿用按下时的处理结果
        var consumed = true
        // The same back handling as a backdrop tap. If handleBackPress returns false because no
        // input layout is visible, both the down and the up event return false and the dialog's
        // own back handling runs.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    consumed = handleBackPress()
                }
                return@OnKeyListener consumed
            } else
                return@OnKeyListener false
        })
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated once and reused. It is detached from any old parent, because a view
        // with a parent cannot be added again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.dialog_cmy_comment_to_dialog, container, false)
        }
        val parent = mView?.parent
        if (parent is ViewGroup) {
            parent.removeView(mView)
        }
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound before initKeyboardListener and setMode, which use them through !!.
        // With no replyWrapper the dialog opens in comment mode and focuses planEditText.
        bindViews(view)
        initKeyboardListener()
        val wrapper = replyWrapper
        if (wrapper == null)
            setMode(REPLY_MODE_COMMENT)
        else
            onReplyEvent(wrapper)
    }

    /**
     * A pending recording is handled first, through onCloseClick. Otherwise, while any input
     * layout is visible, the dialog closes silently only if planEditText is empty, there are no
     * images and twoCommentEditText is empty. For example, text only in the reply box still asks
     * for confirmation. The method returns false only when no input layout is visible.
     */
    fun handleBackPress(): Boolean {
        if (!TextUtils.isEmpty(recordFileName)) {
            onCloseClick()
            return true
        }

        if (sendLayout!!.visibility == View.VISIBLE
                || recordLayout2!!.visibility == View.VISIBLE
                || twoCommentLayout!!.visibility == View.VISIBLE
                ) {
            if (TextUtils.isEmpty(planEditText!!.text.toString()) && imagePathList.size <= 0) {
                if (TextUtils.isEmpty(twoCommentEditText!!.text.toString())) {
                    dismissDialog()
                    hideKeyboard()
                    return true
                }
            }

            showDiscardDialog(object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    dismissDialog()
                    hideKeyboard()
                }
            })
            return true
        }
        return false
    }

    private fun initVariables() {
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mainHandler = Handler(Looper.getMainLooper())
        RichRuleManager.getInstance().addRule(mRichModuleListener)
    }

    /**
     * The static EmojiFragment.itemClickListener captures this dialog's planEditText, so it is
     * cleared here along with the handler queue, the lists and the recorder.
     */
    override fun onDestroy() {
        super.onDestroy()
        RichRuleManager.getInstance().removeRule(mRichModuleListener)
        subjectList.clear()
        atUserList.clear()
        mainHandler?.removeCallbacksAndMessages(null)
        imagePathList.clear()
        commentImageAdapter = null
        mainHandler = null
        toneList.clear()
        EmojiFragment.itemClickListener = null
        audioRecorder?.release()
    }

    fun onReplyEvent(event: ReplyCommentHolder) {
        // Only events with position 1 are handled. The dialog switches at once when neither send
        // button is enabled and no recording exists. Otherwise, after the user confirms, it calls
        // dismissDialog and then showReplyMode.
        if (event.position != 1) {
            return
        }
        if (!sendBtn!!.isEnabled && TextUtils.isEmpty(recordFileName) && !twoCommentSend!!.isEnabled) {
            showReplyMode(event.reply)
            return
        }
        showDiscardDialog(object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                dismissDialog()
                showReplyMode(event.reply)
            }
        })
    }

    private fun showReplyMode(reply: CmyReplyEntity) {
        // Setting replyEntity before setMode makes sendComment take the reply branch. Comment and
        // record mode clear it again.
        replyEntity = reply
        setMode(REPLY_MODE_REPLY)
        focusAndShowKeyboard(twoCommentEditText)
        setReplyHint(reply.user.nickname)
    }

    private fun setReplyHint(nickname: String) {
        twoCommentEditText!!.hint = "" + nickname + ":"
    }

    private fun addAtUsers(userList: ArrayList<MoeUserEntity>?) {
        // A null result from the chooser changes nothing. Otherwise the users are appended,
        // inserted into the text and then deduplicated, and any mention switches to comment mode.
        // setMode disables sendBtn, so updateSendBtnState runs last to enable it again.
        if (userList == null) {
            return
        }
        atUserList.addAll(userList)
        insertAtUsers(userList)
        removeDuplicateAtUsers()
        if (atUserList.size > 0) {
            setMode(REPLY_MODE_COMMENT)
        }
        updateSendBtnState()
    }

    fun insertAtUsers(list: List<MoeUserEntity>) {
        for (entity in list) {
            val atStr = " @" + entity.nickname + " "
            // Counts the full " @name " text against 800 characters. With 795 characters typed and
            // nickname "abc", 6 + 795 = 801, so a toast is shown and the remaining users are not
            // inserted.
            val curLength = atStr.length + planEditText?.text.toString().length
            if (curLength > 800) {
                ToastUtils.show(context, "")
                return
            }

            planEditText?.insertRichItem(entity.nickname, AtUserRule(), false)
        }
    }

    /* 排重@的用户 */
    private fun removeDuplicateAtUsers() {
        // Keeps the first entry for each userId in its original order. For example, [A(1), B(2),
        // A'(1)] becomes [A, B].
        val newAtUsers = ArrayList<MoeUserEntity>()
        val hashSetKey = HashSet<String>()
        for (entity in atUserList) {
            val userId: String = entity.userId
            if (hashSetKey.add(userId)) {
                newAtUsers.add(entity)
            }
        }
        atUserList.clear()
        atUserList.addAll(newAtUsers)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The details screen sends back the images that remain. A null list changes nothing;
        // otherwise the list is replaced by those paths that are still files. This path returns
        // before updateSendBtnState.
        if (resultCode == RESPONSE_CODE_DETAILS && data != null) {
            val detailsData = data.getStringArrayListExtra("list")// 数据已经变化
            if (detailsData == null) {
                isReplyImages = false
                return
            }
            this.imagePathList.clear()
            for (i in detailsData.indices) {
                val image = detailsData[i]
                val file = File(image)
                if (file.isFile) {
                    this.imagePathList.add(MoeImageFile(file.absolutePath))
                }
            }

            if (this.imagePathList.size > 0) {
                setMode(REPLY_MODE_COMMENT)
            }

            this.commentImageAdapter?.notifyDataSetChanged()
            isReplyImages = false
            return
        }
        // Picker results with no paths are ignored. Otherwise imagePathList is passed to
        // MoeImageFile.clearLoaclFiles, then each returned path that is a file is appended.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CHOOSE_IMG) {
            KGLog.d("多选图集返回...")

            if (data == null) return

            val list = data.getStringArrayListExtra("RESULT_IMG_PATH")
            if (list == null || list.size == 0) return
            KGLog.d("" + Arrays.toString(list.toTypedArray()))
            MoeImageFile.clearLoaclFiles(imagePathList)
            for (i in list.indices) {
                val image = list[i]
                val file = File(image)
                if (file.isFile) {
                    this.imagePathList.add(MoeImageFile(file.absolutePath))
                }
            }

            if (this.imagePathList.size > 0) {
                setMode(REPLY_MODE_COMMENT)
            }

            this.commentImageAdapter!!.notifyDataSetChanged()
        }
        // setMode(REPLY_MODE_COMMENT) disables sendBtn, so the send state is worked out again here
        // from the images, the text and the recording.
        updateSendBtnState()
    }

    fun bindViews(rootView: View) {
        //设置底板监听，点击消失
        plan_dialog_layout.setOnClickListener {
            if (handleBackPress()) return@setOnClickListener
            dismiss()
        }

        // 编辑框
        sendLayout = rootView.findViewById(R.id.cmy_send_comment_layout)
        emojiTips = rootView.findViewById(R.id.comment_emoji_tips_vs)
        commentRecyclerView2 = rootView.findViewById(R.id.commentRecyclerView)

        planEditText = rootView.findViewById(R.id.cmy_content_et)
        picBtn = rootView.findViewById(R.id.cmy_release_picture2)
        atBtn = rootView.findViewById(R.id.cmy_release_at2)
        recordBtn = rootView.findViewById(R.id.cmy_release_record2)
        emojiBtn = rootView.findViewById(R.id.cmy_release_emoji)
        emojiBtn2 = rootView.findViewById(R.id.cmy_release_emoji2)
        emojiLayout = rootView.findViewById(R.id.emoji_content_layout)
        sendBtn = rootView.findViewById(R.id.send_btn)

        // 录音键
        recordLayout2 = rootView.findViewById(R.id.cmy_send_comment_record_layout)
        recordPlayView = rootView.findViewById(R.id.record_play_view)
        // 回复
        twoCommentLayout = rootView.findViewById(R.id.cmy_two_comment_layout)
        twoCommentEditText = rootView.findViewById(R.id.cmy_two_comment_content_et)
        twoCommentSend = rootView.findViewById(R.id.cmy_two_comment_send_btn)

        // 录音
        closeIco = rootView.findViewById(R.id.close_record_icon)
        recordingLayout = rootView.findViewById(R.id.recording_layout)
        recordingDialogLayout = rootView.findViewById(R.id.recording_dialog_layout)
        recordTimeText = rootView.findViewById(R.id.record_time)
        recordSendLayout = rootView.findViewById(R.id.record_send_layout)
        cancleIccon = rootView.findViewById(R.id.record_keyword_icon)
        recordText = rootView.findViewById(R.id.record_btn_tv)

        // 音效
        commentRecyclerView = rootView.findViewById(R.id.voice_changer_rv)
        sendBtn2 = rootView.findViewById(R.id.send_btn2)

        // binding event
        sendLayout?.setOnClickListener(recordClickListener)
        recordLayout2!!.setOnClickListener(recordClickListener)
        planEditText?.setOnClickListener(this)
        picBtn?.setOnClickListener(this)
        atBtn?.setOnClickListener(this)
        recordBtn?.setOnClickListener(this)
        closeIco?.setOnClickListener(this)
        emojiBtn?.setOnClickListener(this)
        emojiBtn2?.setOnClickListener(this)
        twoCommentSend?.setOnClickListener(sendClickListener)
        sendBtn2?.setOnClickListener(sendClickListener)
        sendBtn?.setOnClickListener(sendClickListener)
        recordPlayView?.setRecordEntityProvider(this)
        cancleIccon?.setOnClickListener(this)
        // Both editors are limited to 800 characters, and planEditText also gets bindCounter with
        // 800.
        planEditText?.bindCounter(null, 800)
        twoCommentEditText?.let {
            it.addTextChangedListener(LengthLimitWatcher(it, 800, String.format("客官，人家只能容纳%s个字呢", 800)))
        }
        twoCommentEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The reply box checks untrimmed length, so whitespace alone enables
                // twoCommentSend. The reply branch of sendComment trims it and stops with a toast.
                if (s.toString().length > 0)
                    enableSendView(twoCommentSend)
                else
                    disableSendView(twoCommentSend)
            }
        })

        planEditText?.let {
            it.addTextChangedListener(LengthLimitWatcher(it, 800, String.format("客官，人家只能容纳%s个字呢", 800)))
        }
        planEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Trimmed text enables sendBtn at once. Blank text defers to updateSendBtnState,
                // so for example "   " with one image attached keeps the button enabled.
                if (s.toString().trim().length > 0) {
                    enableSendView(sendBtn)
                } else {
                    updateSendBtnState()
                }
            }
        })

        // Captured by both callbacks: the permission result from onPressed decides whether
        // onReleased does anything. If context is null, the previous value is kept.
        var isPermission = false
        recordText!!.setTouchListener(object : RecordTouchTextView.TouchListener {
            override fun onPressed() {
                context?.let {
                    isPermission = PermissionUtils.requestPermissions(it, PermissionConstants.MICROPHONE,
                            it.getString(R.string.req_permission_mic_tips),
                            it.getString(R.string.req_permission_use_mic_tips),
                            "", null)
                }
                if (isPermission) {
                    RecordPlayManager2.getInstance().requestAudioFocus()
                    isReady = false
                    // When ScreenUtils.isAvailable() is false, isReady is set to true and
                    // recording does not start; the matching release then resets and dismisses.
                    if (!ScreenUtils.isAvailable()) {
                        isReady = true
                        ToastUtils.show(context, "")
                        return
                    }
                    // Runs directly, not posted: the overlay appears and doRecord starts
                    // recording. On first use doRecord creates the recorder, which sets
                    // STATE_RECORD_CANCLE so that startRecording follows.
                    recordRunnable.run()
                }
            }

            override fun onReleased() {
                if (isPermission) {
                    RecordPlayManager2.getInstance().requestAudioFocus()
                    if (!isReady) {

                        // 先判断时间是不是按的太短了
                        val tempTime = Math.floor(recordTime.toDouble())
                        if (tempTime * 1000 < AppConstants.ONE_SECOND_MS) {
                            mainHandler?.removeCallbacks(recordRunnable)
                            ToastUtils.show(context, "录音时间太短了")
                            resetVoiceRecord()
                            dismissDialog()
                            recordingDialogLayout?.setGone()
                            return
                        }
                        // Stops the recorder only if it is still recording, then swaps the
                        // recording controls for the send controls and builds the tone list on
                        // first use.
                        if (STATE_RECORD_IN == recordState) doRecord()
                        recordPlayView!!.setRecordTotalTime((recordTime * 1000).toLong())

                        recordingLayout!!.visibility = View.GONE
                        recordSendLayout!!.visibility = View.VISIBLE
                        recordingDialogLayout?.setGone()
                        initToneListener()

                    } else {
                        recordingDialogLayout?.setGone()
                        resetVoiceRecord()
                        dismissDialog()
                    }
                }
            }
        })
    }

    private fun initKeyboardListener() {
        // The tip stays until the emoji button is tapped while it is visible. The keyboard
        // listener then stores each reported height in heightPixels and in KEY_BOARD_HEIGHT.
        if (SharedPrefsUtil.getSharedBoolean(context, "KEY_EMOJI_ONE_TIPS", true)) {
            emojiTipsV = emojiTips?.inflate()
            EmojiPanelHelper.showHintAnimation(emojiTipsV, "KEY_EMOJI_ONE_TIPS")
        }
        val rootView = plan_dialog_layout as RelativeLayout?
        rootView?.setKeyboardListenerSimple { isShowing, keyboardHeight ->
            heightPixels = keyboardHeight
            SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "KEY_BOARD_HEIGHT", keyboardHeight)
            isShowing
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id ?: 0
        when (id) {
            R.id.close_record_icon -> onCloseClick()
            R.id.cmy_content_et -> hideEmojiLayout()
            R.id.cmy_send_comment_static_layout2 -> setMode(REPLY_MODE_COMMENT)
            R.id.record_keyword_icon -> onCancleClick()
            R.id.cmy_release_at, R.id.cmy_release_at2 -> {
                isReplyImages = true
                hideKeyboard()
                onAtClick()
            }
            R.id.cmy_release_emoji -> {
                // Emoji needs level one and pictures need level two. When UserLevelChecker rejects
                // the user, nothing else happens.
                if (!UserLevelChecker.checkLevelOne(context)) {
                    return
                }
                showEmojiKeyBorder()
            }
            2131296602 -> setMode(REPLY_MODE_COMMENT)
            R.id.cmy_release_picture, R.id.cmy_release_picture2 -> {
                if (!UserLevelChecker.checkLevelTwo(context)) {
                    return
                }
                isReplyImages = true
                hideKeyboard()
                onPictureClick()
            }
            R.id.cmy_release_record, R.id.cmy_release_record2 -> {
                isReplyImages = true
                startVoiceRecord()
            }
        }
    }

    /**
     * 隐藏表情布局
     */
    private fun hideEmojiLayout() {
        // Runs only while the panel is visible. After 500 ms it restores ADJUST_RESIZE and hides
        // the panel, so the keyboard appears before the panel goes.
        if (emojiLayout != null && emojiLayout!!.visibility == View.VISIBLE) {
            emojiBtn?.setImageResource(R.drawable.moe_emoji_icon)
            mainHandler?.postDelayed({
                dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                emojiLayout?.setGone()
            }, 500)
        }
    }

    private fun showEmojiKeyBorder() {
        if (emojiTipsV != null && emojiTipsV!!.visibility == View.VISIBLE) {
            SharedPrefsUtil.putSharedBoolean(context, "KEY_EMOJI_ONE_TIPS", false)
            emojiTipsV?.setGone()
        }

        if (emojiFragment == null) {
            // Installed only together with the first fragment, on the static field that onDestroy
            // clears. The emoji goes in at the cursor when the cursor is inside the text;
            // otherwise it is appended. With the cursor at the end, selection equals the length,
            // so it appends, which gives the same result.
            EmojiFragment.itemClickListener = { item: EmojiEntity ->
                val editText = planEditText
                if (editText != null) {
                    val selection = editText.selectionStart
                    val editable = editText.editableText
                    if (selection >= 0 && selection < editable.length)
                        editText.editableText.insert(editText.selectionStart, StringUtils.parseEmoji(item.title))
                    else
                        editText.editableText.append(StringUtils.parseEmoji(item.title))
                }
            }
            emojiFragment = EmojiFragment.newInstance(heightPixels)
            emojiFragment?.let {
                childFragmentManager.beginTransaction().replace(R.id.emoji_content_layout, it).commit()
            }
        }
        if (emojiLayout != null && emojiLayout!!.visibility == View.GONE) {
            // ADJUST_NOTHING keeps the window from resizing as the keyboard is hidden, so the
            // panel takes the keyboard's place. The keyboard is hidden in a later post, after the
            // panel is made visible.
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            emojiLayout?.setVisible()

            mainHandler?.post {
                emojiBtn?.setImageResource(R.drawable.moe_emoji_keyborader_icon)
                hideKeyboard()
            }
        } else {
            emojiBtn?.setImageResource(R.drawable.moe_emoji_icon)
            focusAndShowKeyboard(planEditText)
            mainHandler?.postDelayed({
                dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                emojiLayout?.setGone()
            }, 500)
        }
    }

    private fun onCancleClick() {
        onCloseClick()
    }

    private fun onCloseClick() {
        // 如果录音已经做了处理，就询问然后重置
        if (!TextUtils.isEmpty(recordFileName)) {
            showDiscardDialog(object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    resetVoiceRecord()
                    dismissDialog()
                }
            })

        } else {
            resetVoiceRecord()
            dismissDialog()
        }

    }

    private fun startVoiceRecord() {
        // With no images and no text, record mode opens after 500 ms, once the keyboard is hidden.
        // Otherwise the tip dialog asks, and on confirm the text and images are cleared and record
        // mode opens at once.
        if (imagePathList.size <= 0 && TextUtils.isEmpty(planEditText?.text.toString())) {
            hideKeyboard() // 强制隐藏键盘
            isReplyImages = false
            mainHandler?.postDelayed({ setupRecord() }, 500)
            return
        }
        showDiscardTipDialog(object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                isReplyImages = false
                imagePathList.clear()
                planEditText?.setText("")
                commentImageAdapter?.notifyDataSetChanged()
                setupRecord()
            }
        })
    }

    private fun setupRecord() {
        // The tone list is built or reset to the original tone before record mode shows it.
        initToneList()
        setMode(REPLY_MODE_RECORD)
    }

    private fun onAtClick() {
        // When a recording panel is open, the chooser opens only after the user confirms
        // discarding the recording; isSigned stops it opening immediately as well.
        var isSigned = true
        if (recordLayout2!!.visibility == View.VISIBLE) {
            isSigned = false
            showDiscardDialog(object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    resetVoiceRecord()
                    toAt()
                }
            })
        }

        if (isSigned)
            toAt()
    }

    private fun toAt() {
        // The current text and both lists go through MentionTopicParser before the count is
        // checked. The chooser opens only while fewer than 10 users are mentioned; the result code
        // is ignored, and only the "res" list is used.
        MentionTopicParser.parseContentAndTags(inputText, atUserList, subjectList, true)
        if (atUserList.size < 10) {
            val atUser = Intent(context, ChooseUserActivity::class.java)
            atUser.putExtra("source", atUserList as Serializable)
            atUser.putExtra("from", "FROM_OUT_BOUND")
            ActivityLauncher.from(activity).startActivityForResult(atUser, object : ActivityLauncher.ActivityResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (data != null) {
                        val callBackAtUser: ArrayList<MoeUserEntity>? = data.getParcelableArrayListExtra("res")
                        addAtUsers(callBackAtUser)
                    }
                }
            })
        } else {
            ToastUtils.show(context, "最多只能@10个用户")
        }
    }

    private val inputText: String
        get() = planEditText?.text.toString()

    /**
     * 点击 相册
     */
    fun onPictureClick() {
        // Same pattern as onAtClick: a visible recording panel must be discarded, with
        // confirmation, before the picker opens.
        var isSigned = true
        if (recordLayout2!!.visibility == View.VISIBLE) {
            isSigned = false
            showDiscardDialog(object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    resetVoiceRecord()
                    openImagePickerInstance()
                }
            })
        }

        if (isSigned)
            openImagePickerInstance()
    }

    private fun openImagePickerInstance() {
        // Refuses only when more than three images are selected, so three images still open the
        // picker. The grid is set up once, then ImageUtils's paths are cleared and refilled with
        // the current selection before the picker starts.
        if (imagePathList.size > 3) {
            ToastUtils.show(context, "图片最多选择3张")
            return
        }

        initImageList()
        if (imagePathList.size > 0) {
            ImageUtils.clearImagePaths()
            for (i in imagePathList.indices) {
                val path = imagePathList[i]
                ImageUtils.addImagePath(path.realImagUrl)
            }
        } else {
            ImageUtils.clearImagePaths()
        }

        startActivityForResult(Intent(context, ImageGridChoiceActivity::class.java).putExtra("from", "FROM_COMMENT").putExtra("MULTI_SELECT", true).putExtra("UPLOAD_IMG_SIZE", 3), REQ_CHOOSE_IMG)

    }

    private fun initImageList() {
        // Runs once per dialog; later calls keep the existing adapter. The three-column grid does
        // not scroll vertically and uses 8 dp spacing, half of it on one side. For example, at 16
        // px it uses 8 and 16.
        if (commentImageAdapter != null) {
            return
        }

        commentRecyclerView2!!.setVisibility(View.VISIBLE)
        commentRecyclerView2!!.setNestedScrollingEnabled(false)
        commentRecyclerView2!!.setHasFixedSize(true)
        commentImageAdapter = CommentImageAdapter(context, imagePathList)
        commentImageAdapter?.setMaxImages(3)
        val manager = object : GridLayoutManager(context, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        manager.isSmoothScrollbarEnabled = true
        manager.setAutoMeasureEnabled(true)
        val roundedValue = DimenUtils.dpToPx(context, 8f).toInt()
        commentRecyclerView2!!.addItemDecoration(SpaceItemDecoration(roundedValue / 2, 0, roundedValue))
        commentRecyclerView2!!.setLayoutManager(manager)
        commentRecyclerView2!!.setAdapter(commentImageAdapter)
        commentImageAdapter?.setActionListener(object : ImageSelectAdapter.ImageActionListener {
            override fun onItemClicked(position: Int) {
                showImageDetails(position)
            }

            // Deleting from the grid updates the list and the send button at once, without going
            // through the details screen.
            override fun onItemDeleted(index: Int) {
                imagePathList.removeAt(index)
                commentImageAdapter?.notifyDataSetChanged()
                updateSendBtnState()
            }

            override fun onAddClicked() {

            }

            override fun onCoverDeleteClicked() {

            }
        })
    }

    private fun showImageDetails(position: Int) {
        val intent = Intent(context, DeleteImageDetailsActivity::class.java)
        val imagePaths = ArrayList<String>()
        for (i in 0 until imagePathList.size) {
            val path = imagePathList[i]
            imagePaths.add(path.realImagUrl)
        }
        intent.putStringArrayListExtra("image_data", imagePaths)
        // The position is sent only when it is within the list. The result comes back through
        // onActivityResult, matched by resultCode 19.
        if (position >= 0 && position < imagePathList.size) {
            intent.putExtra("image_position", position)
        }

        startActivityForResult(intent, RESPONSE_CODE_DETAILS)
    }

    /**
     * 放弃正在编辑的回复
     */
    private fun showDiscardTipDialog(listener: ConfirmDialog.ConfirmListener) {
        hideKeyboard()
        val cd = ConfirmDialog(context)

        val messageStr = SpannableString("要放弃正在编辑的回复吗？\ntips:录音与图文不能并存哦~")
        // The first line "要放弃正在编辑的回复吗？" has 12 characters and the newline is the 13th, so spans
        // starting at index 13 make only the tips line smaller (0.8) and recoloured.
        messageStr.setSpan(RelativeSizeSpan(0.8f), 13, messageStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        messageStr.setSpan(ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.b_color_c8)), 13, messageStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        cd.setMessage(messageStr)
        cd.setConfirmText("")
        cd.setCancelText("")
        cd.setConfirmListener(listener)
        cd.show()
    }

    /**
     * 放弃正在编辑的回复
     */
    private fun showDiscardDialog(listener: ConfirmDialog.ConfirmListener) {
        hideKeyboard()
        val cd = ConfirmDialog(context)
        cd.setMessage("要放弃正在编辑的回复吗？")
        cd.setConfirmText("")
        cd.setCancelText("")
        cd.setConfirmListener(listener)
        cd.show()
    }

    fun setMode(mode: Int) {
        // Comment and record mode clear replyEntity, so sending takes the comment branch. Reply
        // mode keeps the replyEntity that showReplyMode set just before. Any other value leaves
        // the views unchanged.
        if (mode == REPLY_MODE_COMMENT) {
            replyEntity = null
            // 消息编辑模式
            disableSendView(sendBtn)
            twoCommentLayout?.visibility = View.GONE
            sendLayout!!.visibility = View.VISIBLE
            recordLayout2!!.visibility = View.GONE
            focusAndShowKeyboard(planEditText)
        } else if (mode == REPLY_MODE_RECORD) {
            replyEntity = null
            // 录音模式
            twoCommentLayout?.visibility = View.GONE
            sendLayout!!.visibility = View.GONE
            recordLayout2!!.visibility = View.VISIBLE
            recordingLayout!!.visibility = View.VISIBLE
        } else if (mode == REPLY_MODE_REPLY) {
            // 回复编辑模式
            disableSendView(twoCommentSend)
            twoCommentLayout?.visibility = View.VISIBLE
            sendLayout!!.visibility = View.GONE
            recordLayout2!!.visibility = View.GONE
        }
    }

    private fun focusAndShowKeyboard(editView: RichEdittext?) {
        // editText必须有焦点
        if (editView == null || !editView.isFocused) {
            editView?.isFocusable = true//设置输入框可聚焦
            editView?.requestFocus()//获取焦点
        }

        inputMethodManager?.showSoftInput(editView, InputMethodManager.SHOW_FORCED)
    }

    private fun dismissDialog() {
        hideKeyboard()
        dismiss()
    }


    private fun hideKeyboard() {
        // planEditText's window token is used for either editor, since both belong to the dialog's
        // view.
        inputMethodManager?.hideSoftInputFromWindow(planEditText?.windowToken, 0)
    }

    /**
     * 重置录音相关控件
     */
    private fun resetVoiceRecord() {
        // An empty recordFileName is what handleBackPress, onCloseClick and updateSendBtnState
        // read as "no recording". A recording still in progress is finished before the recorder is
        // stopped, and the player is released only while it is playing.
        recordFileName = ""
        isProcesseded = false
        commentRecyclerView2!!.setVisibility(View.VISIBLE)
        planEditText!!.visibility = View.VISIBLE
        recordSendLayout!!.visibility = View.GONE
        recordLayout2!!.visibility = View.GONE

        //释放录音
        if (audioRecorder != null) {
            if (recordState == STATE_RECORD_IN)
                stopRecording()
            audioRecorder?.stop()
        }

        //释放播放器
        if (RecordPlayManager2.getInstance().getPlayer() != null && RecordPlayManager2.getInstance().getPlayer().isPlaying()) {
            RecordPlayManager2.getInstance().releasePlayer()
        }
        recordTimeText?.text = "00:00" // 录制时长
        recordPlayView?.onStopped()
    }

    private fun initToneListener() {
        // Set up once. In the click handler, itemWidth is used as the index into toneList.
        if (toneAdapter == null) {
            commentRecyclerView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            toneAdapter = ToneItemAdapter(context, toneList, TAG)
            toneAdapter?.setListener(object : ItemCallBackListener {
                override fun itemCallBack(getter: TempletItemState) {
                    FeedTracker.reportFeedFilterClick(getter.itemWidth.toString())
                    // Any playback is stopped, and the clicked item becomes the only one selected.
                    if (RecordPlayManager2.getInstance().getPlayer() != null && RecordPlayManager2.getInstance().getPlayer().isPlaying()) {
                        RecordPlayManager2.getInstance().pause()
                        RecordPlayManager2.getInstance().stop()
                    }
                    recordPlayView!!.isToneChanged = true
                    if (getter.payload is ToneItem) {
                        for (i in toneList.indices) {
                            toneList.get(i).setIsSel(false)
                        }

                        toneList.get(getter.itemWidth).setIsSel(true)
                        // Index 0 restores the raw timing and replays at once without processing.
                        // Any other tone disables the adapter's clicks until ToneProcessTask
                        // finishes.
                        if (getter.itemWidth == 0) {
                            isProcesseded = false
                            recordTime = sourRecordTime
                            recordPlayView!!.setRecordTotalTime((recordTime * 1000).toLong())
                            recordPlayView!!.performClick()
                            toneAdapter?.setClickable(true)
                            toneAdapter?.notifyDataSetChanged()
                        } else {
                            toneAdapter?.setClickable(false)
                            toneAdapter?.notifyDataSetChanged()
                            applyToneItem((getter.payload as ToneItem).setbPlay(true))
                        }
                    }
                }
            })
            commentRecyclerView!!.addItemDecoration(SpaceItemDecoration(0, DimenUtils.dpToPx(context, 12f).toInt(), 0, 0))

            commentRecyclerView!!.adapter = toneAdapter
        }
    }


    /**
     * Synchronized on the dialog. The old output file is deleted, or its directory is created,
     * before a new task writes the file again.
     */
    @Synchronized
    private fun applyToneItem(toneItem: ToneItem) {
        toneSpeed = toneItem.getToneSpeed()
        tonePitch = toneItem.getTonePitch()
        val file = File(processedFilePath)
        if (file.exists()) {
            file.delete()
        } else {
            file.parentFile.mkdirs()
        }

        processTone(toneItem)
    }

    private fun initToneList() {
        // The eight tones are built only on the first call, with item 0 selected. Later calls only
        // reset the selection to item 0, and only once the adapter exists.
        if (toneList.size == 0) {
            val toneItem0 = ToneItem()
            toneItem0.setToneName("")
            toneItem0.setToneSpeed("100")
            toneItem0.setTonePitch("-0.318")
            toneItem0.setIsSel(true)
            toneItem0.setImgDrawable(R.drawable.ring_tone_oral)
            toneList.add(toneItem0)

            val toneItem1 = ToneItem()
            toneItem1.setToneName("")
            toneItem1.setToneSpeed("100")
            toneItem1.setTonePitch("-4")
            toneItem1.setIsSel(false)
            toneItem1.setImgDrawable(R.drawable.ring_tone_man)
            toneList.add(toneItem1)

            val toneItem2 = ToneItem()
            toneItem2.setToneName("")
            toneItem2.setToneSpeed("100")
            toneItem2.setTonePitch("3.5")
            toneItem2.setIsSel(false)
            toneItem2.setImgDrawable(R.drawable.ring_tone_women)
            toneList.add(toneItem2)

            val toneItem3 = ToneItem()
            toneItem3.setToneName("")
            toneItem3.setToneSpeed("100")
            toneItem3.setTonePitch("5.2")
            toneItem3.setIsSel(false)
            toneItem3.setImgDrawable(R.drawable.ring_tone_kugou)
            toneList.add(toneItem3)

            val toneItem4 = ToneItem()
            toneItem4.setToneName("")
            toneItem4.setToneSpeed("100")
            toneItem4.setTonePitch("-8.256")
            toneItem4.setIsSel(false)
            toneItem4.setImgDrawable(R.drawable.ring_tone_little_bear)
            toneList.add(toneItem4)

            val toneItem5 = ToneItem()
            toneItem5.setToneName("")
            toneItem5.setToneSpeed("100")
            toneItem5.setTonePitch("-12")
            toneItem5.setImgDrawable(R.drawable.ring_tone_little_pig)
            toneItem5.setIsSel(false)
            toneList.add(toneItem5)

            val toneItem6 = ToneItem()
            toneItem6.setToneName("")
            toneItem6.setToneSpeed("120")
            toneItem6.setTonePitch("-0.318")
            toneItem6.setIsSel(false)
            toneItem6.setImgDrawable(R.drawable.ring_tone_high_speed)
            toneList.add(toneItem6)

            val toneItem7 = ToneItem()
            toneItem7.setToneName("")
            toneItem7.setToneSpeed("80")
            toneItem7.setTonePitch("-0.318")
            toneItem7.setIsSel(false)
            toneItem7.setImgDrawable(R.drawable.ring_tone_low_speed)
            toneList.add(toneItem7)
        } else {
            if (toneAdapter != null) {
                for (i in toneList.indices) {
                    toneList.get(i).setIsSel(if (i == 0) true else false)

                }
                toneAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Always processes the raw recording from getRecordFullPath, so tones never stack. For
     * example, speed "80" gives tempo 0.8. A pitch string that cannot be parsed makes toFloat
     * throw; the exception is printed and no task runs.
     */
    fun processTone(toneItem: ToneItem) {
        try {
            val toneProcessTask = ToneProcessTask()
            val taskParams = toneProcessTask.ToneTaskParams()
            taskParams.sourcePath = getRecordFullPath()
            taskParams.outputPath = processedFilePath
            taskParams.tempo = toneSpeed.toFloat() * 0.01f
            taskParams.pitch = tonePitch.toFloat()
            taskParams.toneItem = toneItem
            toneProcessTask.execute(taskParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun getRecordFullPath(): String {
        return if (TextUtils.isEmpty(recordFileName)) "" else StoragePaths2.recordDir + this.recordFileName
    }

    inner class ToneProcessTask : AsyncTask<ToneProcessTask.ToneTaskParams, Void, Long>() {
        private var toneSpeed: String? = null

        /**
         * Returns -1 when processFile reports a non-zero status, and 0 otherwise; a null
         * soundTouch also counts as 0. The toneSpeed it records is read by onPostExecute.
         */
        fun processAudio(params: ToneTaskParams?): Long {
            val toneItem = params?.toneItem
            toneSpeed = toneItem!!.getToneSpeed()
            if (null == soundTouch)
                soundTouch = SoundTouch()
            soundTouch?.setTempo(params.tempo)
            soundTouch?.setPitchSemiTones(params.pitch)

            if ((soundTouch?.processFile(params.sourcePath, params.outputPath) ?: 0) != 0) {
                if (KGLog.isDebug()) KGLog.d("SoundTouch", "process file err:" + SoundTouch.getErrorString())
                return -1L
            }

            return 0L
        }

        override fun doInBackground(vararg aparams: ToneTaskParams?): Long? {
            return processAudio(aparams[0])
        }

        override fun onPostExecute(result: Long?) {
            super.onPostExecute(result)
            // Anything other than -1, including null, counts as success and is handled after 600
            // ms.
            if (result == null || result != -1L) {
                mainHandler?.postDelayed(Runnable {
                    ToastUtils.show(context, "")
                    try {
                        // The played length is the raw length divided by the speed factor. For
                        // example, 10 s at speed 120 gives 1000 / 120 = 8.33, which rounds to 8.0,
                        // while speed 80 gives 12.5, which rounds to 13.0. If parsing fails, the
                        // raw length is kept.
                        recordTime = Math.round(sourRecordTime * 100 / Integer.parseInt(toneSpeed!!)).toFloat()// 速度
                        KGLog.d("recordTime :" + recordTime + "  sourRecordTime:" + sourRecordTime + "  toneSpeed :" + toneSpeed)
                    } catch (ex: Exception) {
                        KGLog.d("")
                        recordTime = this@PlanCommentDialog.sourRecordTime
                    }

                    isProcesseded = true
                    recordPlayView?.setRecordTotalTime((recordTime * 1000).toLong())
                    recordPlayView?.performClick()
                    toneAdapter?.setClickable(true)
                    toneAdapter?.notifyDataSetChanged()
                }, 600)
                return
            }

            // On failure the raw file and timing are used again, and tone clicks are enabled
            // again.
            isProcesseded = false
            recordTime = sourRecordTime
            recordPlayView?.setRecordTotalTime((recordTime * 1000).toLong())
            toneAdapter?.setClickable(true)
            toneAdapter?.notifyDataSetChanged()
            ToastUtils.show(context, "")
        }

        inner class ToneTaskParams {
            var sourcePath = ""
            var outputPath = ""
            var tempo = 0f
            var pitch = 0f
            var toneItem: ToneItem? = null
        }
    }

    private val recordFilePath: String
        get() {
            if (TextUtils.isEmpty(recordFileName)) return ""
            return if (isProcesseded) this.processedFilePath else StoragePaths2.recordDir + this.recordFileName
        }

    interface ReplyListener {
        fun onCommentSuccess(reply_id: Int, entity: CmyCommentEntity)

        fun onReplySuccess(entity: CommReplyEntity)
    }

    /**
     * 回复成功后回调
     */
    fun setReplyListener(listener: com.zaltatro.moe.plan.dialog.ReplyListener?) {
        this.callback = listener
    }

    /**
     * Toggles the recorder: while recording it stops; from any other state it starts a new clip
     * with the default limit. The state 0 of a recorder never created is turned into
     * STATE_RECORD_CANCLE by createRecorder before the check.
     */
    fun doRecord() {
        if (null == audioRecorder) {
            createRecorder()
        }
        if (recordState == STATE_RECORD_IN)
            stopRecording()
        else if (recordState == STATE_RECORD_OUT || recordState == STATE_RECORD_PLAY || recordState == STATE_RECORD_CANCLE)
            startRecording(CommentComposer.DEFAULT_LIMIT.toFloat())
    }

    private fun createRecorder() {
        audioRecorder = AudioRecorder()
        audioRecorder?.setBitRate(128)
        // DEFAULT_LIMIT is divided by 1000 to give the recorder's maximum in seconds.
        audioRecorder?.setMaxDurationSeconds(CommentComposer.DEFAULT_LIMIT.toFloat() / 1000)
        audioRecorder?.setMono(true)
        setState(STATE_RECORD_CANCLE)

        audioRecorder?.setRecordListener(object : AudioRecorder.RecordListener {
            override fun onRecording(time: Float) {
                // Called on the recorder's thread; the time is shown on the main thread.
                mainHandler?.post { updateRecordTime(time) }
            }

            override fun onError(errorId: Int) {
                // An error ends recording and shows the permission dialog; showPermissionDialog
                // posts it to the main thread itself.
                setState(STATE_RECORD_OUT)
                showPermissionDialog()
            }

            override fun onPlayComplete() {
                setState(STATE_RECORD_PLAY)
            }

            override fun onFinish() {
                setState(STATE_RECORD_OUT)
            }
        })
    }

    private fun setState(state: Int) {
        recordState = state
    }

    private fun stopRecording() {
        audioRecorder!!.finishRecord()
        setState(STATE_RECORD_OUT)
    }

    private fun startRecording(last: Float) {
        if (last == CommentComposer.DEFAULT_LIMIT.toFloat()) {
            recordFileName = String.format("", RECORD_FILENAME_PREFIX, System.currentTimeMillis())
        }
        // Creates the record directory if needed and points the recorder at the file in
        // recordFileName. The state becomes STATE_RECORD_IN, which updateRecordTime requires.
        val file = File(StoragePaths2.recordDir)
        if (!file.exists()) file.mkdirs()
        audioRecorder!!.setOutputPath(StoragePaths2.recordDir + this.recordFileName)

        setState(STATE_RECORD_IN)

    }

    private fun showPermissionDialog() {
        // Posted to the main thread because recorder callbacks may arrive on another thread. The
        // single button opens the permission settings.
        mainHandler?.post {
            val cd = ConfirmDialog(context)
            cd.setSingleButton(true)
            cd.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    PermissionActivity.permissionSetting(context, object : PermissionActivity.SettingListener {
                        override fun onSettingReturned() {
                        }
                    })
                }

            })
            cd.setMessage("还没有录音权限,点我去设置啦")
            cd.show()
        }

    }

    private fun updateRecordTime(time: Float) {
        // Reports are ignored unless recording is in progress, so the time the user sees freezes
        // when recording stops. Both the raw and the played length are reset to the reported
        // value.
        if (this.recordState == STATE_RECORD_IN) {
            recordTime = time
            sourRecordTime = recordTime
            recordTimeText?.text = TimeUtils.formatDuration((time * 1000).toLong())
        }

    }

    private fun sendComment() {
        isReplyImages = true
        // Reply branch: the trimmed reply text is sent with comment_id "0" and the target's
        // reply_id. The local entity and the request are created on the main thread, and the
        // response is handled in onLogicCallback under codes derived from 1002.
        if (replyEntity != null) {
            //评论通知回复
            val cleanOutRichContent = twoCommentEditText?.text.toString().trim()
            if (TextUtils.isEmpty(cleanOutRichContent)) {
                ToastUtils.show(context, "")
                return
            }

            hideKeyboard()
            showLoading()
            val params_reply = LinkedHashMap<String, String>()
            params_reply.put("comment_id", "0")
            params_reply.put("reply_id", replyEntity?.reply_id.toString())
            params_reply.put("content", cleanOutRichContent)
            mainHandler?.post {
                sendCommentBeanEntity = CmyCommentEntity()
                sendCommentBeanEntity?.setContent(cleanOutRichContent)
                sendCommentBeanEntity?.setFrom_user_id(currentUser?.userId_int ?: 0)
                sendCommentBeanEntity?.setFrom_nickname(currentUser?.nickname ?: "")
                if (isCommentReply) {
                    val call = api.sendComment(SecureTokenUtil.token(params_reply))
                    call.bindOwnerCallback(this, this, 1002)
                } else {
                    val call = api.sendCircleComment(SecureTokenUtil.token(params_reply))
                    call.bindOwnerCallback(this, this, 1002)
                }
            }
        } else {
            hideKeyboard()
            // If playback is running, clicking the play view toggles it before the upload starts.
            if (RecordPlayManager2.getInstance().getPlayer() != null && RecordPlayManager2.getInstance().getPlayer().isPlaying()) {
                recordPlayView!!.performClick()
            }
            showLoading()

            Thread(Runnable {
                val datas = JSONArray()
                // Each upload step reports its own failure through onLogicCallback and stops the
                // thread. An empty recording path passes checkRecordFile without uploading
                // anything.
                if (!uploadImages(datas)) return@Runnable

                if (!checkRecordFile(recordFilePath)) return@Runnable
                var content = inputText
                var attUsers = ""
                // ids[0], when not empty, replaces the content, and ids[1] becomes
                // notify_user_ids.
                val ids = MentionTopicParser.parseContentAndTags(content, atUserList, subjectList, true)
                if (null != ids) {
                    if (!TextUtils.isEmpty(ids[1])) {
                        attUsers = ids[1]
                    }
                    if (!TextUtils.isEmpty(ids[0])) {
                        content = ids[0]
                    }
                }

                // The comment is rejected only when it has no text, no recording hash, no images
                // and no mentioned users.
                if (TextUtils.isEmpty(content.trim()) && TextUtils.isEmpty(recordHash) && datas.length() == 0 && attUsers.length == 0) {
                    mainHandler?.post {
                        dismissLoading()
                        ToastUtils.show(context, "")
                    }
                    return@Runnable
                }

                val params = LinkedHashMap<String, String>()
                params.put("obj_type", api_param_type.toString())
                params.put("obj_id", api_sourceid)
                params.put("post_id", api_sourceid)
                params.put("content", content)
                params.put("record_hash", recordHash)
                params.put("record_len", ((recordTime * 1000).toInt()).toString())
                val imgJson = datas.toString()
                params.put("images", imgJson)
                params.put("notify_user_ids", attUsers)

                // The local entity is built on the main thread with the values just sent. The
                // request's result comes back to onLogicCallback under codes derived from 1001.
                mainHandler?.post {
                    commentBeanEntity = CommReplyEntity()
                    commentBeanEntity?.setPostIdStr(api_sourceid)
                    commentBeanEntity?.setLike_cnt(0)
                    commentBeanEntity?.setComment(ArrayList())
                    commentBeanEntity?.setUser_id(currentUser?.userId_int ?: 0)
                    commentBeanEntity?.setUser(currentUser)
                    commentBeanEntity?.setIs_like(0)
                    commentBeanEntity?.setContent(content)
                    commentBeanEntity?.setRecord_hash(recordHash)
                    commentBeanEntity?.setRecord_len((recordTime * 1000).toLong())
                    commentBeanEntity?.setImages(buildPostImages(datas))
                    commentBeanEntity?.setStatus(1)
                    commentBeanEntity?.setCreate_time(System.currentTimeMillis() / 1000)
                    if (isCommentReply) {
                        val call = api.sendCommentReply(SecureTokenUtil.token(params))
                        call.bindOwnerCallback(this, this, 1001)
                    } else {
                        val call = api.sendReply(SecureTokenUtil.token(params))
                        call.bindOwnerCallback(this, this, 1001)
                    }
                }
            }).start()
        }
    }

    private fun buildPostImages(datas: JSONArray?): ArrayList<PostImage> {
        val images = ArrayList<PostImage>()
        // The uploaded url/size objects are parsed back into PostImage entries. With no uploads
        // the list is empty.
        return if (null != datas && datas.length() > 0) {
            GsonUtils.getGson().fromJson<ArrayList<PostImage>>(datas.toString(), object : TypeToken<ArrayList<PostImage>>() {

            }.type)
        } else images
    }

    override fun getRecordEntity(): RecordEntity {
        return SendRecordEntity(recordFilePath, (recordTime * 1000).toLong())
    }

    // 压缩并上传图片
    private fun uploadImages(datas: JSONArray): Boolean {
        val compressedFiles = ArrayList<File>()
        try {
            if (imagePathList.size > 0) {
                var i = 0
                val size = imagePathList.size
                while (i < size) {
                    val compressBuilder = Luban.with(context).ignoreBy(800)
                    val true_imgPath = imagePathList.get(i).realImagUrl
                    val file = compressBuilder.get(true_imgPath)
                    compressedFiles.add(file)
                    val results = ApiClient.getInstance().uploadImage(OkHttpClientUtil.getInstall().okHttpClient, file, TAG)
                    if (results.isSuccess) {
                        val urlReal = results.returnObject as String
                        if (!TextUtils.isEmpty(urlReal)) {
                            val imageJson = JSONObject()
                            imageJson.put("url", urlReal)
                            imageJson.put("size", getImageSizeText(file))
                            datas.put(imageJson)
                        } else {
                            // 上传图片失败
                            sendBtn?.post {
                                onLogicCallback(results, 1537)
                            }
                            return false
                        }
                    } else {
                        // 上传图片失败
                        sendBtn?.post {
                            onLogicCallback(results, 1537)
                        }
                        return false
                    }
                    i++
                }
            }
            return true
        } catch (e: Exception) {
            if (KGLog.isDebug()) e.printStackTrace()
            sendBtn!!.post {
                val result = UIGeter()
                result.isSuccess = false
                result.message = ""
                onLogicCallback(result, 1537)
            }
            return false

        }

    }

    private fun getImageSizeText(file: File): String {
        // inJustDecodeBounds reads only the dimensions without loading pixels. The result is the
        // width followed by the height.
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, opts)
        KGLog.d("opts.outWidth :" + opts.outWidth + "   opts.outHeight :" + opts.outHeight)
        return opts.outWidth.toString() + "" + opts.outHeight
    }

    private fun checkRecordFile(path: String): Boolean {
        // A path that is not a file is reported with code 2. Otherwise the upload's returned hash
        // is stored in recordHash. A ServerException's message is shown as it is; any other
        // exception gets the network message.
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            if (!file.isFile || !file.exists()) {
                mainHandler?.post {
                    val result = UIGeter()
                    result.isSuccess = false
                    result.message = "录音文件不存在"
                    onLogicCallback(result, 2)
                }
                return false
            }
            try {
                recordHash = FileUploadThread(null).uploadFile(file)
            } catch (uniMSg: Exception) {
                uniMSg.printStackTrace()
                mainHandler?.post {
                    val result = UIGeter()
                    result.isSuccess = false
                    result.message = if (uniMSg is ServerException) uniMSg.message else "¯\\\\_(ツ)_/¯网络不给力，请稍后再试"
                    onLogicCallback(result, 2)
                }
                return false
            }

        }
        return true
    }

    private fun showLoading() {
        // The dismiss listener nulls the field, so the next showLoading creates a new dialog
        // instead of reusing a closed one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2(context)
            loadingDialog!!.setOnDismissListener { loadingDialog = null }
        }
        if (loadingDialog != null && !loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
    }

    private fun dismissLoading() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.cancel()
            loadingDialog = null
        }
    }

    override fun onLogicCallback(geter: UIGeter, callbackCode: Int) {
        isReplyImages = false
        // Success of the reply branch: the response's comment_id completes sendCommentBeanEntity,
        // which is reported through onCommentSuccess together with the target's reply_id.
        if (callbackCode == 1002.offsetBy200()) {
            val backData = geter.returnObject as CmyCommentEntity
            sendCommentBeanEntity?.setComment_id(backData.comment_id)
            val bean = sendCommentBeanEntity
            if (bean != null) {
                callback?.onCommentSuccess(replyEntity?.reply_id ?: 0, bean)
            }

            showToast(geter.message)
            dismissLoading()
            dismissDialog()
        } else if (callbackCode == 1001.offsetBy200()) {
            val backData = geter.returnObject as CmyReplyEntity
            commentBeanEntity?.setReply_id(backData.reply_id)
            commentBeanEntity?.setLevel(backData.level)
            val bean = commentBeanEntity
            if (bean != null) {
                callback?.onReplySuccess(bean)
            }
            showToast(geter.message)
            dismissLoading()
            dismissDialog()
        } else if (callbackCode == filterCode(1001, callbackCode)
                || callbackCode == filterCode(1002, callbackCode)
                || callbackCode == 1537) {
            showToast(geter.message)
            dismissLoading()
        } else if (callbackCode == 1026 || callbackCode == 1282 || callbackCode == 1025 || callbackCode == 1281) {
            dismissLoading()
            showToast(geter.message)
        }
    }

    private fun showToast(content: String?) {
        ToastUtils.show(activity as Context?, content)
    }

    private fun updateSendBtnState() {
        // The button stays enabled when any image exists. Without images it needs non-blank text
        // or a recording; for example, "  " with no recording disables it.
        if (imagePathList.size <= 0) {
            val text = planEditText!!.text.toString()
            if (TextUtils.isEmpty(text.trim { it <= ' ' }) && TextUtils.isEmpty(recordFileName)) {
                disableSendView(sendBtn)
                return
            }
        }
        enableSendView(sendBtn)
    }

    private fun enableSendView(view: TextView?) {
        if (view == null) return
        view.alpha = 1.0f
        view.isEnabled = true
    }

    private fun disableSendView(view: TextView?) {
        if (view == null) return
        view.alpha = 0.4f
        view.isEnabled = false
    }

    class NoOpClickListener : DebouncedClickListener() {
        override fun onDebouncedClick(view: View) {
        }
    }
}
