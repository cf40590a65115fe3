/*
 * Full-screen picker that lets the user choose one or more local images or take a photo, then
 * returns the paths to the caller or forwards them to ImageMusicActivity. getCreateData reads the
 * intent extras: selection mode, maximum count (stored in the static ImageChoiceConfig.max_num),
 * minimum count, and the caller tag in from, which later picks the exit path. Once storage
 * permission is granted, loadImages scans folders on a worker thread through ImageFolderScanner
 * and shows the aggregate folder in a three-column grid, with a popup to switch folders.
 * confirmSelection copies the selected paths into the static list in ImageUtils, and
 * toImageMusicActivity or toFinish consumes that list.
 */
package com.zaltatro.moe.activity.choiceimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.common.permissions.PermissionConstants;
import com.zaltatro.common.permissions.PermissionUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.choiceimage.adapter.FolderAdapter;
import com.zaltatro.moe.activity.choiceimage.adapter.ImageGridAdapter;
import com.zaltatro.moe.activity.choiceimage.entity.MusicImgConfigEntity;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.widget.MoeRadioButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageGridChoiceActivity extends SingBaseCompatActivity implements View.OnClickListener {
    //本地图片选择（音乐配图）
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_IMG = 99;
    //音乐配图处理
    public static final int ACTIVITY_REQUEST_CODE_MUSIC_IMG = 100;

    //音乐配图会使用到 如果是music_img 需要一个配置参数
    private MusicImgConfigEntity mMusicImgConfigEntity;

    public static final String MULTI_SELECT = "MULTI_SELECT";

    //传入需要上传图片的最大数值
    public static final String UPLOAD_IMG_SIZE = "UPLOAD_IMG_SIZE";
    public static final String TIPS = "UPLOAD_IMG_TIPS";
    public static final String UPLOAD_MIN_IMG_SIZE = "UPLOAD_MIN_IMG_SIZE";
    public static final String RESULT_IMG_PATH = "RESULT_IMG_PATH";

    //标识请求进来的地方 通过标识不同处理逻辑也不同
    public static final String FROM = "from";

    public static final String FROM_PLAN_TRAIN_ID = "FROM_PLAN_TRAIN_ID";

    //音乐配图 选择后跳转到配图界面
    public static final String FROM_SEND_POST_PICS = "FROM_SEND_POST_PICS";

    public static final String FROM_PLAN_RETURN_PICS = "FROM_PLAN_RETURN_PICS";
    //是否选择长图选项
    public static final String CHOOSE_IGM_IS_LONG = "CHOOSE_IGM_IS_LONG";
    //评论区使用标识
    public static final String FROM_COMMENT = "FROM_COMMENT";

    public static final String FROM_NULL = "FROM_NULL";


    /**
     * Minimum number of paths toFinish accepts, read from UPLOAD_MIN_IMG_SIZE and 0 by default.
     */
    public int MIN;

    private LinearLayout photosLayout;
    private TextView titleTextView;
    private ImageView arrowImage;
    private RecyclerView gridRecyclerView;
    private TextView sureTextView;
    private View nullView;
    private RelativeLayout topLayout;
    private View tipsLayout;
    private TextView imgSelectTips;
    private MoeRadioButton longImageCheck;
    private String tipsText = "前3张将作为封面";

    private View loadingView;

    private ImageFolderPopupWindow folderPopup = null;
    private ListView photoListView;
    private ImageGridAdapter gridAdapter;
    private Animation rotateAnimation = null;
    private List<ImageFolder> folders = new ArrayList<>();
    private FolderAdapter folderAdapter = null;
    private ImageFolderScanner imageScanner;
    /**
     * Handed to ImageGridAdapter at construction; addCameraImage inserts into this same list.
     */
    private List<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Set by camera() before the capture intent starts and read back in onActivityResult for
     * request code 261.
     */
    public String cameraImgPath = "";
    public boolean isMultiselect = true;
    /**
     * Caller tag. FROM_SEND_POST_PICS routes the result through ImageMusicActivity;
     * FROM_PLAN_RETURN_PICS shows the tips bar and returns the long-image flag.
     */
    public String from = FROM_NULL;


    @Override
    protected BaseLogic creatLogic() {
        return getLogic();
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int what) {
    }

    @Override
    protected void getCreateData(Intent intent) {
        // Without extras the picker stays multi-select, with a maximum of 15, a minimum of 0 and
        // from set to FROM_NULL.
        if (intent != null && intent.getExtras() != null) {
            isMultiselect = intent.getExtras().getBoolean(MULTI_SELECT, true);
            mMusicImgConfigEntity = (MusicImgConfigEntity) intent.getExtras().getSerializable("KEY_ImgConfigInfos");
            setMaxCount(intent.getExtras().getInt(UPLOAD_IMG_SIZE, 15));
            MIN = intent.getExtras().getInt(UPLOAD_MIN_IMG_SIZE, 0);
            from = intent.getExtras().getString(FROM, FROM_NULL);
            tipsText = intent.getExtras().getString(TIPS, "前3张将作为封面");
        } else {
            setMaxCount(15);
        }
    }

    /**
     * The limit lives in a static field, so it is shared by every picker instance and stays set
     * after this one finishes; the camera listener, confirmSelection and onActivityResult all read
     * it.
     */
    private void setMaxCount(int maxCount) {
        ImageChoiceConfig.max_num = maxCount;
    }

    @Override
    protected void initClass() {
        imageScanner = new ImageFolderScanner();
        imageScanner.setContext(this);
        folders = new ArrayList<>();
    }

    /**
     * Asks the system media scanner to index the photo just taken, so later MediaStore queries
     * include it. Nothing is sent when no path was recorded or the file is missing, and a failed
     * broadcast is printed only in debug builds.
     */
    private void notifyMediaScanner() {
        if (TextUtils.isEmpty(cameraImgPath)) {
            return;
        }
        if (new File(cameraImgPath).exists()) {
            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + cameraImgPath)));
            } catch (Exception e) {
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.layout_image_grid_choice;
    }

    @Override
    protected void findViews() {
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        tipsLayout = findViewById(R.id.tips_layout);
        imgSelectTips = (TextView) findViewById(R.id.img_select_tips);
        longImageCheck = (MoeRadioButton) findViewById(R.id.long_img_check);
        photosLayout = (LinearLayout) findViewById(R.id.photos_layout);
        titleTextView = (TextView) findViewById(R.id.top_title_tv);
        photosLayout.setOnClickListener(this);
        arrowImage = (ImageView) findViewById(R.id.arrow_iv);
        findViewById(R.id.grid_cancle_text).setOnClickListener(this);
        sureTextView = (TextView) findViewById(R.id.grid_sure_text);
        sureTextView.setOnClickListener(this);

        gridRecyclerView = (RecyclerView) findViewById(R.id.gridview);
        loadingView = findViewById(R.id.loading_view);
    }


    @Override
    protected void initViews() {
        if (!isMultiselect) {
            sureTextView.setVisibility(View.INVISIBLE);
        } else {
            sureTextView.setVisibility(View.VISIBLE);
        }
        folderAdapter = new FolderAdapter(ImageGridChoiceActivity.this, folders);
        // Three columns, with 3 dp of spacing converted to pixels for the decoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridRecyclerView.addItemDecoration(new GridSpacingDecoration(DimenUtils.dpToPx(this, 3.0F)));
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter gets selectedImages and the selection mode only once, here, so getCreateData
        // must already have set isMultiselect.
        gridAdapter = new ImageGridAdapter(this, selectedImages, isMultiselect);
        gridAdapter.setImgConfig(mMusicImgConfigEntity);
        gridRecyclerView.setItemAnimator(new ImageGridItemAnimator());
        gridRecyclerView.setAdapter(gridAdapter);

        if (TextUtils.equals(from, FROM_PLAN_RETURN_PICS)) {
            tipsLayout.setVisibility(View.VISIBLE);
            imgSelectTips.setText(tipsText);
        }
    }


    @Override
    protected void beginAction() {
        // A false return means the request is still pending. Loading then happens only in
        // onGranted, and a denial closes the picker, so loadImages is never called twice.
        if (!PermissionUtils.requestStoragePermission(this,
                getString(R.string.req_permission_storage_tips),
                getString(R.string.req_permission_use_photo_tips), "",
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadImages();
                    }

                    @Override
                    public void onDenied() {
                        finish();
                    }
                })) {
            return;
        }
        loadImages();
    }

    /**
     * 加载图片
     */
    private void loadImages() {
        // The popup and listeners are set up on the UI thread before the worker starts, because
        // the posted result uses gridAdapter and folders.
        loadingView.setVisibility(View.VISIBLE);
        initFolderPopup();
        if (!isMultiselect) {
            // In single-select mode a pick confirms at once, since initViews hides the sure
            // button.
            gridAdapter.setPickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
        }
        gridAdapter.setCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMultiselect) {
                    // In multi-select mode the camera is blocked once the selection already holds
                    // max_num items, for example 15 of 15.
                    if (gridAdapter.getSelectCount() >= ImageChoiceConfig.max_num) {
                        AppUtils.showToast(v.getContext(), ImageChoiceConfig.getMaxNumTip());
                        return;
                    }
                }
                camera();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getFolders runs the MediaStore queries and file checks, so it runs off the UI
                // thread; view updates are posted back with runOnUiThread.
                final List<ImageFolder> imageFolders = imageScanner.getFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (imageFolders != null && imageFolders.size() > 0) {
                            // Filled in place, so the popup's item click indexes the same list the
                            // grid starts from.
                            folders.addAll(imageFolders);
                            //将拍照的文件放进第一个文件夹里
                            imageFolders.get(0).images.addAll(0, loadCameraImages());
                            // Index 0 is the aggregate folder, so the grid opens on every image.
                            // The cached crop paths sit before the date-sorted images because they
                            // are inserted after the scanner's sort.
                            gridAdapter.setItems(imageFolders.get(0).images);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void addListeners() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter selection and the folder list, and drops Fresco's in-memory image
        // caches.
        gridAdapter.clearSelection();
        folders.clear();
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    private void initFolderPopup() {
        // The popup is rebuilt on each loadImages call. rotateAnimation turns the arrow when the
        // popup opens, and the dismiss listener plays the reverse animation, so every way of
        // closing it restores the arrow.
        View popupView = LinearLayout.inflate(this, R.layout.item_pop_photos, null);
        photoListView = (ListView) popupView.findViewById(R.id.photo_list);
        nullView = popupView.findViewById(R.id.null_view);
        photoListView.setAdapter(folderAdapter);
        folderPopup = new ImageFolderPopupWindow(this, popupView, topLayout);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.choice_img_rotate);
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation rotateAnimation = AnimationUtils.loadAnimation(ImageGridChoiceActivity.this, R.anim.choice_img_rotate_return);
                arrowImage.startAnimation(rotateAnimation);
            }
        });
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderPopup.dismiss();
                // The list position maps straight to folders, whose index 0 is the aggregate
                // folder.
                titleTextView.setText(folders.get(position).name);
                gridAdapter.setItems(folders.get(position).images);
            }
        });
        nullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photos_layout:
                showFolderPopup();
                break;
            case R.id.grid_cancle_text:
                finish();
                break;
            case R.id.grid_sure_text:
                confirmSelection();
                break;
            default:
                break;
        }
    }

    private void showFolderPopup() {
        folderPopup.showPopup();
        arrowImage.startAnimation(rotateAnimation);
    }

    /**
     * 确认选择
     */
    private void confirmSelection() {
        // The static ImageUtils path list is rebuilt from scratch, and paths beyond max_num are
        // dropped; with a limit of 9 and 11 selected items, only the first 9 are kept.
        ImageUtils.clearImagePaths();
        if (gridAdapter.selectedItems.size() > 0) {
            for (int i = 0; i < gridAdapter.selectedItems.size(); i++) {
                if (ImageUtils.getImagePaths().size() < ImageChoiceConfig.max_num) {
                    ImageUtils.addImagePath(gridAdapter.selectedItems.get(i).imagePath);
                }
            }
            toImageMusicActivity(ImageUtils.getImagePaths());

        } else {
            // With nothing selected, only a toast is shown and the picker stays open.
            AppUtils.showToast(this, "");
        }
    }

    /**
     * 跳转到配图界面，否则直接返回结果
     */
    public void toImageMusicActivity(ArrayList<String> paths) {
        // Only FROM_SEND_POST_PICS goes on to ImageMusicActivity, whose RESULT_OK is passed back
        // to the caller in onActivityResult; every other caller gets the paths directly.
        if (TextUtils.equals(from, FROM_SEND_POST_PICS)) {
            Intent intent = new Intent(this, ImageMusicActivity.class);
            intent.putStringArrayListExtra(RESULT_IMG_PATH, paths);
            if (mMusicImgConfigEntity != null) {
                intent.putExtra("KEY_ImgConfigInfos", mMusicImgConfigEntity);
            }
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_MUSIC_IMG);
        } else {
            toFinish(paths);
        }
    }

    /**
     * 返回选择结果
     */
    public void toFinish(ArrayList<String> paths) {
        Intent intent = new Intent();
        // Below the minimum the picker stays open; for example, MIN 3 with 2 paths shows a toast
        // and sets no result.
        if (paths.size() < MIN) {
            ToastUtils.show(this, String.format("", MIN));
            return;
        }
        // The long-image choice is returned only to FROM_PLAN_RETURN_PICS callers, the one mode in
        // which initViews shows the tips bar.
        if (TextUtils.equals(from, FROM_PLAN_RETURN_PICS)) {
            intent.putExtra(CHOOSE_IGM_IS_LONG, longImageCheck.isChecked());
        }
        intent.putStringArrayListExtra(RESULT_IMG_PATH, paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Wraps each path from CropPathCache in an ImageItem with only imagePath set, so these items
     * carry no id or thumbnail and an empty date.
     */
    private List<ImageItem> loadCameraImages() {
        List<String> cropPaths = CropPathCache.INSTANCE.getCropPaths();
        List<ImageItem> cameraList = new ArrayList<>();
        if (cropPaths.size() > 0) {
            for (String path : cropPaths) {
                ImageItem item = new ImageItem();
                item.imagePath = path;
                cameraList.add(item);
            }
        }
        return cameraList;
    }

    /**
     * 拍照
     */
    public void camera() {
        // If camera permission is not yet granted, the request stays pending and onGranted calls
        // camera() again; a denial does nothing and the picker stays open.
        if (!PermissionUtils.requestPermissions(this,
                PermissionConstants.CAMERA,
                getString(R.string.req_permission_camera_tips),
                getString(R.string.req_permission_use_camera_tips), "",
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        camera();
                    }

                    @Override
                    public void onDenied() {

                    }
                })) {
            return;
        }
        // An empty target file is created in the public Pictures directory and named after the
        // current time in milliseconds, so consecutive shots get distinct names.
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!appDir.exists() || !appDir.isDirectory()) {
            appDir.mkdirs();
        }

        String fileName = System.currentTimeMillis() + ".jpg";
        String targetPath = appDir.getAbsolutePath() + File.separator + fileName;
        File capturedFile = new File(targetPath);
        if (!capturedFile.exists()) {
            try {
                capturedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cameraImgPath = capturedFile.getPath();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this,
                    "com.zaltatro.moe.permissions.fileProvider", capturedFile);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(capturedFile);
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Checking resolveActivity first avoids the ActivityNotFoundException
        // startActivityForResult would throw on a device with no camera app.
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(captureIntent, 261);
        } else {
            ToastUtils.show(this, "打开相机失败");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (KGLog.isDebug()) {
            KGLog.e("ImageGridChoiceActivity", "resultCode  :" + resultCode + "  requestCode :" + requestCode);
        }
        // Results from ChoiceImageDetailsActivity are matched by result code, not request code,
        // and are handled before the RESULT_OK check. The returned list replaces the static
        // ImageUtils paths, and the adapter's selection is then refreshed.
        if (resultCode == ChoiceImageDetailsActivity.RESULTCODE && data != null) {
            ArrayList<String> imgPaths = data.getStringArrayListExtra("list");
            if (gridAdapter != null && imgPaths != null) {
                ImageUtils.clearImagePaths();
                ImageUtils.addImagePaths(imgPaths);
                if (!isMultiselect) {
                    gridAdapter.clearSelected();
                }
                gridAdapter.refreshSelected();
                gridAdapter.notifyDataSetChanged();
            }
            // When the select extra is true, the flow goes on to the same exit as
            // confirmSelection, using those paths.
            if (data.getBooleanExtra("select", false)) {
                toImageMusicActivity(ImageUtils.getImagePaths());
            }
            return;
        }
        // Any other result that is not RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_MUSIC_IMG:
                //音乐配图返回 将内链图片串将返回
                setResult(RESULT_OK, new Intent(data));
                finish();
                break;

            case 261:
                if (!isMultiselect) { //单选直接跳走
                    ArrayList<String> path = new ArrayList<>();
                    path.add(cameraImgPath);
                    toFinish(path);
                } else {
                    // In multi-select mode, a photo taken while the path list already holds
                    // max_num entries is silently not added; otherwise it is indexed by the media
                    // scanner and shown selected at the top of the grid.
                    if (ImageUtils.getImagePaths().size() < ImageChoiceConfig.max_num) {
                        ImageUtils.addImagePath(cameraImgPath);
                        notifyMediaScanner();
                        addCameraImage(cameraImgPath);
                    }
                }
                break;

            case 265:
                // Request code 265 goes on with whatever paths ImageUtils currently holds.
                toImageMusicActivity(ImageUtils.getImagePaths());
                break;

            default:
                break;
        }
    }

    /**
     * 添加相机拍照图片
     */
    private void addCameraImage(String imagePath) {
        // The new item goes to index 0 of selectedImages, the list shared with the adapter, is
        // registered as selected, and then the whole grid is redrawn.
        ImageItem image = new ImageItem();
        image.imagePath = imagePath;
        image.isSelected = true;
        selectedImages.add(0, image);
        gridAdapter.addSelected(image);
        gridAdapter.notifyDataSetChanged();
    }

    protected ListJsonParser getLogic() {
        return null;
    }
}
