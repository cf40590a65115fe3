/*
 * List holder for a video post that shows the first video's cover, sized by orientation, and its
 * duration. The constructor computes the landscape and portrait cover sizes once from the screen
 * width and fixed dp values, and bindItem chooses one of them for each post. A tap on the cover
 * passes three early-return guards (the recycled-post tip, canOperate and
 * PostEventUtils.postIfFromCn) before a click is reported and VideoListActivityV2 opens with the
 * post.
 */
package com.zaltatro.moe.community.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.utils.PostEventUtils;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.video.ui.VideoListActivityV2;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class VideoPostVH extends BasePostVH {

  private FrescoDraweeView coverView;
  private View coverContainer;
  private TextView durationView;
  private int coverWidth;
  private int coverHeight;
  private int portraitWidth;
  private int portraitHeight;

  public VideoPostVH(View root, PostChangeListener listener, String fromPage, SourcePath sourcePath) {
    super(root, sourcePath);
    setListener(listener);
    setFromPage(fromPage);
    // Screen width minus a 16 dp margin on each side; shifting left by one doubles the margin. On
    // a 1080 px screen where 16 dp is 48 px, this gives 1080 − 96 = 984.
    coverWidth = (ScreenUtils.getScreenWidth(getContext()) - ( DimenUtils.dpToPx(getContext(), 16f) << 1));
    // Keeps a 343 : 197.5 ratio: 984 × 197.5 / 343 ≈ 566.6, which the int cast truncates to 566.
    coverHeight = (int) (coverWidth * 197.5f / 343f);
    // Portrait covers use a fixed 170 × 221 dp, whatever the screen width.
    portraitHeight = DimenUtils.dpToPx(getContext(), 221f);
    portraitWidth = DimenUtils.dpToPx(getContext(), 170f);
  }

  @Override
  protected void findViews(View root) {
    super.findViews(root);
    coverContainer = root.findViewById(R.id.cover_container);
    coverView = root.findViewById(R.id.cmy_video_cover);
    durationView = root.findViewById(R.id.tv_video_duration);
  }

  @Override
  protected void initViews() {
    super.initViews();
    coverContainer.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        // The guards run in order, and the first one that returns true stops the tap with no
        // report and no navigation.
        if (data.isRecyclePostTips(getContext())) {
          return;
        }

        if (!canOperate()) {
          return;
        }

        if (PostEventUtils.postIfFromCn(fromPage, data)) {
          return;
        }

        ShareTracker.reportTzClick("2", String.valueOf(data.getPost_id()));
        VideoListActivityV2.start(getContext(), data);
      }
    });
  }

  @Override
  protected void bindItem(int position) {
    super.bindItem(position);
    photosView.setVisibility(View.GONE);
    // With no first video this returns after hiding photos and the cover container.
    Post.VideoEntity firstVideo = data != null ? data.getFirstVideo() : null;
    if (firstVideo == null) {
      coverContainer.setVisibility(View.GONE);
      return;
    }
    coverContainer.setVisibility(View.VISIBLE);
    int[] coverSize = firstVideo.getVideoSize();
    int width;
    int height;
    // The portrait size is used when index 0 of getVideoSize is not greater than index 1, so equal
    // values also get it.
    if (coverSize[0] <= coverSize[1]) {
      width = portraitWidth;
      height = portraitHeight;
    } else {
      width = coverWidth;
      height = coverHeight;
    }

    // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, which halves the
    // decoded cover's memory.
    coverView.setImageUrlWithSizeAndConfig(firstVideo.getCover_url(), width, height, Bitmap.Config.RGB_565);

    // The length of the first video is formatted by TimeUtils.formatDuration for the duration
    // label.
    durationView.setText(TimeUtils.formatDuration(firstVideo.getLen()));
  }
}
