/*
 * Debug screen that lists the timed segments of one album audio and plays a chosen segment.
 * onCreate reads the audio id from the launching intent, asks AudioSegementRequest for its cached
 * segments and hands them to the inner adapter, whose holders show each segment's start and end.
 * Tapping a row plays that segment's range from the beat's audio file through the shared
 * previewPlayer. The player starts once it is prepared and is released in onDestroy. The adapter
 * and player are field initializers, so they exist before onCreate wires them up.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.request.AudioSegementRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.AudioPlayer;

import java.util.List;

public class DebugSmartAudioActivity extends Activity implements View.OnClickListener {
    public static final String KEY_ALBUM_AUDIO_ID = "album_audio_id";
    public static final String KEY_BEAT_ENTITY = "KEY_BEAT_ENTITY";

    /**
     * Launches the screen with only an id. No BeatEntity is passed, so there is no local audio
     * path, and tapping a segment plays nothing.
     */
    public static void startDebugSmartAudioActivity(Context context, String albumAudioId){
        Intent intent = new Intent(context,DebugSmartAudioActivity.class);
        intent.putExtra(KEY_ALBUM_AUDIO_ID,albumAudioId);
        context.startActivity(intent);
    }


    /**
     * Launches the screen with a parcelable BeatEntity, whose audio supplies both the id for the
     * segment lookup and the file path for playback.
     */
    public static void startDebugSmartAudioActivity(Context context, BeatEntity beatEntity) {
        Intent intent = new Intent(context,DebugSmartAudioActivity.class);
        intent.putExtra(KEY_BEAT_ENTITY,beatEntity);
        context.startActivity(intent);
    }

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_smart_activity);
        // The activity is started with either KEY_BEAT_ENTITY holding a BeatEntity with audio set,
        // or KEY_ALBUM_AUDIO_ID holding only the album audio id.
        BeatEntity beat = getIntent().getParcelableExtra(KEY_BEAT_ENTITY);
        // When both extras are present, the beat's id is used and the plain id extra is ignored.
        String albumAudioId = beat != null ? beat.audio.albumAudioId : getIntent().getStringExtra(KEY_ALBUM_AUDIO_ID);
        AudioSegementRequest request = new AudioSegementRequest(this);
        request.loadCache(albumAudioId, new FxProtocolClient.ListHandler<AudioSegementEntity>() {
            @Override
            public void onSuccess(List<AudioSegementEntity> data) {
                // Only this callback fills the list; the network-error and failure callbacks below
                // leave it as it was.
                adapter.setData(data);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer integer, String s) {

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        adapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes the same item list the adapter binds from, so this entity
                // is the one whose times the tapped row shows.
                AudioSegementEntity items = (AudioSegementEntity) adapter.getItems().get(position);

                if (beat != null) {
                    // Playback needs the beat's local file path, so this runs only for screens
                    // started with a BeatEntity. The segment's start and end bound the range
                    // played.
                    previewPlayer.setDataSource(beat.audio.path, items.getStart(), items.getEnd());
                }

            }
        });
        // Starting waits for the prepared callback, so each new data source begins playing only
        // once the player is ready.
        previewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                previewPlayer.start();
            }
        });

    }

    AudioPlayer previewPlayer = new AudioPlayer();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player when the screen is destroyed.
        if(null != previewPlayer){
            previewPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {

    }




    /**
     * Row holder that shows one segment's start and end in the tv_start and tv_end views of
     * debug_smart_item.
     */
    class SegmentViewHolder extends BaseCallback.ItemHolder<AudioSegementEntity> {

        private final TextView startView;
        private final TextView endView;

        public SegmentViewHolder(View itemView) {
            super(itemView);
            startView = (TextView) itemView.findViewById(R.id.tv_start);
            endView = (TextView) itemView.findViewById(R.id.tv_end);
        }

        @Override
        public void bind(AudioSegementEntity entity) {
            // Concatenation turns the values into text, so setText receives a CharSequence rather
            // than a number.
            startView.setText(""+entity.getStart());
            endView.setText(""+entity.getEnd());
        }
    }

    SegmentAdapter adapter = new SegmentAdapter();

   /**
    * Adapter built on BaseCallback that reads rows through getItems and clicks through
    * getItemClickListener. It creates only SegmentViewHolder rows.
    */
   class SegmentAdapter extends BaseCallback{

       @Override
       public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
           // The cast holds because onCreateViewHolder returns only SegmentViewHolder instances.
           bindHolder((SegmentViewHolder) holder,position);
       }

       @Override
       public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           return createHolder(parent, viewType);
       }

       public SegmentViewHolder createHolder(ViewGroup parent, int viewType){
           return new SegmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.debug_smart_item,parent,false));
       }

       public void bindHolder(SegmentViewHolder holder, int position) {
           holder.bind((AudioSegementEntity) getItems().get(position));
           // The listener is attached on every bind, so recycled rows pick up whichever listener
           // the adapter currently has.
           holder.setOnItemClickListener(getItemClickListener());
       }
   }
}
