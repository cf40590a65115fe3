/*
 * Binds an article post in the feed, with text built by ArticleContentHelper. It shows the photo
 * strip and the record view only when the article content has entries of the matching type.
 */
package com.zaltatro.moe.community.adapter

import android.view.View
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.entity.SendTxtImgEntity
import com.zaltatro.moe.community.helper.ArticleContentHelper

class ArticlePostViewHolder(itemView: View,hasSourcePath: SourcePath) : TapePostVH(itemView,hasSourcePath) {

    /**
     * Uses the parent's photo adapter with three fixed ratios and no rounded corners.
     */
    override fun createPhotoAdapter(): ImageSetAdapter {
        return super.createPhotoAdapter().apply {
            setRatios(floatArrayOf(1.7818182f, 1.7853403f, 1.2448454f))
            showRoundCorner = false
        }
    }


    override fun getContent() = ArticleContentHelper.buildArticleText(data as Post)

    override fun bindImages() {
        val bindData = data as Post
        // Calls the parent's image binding only when some article entry has type 1001; otherwise
        // the photo view is hidden.
        if (hasContentOfType(bindData.articleContent, 1001)) {
            super.bindImages()
        } else {
            photosView.visibility = View.GONE
        }


    }

    /**
     * Returns false for a null or empty list; otherwise returns true at the first entry whose type
     * matches.
     */
    private fun hasContentOfType(list: List<SendTxtImgEntity>?, type: Int): Boolean {
        if(list.isNullOrEmpty()){
            return false
        }
        list.forEach {
            if(it.type == type){
                return true
            }
        }
        return false
    }
    override fun bindRecords() {
        val bindData = data as Post
        // Works like bindImages, but checks for type 1002 and hides recordView.
        if (hasContentOfType(bindData.articleContent, 1002)) {
            super.bindRecords()
        } else {
            recordView.visibility = View.GONE
        }


    }


}
