/*
 * Full-width DialogFragment that shows a title, an H5Fragment loading url, and an OK area that
 * dismisses it. The inflated content view is cached and reused across view recreations.
 * onViewCreated looks up its views and then calls setupContent, which reads title and url once.
 * setTitle and setUrl therefore need to run before the view is created.
 */
package com.zaltatro.moe.plan.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zaltatro.moe.R
import com.zaltatro.moe.h5.H5Fragment

class WebProtocolDialog : DialogFragment() {

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    private var title: String? = "协议"
    private var url: String? = ""
    private lateinit var titleTv: TextView
    private lateinit var okLayout: View
    private var contentView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog builds the dialog that uses it.
        setStyle(STYLE_NO_TITLE, R.style.AppCompat_Dialog_FullWidth)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleTv = view.findViewById(R.id.title_tv)
        okLayout = view.findViewById(R.id.ok_layout)
        setupContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.dialog_web_potocol, container, false)
        }
        // The cached view may still be attached to a previous parent
        val p = contentView?.parent
        if (p is ViewGroup) {
            p.removeView(contentView)
        }
        return contentView
    }

    private fun setupContent() {
        val fragment = H5Fragment.newInstance(url)
        // Using replace rather than add keeps a single web page in the container when the view is
        // set up again.
        childFragmentManager.beginTransaction().replace(R.id.content_fragment, fragment).commit()
        okLayout.setOnClickListener {
            dismiss()
        }
        titleTv.text = title
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
