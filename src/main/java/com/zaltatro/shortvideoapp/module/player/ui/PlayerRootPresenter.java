/*
 * Builds the player activity's presenter tree around one PlayerState service, fills the shared
 * PlayerController model from the launch intent, and reports entry statistics. The constructor
 * registers everything. The first onStart reads the intent and then reports entry, and each
 * onResume checks the network type until a warning has been shown. setFromPlayList must be called
 * before that first onStart, because both steps branch on it. Server calls for deletion and the
 * costar flag write their results back into the same model.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.opus.protocol.OpusProtocol;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.event.RefreshEvent;
import com.zaltatro.shortvideoapp.common.presenter.BaseActivityPresenter;
import com.zaltatro.shortvideoapp.module.player.entity.CostarEnable;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.event.IntValueEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayerEvent;
import com.zaltatro.shortvideoapp.module.player.event.ShareFinishedEvent;
import com.zaltatro.shortvideoapp.module.player.event.ShareTypeEvent;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerState;
import com.zaltatro.shortvideoapp.module.player.protocol.CostarEntryProtocol;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.player.share.PlayerDataHolder;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Root of the player activity. It registers the component presenters and reads launch parameters
 * on the first start. It turns EventBus events into numbered onEvent calls and handles opus deletion
 * and "not interested" itself.
 */
public class PlayerRootPresenter extends BaseActivityPresenter {
    /**
     * Set only when the warning toast is shown. While the network type is 0 or -1, the check runs
     * again on the next resume.
     */
    private boolean mobileWarned = false;
    /**
     * False unless set. When false, the intent extras are never read and no play-list entry event
     * is reported.
     */
    private boolean fromPlayList;
    private boolean intentApplied = false;

    public PlayerRootPresenter(Activity activity) {
        super(activity);
        // Components are added in order. PlayerActionPresenter looks up PlayerController from this
        // host in its constructor, so whatever provides that model must already be registered.
        provideService(new PlayerState());
        providePresenter(new PlayerPagePresenter(this));
        providePresenter(new PlayerUiPresenter(this));
        providePresenter(new PlayerLoadPresenter(this));
        providePresenter(new PlayerActionPresenter(this));
        if (activity != null) {
            // Posted once per presenter, carrying the activity's hashCode. A null activity skips
            // the post.
            EventBus.getDefault().post(new IntValueEvent(activity.hashCode()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // readIntentParams must run first because reportPlayEnter reads the index and list it
        // stores. Both run only on the first onStart, so coming back to the activity keeps the
        // current state and does not report entry again.
        if (!intentApplied) {
            intentApplied = true;
            readIntentParams();
            reportPlayEnter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mobileWarned) {
            warnMobileData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Under greenrobot EventBus naming, the onEventMainThread handlers are delivered on the main
     * thread.
     */
    public void onEventMainThread(LiveRoomEvent event) {
        Bundle data = new Bundle();
        // An action of 1 means followed. Any other action sends false.
        data.putBoolean("extra_key_boolean", event.action == 1);
        onEvent(6, data);
    }

    public void onEventMainThread(ShareTypeEvent event) {
        // Only share types 3 and 4 lead to event 123. Null events and other types are ignored.
        if (event != null && (event.type == 3 || event.type == 4)) {
            onEvent(123, null);
        }
    }

    public void onEventMainThread(ShareFinishedEvent event) {
        if (event != null) {
            // Any non-null finish event becomes event 124.
            onEvent(124, null);
        }
    }


    /**
     * Reads the values readIntentParams stored. opusList must be non-null because its size is
     * read.
     */
    private void reportPlayEnter() {
        PlayerController dataModel = getService(PlayerController.class);
        int fromEvent = dataModel.getPlayType();
        int position = dataModel.getCurrentIndex();
        int subState = dataModel.getStartPosition();
        List<OpusInfo> opusList = dataModel.getOpusList();
        OpusInfo opus = null;
        String opusId = "";
        // Out-of-range positions leave opus null and opusId empty. For example, index 5 with a
        // 3-item list reports an empty id with empty source fields.
        if (position >= 0 && position < opusList.size()) {
            opus = opusList.get(position);
            opusId = opus.getId();
        }

        // The start position is reported as a string sub-state, and the opus source fields fall
        // back to empty strings.
        if (fromPlayList) {
            String videoFrom = opus != null ? opus.videoFrom : "";
            String recommendId = opus != null ? opus.recommendId : "";
            StatisticsReporter.onEvent("dk_video_play_enter", opusId, String.valueOf(subState), StatisticsParams.create()
                    .put("videoFrom", videoFrom)
                    .put("recommendId", recommendId)
                    .put("userflag", AppContextHolder.getProcessFlag()).build());
        }
        // Independent of the play-list event, so both can fire. Play types 2 and 3 come from
        // "key.from" values 101 and 102. Outside the play list the type is 1, so neither fires.
        if (fromEvent == 2) {
            StatisticsReporter.onEvent("dk_video_play_song_cd_list_enter_play", opusId, "", BeatPointStatistics.buildVideoInfo(opus));
        } else if (fromEvent == 3) {
            StatisticsReporter.onEvent("dk_video_play_nosong_cd_list_enter_play", opusId, "", BeatPointStatistics.buildVideoInfo(opus));
        }
    }

    private void warnMobileData() {
        int netType = NetworkUtils.getNetworkType(activity);
        if (netType != 0 && netType != -1) {
            mobileWarned = true;
            ToastUtils.showToast(activity, "当前正使用移动网络播放,请注意流量使用情况");
        }
    }

    private void readIntentParams() {
        Intent intent = activity.getIntent();
        // Outside the play list only the source (100) and play type (1) are set. This matches
        // mapEventToType(100), and no list is loaded.
        if (!fromPlayList) {
            PlayerController dataModel = getService(PlayerController.class);
            dataModel.setFrom(100);
            dataModel.setPlayType(1);
        } else {
            // The list must be non-null, since its size is checked further down.
            List<OpusInfo> list = PlayerDataHolder.getList();
            // Defaults when extras are absent: from -1 (which maps to play type 0), position 0,
            // page 1, and 0 or false for the other numeric and boolean extras.
            int from = intent.getIntExtra("key.from", -1);
            int playPosition = intent.getIntExtra("key.position", 0);
            int page = intent.getIntExtra("key.page.index", 1);
            String provinceCode = intent.getStringExtra("key.province.code");
            String cityCode = intent.getStringExtra("key.city.code");
            int followUserId = intent.getIntExtra("key.user.id", 0);
            String topicCode = intent.getStringExtra("key.topic.code");
            double lon = intent.getDoubleExtra("key.lon", 0);
            double lat = intent.getDoubleExtra("key.lat", 0);
            String songHash = intent.getStringExtra("key.audio.id");
            String songAlbumHash = intent.getStringExtra("key.user.audio.id");
            int songSoryType = intent.getIntExtra("key.audio.sory.type", 0);
            int activityId = intent.getIntExtra("key.sub.category.id", 0);
            String videoCommentId = intent.getStringExtra("key.video.comment.id");
            boolean canUnlike = intent.getBooleanExtra("KEY_VIDEO_CAN_UNLIKE", false);
            int matchType = intent.getIntExtra("key.matchtype", 0);
            String keyWord = intent.getStringExtra("key.keyword");
            int accompanyId = intent.getIntExtra("key.banzou", 0);
            int recentOrFav = intent.getIntExtra("key.audio.collection.sourcetype", 0);
            Map params = (Map) intent.getSerializableExtra("key.params");
            String url = intent.getStringExtra("key.url");
            String requestType = intent.getStringExtra("key.request.type");
            boolean loadHotList = intent.getBooleanExtra("key.load.hotlist", false);
            PlayerController dataModel = getService(PlayerController.class);

            if (dataModel != null) {
                // The list is added before the index is set, so the index refers to the new list.
                dataModel.addOpusList(list, true);
                dataModel.setFrom(from);
                dataModel.setPlayType(mapEventToType(from));
                dataModel.setStartPosition(playPosition);
                // The start position and the current index both begin at the intent's position.
                dataModel.setCurrentIndex(playPosition);
                dataModel.setCurrentPage(page);
                dataModel.setProvinceCode(provinceCode);
                dataModel.setCityCode(cityCode);
                dataModel.setUserId(followUserId);
                dataModel.setTopicCode(topicCode);
                dataModel.setLongitude(lon);
                dataModel.setLatitude(lat);
                dataModel.setAudioId(songHash);
                dataModel.setFromPlayList(true);
                dataModel.setCategoryId(activityId);
                dataModel.setVideoCommentId(videoCommentId);
                dataModel.setUnlikeEnabled(canUnlike);
                dataModel.setUserAudioId(songAlbumHash);
                dataModel.setAudioSortType(songSoryType);
                if (from == 100) {
                    dataModel.setSpecialRecommend(true);
                }
                // With one item or none, page and start position are reset to 0, overriding the
                // values set above. The current index keeps the intent's value.
                if (list.size() <= 1) {
                    dataModel.setCurrentPage(0);
                    dataModel.setStartPosition(0);
                }
                dataModel.setAccompanyId(accompanyId);
                dataModel.setAudioCollectionSourceType(recentOrFav);
                dataModel.setMatchType(matchType);
                dataModel.setKeyword(keyWord);
                // Stamped each time the intent is read, which is on the first onStart.
                dataModel.setEnterTime(System.currentTimeMillis());
                // A raw Map, null when the extra is absent.
                dataModel.setQueryParams(params);
                dataModel.setUrl(url);
                dataModel.setRequestType(requestType);
                dataModel.setLoadHotList(loadHotList);
            }
        }
    }

    public void reloadOpus() {
        // Event 105 is not handled here, so it goes to the base class.
        onEvent(105, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes effect only before the first onStart. After that, readIntentParams and reportPlayEnter
     * do not run again.
     */
    public void setFromPlayList(boolean fromPlayList) {
        this.fromPlayList = fromPlayList;
    }

    @Override
    public void onEvent(int event, Bundle data) {
        // Events 113 and 125 stop here. Every other number goes to the base class.
        if (!handleEvent(event, data)) {
            super.onEvent(event, data);
        }
    }

    private boolean handleEvent(int event, Bundle data) {
        switch (event) {
            case 113:
                // Event 113 needs a bundle with two strings. The first is sent to the server for
                // deletion, and the second is removed from the model after success.
                deleteOpus(data.getString("extra_key_string"), data.getString("extra_key_string2"));
                return true;
            case 125:
                // Tells the user that fewer videos like this will be recommended.
                ToastUtils.showToast(activity, "已为你减少此类视频的推荐");
                PlayerController dataModel = getService(PlayerController.class);
                String opusId = data.getString("extra_key_string");
                StatisticsReporter.onEvent("dk_video_play_share_uninterested", opusId, dataModel.getStartPosition() + "", "" + BeatPointStatistics.buildVideoInfo(dataModel.getCurrentOpus()));
                // The removal runs only when more than one item is loaded, so the last item is
                // never removed. After removal, event 108 carries the model's current index, for
                // example from 3 items to 2, followed by 108.
                if (dataModel != null && dataModel.getOpusList().size() > 1) {
                    dataModel.removeOpus(opusId);
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_int", dataModel.getCurrentIndex());
                    onEvent(108, bundle);
                }
                return true;
            default:

        }
        return false;
    }

    /**
     * 删除视频
     */
    private void deleteOpus(final String vid, final String nextOpusId) {
        // A null id sends no request.
        if (vid == null) return;
        new OpusProtocol(appContext).requestDelete(vid, new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String valuesMap) {
                EventBus.getDefault().post(new RefreshEvent());
                ToastUtils.showToast(activity, "删除成功啦~");
                PlayerController dataModel = getService(PlayerController.class);
                // Exactly one item closes the activity. Any other count, 0 included, removes the
                // second id and sends event 108 with the current index.
                if (dataModel != null && dataModel.getOpusList().size() != 1) {
                    dataModel.removeOpus(nextOpusId);
                    Bundle data = new Bundle();
                    data.putInt("extra_key_int", dataModel.getCurrentIndex());
                    PlayerRootPresenter.this.onEvent(108, data);
                } else {
                    activity.finish();
                }
            }

            @Override
            public void onNetworkError() {
                // A network error only shows a toast and leaves the model unchanged.
                ToastUtils.showToast(activity, R.string.no_network_tips);
            }

            @Override
            public void onFail(Integer errorCode, String message) {
                // On failure, the server message is shown only when it is non-empty; otherwise
                // nothing visible happens.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(activity, message);
                }
            }
        });
    }

    @Override
    public void onCommand(int command) {
        switch (command) {
            // 257 is the only command handled; others are ignored.
            case 257:
                requestCostarEnable();
                break;
        }
    }

    /**
     * 请求联唱是否启用
     */
    public void requestCostarEnable() {
        // Logged-out users send no request, and the costar flag keeps its current value.
        if (UserInfoManager.isLogin()) {
            final PlayerController dataModel = getService(PlayerController.class);
            new CostarEntryProtocol(appContext).requestCostarEntry(UserInfoManager.getUserId(),
                    new FxProtocolClient.TypedObjectHandler<CostarEnable>() {
                        @Override
                        public void onSuccess(CostarEnable object) {
                            // Only an enable value of exactly 1 gives true. Only this success path
                            // posts PlayerEvent, while failures set false without posting.
                            dataModel.setCostarEnable(object.enable == 1);
                            EventBus.getDefault().post(new PlayerEvent());
                        }

                        @Override
                        public void onNetworkError() {
                            dataModel.setCostarEnable(false);
                        }

                        @Override
                        public void onFail(Integer errorCode, String message) {
                            dataModel.setCostarEnable(false);
                        }
                    });
        }
    }

    // Maps the "key.from" source of the opus list to the play type; unmapped sources give 0
    private int mapEventToType(int event) {
        // Values with no case, such as 112, 122 to 129, and the -1 default, give 0. Some sources
        // share a type: 117 and 118 give 18, and 119 to 121 give 19.
        int type = 0;
        switch (event) {
            case 100:
                type = 1;
                break;
            case 101:
                type = 2;
                break;
            case 102:
                type = 3;
                break;
            case 103:
                type = 4;
                break;
            case 104:
                type = 5;
                break;
            case 105:
                type = 6;
                break;
            case 106:
                type = 7;
                break;
            case 107:
                type = 8;
                break;
            case 108:
                type = 10;
                break;
            case 109:
                type = 11;
                break;
            case 110:
                type = 12;
                break;
            case 111:
                type = 13;
                break;
            case 113:
                type = 15;
                break;
            case 114:
                type = 16;
                break;
            case 115:
                type = 26;
                break;
            case 116:
                type = 27;
                break;
            case 117:
            case 118:
                type = 18;
                break;
            case 119:
            case 120:
            case 121:
                type = 19;
                break;
            case 130:
                type = 25;
                break;
            default:
        }
        return type;
    }
}
