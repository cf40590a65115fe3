/*
 * Lets the user revise an already submitted circle application, pre-filling name, description,
 * cover, the reason field and the selected part from the BlockApply in its arguments. A new cover
 * goes from the picker (request 99) to a 750 by 750 square crop and then to an asynchronous
 * upload, whose onSuccess stores the returned URL in imageUrl. Save validates the form, refuses a
 * submission identical to the stored application, and otherwise resubmits through
 * CommunityMemberLogic with the apply id. A successful submit posts TextCount(1) on EventBus so
 * the host activity refetches the application.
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
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ListTracker2;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.community.adapter.ChoicePartAdapter;
import com.zaltatro.moe.community.entity.BlockApply;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.event.TextCount;
import com.zaltatro.moe.community.logic.CommunityMemberLogic;
import com.zaltatro.moe.utils.ImageUploader;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.yalantis.ucrop.UCrop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class CreatePlateFragmentNeedChange extends SingBaseSupportFragment implements ImageUploader.UploadCallback {
	private ImageView addPhotoView;
	private FrescoDraweeView photoView, photoBgView;
	private View photoLayout;
	private TextView changePhotoView, saveNextView, uploadingView;
	private EditText reasonEdit, nameEdit, memoEdit;
	/**
	 * Output name handed to ImageUtils.startFragmentCrop for the cropped cover.
	 */
	public String fileName = "community.png";
	private ArrayList<Part> parts;
	private RecyclerView partsRecycler;
	private BlockApply apply;
	private ChoicePartAdapter partAdapter;
	/**
	 * Cover URL that will be submitted; it starts as the application's image and changes only when
	 * an upload succeeds.
	 */
	private String imageUrl;
	private File imageFile;

	@Override
	protected BaseLogic createLogic() {
		return newLogic();
	}

	protected CommunityMemberLogic newLogic() {
		return new CommunityMemberLogic(tag, this);
	}

	@Override
	protected void initData(Bundle arguments) {
		parts = (ArrayList<Part>) arguments.getSerializable("parts");
		apply = (BlockApply) arguments.getSerializable("apply");
		if (parts != null) {
			// Same filtering as in the activity: parts with a negative group id are collected and
			// removed after the loop.
			ArrayList<Part> remove = new ArrayList<>();
			for (Part part : parts) {
				if (Integer.parseInt(part.getGroup_id()) < 0) remove.add(part);
			}
			parts.removeAll(remove);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_community_change, null);
	}

	@Override
	protected void bindViews(View view) {
		findFormViews(view);
	}

	private void findFormViews(View view) {
		addPhotoView = (ImageView) view.findViewById(R.id.add_photo);
		photoView = (FrescoDraweeView) view.findViewById(R.id.photo);
		photoLayout = view.findViewById(R.id.layout_photo);
		photoBgView = (FrescoDraweeView) view.findViewById(R.id.photo_bg);
		changePhotoView = (TextView) view.findViewById(R.id.change_photo);
		nameEdit = (EditText) view.findViewById(R.id.name);
		memoEdit = (EditText) view.findViewById(R.id.memo);
		reasonEdit = (EditText) view.findViewById(R.id.reason);
		partsRecycler = (RecyclerView) view.findViewById(R.id.parts);
		saveNextView = (TextView) view.findViewById(R.id.save_next);
		uploadingView = (TextView) view.findViewById(R.id.uploading);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void addListeners() {
		if (apply != null) {
			photoLayout.setVisibility(View.VISIBLE);
			photoBgView.setImageUrlResized(apply.getImg_url(), 25);
			photoView.setImageUrlWithDpSize(apply.getImg_url(), 86, 86);
			nameEdit.setText(apply.getName());
			memoEdit.setText(apply.getDescription());
			// The reason field is pre-filled from the application's member name.
			reasonEdit.setText(apply.getMember_name());
			imageUrl = apply.getImg_url();
		}

		InputFilter emptyFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.equals("\n") || source.equals(" ")) {// 禁止输入的类型及提示
					return "";
				}
				return null;
			}
		};
		// The reason field gets both filters and a 4-character cap; the name field gets only the
		// blank filter, because the watcher below limits its length.
		InputFilter lengthFilter = new InputFilter.LengthFilter(4);
		reasonEdit.setFilters(new InputFilter[]{emptyFilter, lengthFilter});
		nameEdit.setFilters(new InputFilter[]{emptyFilter});
	}

	@Override
	protected void beginAction() {
		addPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.pickImagesFromFragment(CreatePlateFragmentNeedChange.this, false, 1, 99, null);
			}
		});
		changePhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.pickImagesFromFragment(CreatePlateFragmentNeedChange.this, false, 1, 99, null);
			}
		});
		saveNextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure, in order: cover, name, description, selected
				// part, then whether anything changed. An empty imageUrl while the uploading label
				// is visible means an upload is still running.
				if (TextUtils.isEmpty(imageUrl)) {
					if (uploadingView.getVisibility() == View.VISIBLE) {
						showToast("等待图片上传完成");
					} else {
						showToast("请添加封面");
					}
					return;
				}
				String name = nameEdit.getText().toString();
				String memo = memoEdit.getText().toString();
				String reason = reasonEdit.getText().toString();
				if (TextUtils.isEmpty(name)) {
					showToast("请填写圈子名称");
				} else if (TextUtils.isEmpty(memo)) {
					showToast("请填写简介");
				} else if (partAdapter == null || partAdapter.getSelectedPart() == null) {
					showToast("请选择圈子所属");
				}else if(imageUrl.equals(apply.getImg_url())&&
						name.equals(apply.getName())&&
						memo.equals(apply.getDescription())&&
						reason.equals(apply.getMember_name())&&
						partAdapter.getSelectedPart().getGroup_id().equals(String.valueOf(apply.getGroup_id()))){
					// Reached when the cover URL, name, description, reason and the selected
					// part's group id (compared as a string with apply's numeric id) all equal the
					// stored application; nothing is submitted.
					new ConfirmDialog(getActivity()).setMessage("你还没有做任何修改").setSingleButton(true).setConfirmText("我再改改").show();
				}
				else {
					ListTracker2.reportListMoreClick();
					((CommunityMemberLogic) logic).submitBlockApplyWithReason(name, imageUrl, reason, memo,partAdapter.getSelectedPart().getGroup_id(),String.valueOf(apply.getApply_id()));
				}
			}
		});

		nameEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private int maxLength = 20; //20代表10个汉字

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
					// Each pass deletes the character before the cursor, plus any selection, and
					// moves the cursor back one. Example: ten CJK characters weigh 20, so typing
					// an eleventh at the end makes 22 and one pass brings it back to 20.
					while (countChars(s.toString()) > maxLength) {
						s.delete(selectionStart - 1, selectionEnd);
						showToast("最多输入10个字哦~");
						selectionStart--;
						selectionEnd--;
					}
				}
				// Moves the cursor to the end every time, even when nothing was trimmed.
				nameEdit.setSelection(s.length());
			}

			/**
			 * 计算一个字符串所占的长度,规则：字符以单字节计数，汉字字符以双字节计数
			 *
			 * @param s 字符串
			 */
			private int countChars(String s) {
				char[] chars = s.toCharArray();
				int count = 0;
				for (int i = 0; i < chars.length; i++) {
					char c = chars[i];
					// Any char at U+0080 or above weighs 2 and anything below weighs 1. For
					// example, "abc" gives 3, and the limit of 20 allows 20 ASCII or 10 CJK
					// characters.
					if ((c >= '\u2E80' && c <= '\uFE4F') || (c >= '\uA13F' && c <= '\uAA40') || c >= '\u0080') {
						count += 2;
					} else {
						count += 1;
					}
				}
				return count;
			}
		});
	}

	@Override
	protected void onReady() {
		// Uses the argument parts when there are any; otherwise it loads them, and they arrive as
		// status 1.
		if (parts == null || parts.isEmpty()) {
			((CommunityMemberLogic) logic).loadParts();
		} else {
			showParts(this.parts);
		}
	}

	@Override
	public void onLogicCallback(UIGeter uiGeter, int status) {
		switch (status) {
			case 1:
				showParts((ArrayList<Part>) uiGeter.getReturnObject());
				break;
			case 2://提交创建圈子申请
				showToast(uiGeter.getMessage());
				// Status 2 is a successful resubmit: count 1 makes CreatePlateActivity refetch,
				// and the text carries the apply id.
				TextCount event = new TextCount(1);
				event.text = String.valueOf(apply.getApply_id());
				EventBus.getDefault().post(event);
				break;
			case 3:
				showToast(uiGeter.getMessage());
				break;
			default:
				break;
		}
	}

	private void showParts(ArrayList<Part> parts) {
		// Builds a new paged grid and adapter on every call, then preselects the part matching the
		// application's group id before attaching the adapter.
		PagerGridLayoutManager gridLayoutManager = new PagerGridLayoutManager(2, 3, 1);
		partsRecycler.setLayoutManager(gridLayoutManager);
		new PagerGridSnapHelper().attachToRecyclerView(partsRecycler);
		partAdapter = new ChoicePartAdapter(getActivity(), parts, tag);
		if (apply != null) {
			partAdapter.selectPartById(String.valueOf(apply.getGroup_id()));
		}
		partsRecycler.setAdapter(partAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checked apart from RESULT_OK, so a crop error shows its toast whatever the request code.
		if (resultCode == UCrop.RESULT_ERROR) {
			showToast("裁剪失败：不支持的格式");
		}

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case UCrop.REQUEST_CROP:
					Uri resultUri = UCrop.getOutput(data);
					if (resultUri != null) {
						int outputImageHeight = data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, -1);
						int outputImageWidth = data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, -1);
						File imageFile = new File(resultUri.getPath());
						if (imageFile.isFile()) {
							// The uploading label stays visible until onSuccess or onFailure hides it.
							uploadingView.setVisibility(View.VISIBLE);
							ImageUploader.getInstance().uploadImageAsync(imageFile, this);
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
				case 99:
					// Picker result: only the first returned path is used. It goes to a 1:1 crop
					// of 750 by 750, whose output returns as UCrop.REQUEST_CROP and starts the
					// upload.
					if (data == null) return;
					ArrayList<String> files = data
							.getStringArrayListExtra("RESULT_IMG_PATH");
					if (files == null || files.size() == 0) {
						return;
					}
					String file = files.get(0);
					imageFile = new File(file);
					ImageUtils.startFragmentCrop(this, Uri.fromFile(imageFile), fileName, 750, 750, 1.0F, 1.0F);
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onSuccess(String url) {
		// Makes the uploaded URL the cover to submit and shows it in both image views.
		uploadingView.setVisibility(View.GONE);
		imageUrl = url;
		photoView.setImageUrlWithDpSize(url, 86, 86);
		photoBgView.setImageUrlResized(url, 25);
	}

	@Override
	public void onFailure(String why) {
		uploadingView.setVisibility(View.GONE);
		// Falls back to a generic message when the uploader gives no reason.
		showToast(TextUtils.isEmpty(why) ? "上传失败" : why);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onSuccess and onFailure touch this fragment's views, so the shared uploader is told to
		// cancel its uploads when the fragment is destroyed.
		ImageUploader.getInstance().cancelUploads();
	}

}
