/*
 * Lists privacy setting entries, each row showing a title, a rule text and a status label. The
 * holder attaches its click listeners once in initViews, and bindItem fills the texts from
 * whichever entry is currently bound. Tapping the rule text opens H5Activity with that entry's
 * ruleUrl. Tapping the status label uses the shared PrivacyGoClickListener.
 */
package com.zaltatro.moe.me.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.me.entity.PrivacySetEntity

class PrivacySetAdapter(sourcePath: SourcePath, mDataList: ArrayList<PrivacySetEntity>) : TempletRecyclerViewAdapter<PrivacySetEntity>(sourcePath, mDataList) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)
        // the adapter itself is handed to the holder as its source path
        return ItemVH(this, inflateLayout(parent, R.layout.item_privacy_set, false))
    }

    inner class ItemVH(sourcePath: SourcePath, itemView: View) : TempletBaseVH<PrivacySetEntity>(itemView, sourcePath) {

        override fun findViews(itemView: View?) {

        }

        override fun initViews() {
            // data is read when the click happens, not when the listener is attached, so a
            // recycled holder opens the URL of the entry it currently shows.
            itemView.findViewById<TextView>(R.id.privacy_rule_tv).setOnClickListener { v -> H5Activity.startActivity(v.context, data.ruleUrl, "") }
            itemView.findViewById<TextView>(R.id.privacy_go_tv).setOnClickListener(PrivacyGoClickListener)
        }

        override fun bindItem(version: Int) {
            // With no entry attached the holder keeps whatever texts it showed before.
            if (data == null) return
            itemView.findViewById<TextView>(R.id.privacy_one_tv).text = data.title
            itemView.findViewById<TextView>(R.id.privacy_rule_tv).text = data.ruleTitle
            // seted only picks the label; the click opens the settings page whether or not it is
            // set.
            itemView.findViewById<TextView>(R.id.privacy_go_tv).text = if (data.seted) "已设置" else "去设置"
        }

    }
}
