/*
 * beginAction asks LocalVideoLoader to load the list, and onLogicCallback with action 32500 puts
 * the result into the grid; any other result shows the empty view. A tap runs onVideoPicked, which
 * rejects short videos. The file work then runs on a background thread behind a progress dialog.
 * It comes back through DialogHelper.mainHandler to either return a result or open the post page,
 * and then finish. The working flag keeps a second pick from starting while one is running.
 */
package com.zaltatro.moe.videoupload.localvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.ui.SendVideoPostActivity;
import com.zaltatro.moe.videoupload.eidtvideo.view.LoadingProgressDialog;
import com.zaltatro.moe.videoupload.util.AppConfigManager;
import com.zaltatro.moe.videoupload.util.ContextHolder;
import com.zaltatro.moe.videoupload.util.DialogHelper;
import com.zaltatro.moe.videoupload.util.FolderManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Grid of the local mp4 videos (LocalVideoLoader). A picked video that is long enough is copied
 * to FolderManager's cut-out video and the video post page opens on it; with the extra "from" 2
 * (VideoChooser of the H5 editor) the video and a cover frame go back as the result instead.
 */
public class LocalVideoListActivity extends SingBaseCompatActivity {

    /** Extra "from" value of a pick whose result goes back to the caller. */
    private static final int FROM_PICKER = 2;

    private final ArrayList<LocalVideoEntity> videos = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LocalVideoAdapter adapter;
    private int from;
    private boolean working;

    @Override
    protected BaseLogic creatLogic() {
        return new LocalVideoLoader(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        // Without the extra, from is 0, so a pick goes to the post page.
        from = intent.getIntExtra("from", 0);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_local_video_list;
    }

    @Override
    protected void initClass() {
        // Sets up the shared application context that the videoupload utilities read through
        // ContextHolder.
        ContextHolder.init(getApplicationContext());
        // The grid uses the full screen width.
        LocalVideoLayout.width = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void findViews() {
        initTitleBar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    @Override
    protected void initViews() {
        titleText.setText("本地视频");
        helpButton.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(this, LocalVideoLayout.SPAN_COUNT));
        // The adapter shares the videos list, so the clear and addAll in onLogicCallback followed
        // by notifyDataSetChanged refresh the grid in place.
        adapter = new LocalVideoAdapter(this, videos);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void addListeners() {
        adapter.setItemClickListener(new LocalVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A stale position outside the list is ignored.
                if (position >= 0 && position < videos.size()) {
                    onVideoPicked(videos.get(position));
                }
            }
        });
    }

    @Override
    protected void beginAction() {
        ((LocalVideoLoader) logic).startLoading();
    }

    @Override
    public void onLogicCallback(UIGeter geter, int action) {
        // Results that arrive after the activity has begun finishing are dropped.
        if (isFinishing()) {
            return;
        }
        // Any other action, or a result that is not a list, shows the empty view and leaves the
        // current list as it is.
        if (action == 32500 && geter.getReturnObject() instanceof ArrayList) {
            videos.clear();
            videos.addAll((ArrayList<LocalVideoEntity>) geter.getReturnObject());
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onVideoPicked(final LocalVideoEntity video) {
        // Taps made while a pick is being processed are ignored.
        if (working) {
            return;
        }
        int minLength = AppConfigManager.getInstance().getPostVideoMinLength();
        // Both values are in milliseconds. Example: a minimum of 3000 shows "3" in the toast and
        // rejects a 2500ms video; the seconds are divided as integers, so 3500 would show 3.
        if (video.duration < minLength) {
            showToast(String.format("请选择%d秒以上的视频", minLength / 1000));
            return;
        }
        // Set before the thread starts, so a tap in between is already blocked.
        working = true;
        final LoadingProgressDialog dialog = DialogHelper.showProgressDialog(this, "正在处理");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent result = new Intent();
                boolean done;
                // The picker gets the original path, the duration as a long, the size and a cover;
                // nothing is copied.
                if (from == FROM_PICKER) {
                    result.putExtra("VIDEO_PATH", video.path);
                    result.putExtra("VIDEO_TIME", (long) video.duration);
                    result.putExtra("VIDEO_SIZE", video.size);
                    done = putCover(video, result);
                } else {
                    // The file is copied into the cut-out video path; the post page intent below
                    // carries only KEY_IS_VIDEO.
                    done = copy(new File(video.path), new File(FolderManager.getManager().getCutOutVideo()));
                }
                final boolean ok = done;
                DialogHelper.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset first, so the flag is cleared on every outcome.
                        working = false;
                        if (isFinishing()) {
                            return;
                        }
                        dialog.dismiss();
                        if (!ok) {
                            showToast("视频读取失败，请重试");
                        } else if (from == FROM_PICKER) {
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            Intent intent = new Intent(LocalVideoListActivity.this, SendVideoPostActivity.class);
                            intent.putExtra(SendVideoPostActivity.KEY_IS_VIDEO, true);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        }, "LocalVideoPick").start();
    }

    /** Puts THUMB_PATH (a frame saved as JPEG) and THUMB_SIZE ("width x height") into result. */
    private static boolean putCover(LocalVideoEntity video, Intent result) {
        // Takes a MINI_KIND frame; a null result means no cover and the pick fails.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return false;
        }
        // Records the frame size before it is recycled. Example: a 512 by 384 frame gives
        // "512x384".
        String size = frame.getWidth() + "x" + frame.getHeight();
        // The file is named by MediaStore id, so picking the same video again overwrites its
        // cover.
        File cover = FolderManager.getManager().getCacheImageFile("local_video_cover_" + video.id + ".jpg");
        try (OutputStream out = new FileOutputStream(cover)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            // The frame is recycled on both the success and the failure path.
            frame.recycle();
        }
        result.putExtra("THUMB_PATH", cover.getAbsolutePath());
        result.putExtra("THUMB_SIZE", size);
        return true;
    }

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read returns -1 at the end of the file, which ends the loop; each pass moves up to
            // 64KB.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy returns false, and the caller then shows the retry toast.
            return false;
        }
    }
}
