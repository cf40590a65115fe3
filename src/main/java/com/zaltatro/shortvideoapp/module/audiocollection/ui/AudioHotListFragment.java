/*
 * Lists the works that use one song, sorted as getOrder says, in a fragment whose whole view is a
 * ListView. onCreateView finds the song and entry point in the fragment arguments or the host's
 * intent and builds the list; onViewCreated then requests page 1 of 30 works. The reply fills
 * opusList and the adapter index by index, so a tap can pass its position to the player.
 * AudioNewestListFragment overrides only getOrder.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.request.AudioDetailRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐聚合页的"最热"页：用这首音乐拍的作品，按热度排序。The song comes under "key.audio.entity" and
 * the entry point under "key.audio.collection.from", in the arguments or else the activity's
 * intent. A tap opens the player on the list (player page type 108 loads more).
 */
public class AudioHotListFragment extends BaseFragment {
    private static final int PAGE_SIZE = 30;

    private AudioEntity audio;
    private int from;
    private final List<OpusInfo> opusList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    /** The "order" the request sends: 0 by popularity. */
    protected int getOrder() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are used only when they carry the song; otherwise the activity's extras
        // are read, which may be null and then leave audio unset.
        Bundle args = getArguments() != null && getArguments().containsKey("key.audio.entity")
                ? getArguments() : getActivity().getIntent().getExtras();
        if (args != null) {
            audio = args.getParcelable("key.audio.entity");
            from = args.getInt("key.audio.collection.from", 0);
        }
        // A new list and adapter are made each time the view is created; opusList, being a field,
        // is replaced by the next successful reply.
        listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPlayer(position);
            }
        });
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a song no request is sent and the list stays empty, so openPlayer, which reads
        // audio, is never reached through a tap.
        if (audio != null) {
            loadVideos();
        }
    }

    private String audioId() {
        return String.valueOf(audio.audio_id);
    }

    private void loadVideos() {
        new AudioDetailRequest(getActivity()).requestVideos(0, from, audioId(), audio.user_audio_id, getOrder(), 1, PAGE_SIZE,
                new FxProtocolClient.TypedObjectHandler<AudioDetailListEntity>() {
                    @Override
                    public void onSuccess(AudioDetailListEntity result) {
                        // Drops a reply that lands after the fragment's host is gone.
                        if (isHostInvalid()) {
                            return;
                        }
                        List<OpusInfo> list = result != null && result.videos != null ? result.videos.getList() : null;
                        // Both lists are replaced only on success, and together, so positions keep
                        // matching; a 12-work reply leaves 12 rows and 12 entries.
                        opusList.clear();
                        adapter.clear();
                        if (list != null) {
                            opusList.addAll(list);
                            for (OpusInfo info : list) {
                                adapter.add(TextUtils.isEmpty(info.title) ? info.id : info.title);
                            }
                        }
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        if (!isHostInvalid()) {
                            // Failures show a toast and leave the current rows in place.
                            showToastShort(TextUtils.isEmpty(msg) ? "加载失败" : msg);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        onFail(-1, "网络异常");
                    }
                });
    }

    /**
     * Same bundle as AudioCollectionActivity builds: player page type 108, tapped position, page
     * index 1, both song ids and the entry point as match type.
     */
    private void openPlayer(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 108);
        bundle.putInt("key.position", position);
        bundle.putInt("key.page.index", 1);
        bundle.putString("key.audio.id", audioId());
        bundle.putString("key.user.audio.id", audio.user_audio_id);
        bundle.putInt("key.matchtype", from);
        ActivityHelper.openPlayer(getActivity(), bundle, opusList);
    }
}
