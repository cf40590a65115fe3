/*
 * Shows one song's title and author and a list of the works made with it. onCreate reads the song
 * from the intent, builds the view in code, then requests the first page of 30 works. The reply
 * fills opusList and the adapter in the same order, so a tapped row's position indexes the work
 * handed to the player. A single text view serves in turn for the loading, empty and error states.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.request.AudioDetailRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐聚合页：一首音乐的信息与用它拍的作品。Opened by ActivityHelper.openAudioCollection with the
 * song under "key.audio.entity" and the entry point under "key.audio.collection.from". The first
 * page is loaded on create; a tap opens the player on that list (player page type 108 loads more).
 */
public class AudioCollectionActivity extends BaseUIActivity {
    /**
     * Rows per request; only page 1 is ever asked for by this screen.
     */
    private static final int PAGE_SIZE = 30;

    private AudioEntity audio;
    private int from;
    /**
     * The works behind the rows, kept index-aligned with the adapter's labels so openPlayer can
     * pass a row position straight into this list.
     */
    private final List<OpusInfo> opusList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audio = getIntent().getParcelableExtra("key.audio.entity");
        from = getIntent().getIntExtra("key.audio.collection.from", 0);
        // Without a song there is nothing to show; returning before setContentView lets the other
        // methods read audio without null checks.
        if (audio == null) {
            finish();
            return;
        }
        // The title falls back to song_name when audio_name is empty, as the header falls back to
        // nick_name when author_name is empty.
        setTitle(TextUtils.isEmpty(audio.audio_name) ? audio.song_name : audio.audio_name);
        setContentView(buildContent());
        loadVideos();
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this);
        header.setPadding(24, 24, 24, 24);
        header.setText(TextUtils.isEmpty(audio.author_name) ? audio.nick_name : audio.author_name);
        root.addView(header);
        emptyView = new TextView(this);
        emptyView.setPadding(24, 24, 24, 24);
        root.addView(emptyView);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPlayer(position);
            }
        });
        // Height 0 with weight 1 lets the list take whatever height the header and status text
        // leave.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private String audioId() {
        return String.valueOf(audio.audio_id);
    }

    private void loadVideos() {
        emptyView.setText("加载中...");
        emptyView.setVisibility(View.VISIBLE);
        new AudioDetailRequest(this).requestVideos(0, from, audioId(), audio.user_audio_id, 0, 1, PAGE_SIZE,
                new FxProtocolClient.TypedObjectHandler<AudioDetailListEntity>() {
                    @Override
                    public void onSuccess(AudioDetailListEntity result) {
                        // The reply can arrive after the activity started finishing; its views are
                        // then left alone.
                        if (isFinishing()) {
                            return;
                        }
                        // A null result or null videos counts as an empty page, so the list is
                        // cleared and the empty text shown.
                        List<OpusInfo> list = result != null && result.videos != null ? result.videos.getList() : null;
                        opusList.clear();
                        adapter.clear();
                        if (list != null) {
                            opusList.addAll(list);
                            for (OpusInfo info : list) {
                                // Each row shows the work's title, or its id when the title is
                                // empty.
                                adapter.add(TextUtils.isEmpty(info.title) ? info.id : info.title);
                            }
                        }
                        emptyView.setText("暂无作品");
                        // The status text stays visible only for an empty list; a reply of 30
                        // works hides it.
                        emptyView.setVisibility(opusList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        // Only the text changes: loadVideos already made the view visible, so the
                        // error replaces the loading message, and the list keeps any earlier rows.
                        if (!isFinishing()) {
                            emptyView.setText(TextUtils.isEmpty(msg) ? "加载失败" : msg);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // Network errors reuse the failure path with code -1 and a fixed message.
                        onFail(-1, "网络异常");
                    }
                });
    }

    /**
     * Hands the player the whole loaded list with the tapped position and page index 1, along with
     * both song ids and the entry point, which the player receives as its match type.
     */
    private void openPlayer(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 108);
        bundle.putInt("key.position", position);
        bundle.putInt("key.page.index", 1);
        bundle.putString("key.audio.id", audioId());
        bundle.putString("key.user.audio.id", audio.user_audio_id);
        bundle.putInt("key.matchtype", from);
        ActivityHelper.openPlayer(this, bundle, opusList);
    }
}
