/*
 * Shows the list of pick votes the user started, choosing one of five holder classes from each
 * entry's status: not passed, under review, voting, ended, or a fallback with no content.
 * getItemViewType maps the status to a type constant, onCreateViewHolder inflates the matching
 * layout for that type, and bindViewHolder sets the row's padding before the base class binds the
 * entry.
 */
package com.zaltatro.moe.plan.adapter

import android.arch.lifecycle.LifecycleOwner
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.StatusBarUtils
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import java.util.ArrayList

/**
 * The owner is kept only to hand to the ended-vote holder, which needs it for its button action.
 */
class MySendPickVoteAdapter(path: SourcePath, datalist: ArrayList<MyJoinPickInfoEntity>, private val owner: LifecycleOwner) : TempletRecyclerViewAdapter<MyJoinPickInfoEntity>(path, datalist){

    /**
     * onCreateViewHolder and getItemViewType must agree on these type constants. checkingType,
     * doingType and noPassType equal the status values they stand for, while endType (3) and
     * noDataType (4) do not.
     */
    private var checkingType: Int = 0
    private val doingType: Int = 1
    private val noPassType: Int = -1
    private val endType: Int = 3
    private val noDataType: Int = 4
    /**
     * Converted from dp to pixels once per adapter: 10dp on both sides, 9dp above the first row
     * and 3dp above every later row.
     */
    private val sideMargin: Int = DimenUtils.dpToPx(MyApplication.getContext(), 10f)
    private val firstItemTopMargin: Int = DimenUtils.dpToPx(MyApplication.getContext(), 9f)
    private val itemTopMargin: Int = DimenUtils.dpToPx(MyApplication.getContext(), 3f)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)

        // Any type not listed here, including noDataType, falls to the empty holder. Only the
        // ended holder also receives the lifecycle owner.
        return when(viewType){
            doingType -> MySendPickVoteDoingVH(inflateLayout(parent, R.layout.item_my_join_pick_doing, false), this)
            checkingType -> MySendPickVoteCheckingVH(inflateLayout(parent, R.layout.item_my_send_pick_checking, false), this)
            noPassType -> MySendPickVoteNotPassVH(inflateLayout(parent, R.layout.item_my_send_pick_no_pass, false), this)
            endType -> MySendPickVoteEndVH(inflateLayout(parent, R.layout.item_my_join_pick_end, false), this, owner)
            else ->  MySendPickVoteNoDataVH(inflateLayout(parent, R.layout.item_my_join_pick_no_data, false), this)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // status: -1 not passed, 0 under review, 1 voting, 2 ended
        return when(dataList.get(position).status){
            -1 -> noPassType
            0 -> checkingType
            1 -> doingType
            2 -> endType
            else -> noDataType
        }
    }

    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        // Both branches set padding because holders are recycled across positions. A holder first
        // bound at position 0 must lose its larger top gap when it is reused further down.
        if(position == 0){
            StatusBarUtils.setPadding(holder.itemView, sideMargin, firstItemTopMargin, sideMargin, 0)
        }else{
            StatusBarUtils.setPadding(holder.itemView, sideMargin, itemTopMargin, sideMargin, 0)
        }
        super.bindViewHolder(holder, position)
    }
}
