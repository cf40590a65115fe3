/*
 * Shows a centred list of accounts, each row with a nickname and a photo, and reports which
 * account the user picks. The layout is set in the constructor, so showAccounts can fill the list
 * before or after the dialog is shown. Each row stores its list index as its tag. A click closes
 * the dialog and then passes that index to the optional listener.
 */
package com.zaltatro.moe.login.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.login.entity.KugouMoreAccountInfoEntity
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.listener.DebouncedClickListener

class AccountChooserDialog : Dialog {
    private var listener: AccountClickListener? = null
    private var itemLayout: LinearLayout? = null
    private val mContext: Context

    constructor(context: Context) : super(context, R.style.shareV2Dialog) {
        mContext = context
        initView()
    }

    fun showAccounts(items: List<KugouMoreAccountInfoEntity?>) {
        // Clearing first makes each call replace the rows instead of adding to them.
        itemLayout!!.removeAllViews()
        for (i in 0 until items.size) {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_kg_account_item, itemLayout, false)
            val nameTv = itemView.findViewById<TextView>(R.id.ac_name_tv)
            val photoIv = itemView.findViewById<FrescoDraweeView>(R.id.ac_photo_iv)
            // The index tag lets the shared click code report which row was picked, and a null
            // item still gets a row with a null name and picture.
            itemView.tag = i
            nameTv.text = items[i]?.nickname
            photoIv.setCustomImgUrl(items[i]?.pic)
            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    dismiss()
                    if (listener != null) {
                        // Without a listener, a click only closes the dialog.
                        listener!!.onAccountClick(v, v.tag as Int)
                    }
                }

            })
            itemLayout!!.addView(itemView)
        }
    }

    private fun initView() {
        setContentView(R.layout.dialog_kg_account_tips)
        itemLayout = findViewById(R.id.item_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        val layoutParams = window.attributes
        window.setGravity(Gravity.CENTER)
        layoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    fun setListener(listener: AccountClickListener?) {
        this.listener = listener
    }

    interface AccountClickListener {
        fun onAccountClick(v: View, pos: Int)
    }
}
