/*
 * Collects the fields needed to apply for a new community circle (cover image, name, intro, reason
 * and the section it belongs to) and submits them through CommunityMemberLogic. The cover follows
 * a fixed chain: pick an image, crop it square, upload it asynchronously, and only the uploaded
 * URL stored in coverUrl allows submission. Sections come either from the launch bundle or from a
 * logic load, and both routes end in showParts, which builds the paged grid whose adapter holds
 * the selection read at submit time. Logic results return through onLogicCallback and upload
 * results through onSuccess and onFailure.
 */
package com.zaltatro.moe.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ListTracker2;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.community.adapter.ChoicePartAdapter;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.event.TextCount;
import com.zaltatro.moe.community.logic.CommunityMemberLogic;
import com.zaltatro.moe.utils.ImageUploader;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.PointWidget;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.yalantis.ucrop.UCrop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class CreatePlateFragmentStep1 extends SingBaseSupportFragment implements ImageUploader.UploadCallback {

    private ImageView addPhotoView;
    private FrescoDraweeView photoView, photoBgView;
    private View photoLayout;
    private TextView changePhotoView;
    private EditText nameEdit;
    private EditText memoEdit;
    private EditText reasonEdit;
    private RecyclerView partsRecyclerView;
    private TextView saveNextView;
    /**
     * Original image chosen in the picker; it is only the source for the crop step.
     */
    private File imageFile;
    /**
     * File name handed to the crop step for its output image.
     */
    public String cropFileName = "community.png";

    // 图片上传
    private TextView uploadingView;
    // 上传完成回执的图片地址
    private String coverUrl;
    /**
     * Created on each submit and cancelled when the logic reports action 2 or 3.
     */
    private LoadingDialog2 progressDialog;
    private PointWidget pointWidget;
    /**
     * Stays null until showParts runs, so the submit check treats a missing adapter the same as
     * having no section selected.
     */
    private ChoicePartAdapter partAdapter;
    /**
     * Sections passed in the launch bundle, with negative-id entries removed in initData.
     */
    private ArrayList<Part> parts;
    @Override
    protected BaseLogic createLogic() {
        return createMemberLogic();
    }

    protected CommunityMemberLogic createMemberLogic() {
        return new CommunityMemberLogic(tag, this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Removal goes through a separate list because removing from parts inside the for-each
        // loop would throw ConcurrentModificationException. Entries whose group_id parses below
        // zero are dropped, and a non-numeric group_id makes Integer.parseInt throw.
        parts = (ArrayList<Part>) bundle.getSerializable("parts");
        if (parts != null) {
            ArrayList<Part> removeParts = new ArrayList<>();
            for (Part part : parts) {
                if (Integer.parseInt(part.getGroup_id()) < 0) {
                    removeParts.add(part);
                }
            }
            parts.removeAll(removeParts);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KGLog.d("createPlate","hash:"+hashCode());
    }

    @Override
    protected void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_create, null);
    }

    @Override
    protected void bindViews(View rootView) {
        findViewFields(rootView);
    }

    private void findViewFields(View rootView) {
        addPhotoView = (ImageView) rootView.findViewById(R.id.add_photo);
        photoView = (FrescoDraweeView) rootView.findViewById(R.id.photo);
        photoLayout = rootView.findViewById(R.id.layout_photo);
        photoBgView = (FrescoDraweeView) rootView.findViewById(R.id.photo_bg);
        changePhotoView = (TextView) rootView.findViewById(R.id.change_photo);
        nameEdit = (EditText) rootView.findViewById(R.id.name);
        memoEdit = (EditText) rootView.findViewById(R.id.memo);
        reasonEdit = (EditText) rootView.findViewById(R.id.reason);
        partsRecyclerView = (RecyclerView) rootView.findViewById(R.id.parts);
        pointWidget = (PointWidget) rootView.findViewById(R.id.pointWidget1);
        saveNextView = (TextView) rootView.findViewById(R.id.save_next);
        uploadingView = (TextView) rootView.findViewById(R.id.uploading);
    }


    @Override
    protected void addListeners() {
        // Drops any inserted chunk that is exactly one newline or one space and keeps all other
        // input unchanged. Returning null means the source is accepted as typed.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("\n") || source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // The reason field also gets a 4-character length cap. The filters apply in array order.
        reasonEdit.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
        nameEdit.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void beginAction() {
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 99 is the case handled in onActivityResult, which reads the first
                // picked path. Both the add button and the change button use this same picker
                // request.
                AppNavigator.pickImagesFromFragment(CreatePlateFragmentStep1.this, false, 1, 99, null);
            }
        });
        changePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.pickImagesFromFragment(CreatePlateFragmentStep1.this, false, 1, 99, null);
            }
        });
        saveNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cover check comes first. When no URL exists yet, a visible uploading view
                // means an upload is still pending, so the user is told to wait rather than to add
                // a cover.
                if (TextUtils.isEmpty(coverUrl)) {
                    if (uploadingView.getVisibility() == View.VISIBLE) {
                        showToast("等待图片上传完成");
                    } else {
                        showToast("请添加封面");
                    }
                    return;
                }
                String name = nameEdit.getText().toString().trim();
                String memo = memoEdit.getText().toString().trim();
                // The reason may be empty. Only name, intro, cover and section are required.
                String reason = reasonEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请填写圈子名称");
                    return;
                }
                if (TextUtils.isEmpty(memo)) {
                    showToast("请填写简介");
                    return;
                }
                if (partAdapter == null || partAdapter.getSelectedPart() == null) {
                    showToast("请选择圈子所属");
                    return;
                }
                // Disabling the button blocks a double submission. It is re-enabled only when
                // onLogicCallback receives action 2 or 3.
                saveNextView.setEnabled(false);
                progressDialog = new LoadingDialog2(getActivity());
                progressDialog.show();
                ListTracker2.reportListMoreClick();
                ((CommunityMemberLogic) logic).submitBlockApply(name, coverUrl, reason, memo, partAdapter.getSelectedPart().getGroup_id());
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            // Limit on summed weight, not characters: 20 allows 20 single-weight or 10
            // double-weight characters, which matches the toast text.
            private int maxWeight = 20;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = nameEdit.getSelectionStart();
                selectionEnd = nameEdit.getSelectionEnd();
                if (!TextUtils.isEmpty(nameEdit.getText())) {
                    // Each pass deletes the character just before the cursor and steps the cursor
                    // back one, until the weight fits. Example: with 10 double-weight characters
                    // (weight 20), typing an eleventh at the end gives weight 22, so one pass
                    // removes it and one toast is shown.
                    while (countWeight(s.toString()) > maxWeight) {
                        s.delete(selectionStart - 1,
                                selectionEnd);
                        showToast("最多输入10个字哦~");
                        selectionStart--;
                        selectionEnd--;
                    }
                }
                // The cursor is moved to the end after any trimming, whatever its position was
                // before the edit.
                nameEdit.setSelection(s.length());
            }

            //获取字符串的总权重
            private int countWeight(String input) {
                int weight = 0;
                char chars[] = input.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    // Both explicit ranges start above 128, so in effect every char below 128
                    // weighs 1 and every other char weighs 2. Example: "ab中" gives 1 + 1 + 2 = 4.
                    if ((chars[i] >= 11904 && chars[i] <= 65103) || (chars[i] >= 41279 && chars[i] <= 43584) || chars[i] >= 128) {
                        weight = weight + 2;
                    } else {
                        weight = weight + 1;
                    }
                }
                return weight;
            }
        });
    }

    @Override
    protected void onReady() {
        // Without sections from the bundle they are fetched by the logic, and the result comes
        // back as action 1.
        if (parts == null || parts.isEmpty()) {
            ((CommunityMemberLogic) logic).loadParts();
        } else {
            showParts(parts);
        }
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int action) {
        switch (action) {
            // 申请提交失败
            case 3:
                // Failure path: the button is re-enabled so the user can retry.
                showToast(uiGeter.getMessage());
                saveNextView.setEnabled(true);
                progressDialog.cancel();
                break;
            // 申请提交成功
            case 2:
                showToast(uiGeter.getMessage());
                // The new circle's group id is broadcast on EventBus as a TextCount so other
                // listeners can react to the creation.
                String groupId = (String) uiGeter.getReturnObject();
                TextCount textCount = new TextCount(1);
                textCount.text = groupId;
                EventBus.getDefault().post(textCount);
                progressDialog.cancel();
                saveNextView.setEnabled(true);
                break;
            // 分区列表加载完成
            case 1:
                ArrayList<Part> parts = (ArrayList<Part>) uiGeter.getReturnObject();
                showParts(parts);
                break;
        }
    }

    private void showParts(ArrayList<Part> parts) {
        // The grid is 2 rows by 3 columns per page, which is where the 6-per-page figure below
        // comes from.
        PagerGridLayoutManager gridLayoutManager = new PagerGridLayoutManager(2, 3, 1);
        partsRecyclerView.setLayoutManager(gridLayoutManager);
        PagerGridSnapHelper helper = new PagerGridSnapHelper();
        helper.attachToRecyclerView(partsRecyclerView);
        // A new adapter replaces any earlier one, so a section selected earlier is lost if this
        // runs again.
        partAdapter = new ChoicePartAdapter(getActivity(), parts, tag);
        partsRecyclerView.setAdapter(partAdapter);
        // Indicator dots appear only when there is more than one page. (size + 5) / 6 is the
        // ceiling division, e.g. 13 sections give 18 / 6 = 3 dots.
        if (parts.size() > 6) {
            // 每页 6 个，按页数显示指示点
            pointWidget.setPointCount((parts.size() + 5) / 6);
            pointWidget.setVisibility(View.VISIBLE);
            gridLayoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
                @Override
                public void onPageSelect(int pageIndex) {
                    pointWidget.setPoint(pageIndex);
                }

                @Override
                public void onPageSizeChanged(int pageIndex) {

                }
            });
        }
    }

    /**
     * True if any of the three text fields holds non-blank text. The cover image is not
     * considered.
     */
    public boolean hasInput() {
        String name = nameEdit.getText().toString().trim();
        String memo = memoEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(memo)
                || !TextUtils.isEmpty(reason)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This crop error toast is independent of the RESULT_OK branch below.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 99:
                    if (data == null) {
                        return;
                    }
                    ArrayList<String> paths = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (paths == null || paths.size() == 0) {
                        return;
                    }
                    // Only the first picked path is used, matching the picker request for one
                    // image. It is cropped to a 750x750 output at a 1:1 aspect ratio.
                    String path = paths.get(0);
                    imageFile = new File(path);
                    ImageUtils.startFragmentCrop(this, Uri.fromFile(imageFile), cropFileName,
                            750, 750, 1.0F, 1.0F);
                    break;
                case 69:
                    // The cropped image's URI is read from the result intent. A missing URI, or a
                    // path that is not a regular file, ends in the same failure toast.
                    final Uri resultUri = UCrop.getOutput(data);

                    if (resultUri != null) {
                        data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, -1);
                        data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, -1);
                        File portraitFile = new File(resultUri.getPath());
                        if (portraitFile.isFile()) {
                            // Showing the uploading view is what lets the submit button tell a
                            // pending upload apart from no cover at all.
                            uploadingView.setVisibility(View.VISIBLE);
                            ImageUploader.getInstance().uploadImageAsync(portraitFile, this);
                        } else {
                            showToast(R.string.modify_userinfo_get_img_fail);
                        }
                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                case 96:
                    showToast(R.string.modify_userinfo_get_img_fail);
                    break;
            }
        }
    }

    @Override
    public void onSuccess(String url) {
        // 上传图片成功
        uploadingView.setVisibility(View.GONE);
        photoLayout.setVisibility(View.VISIBLE);
        // Storing the URL here is what unblocks submission. The blurred background and the 86dp
        // thumbnail both show the uploaded image.
        coverUrl = url;
        photoBgView.setImageUrlResized(url, 25);
        photoView.setImageUrlWithDpSize(url, 86, 86);
    }

    @Override
    public void onFailure(String str) {
        // The failure path leaves coverUrl unchanged, so an earlier successful cover still counts.
        uploadingView.setVisibility(View.GONE);
        showToast(TextUtils.isEmpty(str) ? "上传失败" : str);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending uploads are cancelled so their callbacks do not reach this fragment's views
        // after it is destroyed.
        ImageUploader.getInstance().cancelUploads();
    }
}
