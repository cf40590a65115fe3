/*
 * Shows a bottom-anchored dialog with a horizontal strip of music entries and a check toggle that
 * reports the current pick to musicSelectListener. Calling show() starts loadMusicList, which
 * fetches page 1 with 20 entries into musicList. The adapter reads musicList directly, so adapter
 * positions are indices into it. Picks from the adapter, from the toggle, or from the hot-music
 * activity all flow through addToTop or musicSelectListener. isSelected keeps the toggle and the
 * callbacks from firing twice for the same state.
 */
package com.zaltatro.moe.activity.choiceimage.dialog

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.adapter.ImageBottomMusicAdapter
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity
import com.zaltatro.moe.activity.choiceimage.entity.MusicListEntity
import com.zaltatro.moe.activity.choiceimage.music.MusicApi
import com.zaltatro.moe.activity.choiceimage.ui.HotMusicListActivity
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.bindLifecycleCallback
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import kotlinx.android.synthetic.main.dialog_music_list.*

class MusicListDialog(private val activity: AppCompatActivity) :
        Dialog(activity, R.style.dialogStyle2), SourcePath {
    private val api = RetrofitApiClient.getInstance().createService(MusicApi::class.java)
    // Null until initBottomRecycler runs in onCreate, which is why every use goes through a safe
    // call.
    var adapter: ImageBottomMusicAdapter? = null
        private set
    // When set before the list loads, this entry is moved to the front and selected once the data
    // arrives.
    var selectedMusic: MusicInfoEntity? = null
    // Last toggle state passed to the listener; it is compared against new check events so
    // repeated states are ignored.
    var isSelected:Boolean = false
    var musicSelectListener: ((Boolean, MusicInfoEntity?) -> Unit)? = null


    // The same instance is handed to the adapter, so any change here must be followed by
    // notifyDataSetChanged.
    val musicList: ArrayList<MusicInfoEntity> = ArrayList()

    // Passed to the request and compared back in the callback through offsetBy200 and filterCode
    // to route results.
    private val REQUEST_CODE = 10086
    // Set to -1 when nothing was selected, which turns off the restore on a canceled pick.
    private var lastPlayPosition = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_music_list)
        val window = window
        if (window != null) {
            val attributes: WindowManager.LayoutParams = window.attributes
            window.setGravity(Gravity.BOTTOM)
            // A value of 0 leaves the content behind the dialog undimmed.
            attributes.dimAmount = 0f
            attributes.width = ScreenUtils.getScreenWidth(context)
            // A fixed 163dp height, for example 489px at a density of 3.0.
            attributes.height = DimenUtils.dpToPx(context, 163f)
            window.attributes = attributes
        }

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        select_music_down_enter_icon.setOnClickListener {
            dismiss()
        }
        // Tapping the reload area retries only while musicList is still empty, because
        // loadMusicList returns early otherwise.
        reload_layout.setOnClickListener({loadMusicList()})
        setupRadioButton()
        initBottomRecycler();
    }

    private fun setupRadioButton() {
         select_music_rb.setOnCheckedChangeListener { buttonView, isChecked ->
             if (isChecked == isSelected)
                 return@setOnCheckedChangeListener
             isSelected = isChecked
             // The value is -1 when the adapter is missing or has no selection.
             val pos = adapter?.selectedPosition?:-1
             if (pos < 0)
             {
                 "请选择音乐".showToast()
                 // Checking with nothing selected is undone, so the stored flag and the button
                 // both fall back to unchecked.
                 isSelected = false
                 select_music_rb.setCheckedDirect(false)
             }
             else
             {
                 // The listener receives the entry at the adapter's selected index, whether the
                 // toggle is checked or unchecked.
                 musicSelectListener?.invoke(isChecked,musicList[pos])
                 if(!isChecked)
                 {
                     // Unchecking also stops any preview that is playing.
                     adapter?.stopPlaying()
                 }
             }
         }
    }

    override fun show() {
        super.show()
        // Runs on every show, but a list that has already loaded is not fetched again.
        loadMusicList()
    }

    private fun loadMusicList() {
        // A failed or malformed response leaves the list empty, so the next show or reload tries
        // again.
        if (musicList.size > 0) {
            return
        }

        api.getMusicList(1, 20).bindLifecycleCallback((activity as LifecycleOwner).lifecycle, object : BaseLogic.LogicCallback {
            override fun onLogicCallback(geter: UIGeter?, requestCode: Int) {
                if (REQUEST_CODE.offsetBy200() == requestCode) {
                    geter?.let {
                        if (it.isSuccess) {
                            val musicListEntity = it.returnObject
                            if (musicListEntity is MusicListEntity) {
                                reload_layout.setGone()
                                // New entries are appended to anything already in the list,
                                // including items added earlier by addToTop.
                                musicList.addAll(musicListEntity.list)
                                adapter?.notifyDataSetChanged()
                                // Entries are moved to the front only after the list has data, so
                                // a preset pick ends up at index 0.
                                selectCurrentMusic()
                            } else {
                                reload_layout.setVisible()
                                "数据有误".showToast()
                            }
                        } else {
                            reload_layout.setVisible()
                            it.message?.let { message -> message.showToast() }
                        }
                    }

                } else if (requestCode == filterCode(REQUEST_CODE, requestCode)) {
                    reload_layout.setVisible()
                    geter?.message?.let { message -> message.showToast() }
                }
            }
        }, REQUEST_CODE)
    }

    private fun selectCurrentMusic() {
        // Does nothing when no music was preset.
        selectedMusic?.let { addToTop(it) }
    }

    private fun initBottomRecycler() {
        music_bottom_rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The adapter keeps a reference to this dialog and to the shared list.
        adapter = ImageBottomMusicAdapter(this,musicList)

        adapter?.apply {
            firstItemClickListener = View.OnClickListener {
                showHotMusicList()
            }
            // A non-null entry checks the toggle and reports the entry, while null clears both.
            // setCheckedDirect is used here instead of the listener path.
            musicSelectCallback = {
                if (it != null) {
                    isSelected = true
                    select_music_rb.setCheckedDirect(true)
                    musicSelectListener?.invoke(true,it)
                }
                else
                {
                    isSelected = false
                    select_music_rb.setCheckedDirect(false)
                    musicSelectListener?.invoke(isSelected,null)
                }
            }
        }

        music_bottom_rv.adapter = adapter
    }

    private fun showHotMusicList() {
        // The selected position is saved before playback stops, so canceling the activity can
        // reselect the same index.
        saveLastPlayPosition()
        adapter?.stopPlaying()

        ActivityLauncher.from(activity)
                .startActivity(HotMusicListActivity::class.java, object : ActivityLauncher.ActivityResultCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        data?.let {
                            val serializableExtra = it.getSerializableExtra("MUSIC_ITEM_SELECTED")
                            if (serializableExtra is MusicInfoEntity) {
                                // A returned entry is moved to the front and selected; this is the
                                // same handling as a preset selection.
                                addToTop(serializableExtra)
                            }
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        if (lastPlayPosition >= 0) {
                            val pos = lastPlayPosition
                            // Reselects the saved index. This relies on musicList not having been
                            // reordered while the activity was open.
                            adapter?.selectMusic(musicList[pos], pos)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    }

    // Uses MusicInfoEntity equality. For example, [A,B,C] with C gives [C,A,B], and a new D gives
    // [D,A,B,C]. In both cases index 0 is then selected.
    private fun addToTop(serializableExtra: MusicInfoEntity) {
        if (musicList.contains(serializableExtra).not()) {
            musicList.add(0, serializableExtra)
        } else {
            musicList.remove(serializableExtra)
            musicList.add(0, serializableExtra)
        }
        adapter?.selectMusic(serializableExtra, 0)
        adapter?.notifyDataSetChanged()
    }


    override fun getOtherName(): String {
        return ""
    }

    override fun getSourcePath(): String {
        // A fixed identifier for this dialog, used by SourcePath.
        return "MusicListDialog"
    }


    private fun saveLastPlayPosition() {
        // Stores -1 when the adapter is null or reports no selection.
        lastPlayPosition = adapter?.selectedPosition ?: -1
    }

}
