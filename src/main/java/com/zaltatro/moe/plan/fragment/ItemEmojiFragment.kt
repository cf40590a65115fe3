/*
 * Renders one page of the kaomoji picker as a five-column grid built from strings passed through
 * its arguments, then, once the grid has a measured height, sets each cell to a quarter of it so
 * four rows fill the page.
 */
package com.zaltatro.moe.plan.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.base.path.SourcePath
import kotlinx.android.synthetic.main.fragment_item_emoji.*

class ItemEmojiFragment : BaseCompatFragment() {

    private var emojiList: ArrayList<EmojiEntity> = ArrayList()
    private lateinit var emojiAdapter: EmojiAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_item_emoji
    }

    override fun addListeners() {
        super.addListeners()
        // A missing argument gives an empty grid instead of a crash.
        this.emojiList = arguments?.getParcelableArrayList(KEY_DATA) ?: ArrayList()

        this.emojiAdapter = EmojiAdapter(this as SourcePath, emojiList)
        emoji_recyclerview.adapter = emojiAdapter
        emoji_recyclerview.layoutManager = GridLayoutManager(context, 5)
        // Posting defers the read until after layout, when the grid has its real height; before
        // that it is 0.
        emoji_recyclerview.post {
            val emojiHeight = emoji_recyclerview.height
            if (emojiHeight > 0) {
                // For example a 600px grid gives 150px cells, so four rows fill it exactly and any
                // further rows scroll.
                emojiAdapter.cellHeight = emojiHeight / 4
            }
        }
    }

    companion object {

        private const val KEY_DATA = "KEY_DATA"

        fun newInstance(data: List<String>): ItemEmojiFragment {
            // Each string is trimmed before it becomes an entry, so surrounding whitespace never
            // reaches the cells.
            val list: List<EmojiEntity> = data.map { EmojiEntity(title = it.trim()) }
            val itemEmojiFragment = ItemEmojiFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(KEY_DATA, ArrayList<EmojiEntity>(list))
            itemEmojiFragment.arguments = bundle
            return itemEmojiFragment
        }
    }
}
