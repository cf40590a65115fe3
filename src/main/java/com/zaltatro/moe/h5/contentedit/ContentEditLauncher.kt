/*
 * Opens the content edit screen from an H5 fragment and hands the edited text back through a
 * callback. launch puts the JSON into the intent and starts the screen for a result through
 * ActivityLauncher, bound to the fragment's host activity. It then calls onContentEdited only when
 * the result can be used.
 */
package com.zaltatro.moe.h5.contentedit

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.h5.H5Fragment
import com.zaltatro.moe.plan.ui.PlanRaiseContentEditActivity

class ContentEditLauncher {
    interface ContentEditCallback {
        fun onContentEdited(content: String)
    }

    companion object {

        @JvmStatic
        fun launch(mActivity: H5Fragment, json: String, contentEditCallBack: ContentEditCallback) {
            Intent(mActivity.context, PlanRaiseContentEditActivity::class.java).run {
                putExtra("CONTENT_JSON", json)
                ActivityLauncher.from(mActivity.activity)
                    .startActivityForResult(this, object : ActivityLauncher.ActivityResultCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            // A cancelled edit, a missing result intent, or a null or empty
                            // RESULT_JSON ends here without a call, so the callback never receives
                            // empty text.
                            if (resultCode == AppCompatActivity.RESULT_OK) {
                                data?.run {
                                    getStringExtra("RESULT_JSON")?.takeIf { it.isNotEmpty() }?.let { contentEditCallBack.onContentEdited(it) }
                                }
                            }
                        }
                    })
            }
        }
    }

}
