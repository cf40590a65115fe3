/*
 * Shows the reverb choices as a single-choice list, checks the one the session already uses, and
 * on a tap writes the choice into session 0 and closes the page. currentReverb reads the head of
 * the audio-effect list and applyReverb replaces that same head, so both work on one node.
 * createIntent and startForResult open the page in the container under one title.
 */
package com.zaltatro.shortvideoapp.module.effect.sound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.effect.sound.entity.SvSoundReverbEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 音效编辑页：为录制的人声选择混响。Hosted by SVFragContainerActivity. The choice is kept as the
 * reverb node at the head of the current session's audio-effect list (type -1 is the plain
 * voice), and the page finishes with RESULT_OK so the caller reapplies the audio.
 */
public class SvSoundEffectEditFragment extends Fragment {
    private static final String TITLE = "音效";

    private final List<SvSoundReverbEntity> reverbs = new ArrayList<>();

    public static Intent createIntent(Activity activity, Bundle args) {
        return SVFragContainerActivity.getIntent(activity, SvSoundEffectEditFragment.class, TITLE, args);
    }

    public static void startForResult(Activity activity, Bundle args, int requestCode) {
        SVFragContainerActivity.startActivityForResult(activity, SvSoundEffectEditFragment.class, TITLE, args, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is cleared first so that a recreated view does not add the two entries again.
        reverbs.clear();
        reverbs.add(new SvSoundReverbEntity(0, "原声", -1));
        reverbs.add(new SvSoundReverbEntity(0, "混响", 6));
        RecordSession session = SessionManager.getInstance().obtainSession(0);
        // This is -1 when there is no reverb head, which matches the plain-voice entry, so a fresh
        // session shows that entry checked.
        int current = currentReverb(session);
        List<String> names = new ArrayList<>();
        for (SvSoundReverbEntity entity : reverbs) {
            entity.isSelect = entity.mEffectType == current;
            names.add(entity.mDesc);
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, names));
        // The checks come from isSelect; if no entry matches (a head type other than -1 or 6),
        // none is checked.
        for (int i = 0; i < reverbs.size(); i++) {
            listView.setItemChecked(i, reverbs.get(i).isSelect);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The session is fetched again at tap time, not reused from onCreateView. Choosing
                // the plain entry still writes a head node, of type -1, which currentReverb reads
                // back as -1.
                applyReverb(SessionManager.getInstance().obtainSession(0), reverbs.get(position).mEffectType);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
        return listView;
    }

    /** The head reverb node's type, or -1 when the session has none. */
    private static int currentReverb(RecordSession session) {
        // Only the first node counts: a reverb node further down the list is not seen.
        if (session == null || session.getAEParams().isEmpty() || !session.getAEParams().get(0).isReverbMode()) {
            return -1;
        }
        return session.getAEParams().get(0).getmEffectType();
    }

    /** Replaces (or inserts) the head reverb node, spanning the whole recording. */
    private static void applyReverb(RecordSession session, int effectType) {
        if (session == null) {
            return;
        }
        ArrayList<EffectParam> params = session.getAEParams();
        // Only a reverb node at the head is replaced; any other head node stays, and the new node
        // goes in front of it.
        if (!params.isEmpty() && params.get(0).isReverbMode()) {
            params.remove(0);
        }
        // The node runs from 0 to the session's recorded duration, narrowed to int.
        EffectParam node = new EffectParam(effectType, 0, (int) session.getRecordedDuration());
        node.setReverbMode(true);
        node.setmIndex(-1);
        params.add(0, node);
    }
}
