/*
 * Hosts the kaomoji picker: it sizes its root to the height from its arguments, builds at most one
 * grid page from the cached kaomojis, and keeps the page indicator in step with the pager. Callers
 * set the static itemClickListener to receive picks; onDestroy clears it, so the listener must be
 * set again for each new instance.
 */
package com.zaltatro.moe.plan.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter
import com.zaltatro.moe.base.utils.city.KaomojiCache
import com.zaltatro.moe.common.kotlin.dpToPxInt
import kotlinx.android.synthetic.main.fragment_emoji.*

class EmojiFragment  : BaseCompatFragment() {

    // Default of 250dp is used when the fragment is created without newInstance or without a
    // height argument.
    private var height = dpToPxInt(250)
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_emoji
    }

    override fun addListeners() {
        super.addListeners()
        // Arguments are read here, after the view exists, because the root layout is resized
        // immediately afterwards.
        arguments?.let { this.height = it.getInt(KEY_HEIGHT, dpToPxInt(250)) }
        val emojiLayoutParams = emoji_root_layout.layoutParams
        emojiLayoutParams.height = this.height
        emoji_root_layout.layoutParams = emojiLayoutParams

        val emojiList = KaomojiCache.getCachedKaomojis()
        // With an empty cache no page is added, leaving the pager empty and the indicator at a
        // count of zero.
        if (emojiList.isNotEmpty()) {
            fragments.add(ItemEmojiFragment.newInstance(emojiList))
        }
        // Keeping every page alive avoids rebuilding grids when swiping; the limit equals the page
        // count, which is zero or one here.
        emoji_vp.offscreenPageLimit = fragments.size
        emoji_indicator.setCount(fragments.size)
        emoji_vp.adapter = SingViewPagerAdapter(childFragmentManager, fragments)
        emoji_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                emoji_indicator.setCurrentPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the static listener stops it from outliving this fragment, so a listener set
        // for a later instance is dropped if an older instance is destroyed after it.
        itemClickListener = null
    }

    companion object {
        var itemClickListener: ((EmojiEntity) -> Unit)? = null

        private const val KEY_HEIGHT = "KEY_HEIGHT"

        /**
         * The height is in pixels and replaces the 250dp default when the view is laid out.
         */
        fun newInstance(height: Int): EmojiFragment {
            val emojiFragment = EmojiFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_HEIGHT, height)
            emojiFragment.arguments = bundle
            return emojiFragment
        }
    }
}
