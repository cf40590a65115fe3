/*
 * A full-screen dialog lists a topic's audio tracks so the user can pick one to record with. The
 * constructor builds a RecordMaterialDownloadManager from the topic's track ids and hashes, then
 * sets up the window and fills the list adapter. The adapter shares that manager, so any preview
 * started from a row goes through the same object that dismiss() stops. Each show() recomputes the
 * title and list height from the topic's current audio list. The public resume, pause and stop
 * methods forward to the same manager.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.topiccollection.model.TopicDataModel;

import java.util.ArrayList;
import java.util.List;

public class AudioListDialog extends ThemedDialog implements View.OnClickListener {

    private AudioAdapter adapter;
    protected List<AudioEntity> audioList = new ArrayList<>();
    private SwipeListView listView;
    private View contentView;
    private TextView titleView;
    private TopicDataModel topicInfo;
    private VideoTopicExtraInfoEntity extraInfo;
    private RecordMaterialDownloadManager playerHelper;

    /**
     * The manager must exist before setupViews, because the AudioAdapter built there receives it.
     * The topic model is stored first for the same reason, since setupViews reads it.
     */
    public AudioListDialog(Activity context, TopicDataModel audioCollection) {
        super(context, R.style.Fanxing_Dialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.dk_topic_audio_list_dialog, null);
        setContentView(contentView);
        this.topicInfo = audioCollection;

        playerHelper = new RecordMaterialDownloadManager();
        playerHelper.setTopicInfo(buildExtraInfo(audioCollection));
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.MenuWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setupViews(context);
    }

    /**
     * Returns null for an empty list. Otherwise it wraps one AudioInfo per AudioEntity, in list
     * order, together with the topic's code, name, description and using count.
     */
    private VideoTopicExtraInfoEntity buildExtraInfo(TopicDataModel audioCollection) {
        VideoTopicExtraInfoEntity extraInfo = null;

        List<AudioEntity> list = audioCollection.getAudioList();

        if (list.size() > 0) {
            List<TopicEntity.AudioInfo> audioInfoList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {

                AudioEntity info = list.get(i);
                audioInfoList.add(new TopicEntity.AudioInfo(info.audio_id, info.hash));
            }

            extraInfo
                    = new VideoTopicExtraInfoEntity(audioCollection.getTopicCode(), audioCollection.getTopicName(), audioCollection.getTopicDesc(),
                    audioCollection.getUsingCount(), audioInfoList);
        }

        return extraInfo;

    }

    /**
     * The click listeners on the mask and the cancel button both lead to onClick, which dismisses
     * the dialog. The title and list height come from the number of tracks, counted the same way
     * show() counts them.
     */
    private void setupViews(Activity context) {
        findViewById(R.id.fx_mask_view).setOnClickListener(this);
        findViewById(R.id.dk_sv_cancel_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.fx_sv_cpd_title);
        List<TopicEntity.AudioInfo> audioInfoList = new ArrayList<>();
        if (topicInfo.getAudioList() != null && !topicInfo.getAudioList().isEmpty()) {
            for (int i = 0; i < topicInfo.getAudioList().size(); i++) {
                audioInfoList.add(new TopicEntity.AudioInfo(topicInfo.getAudioList().get(i).audio_id, topicInfo.getAudioList().get(i).hash));
            }
        }

        extraInfo = new VideoTopicExtraInfoEntity(topicInfo.getTopicCode(), topicInfo.getTopicName(), topicInfo.getTopicDesc(), topicInfo.getUsingCount(), audioInfoList);

        // The list height is 70dp per row, capped at 280dp. Three tracks give 210dp and are all
        // visible. Five tracks give 350dp, which is cut to 280dp, so four rows show and the rest
        // scroll.
        int listMaxHeight = DisplayUtils.dip2px(getContext(), 280);
        int itemHeight = DisplayUtils.dip2px(getContext(), 70);
        int listTotalHeight = audioInfoList.size() * itemHeight;
        int listNeedHeight = listTotalHeight <= listMaxHeight ? listTotalHeight : listMaxHeight;
        // Exactly one track selects the first title. Zero or several tracks select the second.
        String titleDesc = audioInfoList.size() == 1 ? "开始录制视频" : "请选择一首歌曲进行视频录制";
        titleView.setText(titleDesc);


        listView = (SwipeListView) findViewById(R.id.dk_topic_audio_lv);
        // The cast requires the list's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
        param.height = listNeedHeight;
        param.width = LinearLayout.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(param);




        adapter = new AudioAdapter(context, playerHelper);
        adapter.setFromType(5);
        adapter.setListView(listView);
        listView.setAdapter(adapter);

        // The topic's entries are copied into the dialog's own list before they reach the adapter.
        // Later structural changes to the topic's list are therefore not seen by the adapter.
        if (audioList != null) {
            audioList.clear();
            audioList.addAll(topicInfo.getAudioList());
            adapter.setData(audioList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_mask_view) {
            dismiss();
        } else if (id == R.id.dk_sv_cancel_btn) {
            dismiss();
        }
    }

    /**
     * The dialog closes first, then the shared manager is stopped, so a preview started from a row
     * does not keep playing after the dialog is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (playerHelper != null) {
            playerHelper.stop();
        }
    }

    /**
     * Forwards to restorePendingAudio on the manager shared with the adapter.
     */
    public void resumePlayback() {
        if (playerHelper != null) {
            playerHelper.restorePendingAudio();
        }
    }

    /**
     * Forwards to loadPendingAudio on the manager shared with the adapter.
     */
    public void pausePlayback() {
        if (playerHelper != null) {
            playerHelper.loadPendingAudio();
        }
    }

    public void stopPlayback() {
        if (playerHelper != null) {
            playerHelper.stop();
        }
    }

    /**
     * Only the title and list height are recomputed here. The adapter keeps the rows it was given
     * in setupViews. The window is shown before the layout params change, and setLayoutParams then
     * asks for a new layout.
     */
    @Override
    public void show() {
        super.show();
        List<TopicEntity.AudioInfo> audioInfoList = new ArrayList<>();
        if (topicInfo.getAudioList() != null && !topicInfo.getAudioList().isEmpty()) {
            for (int i = 0; i < topicInfo.getAudioList().size(); i++) {
                audioInfoList.add(new TopicEntity.AudioInfo(topicInfo.getAudioList().get(i).audio_id, topicInfo.getAudioList().get(i).hash));
            }
        }

        extraInfo = new VideoTopicExtraInfoEntity(topicInfo.getTopicCode(), topicInfo.getTopicName(), topicInfo.getTopicDesc(), topicInfo.getUsingCount(),audioInfoList );

        int listMaxHeight = DisplayUtils.dip2px(getContext(), 280);
        int itemHeight = DisplayUtils.dip2px(getContext(), 70);
        int listTotalHeight = audioInfoList.size() * itemHeight;
        int listNeedHeight = listTotalHeight <= listMaxHeight ? listTotalHeight : listMaxHeight;
        String titleDesc = audioInfoList.size() == 1 ? "开始录制视频" : "请选择一首歌曲进行视频录制";
        titleView.setText(titleDesc);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
        param.height = listNeedHeight;
        param.width = LinearLayout.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(param);
    }
}
