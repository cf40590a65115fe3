package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.audio.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.audio.DownloadCallbackAdapter;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmuisc.SvCutMusicFragment;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class AudioAdapter extends BaseListAdapter<AudioEntity> {
    private Activity activity;
    private int sourceType;// 0 或 1，影响按钮文字与更多按钮的行为
    private int fromType;// 来源，取值见 From
    /**
     * Selected row per source, with -1 meaning none; setSelectedPosition clears all four first, so
     * at most one of them is ever set.
     */
    private int catalogPosition = -1;
    private int searchPosition = -1;
    private int hotPosition = -1;
    private int listenedPosition = -1;
    private boolean autoScrollEnabled = true; // 是否继续自动滚动到选中项
    private int pageIndex; // 页码
    private String sectionName; // 分类名称

    private AudioItemClickListener itemClickListener;
    /**
     * Despite its name this is the download manager that downloads and plays audio, runs
     * checkTopicAndSelect, requests recording, shows play and record errors and supplies the
     * minimum cut duration.
     */
    private RecordMaterialDownloadManager callback;

    /**
     * Must be set before audio rows bind in any source other than TOPICCOLLECT and DISTINGUISH,
     * because bindItem calls showRightView or hideRightView on it there; the click, auto-scroll
     * and record paths also use it.
     */
    private SwipeListView listView;

    // 本地媒体为空时的提示文案
    static String emptyHint = "没有发现本地音频/视频\n本地媒体支持mp3/m4a/mp4/mov格式";
    /**
     * Shown in the empty row instead of emptyHint when useHintPrimary is false.
     */
    static String storagePermissionHint = "示例视频请求存储空间权限用于保存下载视频及缓存视频。\n请在【设置-应用-示例视频-权限】中开启存储空间权限，以正常使用示例视频功能";
    /**
     * showHint decides whether the empty row's content is visible, and useHintPrimary picks
     * between the two hint texts.
     */
    private boolean showHint = false;
    private boolean useHintPrimary = true;

    /**
     * Applied only when the empty row's view is first inflated, so a value set later does not
     * reach an already recycled view; zero or less keeps the layout's own height.
     */
    private int emptyMinHeight;

    /**
     * Uses sourceType 0, which shows the more icon and the same-style or start-record button text.
     */
    public AudioAdapter(Activity activity, RecordMaterialDownloadManager callback) {
        this(activity, 0, callback);
    }

    public AudioAdapter(Activity activity, int sourceType, RecordMaterialDownloadManager callback) {
        super();
        this.activity = activity;
        this.sourceType = sourceType;
        // HOT is the default source, so hot-list auto-scroll to a same-style row applies until
        // setFromType changes it.
        this.fromType = From.HOT;
        this.callback = callback;
        // Paddings are converted from dp to pixels once here: 10dp left and 40dp right for the
        // info area.
        leftPadding = DisplayUtils.dip2px(activity, 10.0F);
        rightPadding = DisplayUtils.dip2px(activity, 40.0F);
        // A res: Uri pointing at a drawable resource id, used as the cover image of audio entries
        // in local media rows.
        placeholderUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.sv_ka_dian_empty))
                .build();
    }

    // 设置来源，并按来源调整右侧留白
    public void setFromType(int fromType) {
        this.fromType = fromType;
        // TOPICCOLLECT widens the right padding to 106dp and DISTINGUISH to 80dp; other sources
        // keep whatever value was last set, so switching from TOPICCOLLECT to SEARCH keeps 106dp
        // rather than returning to 40dp.
        if (this.fromType == From.TOPICCOLLECT) {
            rightPadding = DisplayUtils.dip2px(activity, 106.0F);
        } else if (this.fromType == From.DISTINGUISH) {
            rightPadding = DisplayUtils.dip2px(activity, 80.0F);
        }
    }

    public int getFromType() {
        return fromType;
    }

    public void updateHintState(boolean showHint, boolean useHintPrimary) {
        this.showHint = showHint;
        this.useHintPrimary = useHintPrimary;
        // Rebinding is needed because the empty row reads both flags in updateHint on every
        // getView.
        notifyDataSetChanged();
    }

    public void setEmptyMinHeight(int emptyMinHeight) {
        this.emptyMinHeight = emptyMinHeight;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setListView(SwipeListView listView) {
        this.listView = listView;
    }

    @Override
    public int getItemViewType(int position) {
        // For LOCAL_MEDIA the type depends on the data count, not the position: type 2 for the
        // single empty row, type 0 for every media row; all other sources give type 1.
        if (fromType == From.LOCAL_MEDIA) {
            if (super.getCount() == 0) {
                return 2;
            } else {
                return 0;
            }
        }

        return 1;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        Logger.debug("AudioAdapter", "getCount: " + count);
        // Adds the phantom empty-hint row: LOCAL_MEDIA with 0 items reports 1 and with 3 items
        // reports 3, while any other source with 0 items reports 0.
        if (count == 0 && fromType == From.LOCAL_MEDIA) {
            count += 1;
        }

        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 2) {
            // 本地媒体为空时的提示
            EmptyViewHolder holder;
            // A recycled view is reused only when its tag is an EmptyViewHolder; views from other
            // row shapes are dropped and a new one is inflated.
            if (convertView == null || convertView.getTag() == null || !EmptyViewHolder.class.isInstance(convertView.getTag())) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_ugc_meida_empty_item_layout, parent, false);
                if (emptyMinHeight > 0) {
                    convertView.setMinimumHeight(emptyMinHeight);
                }
                holder = new EmptyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EmptyViewHolder) convertView.getTag();
            }
            // The whole empty row forwards clicks to the listener set by setItemClickListener;
            // when none was set, null is passed and the row has no click handler.
            convertView.setOnClickListener(itemClickListener);
            holder.updateHint(showHint, useHintPrimary);
            return convertView;
        } else if (type == 0) {
            // 本地媒体列表项
            MediaViewHolder holder;
            if (convertView == null || convertView.getTag() == null || !MediaViewHolder.class.isInstance(convertView.getTag())) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_ugc_media_choice_adapter, parent, false);
                holder = new MediaViewHolder(convertView, placeholderUri);
                convertView.setTag(holder);
            } else {
                holder = (MediaViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // In local media mode each AudioEntity wraps the media entity that the row shows.
                holder.bindMedia(position, getItem(position).mUgcMediaEntity);
            }
            return convertView;
        } else {
            // 音频列表项
            AudioViewHolder holder;
            if (convertView == null || convertView.getTag() == null || !AudioViewHolder.class.isInstance(convertView.getTag())) {
                // Inflated without a parent, unlike the other two shapes, so the layout's root
                // layout params are not resolved against the list.
                convertView = LayoutInflater.from(activity).inflate(R.layout.fx_sv_audio_item, null);
                holder = new AudioViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AudioViewHolder) convertView.getTag();
            }
            final AudioEntity audioEntity = getItem(position);
            // A null item returns the recycled view unchanged, so it keeps showing the data it was
            // last bound with.
            if (audioEntity == null) {
                return convertView;
            }

            bindItem(holder, audioEntity, position);

            // 热门列表中自动选中并滚动到同款音频
            if (autoScrollEnabled && audioEntity.isSameStyle() && fromType == From.HOT && hotPosition == -1) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        setSelectedPosition(position);
                        listView.scrollToItem(position + listView.getHeaderViewsCount(), fromType);
                    }
                });
            }
            // Auto-scroll stops for good once the selected hot row is bound with a same-style
            // entity.
            if (fromType == From.HOT && hotPosition == position && audioEntity.isSameStyle() && autoScrollEnabled) {
                // 已完成一次自动滚动到当前同款位置，关闭后续自动滚动
                autoScrollEnabled = false;
            }
            // sourceType 0 shows the more icon; any other source type sets resource 0, which
            // leaves no image.
            int choiceId = sourceType == 0 ? R.drawable.dk_pub_list_icon_more_36x36_3x : 0;
            holder.moreIcon.setImageResource(choiceId);
            // sourceType 0 shows the same-style text for same-style entities and the start-record
            // text for others; every other source type shows the choice text.
            holder.choiceText.setText(sourceType == 0 ? (audioEntity.isSameStyle() ? activity.getString(R.string.fx_sv_same_style) : activity.getString(R.string.fx_sv_start_record)) : activity.getString(R.string.fx_sv_choice));
            return convertView;
        }
    }

    /**
     * Holds the views of one local media row and binds a media entity into them.
     */
    static class MediaViewHolder {
        /**
         * One hour in milliseconds (3,600,000); longer durations pass true as the second argument
         * of formatDuration.
         */
        public static int maxDurationMs = 60 * 60 * 1000;
        View itemView;
        Uri audioUri;
        SVFrescoImageView coverImage;
        TextView durationText;
        TextView titleText;
        View audioFlag;
        float cornerRadius;

        /**
         * audioUri is the adapter's placeholder resource Uri, used instead of a cover for audio
         * entries.
         */
        public MediaViewHolder(View itemView, Uri audioUri) {
            this.itemView = itemView;
            this.audioUri = audioUri;

            coverImage = (SVFrescoImageView) itemView.findViewById(R.id.sv_img_iv);
            durationText = (TextView) itemView.findViewById(R.id.sv_duration_tv);
            titleText = (TextView) itemView.findViewById(R.id.sv_title_tv);
            audioFlag = (View) itemView.findViewById(R.id.sv_ugc_audio_flag_iv);

            // The 4dp corner radius is converted once per holder and reused on every bind.
            cornerRadius = DisplayUtils.dip2px(itemView.getContext(), 4.0F);
        }

        public void bindMedia(int position, SvUgcMediaEntity ugcMediaEntity) {
            boolean isAudio = ugcMediaEntity.isAudio();
            audioFlag.setVisibility(isAudio ? View.VISIBLE : View.GONE);
            // Only audio entries show their name; video rows get an empty title.
            titleText.setText(isAudio ? ugcMediaEntity.mName : "");
            durationText.setText(DateTimeUtil.formatDuration(
                    ugcMediaEntity.mDuration, ugcMediaEntity.mDuration > maxDurationMs));
            Uri cover = ugcMediaEntity.getCoverUri();
            // Audio entries show the placeholder resource; other entries load their own cover Uri.
            Uri image = ugcMediaEntity.isAudio() ? audioUri : cover;
            ImageLoader.with(coverImage)
                    .load(image)
                    .placeholder(R.color.skin_cover)
                    .roundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                    .show();
        }
    }

    private Uri placeholderUri;

    /**
     * Holds the views of the single empty-hint row shown for LOCAL_MEDIA without data.
     */
    private static class EmptyViewHolder {
        View root;
        View refreshImage;
        TextView refreshText;

        public EmptyViewHolder(View root) {
            this.root = root;

            refreshImage = root.findViewById(R.id.fx_common_refresh_img);
            refreshText = root.findViewById(R.id.fx_common_refresh_text);
            // The initial text is overwritten by updateHint on every getView, so this only shows
            // before the first bind finishes.
            refreshText.setText(emptyHint);
        }

        public void updateHint(boolean showHint, boolean useHintPrimary) {
            // GONE hides the row's content, but the row itself still counts in getCount.
            root.setVisibility(showHint ? View.VISIBLE : View.GONE);
            refreshText.setText(useHintPrimary ? emptyHint : storagePermissionHint);
        }
    }

    /**
     * Pixel paddings of the info area; rightPadding is widened by setFromType and, for the
     * selected row, by the swipe view width.
     */
    private int leftPadding, rightPadding;

    /**
     * Replaces the play icon with the progress view while a download starts; called with 0 only
     * from the download onStart callback.
     */
    private void markPlaying(AudioViewHolder holder, int playPosition) {
        holder.playIcon.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.VISIBLE);
        holder.playPosition = playPosition;
    }

    private void showPlayIcon(AudioViewHolder holder) {
        if (holder == null) {
            return;
        }

        holder.playIcon.setVisibility(View.VISIBLE);
        holder.playIcon.setImageResource(R.drawable.dk_edit_icon_play);
        holder.progressView.setVisibility(View.GONE);
    }

    /**
     * Clearing all four fields first keeps only the current source's selection; -1 clears
     * everything, and sources without a field (LOCAL_MEDIA, TOPICCOLLECT, RECORD_DIRECT,
     * DISTINGUISH) only clear.
     */
    private void setSelectedPosition(int position) {
        // 先重置所有选中位置
        catalogPosition = -1;
        searchPosition = -1;
        hotPosition = -1;
        listenedPosition = -1;

        if (fromType == From.CATALOG) {
            catalogPosition = position;
        } else if (fromType == From.SEARCH) {
            searchPosition = position;
        } else if (fromType == From.HOT) {
            hotPosition = position;
        } else if (fromType == From.LISTENED) {
            listenedPosition = position;
        }
    }

    /**
     * Clears the selected row of every source, e.g. before a new search shows its results.
     */
    public void clearHighlight() {
        setSelectedPosition(-1);
        notifyDataSetChanged();
    }

    /**
     * Sources without a selection field return -1, which never equals a row position, so their
     * rows always take the unselected path in bindItem.
     */
    private int getSelectedPosition() {
        int position = -1;
        if (fromType == From.CATALOG) {
            position = catalogPosition;
        } else if (fromType == From.SEARCH) {
            position = searchPosition;
        } else if (fromType == From.HOT) {
            position = hotPosition;
        } else if (fromType == From.LISTENED) {
            position = listenedPosition;
        }

        return position;
    }

    /**
     * Identity used to match rows, clicks and the playing audio: hash is preferred, then the
     * filename hash; a null entity or two empty values give "".
     */
    private String getEntityKey(AudioEntity entity) {
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.hash)) {
                return entity.hash;
            } else if (!TextUtils.isEmpty(entity.getFilenameHash())) {
                return entity.getFilenameHash();
            }
        }

        return "";
    }

    /**
     * Finds each visible row by the plain view tag that bindItem sets to the entity key, then
     * reads the holder from the tag stored under the root layout id.
     */
    private void resetPlayingViews() {
        // 将可见项的播放图标恢复为初始状态
        if (listView == null) {
            return;
        }
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        AudioEntity audio;
        String audioHashValue;
        View itemView;
        AudioViewHolder holder;
        Object tag;
        for (int i = start; i <= end; ++i) {
            // The index i is used both as a list position and as an index into getData, and the
            // bound check keeps it inside getCount.
            if (i < getCount()) {
                audio = getData().get(i);
                audioHashValue = getEntityKey(audio);
                itemView = listView.findViewWithTag(audioHashValue);
                if (itemView != null) {
                    tag = itemView.getTag(R.id.fx_sv_audio_item_root_layout);
                    if (tag != null && tag instanceof AudioViewHolder) {
                        holder = (AudioViewHolder) tag;
                        if (holder != null) {
                            holder.playIcon.setVisibility(View.VISIBLE);
                            holder.playIcon.setImageResource(R.drawable.dk_edit_icon_play);
                            holder.progressView.setVisibility(View.GONE);
                        }

                    }
                }
            }
        }
    }

    /**
     * Only a row whose non-empty key equals the player's current audio key can show the stop icon,
     * and only while that audio is playing; every other case shows the play icon. All branches
     * reset playPosition to -1.
     */
    private void refreshPlayState(AudioViewHolder holder, AudioEntity showAudio) {
        AudioEntity playingAudio = AudioPlayer.getInstance().getCurrentAudio();

        String playingAudioHashValue = getEntityKey(playingAudio);
        String showAudioHashValue = getEntityKey(showAudio);
        if (!TextUtils.isEmpty(showAudioHashValue)
                && TextUtils.equals(showAudioHashValue, playingAudioHashValue)) {
            // playingAudio is not null here because getEntityKey returns "" for null and the
            // branch needs a matching non-empty key.
            if (playingAudio.isPlaying) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.drawable.dk_edit_icon_stop);
                holder.progressView.setVisibility(View.GONE);
                holder.playPosition = -1;
            } else {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.drawable.dk_edit_icon_play);
                holder.progressView.setVisibility(View.GONE);
                holder.playPosition = -1;
            }
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.dk_edit_icon_play);
            holder.progressView.setVisibility(View.GONE);
            holder.playPosition = -1;
        }
    }

    private void bindItem(final AudioViewHolder holder, final AudioEntity audioEntity, final int position) {
        // 设置swipe item的显示
        if (fromType == From.TOPICCOLLECT) {
            holder.infoView.setPadding(leftPadding, 0, rightPadding, 0);
            holder.recordText.setVisibility(View.VISIBLE); //选歌按钮显示
            holder.swipeItemView.setVisibility(View.GONE); //swipe布局隐藏
        } else if (fromType == From.DISTINGUISH) { //歌曲识别
            TextView recordText = holder.recordText;
            holder.infoView.setPadding(leftPadding, 0, rightPadding, 0);
            recordText.setVisibility(View.VISIBLE); //选歌按钮显示
            recordText.setText("确定");
            recordText.setMinEms(4);
            recordText.setMinHeight(DisplayUtils.dip2px(activity, 30.0F));
            recordText.setPadding(0, 0, 0, 0);
            holder.swipeItemView.setVisibility(View.GONE); //swipe布局隐藏
            holder.moreIcon.setVisibility(View.GONE); //更多按钮
            holder.fixedItemView.setVisibility(View.GONE);
        } else {
            holder.recordText.setVisibility(View.GONE); //选歌按钮隐藏
            holder.swipeItemView.setVisibility(View.VISIBLE);  //swipe布局显示
            // The selected row opens its swipe view and adds that view's width to the right
            // padding so the info text does not sit under it.
            if (getSelectedPosition() == position) {
                listView.showRightView(holder.rootView);
                holder.infoView.setPadding(leftPadding, 0, rightPadding + listView.getRightViewWidth(), 0);
            } else {
                listView.hideRightView(holder.rootView);
                holder.infoView.setPadding(leftPadding, 0, rightPadding, 0);
            }
        }

        // The holder is stored under the root layout id so resetPlayingViews can recover it, while
        // the plain tag set below holds the entity key.
        holder.rootView.setTag(R.id.fx_sv_audio_item_root_layout, holder);

        String hashValue = getEntityKey(audioEntity);

        // audio_type 3 is treated as a song, using song_name, nick_name, user_audio_duration and
        // img; any other type uses audio_name, author_name, duration and cover. For example,
        // nick_name "A" and user_audio_duration "03:20" give "A 03:20", and an empty nick gives "
        // 03:20" with a leading space.
        boolean isSong = audioEntity.audio_type == 3;
        String musicName, url_100x100;
        if (isSong) {
            musicName = audioEntity.song_name;
        } else {
            musicName = audioEntity.audio_name;
        }

        StringBuilder sb = new StringBuilder();
        if (isSong) {
            if (!TextUtils.isEmpty(audioEntity.nick_name)) {
                sb.append(audioEntity.nick_name);
            }
            if (!TextUtils.isEmpty(audioEntity.user_audio_duration)) {
                sb.append(" ");
                sb.append(audioEntity.user_audio_duration);
            }
        } else {
            if (!TextUtils.isEmpty(audioEntity.author_name)) {
                sb.append(audioEntity.author_name);
            }
            if (!TextUtils.isEmpty(audioEntity.duration)) {
                sb.append(" ");
                sb.append(audioEntity.duration);
            }
        }

        if (isSong) {
            url_100x100 = audioEntity.img;
        } else {
            url_100x100 = audioEntity.cover;
        }

        holder.rootView.setTag(hashValue);

        // The cover view's tag holds the URL of its last successfully loaded image, so the same
        // URL is not reloaded on rebind; a failed load sets the tag to null, so the next bind
        // tries again.
        String tag = (String) holder.coverView.getTag();
        if (TextUtils.isEmpty(tag) || !tag.equals(url_100x100)) {
            // 图片更新
            AppContext.getImageLoader().displayImageWithListener(url_100x100, holder.coverView, R.drawable.dk_pub_label_icon_defaultd_100x100, new EmptyImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // 加载完成才打上Tag
                    if (loadedImage != null) {
                        view.setTag(imageUri);
                    } else {
                        view.setTag(null);
                    }
                }
            });
        }
        holder.titleText.setText(musicName);
        holder.detailText.setText(sb.toString());

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key comes from the clicked view's tag and is matched case-insensitively
                // against either hash of each data entry, so a row whose entity has an empty key
                // ignores clicks.
                String audioHash = (String) v.getTag();
                if (TextUtils.isEmpty(audioHash)) {
                    return;
                }
                AudioEntity clickedAudio = null;
                for (AudioEntity audio : getData()) {
                    if (audioHash.equalsIgnoreCase(audio.hash) || audioHash.equalsIgnoreCase(audio.getFilenameHash())) {
                        clickedAudio = audio;
                        break;
                    }
                }

                if (clickedAudio == null) {
                    return;
                }

                // 恢复可见项的播放图标
                resetPlayingViews();

                // TOPICCOLLECT rows play without being selected or scrolled to.
                if (fromType != From.TOPICCOLLECT) {
                    // 选中该项
                    setSelectedPosition(position);
                    // 滚动到当前的item
                    listView.scrollToItem(position + listView.getHeaderViewsCount(), fromType);
                }
                // 判断当前播放的是否为该音频
                AudioEntity currentAudio = AudioPlayer.getInstance().getCurrentAudio();
                // Same key as the player's current audio: play is called on that audio with false,
                // and the icon is redrawn from its isPlaying flag. Because an empty key returned
                // earlier, a match here means currentAudio is not null.
                if (getEntityKey(currentAudio).equals(getEntityKey(audioEntity))) {
                    AudioPlayer.getInstance().play(currentAudio, false);
                    refreshPlayState(holder, audioEntity);
                    StatisticsReporter.onEvent(currentAudio.isPlaying ? "dk_audio_tab_music_play" : "dk_audio_tab_music_pause", fromType + "");
                    return;
                }

                // Any other audio is released before the new download, so only the clicked entry
                // goes on to play.
                AudioPlayer.getInstance().release();

                callback.downloadPlayAudio(clickedAudio, new AudioDownloadCallback() {

                    @Override
                    public void onStart() {
                        // 开始下载，图标变成进度圈
                        markPlaying(holder, 0);
                    }

                    @Override
                    public void onError(int errCode) {
                        showPlayIcon(holder);
                    }

                    @Override
                    public void onProgress(final AudioEntity audio, int status, int errCode) {
                        // Status 1 plays the audio unless the activity is finishing. Status 4 only
                        // restores the play icon. Any other status also restores the icon and
                        // passes the status and error code to showPlayError.
                        if (status == 1) {
                            if (!activity.isFinishing()) {
                                // The bound entity is played, not the audio passed to this
                                // callback, and the event name is chosen from its isPlaying flag
                                // after play.
                                AudioPlayer.getInstance().play(audioEntity, true);
                                boolean isPlaying = audioEntity.isPlaying;
                                refreshPlayState(holder, audioEntity);
                                StatisticsReporter.onEvent(isPlaying ? "dk_audio_tab_music_play" : "dk_audio_tab_music_pause");
                            }
                        } else if (status == 4) {
                            showPlayIcon(holder);
                        } else {
                            // 下载或发生错误
                            showPlayIcon(holder);
                            if (callback != null) {
                                callback.showPlayError(activity, status, errCode);
                            }
                        }

                    }
                });
            }
        });
        // The choice button marks the entity as a replacement audio and, once checkTopicAndSelect
        // reports status 1, requests recording; any other status shows the record error.
        holder.choiceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LoginChecker.checkLogin()) {
                    return;
                } else {
                    audioEntity.fromReplaceAudio = true;
                    callback.checkTopicAndSelect(activity, audioEntity, new DownloadCallbackAdapter() {
                        @Override
                        public void onStart() {
                            showPlayIcon(holder);
                        }

                        @Override
                        public void onProgress(AudioEntity entity, int status, int errCode) {
                            if (status == 1) {
                                if (callback != null) {
                                    callback.requestRecord(activity, entity);
                                }
                            } else {
                                // 下载或发生错误
                                if (callback != null) {
                                    callback.showRecordError(activity, status, errCode, null);
                                }
                            }
                        }
                    });
                }
                // Reached only when checkLogin succeeded: the record event is sent for sourceType
                // 0 with entities that are not same style, with fromType as its parameter.
                if (sourceType == 0 && !audioEntity.isSameStyle()) {
                    StatisticsReporter.onEvent("dk_audio_tab_music_record", fromType + "");
                }
                if (fromType == From.SEARCH) {
                    StatisticsReporter.onEvent("dk_audio_tab_search_used");
                }
            }
        });

        // In DISTINGUISH mode the record button acts as a confirm and forwards to the list's item
        // click listener; elsewhere it selects the audio with fromReplaceAudio false.
        holder.recordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                if (fromType == From.DISTINGUISH) {
                    AdapterView.OnItemClickListener onItemClickListener = listView.getOnItemClickListener();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(listView, v, position, getItemId(position));
                    }
                } else {
                    audioEntity.fromReplaceAudio = false;
                    callback.checkTopicAndSelect(activity, audioEntity, new DownloadCallbackAdapter() {
                        @Override
                        public void onStart() {
                            showPlayIcon(holder);
                        }

                        @Override
                        public void onProgress(AudioEntity entity, int status, int errCode) {
                            if (status == 1) {
                                if (callback != null) {
                                    if (entity != null) {
                                        // On success the entity is marked as a beat-point
                                        // selection with h5Source "4" before recording is
                                        // requested.
                                        entity.isBeatPointTab = true;
                                        entity.h5Source = "4";
                                    }
                                    callback.requestRecord(activity, entity);
                                }
                            } else {
                                // 下载或发生错误
                                if (callback != null) {
                                    callback.showRecordError(activity, status, errCode, null);
                                }
                            }
                        }
                    });
                }
            }
        });

        // After login, sourceType 0 opens the audio collection screen with 1, sourceType 1
        // downloads and then opens the music cut screen with the manager's minimum duration, and
        // any other value does nothing.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LoginChecker.checkLogin()) {
                    return;
                } else {
                    if (sourceType == 0) {
                        ActivityHelper.openAudioCollection(activity, audioEntity, 1);
                    } else if (sourceType == 1) {
                        callback.checkTopicAndSelect(activity, audioEntity, new DownloadCallbackAdapter() {
                            @Override
                            public void onStart() {
                                showPlayIcon(holder);
                            }

                            @Override
                            public void onProgress(AudioEntity entity, int status, int errCode) {
                                if (status == 1) {
                                    SvCutMusicFragment.openCutMusic(activity, entity, callback.getMinDuration());
                                } else {
                                    // 下载或发生错误
                                    if (callback != null) {
                                        callback.showRecordError(activity, status, errCode, null);
                                    }
                                }
                            }
                        });
                    }

                }
            }
        });

        // Hidden for every row after the source-specific setup, which in DISTINGUISH has already
        // hidden it.
        if (holder.fixedItemView != null) {
            holder.fixedItemView.setVisibility(View.GONE);
        }
        // Runs last so a recycled row always shows the play state of its own entity, not of the
        // one it held before.
        refreshPlayState(holder, audioEntity);
    }

    public void setItemClickListener(AudioItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Adds nothing to OnClickListener; it is the listener attached to the empty-hint row.
     */
    public interface AudioItemClickListener extends View.OnClickListener {
    }

    public static class AudioViewHolder {
        View rootView;
        public ImageView coverView;
        public ImageView playIcon;
        public View progressView;
        public TextView detailText;
        public TextView choiceText, recordText;
        public ImageView moreIcon;
        /**
         * Set to 0 while a download is starting and reset to -1 whenever refreshPlayState redraws
         * the row.
         */
        public int playPosition; // 加载音频显示进度圈的位置
        public View infoView, swipeItemView, fixedItemView;
        public TextView titleText;

        public AudioViewHolder(View itemView) {
            rootView = itemView.findViewById(R.id.fx_sv_audio_item_root_layout);
            coverView = (ImageView) itemView.findViewById(R.id.fx_sv_audio_cover);
            playIcon = (ImageView) itemView.findViewById(R.id.fx_sv_audio_player_img);
            progressView = itemView.findViewById(R.id.fx_sv_audio_player_progress);
            titleText = (TextView) itemView.findViewById(R.id.fx_sv_restrict_item);
            detailText = (TextView) itemView.findViewById(R.id.fx_sv_audio_detail);
            choiceText = (TextView) itemView.findViewById(R.id.fx_sv_audio_choice_tv);
            moreIcon = (ImageView) itemView.findViewById(R.id.fx_sv_audio_more);
            infoView = itemView.findViewById(R.id.fx_sv_audio_info);
            fixedItemView = itemView.findViewById(R.id.fx_sv_fix_item);
            recordText = (TextView) itemView.findViewById(R.id.fx_sv_audio_record_tv);
            swipeItemView = itemView.findViewById(R.id.fx_id_list_swipe_item);
        }
    }

    /**
     * Only groups the source constants used for fromType; with source retention nothing checks the
     * values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface From {
        int CATALOG = 1, SEARCH = 2, HOT = 3, LISTENED = 4, TOPICCOLLECT = 5, LOCAL_MEDIA = 6, RECORD_DIRECT = 7, DISTINGUISH = 8;
    }

    /**
     * Stores the section title and replaces the list data; replaceSectionData does the same steps.
     */
    public void setSectionData(String title, List<AudioEntity> list) {
        sectionName = title;
        setData(list);
    }

    public void replaceSectionData(String title, List<AudioEntity> list) {
        sectionName = title;
        setData(list);
    }

    @Override
    public void reset() {
        // Delegates to the base adapter, leaving the source, selections and hint flags as they
        // are.
        super.reset();
    }
}
