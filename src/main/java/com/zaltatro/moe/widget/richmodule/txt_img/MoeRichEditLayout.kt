/*
 * A scrolling editor that keeps a vertical list of child views: rich text fields, image items and
 * audio record items, each marked by a string tag that later code uses to tell them apart. Cursor
 * inserts split the focused text field around the cursor and add media plus empty text fields, so
 * typing can continue before and after the media. Deleting media goes through a confirmation
 * dialog; the child is removed and the two text fields that end up next to each other are merged.
 * Pressing delete at the start of a field joins it to the field above, or offers to delete the
 * media above. lastRichEdittext tracks the focused field and is the target of every cursor insert,
 * while the getters walk the children in display order.
 */
package com.zaltatro.moe.widget.richmodule.txt_img

import android.animation.LayoutTransition
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.GlideImageLoader
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.community.entity.RecordEntity
import com.zaltatro.moe.community.widget.RecordPlayStateView2
import com.zaltatro.moe.utils.MentionTopicParser
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import com.zaltatro.moe.widget.richmodule.rule.AtUserRule
import com.zaltatro.moe.widget.richmodule.rule.RichRule
import com.zaltatro.moe.widget.richmodule.rule.RichRuleManager
import com.zaltatro.moe.widget.richmodule.rule.TopicRule
import com.zaltatro.moe.widget.richmodule.view.RichEdittext

class MoeRichEditLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ScrollView(context, attrs, defStyleAttr, defStyleRes), SubjectCountInterface {

    /**
     * Appended to by insertImage in call order; the shown code only ever adds to this list.
     */
    private val imagePaths = ArrayList<String>()
    /**
     * Appended to by insertRecord in call order; the shown code only ever adds to this list.
     */
    private val recordEntities = ArrayList<RecordEntity>()
    /**
     * Both rules are registered with the shared RichRuleManager in initView and are public, so
     * callers can pass them to insertRichItem.
     */
    val atRichParser = AtUserRule()
    val topicRichParser = TopicRule()
    /**
     * Target of insertRichItem, setLastEditTextContent, the cursor inserts and the delete-key
     * handler. It is reassigned by addInitialEditText, insertText, mergeWithPrevious and the focus
     * listener.
     */
    var lastRichEdittext: RichEdittext? = null
    /**
     * Its item-count listener drives updateHintVisibility, and all content children live in it
     * rather than directly in the ScrollView.
     */
    var editContentLayout = MoeRichEditLinearLayout(context)
    private var layoutTransition: LayoutTransition? = null
    /**
     * Set by removeItem before a child is removed. Afterwards the child now at this index is the
     * one that followed it, and index minus one is the one that preceded it;
     * mergeAdjacentEditTexts compares those two.
     */
    private var removedIndex = 0
    private var hintText = ""
    private var imagePlaceholderRes = 0
    /**
     * These tags are the only way children are classified: the getters compare them with ==, and
     * the delete paths use TextUtils.equals.
     */
    private val editTag = "VIEW_EDIT_TAG"
    private val imageTag = "VIEW_IMG_TAG"
    private val recordTag = "VIEW_RECORD_TAG"
    /**
     * The setter pushes the new value to every existing text field; fields created later read it
     * in getRichEditText.
     */
    var canDelOrAddTopic: Boolean = true
        set(value) {
            field = value
            val childCount = editContentLayout.childCount
            for (index in 0 until childCount) {
                var childView = editContentLayout.getChildAt(index)
                if (childView is RichEdittext) {
                    childView.setCanDelOrAddTopic(value)
                }
            }
        }
    /**
     * Width of every image item, taken from the screen width at construction.
     */
    private val imageMaxWidth = ScreenUtils.getScreenWidth(MyApplication.getContext())

    private fun applyAttributes(attrs: AttributeSet?) {
        attrs ?: return
        val attribute = context.obtainStyledAttributes(attrs, R.styleable.MoeRichEditLayout)
        // Only the first attribute of the styleable is read; when it is absent the hint stays
        // empty.
        hintText = attribute.getString(0) ?: ""
        attribute.recycle()
    }

    private fun initView() {
        // The listener receives the child count, so the hint shows only while the first field is
        // the sole child.
        editContentLayout.setMItemCountChangeListener {
            updateHintVisibility(it)
        }
        editContentLayout.orientation = LinearLayout.VERTICAL
        initLayoutTransition()

        // A ScrollView holds one child; this layout fills the width and grows with its content so
        // the whole list scrolls.
        addView(editContentLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        addInitialEditText()
        // Registered on the singleton every time a layout is constructed.
        RichRuleManager.getInstance().addRule(atRichParser)
        RichRuleManager.getInstance().addRule(topicRichParser)
    }

    fun insertRichItem(richKeyword: String, richItem: RichRule, selectInserted: Boolean) {
        // Does nothing while no field is tracked.
        lastRichEdittext?.insertRichItem(richKeyword, richItem, selectInserted)
    }

    /**
     * Ignores null entities and empty paths. Traced layouts, with the field at index i: empty text
     * gives field, record, new empty field. Cursor at the end gives the same. Cursor in the middle
     * of "abcdef" at 3 turns the field into "abc", then inserts "def" at i+1 and the record at
     * i+1, giving abc, record, def. Cursor at the start of a field at index 0 gives empty, record,
     * empty, original. The last inserted text field becomes lastRichEdittext.
     */
    fun insertRecordAtCursor(entity: RecordEntity?) {
        if(entity == null || TextUtils.isEmpty(entity.path)) {
            return
        }
        try {
            lastRichEdittext?.let { editText ->
                val text = editText.text.toString()
                val cursorPosition = editText.selectionStart
                // A negative or out-of-range selection makes substring throw; the catch below
                // prints it and stops the insert at that point.
                val textBeforeCursor = text.substring(0, cursorPosition)
                val textAfterCursor = text.substring(cursorPosition)
                val editIndex = editContentLayout.indexOfChild(editText)
                if (text.isEmpty()) {
                    insertText(editIndex + 1, "")
                    insertRecord(editIndex + 1, entity)
                } else if (textBeforeCursor.isEmpty()) {
                    insertRecord(editIndex, entity)
                    if (editIndex == 0) {
                        insertText(editIndex, "")
                        insertText(editIndex + 2, "")
                    } else {
                        insertText(editIndex + 1, "")
                    }
                } else if (textAfterCursor.isEmpty()) {
                    insertText(editIndex + 1, "")
                    insertRecord(editIndex + 1, entity)
                } else {
                    // Must be done before insertText, because the new field becomes focused and
                    // tracked.
                    editText.setText(textBeforeCursor)
                    insertText(editIndex + 1, textAfterCursor)
                    insertRecord(editIndex + 1, entity)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置当前EditText的内容，并把光标移到末尾
     */
    fun setLastEditTextContent(txtContent: CharSequence) {
        lastRichEdittext?.setText(txtContent)
        lastRichEdittext?.requestFocus()
        // Both ends at the text length place a collapsed cursor at the end.
        lastRichEdittext?.setSelection(txtContent.length, txtContent.length)
    }

    /**
     * Same placement cases as insertRecordAtCursor, with an image item in place of the record
     * item.
     */
    fun insertImageAtCursor(imagePath: String) {
        if(TextUtils.isEmpty(imagePath)) {
            return
        }
        try {
            lastRichEdittext?.let { editText ->
                val text = editText.text.toString()
                val cursorPosition = editText.selectionStart
                val textBeforeCursor = text.substring(0, cursorPosition)
                val textAfterCursor = text.substring(cursorPosition)
                val editIndex = editContentLayout.indexOfChild(editText)
                if (text.isEmpty()) {
                    insertText(editIndex + 1, "")
                    insertImage(editIndex + 1, imagePath)
                } else if (textBeforeCursor.isEmpty()) {
                    insertImage(editIndex, imagePath)
                    if(editIndex == 0) {
                        insertText(editIndex, "")
                        insertText(editIndex + 2, "")
                    }else {
                        insertText(editIndex + 1, "")
                    }
                } else if (textAfterCursor.isEmpty()) {
                    insertText(editIndex + 1, "")
                    insertImage(editIndex + 1, imagePath)
                } else {
                    editText.setText(textBeforeCursor)
                    insertText(editIndex + 1, textAfterCursor)
                    insertImage(editIndex + 1, imagePath)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With several children the first field's hint is cleared and a relayout requested, so its
     * size is measured again without the hint.
     */
    private fun updateHintVisibility(childCount: Int) {
        if (KGLog.isDebug()) {
            KGLog.d("childCount  :" + childCount)
        }
        if (childCount == 1) {
            (editContentLayout.getChildAt(0) as? RichEdittext)?.setHint(hintText)
        } else {
            (editContentLayout.getChildAt(0) as? RichEdittext)?.let {
                it.setHint("")
                it.requestLayout()
            }
        }
    }

    /**
     * Images span the screen width with wrapping height; maxHeight is 15 widths, so a 1080 px wide
     * screen caps an image at 16200 px.
     */
    private fun setImageItemWH(imageView: ImageView) {
        val layoutParams = imageView.layoutParams
        layoutParams.width = imageMaxWidth
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        imageView.maxWidth = imageMaxWidth
        imageView.maxHeight = imageMaxWidth * 15
        imageView.layoutParams = layoutParams
    }

    /**
     * 在特定位置插入imageview
     */
    fun insertImage(index: Int, imagePath: String) {
        if(TextUtils.isEmpty(imagePath)) {
            return
        }
        try {
            imagePaths.add(imagePath)
            val imageItemView = createImageItemView()
            val editImageView = imageItemView.findViewById<MoeRichImageView>(R.id.edit_imageView)
            val imageCloseIv = imageItemView.findViewById<ImageView>(R.id.image_close)
            setImageItemWH(editImageView)
            imageCloseIv.setOnClickListener(imageCloseClickListener)
            editImageView.imgPath = imagePath
            GlideImageLoader.loadImage(imagePath, editImageView)
            editContentLayout.addView(imageItemView, index)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 在特定位置添加EditText
     */
    fun insertText(index: Int, editStr: CharSequence) {
        try {
            val edittext = createEditText()

            if (!TextUtils.isEmpty(editStr)) {
                edittext.setText(editStr)
            }
            edittext.setOnFocusChangeListener(focusChangeListener)
            // The transition is detached around addView so insertions appear without animation; it
            // is restored so that removals still animate and fire the end listener.
            editContentLayout.layoutTransition = null
            editContentLayout.addView(edittext, index)
            editContentLayout.layoutTransition = layoutTransition
            lastRichEdittext = edittext
            lastRichEdittext?.requestFocus()

            lastRichEdittext?.setSelection(editStr.length, editStr.length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 在特定位置添加录音组件
     */
    fun insertRecord(index: Int, entity: RecordEntity?) {
        if(entity == null || TextUtils.isEmpty(entity.path)) {
            return
        }
        try {
            recordEntities.add(entity)
            val recordItemView = createRecordItemView()
            val recordView = recordItemView.findViewById<RecordPlayStateView2>(R.id.recordPlayStateView)
            recordView.setFrom("FromPostDetail")
            val recordClean = recordItemView.findViewById<ImageView>(R.id.contentRecordClean)
            recordClean.setOnClickListener(recordCloseClickListener)
            recordView.setEntity(entity)
            editContentLayout.addView(recordItemView, index)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds every text field. Only the field created while lastRichEdittext is still null, the
     * initial one, gets the hint; later fields start with none.
     */
    private fun getRichEditText(): RichEdittext {
        val editText = LayoutInflater.from(context).inflate(R.layout.rich_edittext_moe, editContentLayout, false) as RichEdittext
        editText.tag = editTag
        editText.setSubjectCountInterface(this)
        editText.setDelKeyEventListener(delKeyListener)
        if (lastRichEdittext == null) {
            editText.hint = hintText
        } else {
            editText.hint = ""
        }
        editText.onFocusChangeListener = focusChangeListener
        editText.bindCounter(null,1000)
        editText.setCanDelOrAddTopic(canDelOrAddTopic)
        return editText
    }

    /**
     * Runs once from initView, so the layout always starts with one text field at index 0.
     */
    private fun addInitialEditText() {
        val editText = getRichEditText()
        lastRichEdittext = editText
        lastRichEdittext!!.requestFocus()
        editContentLayout.addView(editText)
    }

    private fun createEditText(): RichEdittext {
        return getRichEditText()
    }

    private fun createImageItemView(): View {
        val itemImageView = LayoutInflater.from(context).inflate(R.layout.edit_imageview_moe, editContentLayout, false)
        itemImageView.tag = imageTag
        return itemImageView
    }

    private fun createRecordItemView(): View {
        val recordItemView = LayoutInflater.from(context).inflate(R.layout.item_send_rich_edit_record, editContentLayout, false)
        recordItemView.tag = recordTag
        return recordItemView
    }

    /**
     * Also installed on editContentLayout, so child additions and removals are animated over 300
     * ms unless the transition is detached.
     */
    private fun initLayoutTransition() {
        layoutTransition = LayoutTransition()
        editContentLayout.layoutTransition = layoutTransition

        if (layoutTransition != null) {
            layoutTransition!!.addTransitionListener(object : LayoutTransition.TransitionListener {
                override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {

                }

                override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                    // Merging waits until a removal's CHANGE_DISAPPEARING animation ends and no
                    // other transition is still running.
                    if (!transition.isRunning && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                        //transition动画结束，合并EditText
                        mergeAdjacentEditTexts()
                    }
                }
            })
        }
        // LayoutTransition动画时长
        layoutTransition?.setDuration(300)
    }

    /**
     * Called directly by removeItem and again from the transition end listener.
     * ViewGroup.getChildAt returns null out of range, so a removal at index 0 or at the end
     * returns early. When both neighbours are text fields, the follower's text is appended after a
     * newline: "ab" and "cd" become "ab\ncd" with the cursor at 2. An empty follower adds nothing.
     */
    private fun mergeAdjacentEditTexts() {
        try {
            //获取已被删除View的下一个兄弟View
            val nextView = editContentLayout.getChildAt(removedIndex)
            nextView ?: return
            //获取上一个兄弟View
            val nextView2 = editContentLayout.getChildAt(removedIndex - 1)
            nextView2 ?: return
            //如果它们都是EditText，则需要合并
            if (nextView2 is RichEdittext && nextView is RichEdittext) {
                if (KGLog.isDebug()) {
                    KGLog.d("SamTest", "合并EditText")
                }
                val editText1 = nextView2 as RichEdittext
                val editText2 = nextView as RichEdittext
                val oldStr1 = editText1.text.toString()
                val oldStr2 = editText2.text.toString()

                val newStr = if (oldStr2.isNotEmpty()) "$oldStr1\n$oldStr2" else "$oldStr1"
                // Detached so removing the follower is not animated.
                editContentLayout.layoutTransition = null
                editContentLayout.removeView(editText2)
                editText1!!.setText("")
                editText1.setText(newStr)
                editText1.requestFocus()
                editText1.setSelection(oldStr1.length, oldStr1.length)
                editContentLayout.layoutTransition = layoutTransition
            }
        } catch (e: Exception) {
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 删除EditText时，合并EditText
     */
    private fun mergeWithPrevious(edit: RichEdittext) {
        try {
            val selectionStart = edit.selectionStart
            val selectionEnd = edit.selectionEnd
            //光标位于开头时才处理DEL键
            if (selectionStart == 0 && selectionEnd == 0) {
                val index = editContentLayout.indexOfChild(edit)
                //获取前一个对象
                val child = editContentLayout.getChildAt(index - 1) ?: return
                if (TextUtils.equals(child.tag as CharSequence?, imageTag)) {
                    requestDelete(child)
                } else if (TextUtils.equals(child.tag as CharSequence?, recordTag)) {
                    requestDelete(child)
                } else if (child is RichEdittext) {
                    val editText1 = child as RichEdittext
                    val editText2 = edit
                    val oldStr1 = editText1.text.toString()
                    val oldStr2 = editText2.text.toString()
                    editContentLayout.layoutTransition = null //暂停动画
                    editContentLayout.removeView(editText2)
                    editContentLayout.layoutTransition = layoutTransition //开启动画
                    // Tracing the four empty/non-empty cases shows the result always equals
                    // oldStr1 followed by oldStr2.
                    val newString = if (oldStr2.isNotEmpty() && oldStr1.isNotEmpty()) {
                        "$oldStr1$oldStr2"
                    } else if (oldStr2.isEmpty() && oldStr1.isNotEmpty()) {
                        oldStr1
                    } else if (oldStr2.isEmpty() || oldStr1.isNotEmpty()) {
                        ""
                    } else {
                        oldStr2
                    }
                    editText1!!.setText(newString)
                    editText1.requestFocus()
                    editText1.setSelection(oldStr1.length, oldStr1.length)
                    lastRichEdittext = editText1
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns one ContentItem per tagged child in display order, filling only the slot for that
     * child's kind; untagged children are skipped and any exception yields the items gathered so
     * far.
     */
    fun getContentItems(): ArrayList<ContentItem> {
        val contentItems = ArrayList<ContentItem>()
        try {
            for(i in 0 until editContentLayout.childCount) {
                val childView = editContentLayout.getChildAt(i)
                val tag = childView.tag
                if(tag == editTag) {
                    val richEdittext = childView as RichEdittext
                    contentItems.add(ContentItem(richEdittext, null, null))
                }else if(tag == imageTag) {
                    val iv = childView.findViewById<MoeRichImageView>(R.id.edit_imageView)
                    contentItems.add(ContentItem(null, iv, null))
                }else if(tag == recordTag) {
                    val recordView = childView.findViewById<RecordPlayStateView2>(R.id.recordPlayStateView)
                    val recordEntity = recordView.entity
                    contentItems.add(ContentItem(null, null, recordEntity))
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return contentItems
    }

    /**
     * Character count of all text fields joined with no separator.
     */
    fun getTxtSize(): Int {
        return getRichEditTextAllContent().length
    }

    /**
     * Text fields are concatenated in display order without separators, so "ab" and "cd" give
     * "abcd".
     */
    fun getRichEditTextAllContent(): String {
        val builder = StringBuilder()
        val childCount = editContentLayout.childCount
        for (i in 0 until childCount) {
            val view = editContentLayout.getChildAt(i)
            if (view.tag == editTag) {
                val editText = view as RichEdittext
                builder.append(editText.text.toString())
            }
        }
        return builder.toString()
    }

    /**
     * Image views in display order, skipping text and record items.
     */
    fun getRichEditTextAllImgs(): List<MoeRichImageView> {
        val list = ArrayList<MoeRichImageView>()
        val childCount = editContentLayout.childCount
        if(childCount == 0) {
            return list
        }
        for(i in 0 until childCount) {
            val childView = editContentLayout.getChildAt(i)
            if (childView.tag == imageTag) {
                val imgView = childView.findViewById<MoeRichImageView>(R.id.edit_imageView)
                list.add(imgView)
            }
        }
        return list
    }

    /**
     * Record views in display order, skipping text and image items.
     */
    fun getRichEditTextAllRecordView(): List<RecordPlayStateView2> {
        val list = ArrayList<RecordPlayStateView2>()
        val childCount = editContentLayout.childCount
        if(childCount == 0) {
            return list
        }
        for(i in 0 until childCount) {
            val childView = editContentLayout.getChildAt(i)
            if (childView.tag == recordTag) {
                val recordView = childView.findViewById<RecordPlayStateView2>(R.id.recordPlayStateView)
                list.add(recordView)
            }
        }
        return list
    }

    /**
     * The close button's direct parent is cast to RelativeLayout and treated as the tagged item
     * root that the delete paths remove.
     */
    private val imageCloseClickListener = OnClickListener { view ->
        val parentView = view.parent as RelativeLayout
        requestDelete(parentView)
    }

    private val recordCloseClickListener = OnClickListener { view ->
        val parentView = view.parent as RelativeLayout
        requestDelete(parentView)
    }

    private fun requestDelete(view: View) {
        showDeleteDialog(view)
    }

    /**
     * Ignored while a transition runs. The callbacks fire before removal, so the reported position
     * still counts this item among items of its kind.
     */
    private fun removeItem(view: View) {
        try {
            if (layoutTransition != null && !layoutTransition!!.isRunning) {
                removedIndex = editContentLayout.indexOfChild(view)
                if (TextUtils.equals(view.tag as CharSequence?, imageTag)) {
                    val imageView = view.findViewById<MoeRichImageView>(R.id.edit_imageView)
                    richEditCloseImgListener?.invoke(imageView.imgPath, indexOfImage(imageView))
                } else if (TextUtils.equals(view.tag as CharSequence?, recordTag)) {
                    val recordView = view.findViewById<RecordPlayStateView2>(R.id.recordPlayStateView)
                    richEditCloseRecordListener?.invoke(recordView, indexOfRecord(recordView))
                }
                editContentLayout.removeView(view)
                mergeAdjacentEditTexts()
            }
        } catch (e: Exception) {
            if(KGLog.isDebug()) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only image and record items get a shown dialog; for any other view the dialog is built but
     * never shown, so nothing is removed.
     */
    private fun showDeleteDialog(view: View) {
        if (layoutTransition != null && !layoutTransition!!.isRunning) {
            val dialog = ConfirmDialog(context)
            dialog.setConfirmText("确定")
            dialog.setCancelText("取消")
            dialog.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    removeItem(view)
                }
            })

            if (TextUtils.equals(view.tag as CharSequence?, imageTag)) {
                dialog.setMessage("是否删除该图片吗？")
                dialog.show()
            } else if (TextUtils.equals(view.tag as CharSequence?, recordTag)) {
                dialog.setMessage("是否删除该录音吗？")
                dialog.show()
            }
        }
    }

    /**
     * Acts on lastRichEdittext, which the focus listener keeps in line with the field holding
     * focus.
     */
    private val delKeyListener = object : RichEdittext.DelKeyListener {
        override fun onDelKey() {
            lastRichEdittext?.let {
                mergeWithPrevious(it)
            }
        }
    }

    /**
     * Focusing any text field makes it the target of inserts and delete-key merges.
     */
    private val focusChangeListener = OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            lastRichEdittext = v as RichEdittext
            lastRichEdittext?.requestFocus()
        }
    }

    /**
     * Exposes the same handler instance attached to each field.
     */
    val onDelKeyEventListener: RichEdittext.DelKeyListener
        get() = delKeyListener

    /**
     * Runs after every property initializer declared above it, including delKeyListener and
     * focusChangeListener, which getRichEditText attaches to the initial field; placed earlier,
     * those would still be unset.
     */
    init {
        applyAttributes(attrs)
        initView()
    }

    /**
     * Position among image items only, counting from 0. With children text, image, text, image,
     * the second image gives 1. Returns -1 when the view is not found.
     */
    private fun indexOfImage(editImageView: MoeRichImageView?): Int {
        try {
            val childCount = editContentLayout.childCount
            var imageViewIndex = -1
            for (i in 0 until childCount) {
                val imageViewLayout = editContentLayout!!.getChildAt(i)
                if (imageViewLayout.tag == imageTag) {
                    imageViewIndex++
                    if (editImageView == imageViewLayout.findViewById<View>(R.id.edit_imageView)) {
                        return imageViewIndex
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Position among record items only, counted like indexOfImage; -1 when not found.
     */
    private fun indexOfRecord(editRecordView: RecordPlayStateView2): Int {
        try {
            val childCount = editContentLayout.childCount
            var recordViewIndex = -1
            for (i in 0 until childCount) {
                val imageViewLayout = editContentLayout!!.getChildAt(i)
                if (imageViewLayout.tag == recordTag) {
                    recordViewIndex++
                    if (editRecordView == imageViewLayout.findViewById<View>(R.id.recordPlayStateView)) {
                        return recordViewIndex
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Sums the topic names MentionTopicParser finds in each text field above this one. A field
     * that is not a child gives index -1, so the range is empty and the result is 0.
     */
    override fun getTextCountBefore(edittext: RichEdittext): Int {
        val selfIndex = editContentLayout.indexOfChild(edittext)
        if(selfIndex == 0) {
            return 0
        }
        var count = 0
        (0 until selfIndex).let { range ->
            for(i in range) {
                val childView = editContentLayout.getChildAt(i)
                if(childView is RichEdittext) {
                    val text = childView.text.toString()
                    count += MentionTopicParser.extractTopicNames(text).size
                }
            }
        }
        return count
    }

    /**
     * Clearing and re-setting the same text makes the following text field process its whole
     * content again; nothing happens when the next child is media or absent.
     */
    override fun refreshNextEditText(edittext: RichEdittext) {
        val selfIndex = editContentLayout.indexOfChild(edittext)
        val childCount = editContentLayout.childCount
        val refreshIndex = selfIndex + 1
        if(refreshIndex <= (childCount - 1)) {
            val childView = editContentLayout.getChildAt(refreshIndex)
            if(childView is RichEdittext) {
                val text = childView.text.toString()
                childView.setText("")
                childView.setText(text)
            }
        }
    }

    /**
     * Same character count as getTxtSize.
     */
    override fun getTxtCount(): Int {
        return getTxtSize()
    }

    override fun getLastRichEditText(): RichEdittext? {
        return lastRichEdittext
    }

    /**
     * Invoked from removeItem before the item is removed, with its ordinal from indexOfImage or
     * indexOfRecord.
     */
    var richEditCloseImgListener: ((imgPath: String, position: Int)->Unit)? = null
    var richEditCloseRecordListener: ((recordView: RecordPlayStateView2, position: Int)->Unit)? = null

    /**
     * Usually the initial text field, since addInitialEditText adds it and inserts at index 0 put
     * an empty field there; null only when the layout has no children.
     */
    fun getFirstRichEditText(): View? {
        return if(editContentLayout.childCount > 0) {
            editContentLayout.getChildAt(0)
        }else {
            null
        }
    }
}
