/*
 * Lets the user pick one image from the device's media store, shown newest first in a three-column
 * grid, or take a new one with the camera, and hands the choice back to the calling screen. The
 * static factories put boolean flags for multi-choice and cropping into the launch intent, plus
 * either crop options or a camera save path. onCreate reads them only after confirming storage
 * read permission. A CursorLoader lists JPEG and PNG images at least 200 pixels on each side;
 * loadPhotos turns the rows into adapter items, and the adapter calls back onPhotoSelect or
 * onCameraSelect. Every successful path ends in handleResult, which sets a result code and
 * finishes.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoSelectAdapter;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.MediaPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机图片选择
 */
public class PhotoSelectActivity extends BaseUIActivity implements LoaderManager
        .LoaderCallbacks, PhotoSelectAdapter.PhotoSelectListener {

    /**
     * Result-intent keys filled only for uncropped gallery picks: the byte size and the max side
     * value that the adapter passes to onPhotoSelect.
     */
    public static final String KEY_SELECT_SIZE = "key_select_size";
    public static final String KEY_SELECT_MAX_SIDE = "key_select_max_side";
    /**
     * Result-intent key for a file path: resolved from the content URI for gallery picks, or the
     * camera file path for captured photos.
     */
    public static final String EXTRA_SELECTION_PATH = "EXTRA_SELECTION_PATH";
    /**
     * 单次请求代码
     */
    public static final int REQUEST_PHOTO = 16;

    /**
     * Result code used when the crop activity returns OK; the crop activity's own data intent is
     * passed to the caller unchanged.
     */
    public static final int RESULT_CROP = 17;
    /**
     * 相机，不裁剪结果
     */
    public static final int RESULT_NO_CROP_FROM_CAMERA = 18;

    /**
     * 从手机相册选，不裁剪结果
     */
    public static final int RESULT_NO_CROP_FROM_PHOTOLIB = 19;

    /**
     * Columns read back by loadPhotos; the rows are also filtered on WIDTH and HEIGHT in
     * onCreateLoader.
     */
    private static final String[] PROJECTION_COLUMNS = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};

    /**
     * Bound in order to the two MIME_TYPE placeholders of the loader's selection.
     */
    private static final String[] MIME_TYPES = {"image/jpeg", "image/png"};

    private RecyclerView photoList;

    private Button confirmButton;

    private PhotoSelectAdapter adapter;

    private boolean multiChoose;
    private boolean needCrop;
    private TakingUserImageUtil.CropOptions cropOptions;
    /**
     * readIntentExtras overwrites this with null when no camera path was passed; every reader uses
     * TextUtils.isEmpty, so null and "" both mean the TakingUserImageUtil default path.
     */
    private String cameraSavePath = "";

    /**
     * Launch intent for picking without cropping; no camera path is set, so camera shots go to
     * TakingUserImageUtil's default location.
     */
    public static Intent makeIntentNoCrop(Context context, boolean multiChoose) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", multiChoose);
        intent.putExtra("need_corp", false);
        return intent;
    }

    /**
     * Single-choice, no-crop launch whose camera shots are written to the given path, which is
     * also the path returned in EXTRA_SELECTION_PATH.
     */
    public static Intent makeIntentNoCrop(Context context, String cameraSavePath) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", false);
        intent.putExtra("need_corp", false);
        intent.putExtra("camera_save_path", cameraSavePath);
        return intent;
    }

    /**
     * Crop-enabled launch; the options are read back with getParcelableExtra and handed to
     * createCropIntent for every crop started here.
     */
    public static Intent makeIntentWithCrop(Context context, boolean multiChoose, TakingUserImageUtil.CropOptions cropOptions) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", multiChoose);
        intent.putExtra("need_corp", true);
        intent.putExtra("crop_options", cropOptions);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_photo_select_activity);
        // finish() does not leave onCreate, so return at once to skip the extras, views and loader
        // below.
        if (!DeviceUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();
            ToastUtils.showToastWithDuration(AppContext.getContext(), "读写手机存储权限没有开启，请到系统设置开启权限", Toast.LENGTH_SHORT);
            return;
        }
        // Extras must be read before initViews, because the adapter and the confirm bar depend on
        // multiChoose and needCrop.
        readIntentExtras();
        initViews();
        // Loader id 0 with this activity as callbacks; onCreateLoader does not look at the id.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Flags default to false when absent, and a missing crop_options extra leaves cropOptions
     * null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        multiChoose = intent.getBooleanExtra("multi_choose", false);
        needCrop = intent.getBooleanExtra("need_corp", false);
        cropOptions = intent.getParcelableExtra("crop_options");
        cameraSavePath = intent.getStringExtra("camera_save_path");
    }

    private void initViews() {
        photoList = (RecyclerView) findView(R.id.photo_list);
        FixGridLayoutManager fixGridLayoutManager = new FixGridLayoutManager(this, 3, StaggeredGridLayoutManager.VERTICAL, false);
        fixGridLayoutManager.setDebugTag("PhotoSelectActivity");
        photoList.setLayoutManager(fixGridLayoutManager);
        adapter = new PhotoSelectAdapter(this, multiChoose, needCrop);
        adapter.setOnPhotoSelectListener(this);
        photoList.setAdapter(adapter);
        // The confirm bar is only shown in multi-choice mode; otherwise confirmButton stays null.
        if (multiChoose) {
            findViewById(R.id.select_confirm_layout).setVisibility(View.VISIBLE);
            confirmButton = (Button) findViewById(R.id.select_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * The first Runnable runs once camera permission is granted, and the second, run on denial,
     * does nothing. The camera is started with the same path rule that onActivityResult later uses
     * to find the captured file. If no activity can take the picture, ActivityNotFoundException is
     * caught and a toast is shown, and the grid stays open.
     */
    @Override
    public void onCameraSelect() {
        ShortVideoPermissionHelper.requestCameraPermission(this, getString(R.string.permission_denied_camera_sv_feedback),
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (TextUtils.isEmpty(cameraSavePath)) {
                                TakingUserImageUtil.takePhoto(PhotoSelectActivity.this, needCrop);
                            } else {
                                TakingUserImageUtil.takePhotoToPath(PhotoSelectActivity.this, needCrop, false, cameraSavePath);
                            }
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showToast(PhotoSelectActivity.this, "相机启动失败，稍后重试，或检测SD卡是否可用");
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
    }

    /**
     * A null uri is ignored. With cropping, the chosen image goes to the crop activity under
     * request code 13, and the result arrives in onActivityResult. Without cropping, the URI, its
     * resolved file path, the size and the max side are returned at once with
     * RESULT_NO_CROP_FROM_PHOTOLIB.
     */
    @Override
    public void onPhotoSelect(Uri uri, long size, int maxSide) {
        if (uri == null) {
            return;
        }
        if (needCrop) {
            Intent intent = TakingUserImageUtil.createCropIntent(this, cropOptions);
            intent.setData(uri);
            startActivityForResult(intent, 13);
        } else {
            Intent intent = new Intent();
            intent.setData(uri);
            intent.putExtra(EXTRA_SELECTION_PATH, MediaPathResolver.resolvePath(AppContext.getContext(), uri));
            intent.putExtra(KEY_SELECT_SIZE, size);
            intent.putExtra(KEY_SELECT_MAX_SIDE, maxSide);
            handleResult(intent, RESULT_NO_CROP_FROM_PHOTOLIB);
        }
    }

    public void onPhotosSelect(List<String> path) {
    }

    /**
     * Only RESULT_OK is handled; a cancelled camera or crop leaves this screen open on the grid.
     * takenPhotoPath follows the same rule as onCameraSelect, so it names the file the camera was
     * told to write.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String takenPhotoPath;
            if (TextUtils.isEmpty(cameraSavePath)) {
                takenPhotoPath = TakingUserImageUtil.cameraPhotoPath;
            } else {
                takenPhotoPath = cameraSavePath;
            }
            switch (requestCode) {
                // Result of a crop started by onPhotoSelect or by case 12 below.
                case 13:
                    handleResult(data, RESULT_CROP);
                    break;
                // Continues only if TakingUserImageUtil still flags a capture in progress and the
                // file exists. The file is wrapped in a shareable URI and sent to crop under code
                // 13. The flag is then cleared, so another code 12 result does nothing until the
                // flag is set again.
                case 12:
                    if (TakingUserImageUtil.isTakingPhoto(this) && FileUtils.exists(takenPhotoPath)) {
                        Intent cropIntent = TakingUserImageUtil.createCropIntent(getActivity(), cropOptions);
                        cropIntent.setData(PermissionManager.getUriForFile(AppContext.getContext(), new File(takenPhotoPath)));
                        cropIntent.putExtra(EXTRA_SELECTION_PATH, takenPhotoPath);
                        startActivityForResult(cropIntent, 13);
                        TakingUserImageUtil.setTakingPhoto(this, false);
                    }
                    break;
                // Returns the captured file without cropping, as a URI plus its plain path;
                // request codes not listed here are ignored.
                case 15:
                    Intent intent = new Intent();
                    intent.setData(PermissionManager.getUriForFile(AppContext.getContext(), new File(takenPhotoPath)));
                    intent.putExtra(EXTRA_SELECTION_PATH, takenPhotoPath);
                    handleResult(intent, RESULT_NO_CROP_FROM_CAMERA);
                    break;
            }
        }
    }

    /**
     * Ends the screen: the caller receives resultCode as one of RESULT_CROP,
     * RESULT_NO_CROP_FROM_CAMERA or RESULT_NO_CROP_FROM_PHOTOLIB, together with data.
     */
    public void handleResult(Intent data, int resultCode) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The selection reads "(mime_type=? OR mime_type=?) AND width >= 200 AND height >= 200",
        // sorted by most recently modified first. For example, a 199x800 PNG is left out, while a
        // 200x200 JPEG is listed.
        return new CursorLoader(this, uri, PROJECTION_COLUMNS, "(" + MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=?) AND " + MediaStore.Images.Media.WIDTH + " >= 200 AND " + MediaStore.Images.Media.HEIGHT + " >= 200", MIME_TYPES, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Callbacks use raw Loader types, so the result is checked to be a Cursor before it is
        // cast.
        if (data != null && data instanceof Cursor) {
            loadPhotos((Cursor) data);
        }
    }

    /**
     * Nothing to release: the adapter holds copied PhotoItems, not the cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Copies each row into a PhotoItem. The cursor stays owned by the loader and is not closed
     * here.
     */
    private void loadPhotos(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        List<PhotoSelectAdapter.PhotoItem> photos = new ArrayList<>();
        // Rewinds before the first row, so a cursor that is delivered again is still read from its
        // start.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long photoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
            int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            PhotoSelectAdapter.PhotoItem photoItem = new PhotoSelectAdapter.PhotoItem();
            // Builds the content URI from the row id; for example, id 42 becomes
            // EXTERNAL_CONTENT_URI with "/42" appended.
            photoItem.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
            photoItem.size = size;
            photoItem.width = width;
            photoItem.height = height;
            photos.add(photoItem);
        }
        // An empty query result leaves whatever list the adapter already shows.
        if (adapter != null && !photos.isEmpty()) {
            adapter.setPhotos(photos);
        }
    }
}
