/*
 * Shows beat-template audio rows in a swipe list, lets the user preview each row's audio, and
 * starts a beat video from the chosen row. Tapping a row selects it through playingPosition and
 * resets the visible rows' icons. It then either hands the shared AudioPlayer's current track back
 * to the player or downloads the row's audio through the shared RecordMaterialDownloadManager and
 * plays it. Tapping choose asks BeatInfoProtocol whether the beat may be used, then either
 * downloads the beat for OnItemSelectListener (mode 4) or opens material selection and loads a
 * template. Rows are found again through the audio key that bindItem stores as each row root's
 * plain tag, with the holder stored under a keyed tag.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.VideoMaterialUtil;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.audio.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.audio.BeatProgressListener;
import com.zaltatro.fanxing.shortvideo.audio.DownloadCallbackAdapter;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordBeatEntity;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.protocol.BeatInfoProtocol;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatTimings;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.launcher.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallbackAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.video.route.module.shortvideo.IClippingVideoUtil;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BeatListAdapter extends BaseListAdapter<BeatEntity> {
    /**
     * Footer hint texts: FooterHolder.bind shows EMPTY_TEXT when the footer is flagged empty and
     * PERMISSION_TEXT otherwise.
     */
    static String EMPTY_TEXT = "没有发现本地音频/视频\n本地媒体支持mp3/m4a/mp4/mov格式";
    static String PERMISSION_TEXT = "示例应用请求存储空间权限用于保存下载视频及缓存视频。\n请在【设置-应用-示例应用-权限】中开启存储空间权限，以正常使用示例应用功能";
    private Activity activity;
    private int leftPadding;
    private int rightPadding;
    private Uri placeholderUri;
    /**
     * Footer state read by getView when it builds a footer row; by default the footer is hidden
     * and shows the empty-media hint.
     */
    private boolean footerVisible = false;
    private boolean footerEmpty = true;
    private OnItemSelectListener onItemSelectListener;
    private SwipeListView listView;
    /**
     * Adapter position of the row the user last tapped, or -1 when none is selected. bindItem
     * opens the swipe right view only on this row, and download callbacks compare against it to
     * skip playback for a row that is no longer selected.
     */
    private int playingPosition = -1;

    private ActionClickListener actionClickListener;
    private int minItemHeight;
    private OnItemClickListener itemClickListener;
    /**
     * While true, a preview download that finishes for the selected row shows the play icon
     * instead of starting playback.
     */
    private boolean paused = false;
    /**
     * Mode 4 shows the more icon and makes choose download the beat directly; every other value
     * opens material selection.
     */
    private final int mode;
    private RecordMaterialDownloadManager downloadManager;
    /**
     * The keyword of the current result set, used only for statistics; searchClicked records
     * whether a row was chosen while that keyword was active.
     */
    private String searchKeyword;
    private boolean searchClicked;

    public BeatListAdapter(Activity activity, RecordMaterialDownloadManager downloadManager, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.downloadManager = downloadManager;
        // Row text insets: 10dp on the left and 40dp on the right, with the swipe view's width
        // added on the right for the selected row.
        leftPadding = DisplayUtils.dip2px(activity, 10.0F);
        rightPadding = DisplayUtils.dip2px(activity, 40.0F);
        placeholderUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.sv_ka_dian_empty)).build();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setListView(SwipeListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Same count as the base adapter; the override only adds a debug log line.
        int count = super.getCount();
        Logger.debug("AudioAdapter", "getCount: " + count);
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 2 builds a footer row and every other type builds an audio row; getItemViewType in
        // this class reports 1 for each position.
        int type = getItemViewType(position);
        View view = null;
        AudioHolder audioHolder = null;
        if (type == 2) {
            FooterHolder footerHolder = null;
            // A recycled view is reused only if its tag is a FooterHolder, so an audio row is
            // never rebound as a footer.
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag != null && FooterHolder.class.isInstance(tag)) {
                    tag = convertView.getTag();
                    footerHolder = (FooterHolder) tag;
                }
            }

            if (footerHolder == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_ugc_meida_empty_item_layout, parent, false);
                if (minItemHeight > 0) {
                    view.setMinimumHeight(minItemHeight);
                }
                footerHolder = new FooterHolder(view);
                view.setTag(footerHolder);
            } else {
                view = convertView;
            }
            view.setOnClickListener(actionClickListener);
            // Visibility and hint text are refreshed on every call, so a reused footer picks up
            // the current footerVisible and footerEmpty values.
            footerHolder.bind(footerVisible, footerEmpty);
            return view;
        } else {
            // Reuse follows the same rule as the footer: the recycled view must carry an
            // AudioHolder tag, otherwise a fresh row is inflated.
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag != null && AudioHolder.class.isInstance(tag)) {
                    audioHolder = (AudioHolder) tag;
                    view = convertView;
                }
            }
            if (audioHolder == null) {
                view = LayoutInflater.from(this.activity).inflate(R.layout.fx_sv_audio_item, null);
                audioHolder = new AudioHolder(view);
                view.setTag(audioHolder);
            }

            BeatEntity entity = getItem(position);
            // A missing entity or audio returns the view as inflated or recycled, without binding;
            // bindItem reads beat.audio fields and needs both present.
            if (entity == null) {
                return view;
            }
            final AudioEntity item = entity.audio;
            if (item == null) {
                return view;
            }
            bindItem(audioHolder, entity, position);
            // The choose label is set after bindItem so every bound row shows the same choice
            // text.
            audioHolder.chooseText.setText(activity.getString(R.string.fx_sv_choice));
            return view;
        }
    }

    /**
     * Caches the child views of one audio row so binds and callbacks can change them without new
     * lookups. It is stored both as the row's plain tag and under the root-layout id on itemRoot.
     */
    public static class AudioHolder {
        public ImageView cover;
        public ImageView playIcon;
        public View progressView;
        public TextView restrictText;
        public TextView detailText;
        public TextView chooseText;
        public ImageView moreIcon;
        public TextView recordText;
        public TextView lyricText;

        public View fixItemView;
        public View swipeItemView;
        public View infoView;
        /**
         * Position recorded while the progress spinner is showing; bindPlayState sets it back to
         * -1 whenever it draws a play or stop icon.
         */
        public int loadingPosition;
        View itemRoot;

        public AudioHolder(View convertView) {
            itemRoot = convertView.findViewById(R.id.fx_sv_audio_item_root_layout);
            cover = (ImageView) convertView.findViewById(R.id.fx_sv_audio_cover);
            playIcon = (ImageView) convertView.findViewById(R.id.fx_sv_audio_player_img);
            progressView = convertView.findViewById(R.id.fx_sv_audio_player_progress);
            restrictText = (TextView) convertView.findViewById(R.id.fx_sv_restrict_item);
            detailText = (TextView) convertView.findViewById(R.id.fx_sv_audio_detail);
            lyricText = (TextView) convertView.findViewById(R.id.fx_sv_audio_lyric);
            chooseText = (TextView) convertView.findViewById(R.id.fx_sv_audio_choice_tv);
            moreIcon = (ImageView) convertView.findViewById(R.id.fx_sv_audio_more);
            fixItemView = convertView.findViewById(R.id.fx_sv_fix_item);
            swipeItemView = convertView.findViewById(R.id.fx_id_list_swipe_item);
            infoView = convertView.findViewById(R.id.fx_sv_audio_info);

            recordText = (TextView) convertView.findViewById(R.id.fx_sv_audio_record_tv);
        }
    }

    /**
     * Swaps the play icon for the progress view while a preview download runs.
     */
    private void showProgress(AudioHolder holder, int position) {
        holder.playIcon.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.VISIBLE);
        holder.loadingPosition = position;
    }

    /**
     * Returns the row to the idle play icon; a null holder is ignored.
     */
    private void showPlayIcon(AudioHolder holder) {
        if (holder != null) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.dk_edit_icon_play);
            holder.progressView.setVisibility(View.GONE);
        }
    }

    // Prefers the audio hash, falls back to the file name hash.
    private String audioKey(AudioEntity audio) {
        String key = "";
        if (audio != null) {
            if (!TextUtils.isEmpty(audio.hash)) {
                key = audio.hash;
            } else if (!TextUtils.isEmpty(audio.getFilenameHash())) {
                key = audio.getFilenameHash();
            }
        }
        return key;
    }

    private static class FooterHolder {
        TextView hintText;
        View rootView;
        View refreshImage;

        public FooterHolder(View rootView) {
            this.rootView = rootView;
            refreshImage = rootView.findViewById(R.id.fx_common_refresh_img);
            hintText = (TextView) rootView.findViewById(R.id.fx_common_refresh_text);
            hintText.setText(EMPTY_TEXT);
        }

        /**
         * visible controls the whole footer; empty chooses between the no-media hint and the
         * storage-permission hint.
         */
        public void bind(boolean visible, boolean empty) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
            hintText.setText(empty ? EMPTY_TEXT : PERMISSION_TEXT);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Puts every visible row back to the idle play icon, which clears any stop icon or spinner
     * left on a row that is no longer selected. It does nothing until setListView has been called.
     */
    public void refreshVisibleItems() {
        if (listView == null) {
            return;
        }
        // Visible positions are used directly as data indices, and any index at or past getCount
        // is skipped.
        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            if (i >= getCount()) {
                continue;
            }
            AudioEntity audio;

            // ListUtils.getItem is used for a lookup that tolerates the index, and an entity or
            // audio that is null leaves the key as an empty string.
            BeatEntity entity = ListUtils.getItem(getData(), i);

            String key = "";
            if (entity != null) {
                audio = entity.audio;
                if (audio != null) {
                    key = audioKey(audio);
                }
            }
            // bindItem tags each row root with its audio key, so the row view can be found by key
            // rather than by child index; the holder is then read from the keyed tag set on that
            // same root.
            View convertView = listView.findViewWithTag(key);
            if (convertView != null) {
                Object tag = convertView.getTag(R.id.fx_sv_audio_item_root_layout);
                if (tag != null && tag instanceof AudioHolder) {
                    AudioHolder holder = (AudioHolder) tag;
                    if (holder != null) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.playIcon.setImageResource(R.drawable.dk_edit_icon_play);
                        holder.progressView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Draws the icon from the shared player's state: only when this audio's key matches the
     * player's current audio and that audio is playing does the row show the stop icon. Every
     * other case shows the play icon, and every case hides the spinner and clears loadingPosition.
     */
    private void bindPlayState(AudioHolder holder, AudioEntity audio) {
        final AudioEntity playing = AudioPlayer.getInstance().getCurrentAudio();
        String playingKey = audioKey(playing);
        String audioKey = audioKey(audio);

        // An empty key never counts as a match, so rows whose audio has neither hash nor filename
        // hash always show play.
        if (!TextUtils.isEmpty(audioKey) && TextUtils.equals(audioKey, playingKey)) {
            if (playing.isPlaying) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.drawable.dk_edit_icon_stop);
                holder.progressView.setVisibility(View.GONE);
                holder.loadingPosition = -1;
            } else {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.drawable.dk_edit_icon_play);
                holder.progressView.setVisibility(View.GONE);
                holder.loadingPosition = -1;
            }
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.dk_edit_icon_play);
            holder.progressView.setVisibility(View.GONE);
            holder.loadingPosition = -1;
        }
    }

    /**
     * Binds one audio row and attaches its click handlers; the handlers capture this holder, beat
     * and position. listView is used without a null check here, so setListView must have been
     * called before the first bind.
     */
    private void bindItem(final AudioHolder holder, final BeatEntity beat, final int position) {
        final AudioEntity audio = beat.audio;

        holder.recordText.setVisibility(View.GONE);
        holder.swipeItemView.setVisibility(View.VISIBLE);

        if (mode == 4) {
            holder.moreIcon.setVisibility(View.VISIBLE);
        } else {
            holder.moreIcon.setVisibility(View.GONE);
        }

        // The selected row keeps its swipe right view open, and its info area is widened on the
        // right by that view's width so the text does not run under it; other rows are closed and
        // lose the more-icon image.
        if (playingPosition == position) {
            listView.showRightView(holder.itemRoot);
            holder.infoView.setPadding(leftPadding, 0, rightPadding + listView.getRightViewWidth(), 0);
            holder.moreIcon.setImageResource(R.drawable.dk_kd_dark_icon_pd_48x32);
        } else {
            listView.hideRightView(holder.itemRoot);
            holder.infoView.setPadding(leftPadding, 0, rightPadding, 0);
            holder.moreIcon.setImageResource(0);
        }

        // The keyed tag lets refreshVisibleItems get the holder back from the root view found by
        // findViewWithTag.
        holder.itemRoot.setTag(R.id.fx_sv_audio_item_root_layout, holder);

        final String audioKey = audioKey(audio);

        String cover = "";
        String title = "";
        String detail = "";
        // Type 3 reads the song fields (song_name, nick_name, user_audio_duration, img); any other
        // type reads audio_name, author_name, duration and cover.
        boolean isSongType = beat.audio.audio_type == 3;
        if (isSongType) {
            title = beat.audio.song_name;
        } else {
            title = beat.audio.audio_name;
        }

        // Detail is the name followed by a space and the duration, each added only if it is
        // non-empty: nick "A" with duration "03:20" gives "A 03:20", and an empty name gives "
        // 03:20" with a leading space.
        if (isSongType) {
            if (!TextUtils.isEmpty(beat.audio.nick_name)) {
                detail += beat.audio.nick_name;
            }
            if (!TextUtils.isEmpty(beat.audio.user_audio_duration)) {
                detail += " " + beat.audio.user_audio_duration;
            }
        } else {
            if (!TextUtils.isEmpty(beat.audio.author_name)) {
                detail += beat.audio.author_name;
            }
            if (!TextUtils.isEmpty(beat.audio.duration)) {
                detail += " " + beat.audio.duration;
            }
        }

        if (isSongType) {
            cover = beat.audio.img;
        } else {
            cover = beat.audio.cover;
        }

        // The plain tag holds the audio key; the row click handler reads it back to find which
        // entity to play.
        holder.itemRoot.setTag(audioKey);

        // The cover view's tag holds the URL of the last image that loaded, so a rebind with the
        // same URL skips reloading. A failed load sets the tag to null so that the next bind tries
        // again.
        String tagImageUrl = (String) holder.cover.getTag();
        if (TextUtils.isEmpty(tagImageUrl) || !tagImageUrl.equals(cover)) {
            AppContext.getImageLoader().displayImageWithListener(cover, holder.cover, R.drawable.dk_pub_label_icon_defaultd_100x100, new EmptyImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (loadedImage != null) {
                        view.setTag(imageUri);
                    } else {
                        view.setTag(null);
                    }
                }
            });
        }

        holder.restrictText.setText(title);
        holder.detailText.setText(detail);

        // krc_hit carries lyric text with tag markers; the lyric line is shown only when
        // highlighting returns non-empty text.
        if (beat.krc_hit != null && !beat.krc_hit.isEmpty()) {
            CharSequence lrcType = highlightLyric(beat.krc_hit);
            if (lrcType != null && lrcType.length() > 0) {
                holder.lyricText.setVisibility(View.VISIBLE);
                holder.lyricText.setText(lrcType);
            } else {
                holder.lyricText.setVisibility(View.GONE);
            }
        } else {
            holder.lyricText.setVisibility(View.GONE);
        }

        holder.itemRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The key comes from the tapped view's tag, and the first entity in the data whose
                // key matches ignoring case is the one to play; an empty key or no match does
                // nothing.
                Object obj = view.getTag();
                final String keyValue = (String) obj;
                if (TextUtils.isEmpty(keyValue)) {
                    return;
                }

                AudioEntity playAudio = null;
                for (BeatEntity beat : getData()) {
                    if (beat.audio != null) {
                        AudioEntity entity = beat.audio;
                        if (keyValue.equalsIgnoreCase(audioKey(entity))) {
                            playAudio = entity;
                            break;
                        }
                    }
                }
                if (playAudio == null) {
                    return;
                }

                final AudioEntity toPlay = playAudio;
                // Selecting the row before refreshing makes it the only row whose later download
                // may start playback. The header count is added to the scroll target because list
                // positions include header views.
                playingPosition = position;
                listView.scrollToItem(position + listView.getHeaderViewsCount(), -1);
                refreshVisibleItems();

                AudioEntity playingAudio = AudioPlayer.getInstance().getCurrentAudio();
                String playingKey = audioKey(playingAudio);

                StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "3", "", StatisticsParams.create()
                        .put("hash", toPlay.hash)
                        .put("type", beat.isTemplateType() ? "2" : "1")
                        .build());

                // If the player's current audio is this row's audio, the click goes straight to
                // the player with no download. Otherwise the player is stopped and the audio is
                // downloaded first, so a tap on a different row never overlaps two tracks.
                if (playingKey.equals(audioKey)) {
                    AudioPlayer.getInstance().play(playingAudio, false);
                    bindPlayState(holder, audio);
                } else {
                    AudioPlayer.getInstance().stop();
                    downloadManager.downloadPlayAudio(playAudio, new AudioDownloadCallback() {

                        @Override
                        public void onStart() {
                            // The spinner is shown with loadingPosition 0, not this row's
                            // position.
                            showProgress(holder, 0);
                        }

                        @Override
                        public void onError(int position) {
                            showPlayIcon(holder);
                        }

                        @Override
                        public void onProgress(AudioEntity downloaded, int status, int errorCode) {
                            // Status 1 means the audio is ready. Playback starts only if the
                            // activity is still alive, the adapter is not paused and this row is
                            // still the selected one, so a late download for a row the user has
                            // left stays silent.
                            if (status == 1) {
                                if (!activity.isFinishing() && !paused && position == playingPosition) {
                                    AudioPlayer.getInstance().play(audio, true);

                                    boolean playing = audio.isPlaying;
                                    bindPlayState(holder, audio);

                                    if (playing) {
                                        StatisticsReporter.onEvent("dk_audio_tab_music_play");
                                    } else {
                                        StatisticsReporter.onEvent("dk_audio_tab_music_pause");
                                    }
                                } else {
                                    showPlayIcon(holder);
                                }
                                // audition is set whenever status 1 arrives, whether or not
                                // playback starts; the choose handler reads this flag to pick its
                                // can't-use toast.
                                audio.audition = true;
                            } else if (status == 4) {
                                showPlayIcon(holder);
                            } else {
                                showPlayIcon(holder);
                                if (status == 3) {
                                    audio.audition = false;
                                }
                                if (downloadManager != null) {
                                    downloadManager.showPlayError(activity, status, errorCode);
                                }
                            }
                        }
                    });
                }
            }
        });

        // Choose requires both LoginChecker.check and a logged-in user, opening the login screen
        // if there is no user. It then asks the server whether this beat may be used before going
        // on.
        holder.chooseText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LoginChecker.check()) {
                    return;
                }

                if (!UserInfoManager.isLogin()) {
                    ActivityHelper.startLogin(activity);
                    return;
                }

                final BeatEntity item = beat;

                StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "4", "", StatisticsParams.create()
                        .put("hash", beat.audio.hash)
                        .build());

                // A choice made while a search keyword is active is counted once per click and
                // marks searchClicked, which resetSearch clears.
                if (!TextUtils.isEmpty(searchKeyword)) {
                    searchClicked = true;
                    StatisticsReporter.onEvent("dk_beatpoint_music_search", searchKeyword, "1");
                }

                Context context = AppContext.getContext();

                BeatInfoProtocol protocol = new BeatInfoProtocol(context);
                AudioEntity audioEntity = item.audio;
                // The audio id is sent as a string, and the request carries the hash, the album
                // audio id and a fixed value of 1.
                protocol.request(audioEntity.hash, audioEntity.albumAudioId, audioEntity.audio_id + "", 1, new FxProtocolClient.TypedObjectHandler<RecordBeatEntity>() {
                    @Override
                    public void onSuccess(final RecordBeatEntity recordBeatEntity) {
                        // When the beat is usable, the server's play value is copied into its
                        // kadian beat before that beat is handed on.
                        if (recordBeatEntity.can_use) {
                            recordBeatEntity.kadian.play = recordBeatEntity.play;
                            // With is_replace, a confirm dialog names the replacement audio, and
                            // only its positive button continues, with the server's kadian beat in
                            // either mode.
                            if (recordBeatEntity.is_replace) {
                                String title = activity.getString(R.string.fx_sv_replace_audio_tip, recordBeatEntity.kadian.audio.audio_name);

                                String ok = activity.getString(R.string.fx_sv_start_record);
                                String cancle = activity.getString(R.string.fx_sv_cancel);
                                DialogUtils.showPlainDialogCancelable(activity, title, ok, cancle, false, new DialogUtils.ButtonListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        StatisticsReporter.onEvent("dk_shoot_beatpoint_select_paid_music", "2");
                                        if (mode == 4) {
                                            downloadBeat(recordBeatEntity.kadian);
                                        } else {
                                            chooseMaterials(recordBeatEntity.kadian, holder);
                                        }
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // Without a replacement, mode 4 downloads the server's kadian beat
                                // while other modes pass the row's own beat to material selection.
                                StatisticsReporter.onEvent("dk_shoot_beatpoint_select_paid_music", "1");
                                if (mode == 4) {
                                    downloadBeat(recordBeatEntity.kadian);
                                } else {
                                    chooseMaterials(item, holder);
                                }
                            }
                        } else {
                            StatisticsReporter.onEvent("dk_shoot_beatpoint_select_paid_music", "3");
                            // Which toast appears depends on audition, which is set once a preview
                            // download of this row has finished.
                            if (audio.audition) {
                                ToastUtils.showToast(activity, R.string.fx_sv_beat_list_can_not_use_tip_v1, 0);
                            } else {
                                ToastUtils.showToast(activity, R.string.fx_sv_beat_list_can_not_use_tip_v2, 0);
                            }
                        }
                    }

                    // On a network error or a failed response, the flow continues with the row's
                    // own beat instead of blocking the user.
                    @Override
                    public void onNetworkError() {
                        if (mode == 4) {
                            downloadBeat(item);
                        } else {
                            chooseMaterials(item, holder);
                        }
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorStr) {
                        if (mode == 4) {
                            downloadBeat(item);
                        } else {
                            chooseMaterials(item, holder);
                        }
                    }
                });
            }
        });

        holder.recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginChecker.check()) {
                    return;
                }
                // Marks the audio as recorded from its own row rather than as a replacement before
                // it is downloaded for recording.
                audio.fromReplaceAudio = false;
                downloadManager.downloadAudio(activity, audio, new DownloadCallbackAdapter() {
                    @Override
                    public void onStart() {
                        showPlayIcon(holder);
                    }

                    @Override
                    public void onProgress(AudioEntity entity, int status, int errorCode) {
                        // Status 1 starts recording with the downloaded entity; any other status
                        // shows a record error and does not start recording.
                        if (status == 1) {
                            if (downloadManager != null) {
                                downloadManager.requestRecord(activity, entity);
                            }
                        } else {
                            if (downloadManager != null) {
                                downloadManager.showRecordError(activity, status, errorCode, null);
                            }
                        }
                    }
                });
            }
        });

        // The more icon needs the same login checks as choose and then passes the row's beat to
        // the OnItemClickListener, if one is set.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginChecker.check()) {
                    return;
                }

                if (!UserInfoManager.isLogin()) {
                    ActivityHelper.startLogin(activity);
                    return;
                }

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, beat);
                }
            }
        });

        holder.fixItemView.setVisibility(View.GONE);

        // Play state is drawn last so that the icon reflects the player's current audio after
        // every other view has been set.
        bindPlayState(holder, audio);
    }

    /**
     * Downloads the beat's materials with lyric download turned off, and on status 1 passes the
     * original beat, not the result, to OnItemSelectListener. Any other status shows a record
     * error.
     */
    private void downloadBeat(final BeatEntity beat) {
        // A separate download manager is made for each call rather than reusing the shared one; it
        // also shows any error for this download.
        final RecordMaterialDownloadManager manager = new RecordMaterialDownloadManager();
        beat.audio.enableDownloadAudioLyric = false;
        manager.downloadBeat(activity, beat, new BeatProgressListener(beat) {
            @Override
            public void onBeatProgress(BeatEntity result, int status, int errorCode) {
                if (status == 1) {
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(beat);
                    }
                } else {
                    manager.showRecordError(activity, status, errorCode, null);
                }
            }
        });
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * Opens material selection limited by the beat's conf (max, min and best media count). The
     * chosen media is turned into clips timed from the audio's beat start offset, merged into a
     * session folder, and then loaded as a template with this adapter's mode.
     */
    private void chooseMaterials(final BeatEntity beat, final AudioHolder holder) {
        SelectionLauncher.startBeatSelection(activity, beat.conf.max_media,
                beat.conf.min_media,
                beat.conf.best_media,
                beat, 0, false, new MaterialCallbackAdapter() {
                    @Override
                    public void onMaterialsChosen(List<MaterialItem> media, final Context context) {
                        final List clips = BeatTimings.buildMaterials(media, beat.audio, beat.audio.getBeatStartOffset());
                        // Session type 10 supplies the root folder that the merged clips are
                        // written into and that loadTemplate then uses.
                        final RecordSession session = SessionManager.getInstance().obtainSession(10);

                        // The row is set back to the play icon before and after the merge, so no
                        // spinner stays visible while the template loads.
                        showPlayIcon(holder);
                        VideoMaterialUtil.mergeMaterialsDefault(context, session.getRootFolder(), clips, 1, "加载素材", new IClippingVideoUtil.ClippingListener() {
                            @Override
                            public void onSuccess(final DownloadProgressDialog progressDialog) {
                                showPlayIcon(holder);
                                VideoMaterialUtil.loadTemplate(context, session, progressDialog, beat, clips, mode);
                            }

                            @Override
                            public void onFailed() {
                                // A failed merge only shows a toast; no template is loaded.
                                ToastUtils.showToast(AppContext.getContext(), "合成失败", 0);
                            }
                        }, true);
                    }
                });
    }

    public static interface ActionClickListener extends View.OnClickListener {
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, BeatEntity beat);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void clear() {
        super.reset();
    }

    public interface OnItemSelectListener {
        void onItemSelect(BeatEntity audio);
    }

    /**
     * Forgets the playing row once the shared player is released, so no row shows as playing.
     */
    public void release() {
        playingPosition = -1;
        notifyDataSetChanged();
    }

    public boolean isSearchClicked() {
        return searchClicked;
    }

    /**
     * Starts a new result set: the keyword is replaced, the choice flag and the selected row are
     * cleared, and the list view's own state is reset before the data is swapped.
     */
    public void resetSearch(String keyword, List<BeatEntity> data) {
        searchKeyword = keyword;
        searchClicked = false;
        playingPosition = -1;
        if (listView != null) {
            listView.reset();
        }
        setData(data);
    }

    // Drops entries without a hash and entries already in the list before appending.
    public void appendItems(String keyword, List<BeatEntity> items) {
        // Null or empty input leaves the data and the current keyword unchanged.
        if (items == null || items.isEmpty()) {
            return;
        }
        searchKeyword = keyword;
        Iterator<BeatEntity> iterator = items.iterator();
        while (iterator.hasNext()) {
            BeatEntity beat = iterator.next();
            // Removal goes through the iterator, so the caller's list is changed in place and must
            // be mutable. An entry whose hash is null or empty is dropped.
            if (beat.audio == null || beat.audio.hash == null || beat.audio.hash.isEmpty()) {
                iterator.remove();
                continue;
            }

            // Each new entry is checked only against data already in the adapter, not against
            // other entries in the same batch. Entries in the data with no hash are skipped in
            // this check.
            for (BeatEntity old : getData()) {
                if (old.audio == null || old.audio.hash == null) {
                    continue;
                }
                if (beat.audio.hash.equals(old.audio.hash)) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Visible rows are reset to the play icon before the new rows are added.
        refreshVisibleItems();
        addData(items);
    }

    // Highlights the text wrapped in <tag></tag> markers.
    private CharSequence highlightLyric(String desc) {
        if (Logger.DEBUG) {
            Logger.debug("doLyricString before: " + desc);
        }

        // Text that is null, empty or missing either marker is returned as is, without spans.
        if (desc == null || desc.isEmpty() || !desc.contains("<tag>") || !desc.contains("</tag>")) {
            return desc;
        }
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        // Each find matches either plain text followed by one tagged part (groups 1 and 2) or,
        // when no tagged part follows, the rest of the text (group 3). For "ab<tag>cd</tag>ef"
        // this gives "ab" plain, "cd" highlighted, then "ef" plain.
        String regex = "(.*?)<tag>(.*?)</tag>|(.+)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(desc);
        while (matcher.find()) {
            String string = matcher.group();
            if (string != null) {
                if (string.contains("<tag>") && string.contains("</tag>")) {
                    int groupCount = matcher.groupCount();
                    String group1 = null;
                    String group2 = null;

                    // This pattern always has three groups, so this check is always true; a tagged
                    // match appends its prefix plain and its tagged text with the highlight color.
                    if (groupCount == 3) {
                        group1 = matcher.group(1);
                        group2 = matcher.group(2);

                        spanBuilder.append(group1);
                        CharacterStyle span = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.textColor_highlight));
                        spanBuilder.append(group2, span, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    spanBuilder.append(string);
                }
            }
        }
        if (Logger.DEBUG) {
            Logger.debug("doLyricString after: " + spanBuilder);
        }
        return spanBuilder;
    }
}
