/*
 * Shows the result of a successful sign-in in a dialog that cannot be cancelled: the lolly and
 * levelScore gains appear as "+value" text. One button dismisses the dialog and opens an H5 page,
 * and a close button only dismisses it. The optional dismiss listener is registered on the base
 * dialog in onCreate, so it fires on either way out.
 */
package com.zaltatro.moe.me.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.me.entity.SignSuccessEntity
import com.zaltatro.moe.widget.BoldTextView

class SignSuccessDialog(context: Context, private val successEntity: SignSuccessEntity?,
                        private val dismissListener: DialogInterface.OnDismissListener?)
    : AppCompatDialog(context, R.style.dialogStyle2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sign_success)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        bindSuccessInfo(successEntity)
        // Registered after the views are bound; both buttons call dismiss(), so the listener runs
        // whichever button is tapped.
        dismissListener?.apply { setOnDismissListener(this) }
    }

    private fun bindSuccessInfo(successEntity: SignSuccessEntity?) {
        if (successEntity != null) {
            // For example, a lolly of 5 shows as "+5"; with a null entity both texts keep their
            // layout values.
            findViewById<BoldTextView>(R.id.bin_num_tv)!!.text = "+%s".format(successEntity.lolly)
            findViewById<BoldTextView>(R.id.score_num_tv)!!.text = "+%s".format(successEntity.levelScore)
        }
        findViewById<TextView>(R.id.more_tv)!!.setOnSingleClickListener {
            this.dismiss()
            AppNavigator.openH5PageWithDefaultFlag(it.context)
        }
        findViewById<ImageView>(R.id.close_iv)!!.setOnClickListener {
            this.dismiss()
        }
    }
}
