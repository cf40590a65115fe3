/*
 * Shows a paged list of music entries for the user to pick one, and returns it to the caller.
 * Pages are fetched through MusicListLoader and rendered by HotMusicListAdapter over the base
 * class's dataList. Tapping an entry stops RecordPlayManager playback and returns the entity with
 * RESULT_OK. The system back key and the title bar's back button both stop playback and return
 * RESULT_CANCELED.
 */
package com.zaltatro.moe.activity.choiceimage.ui

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListActivity
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.adapter.HotMusicListAdapter
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity
import com.zaltatro.moe.activity.choiceimage.music.MusicListLoader
import com.zaltatro.moe.community.player.RecordPlayManager

class HotMusicListActivity : TDataListActivity<MusicListLoader, MusicInfoEntity, HotMusicListAdapter>() {

    companion object {
        const val MUSIC_ITEM_SELECTED = "MUSIC_ITEM_SELECTED"
    }

    override fun createContetntView(): Int {
        return R.layout.activity_hot_music_list
    }

    override fun creatLogic(): BaseLogic {
        return createListLogic()
    }

    override fun beginAction() {
        super.beginAction()
        // Only views whose tag holds a MusicInfoEntity act on a tap; any other tap is ignored. The
        // listener is set after super.beginAction() has run.
        adapter.clickListener = View.OnClickListener { view ->
            if (view.tag is MusicInfoEntity) {//选中当前音乐item
                RecordPlayManager.getInstance().stop()
                val itemEntity = view.tag as MusicInfoEntity
                val data = Intent()
                data.putExtra(MUSIC_ITEM_SELECTED, itemEntity)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back is routed through finishWithCancel so that playback stops and the caller receives
        // RESULT_CANCELED instead of the default result.
        finishWithCancel()
    }

    override fun getCreateData(data: Intent?) {

    }

    override fun findViews() {
        super.findViews()
        initTitleBar()
    }

    override fun initViews() {
        super.initViews()
        titleText.text = "选择音乐"
        backButton.setOnClickListener { finishWithCancel() }
    }

    private fun finishWithCancel() {
        val data = Intent()
        setResult(Activity.RESULT_CANCELED, data)
        RecordPlayManager.getInstance().stop()
        finish()
    }

    override fun getDataLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    /**
     * The loader is asked for pageIndex plus two, so a pageIndex of 0 requests page 2 with the
     * same pageSize.
     */
    protected override fun requestPageData() {
        (logic as MusicListLoader).loadPage(pageIndex + 2, pageSize)
    }

    /**
     * Each call builds a new MusicListLoader tied to this activity's TAG, and creatLogic uses the
     * same factory.
     */
    override fun newLogic(): MusicListLoader {
        return createListLogic()
    }

    protected fun createListLogic(): MusicListLoader {
        return MusicListLoader(TAG, this)
    }

    override fun getDataAdapter(): HotMusicListAdapter {
        return createAdapter()
    }

    protected fun createAdapter(): HotMusicListAdapter {
        return HotMusicListAdapter(this, dataList)
    }
}
