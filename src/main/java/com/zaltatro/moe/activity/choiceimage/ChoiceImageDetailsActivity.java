/*
 * Shows images in a full-screen horizontal pager and lets the user pick some of them, then returns
 * the picked paths to the caller. Paths come from the "image_data" extra, or from a JSON list read
 * from a data file when that extra is missing; paths already picked come from "choice_index". A
 * PagerSnapHelper makes each scroll settle on one page, and both the scroll listener and the
 * selection toggle find the current page through its snap view. Cancel and the back key return the
 * list with "select" false, and confirm returns it with "select" true, all under the same result
 * code.
 */
package com.zaltatro.moe.activity.choiceimage;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.choiceimage.adapter.ImageDetailsAdapter;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.FileUtils;
import com.zaltatro.moe.base.utils.gson.GsonUtils;

import java.util.ArrayList;

public class ChoiceImageDetailsActivity extends SingBaseCompatActivity {
    /**
     * Result code used on every exit path: cancel, back key and confirm.
     */
    public static final int RESULTCODE = 19;
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Holds full path strings, not indices, and is matched against imagePaths by string equality.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ImageDetailsAdapter adapter;
    /**
     * The default of 9 is replaced in getCreateData by UPLOAD_IMG_SIZE, and forced to 1 when
     * multi-select is off.
     */
    private int maxCount = 9;
    private boolean multiSelect = true;

    @Override
    protected void getCreateData(Intent intent) {
        ArrayList<String> arrData = intent.getStringArrayListExtra("image_data");
        if (arrData == null || arrData.isEmpty()) {
            String votejson = FileUtils.readDataFile("paths.ext");
            // An empty file, or one that parses to an empty list, returns early: imagePaths stays
            // empty and initialPosition stays 0, so the counter later reads "1/0".
            if (TextUtils.isEmpty(votejson))
                return;
            arrData = GsonUtils.getGson().fromJson(votejson, new TypeToken<ArrayList<String>>() {
            }.getType());
            if (arrData == null || arrData.isEmpty()) {
                return;
            }
        }
        // Preselected paths are copied as given and count toward the confirm counter, even when
        // none of them appears in imagePaths.
        ArrayList<String> choiceArr = intent.getStringArrayListExtra("choice_index");
        if (choiceArr != null && !choiceArr.isEmpty()) {
            if (KGLog.isDebug()) {
                KGLog.d("image", "choiceArr:" + choiceArr.size());
            }
            selectedPaths.addAll(choiceArr);
        }

        // With no extra the limit is 15; if MULTI_SELECT is false, the next lines override it to 1
        // whatever was passed.
        setMaxCount(intent.getIntExtra("UPLOAD_IMG_SIZE", 15));
        multiSelect = intent.getBooleanExtra("MULTI_SELECT", true);
        if (!multiSelect) {
            maxCount = 1;
        }

        imagePaths.addAll(arrData);

        // Not range-checked here; isSelected treats an out-of-range start position as unselected.
        initialPosition = intent.getIntExtra("image_position", 0);
    }

    private RecyclerView recyclerView;
    private TextView counterText;
    private ImageView cancelButton;
    private ImageView selectIcon;
    private TextView confirmText;
    private int initialPosition;

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        counterText = (TextView) findViewById(R.id.image_show_position);
        cancelButton = (ImageView) findViewById(R.id.iv_image_choice_back);
        selectIcon = (ImageView) findViewById(R.id.isselected);
        confirmText = (TextView) findViewById(R.id.btn_choice_image_send);
        confirmText.setAlpha(0.8f);
    }

    @Override
    protected void initViews() {

        // The counter is 1-based, so starting at index 2 of 5 images shows "3/5".
        counterText.setText(String.format("%d/%d", initialPosition + 1, imagePaths.size()));

        // Without the snap helper, findSnapView could not report which page is current, and a
        // fling could stop between two pages.
        snapHelper.attachToRecyclerView(recyclerView);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        selectIcon.setVisibility(View.VISIBLE);
        selectIcon.setEnabled(true);
        // Needs only the two lists, so it can run before the adapter is created.
        updateSelectIcon(initialPosition);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Puts the confirm text at the right edge, centred vertically, with a 10dp right margin.
        layoutParams.setMargins(0, 0, DimenUtils.dpToPx(this, 10.0f), 0);
        confirmText.setLayoutParams(layoutParams);

        adapter = new ImageDetailsAdapter(imagePaths);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Set up when the object is built, so it already exists when initViews attaches it.
     */
    private PagerSnapHelper snapHelper = new PagerSnapHelper();

    /**
     * A linear scan over the selection; a position outside imagePaths returns false rather than
     * throwing.
     */
    private boolean isSelected(int position) {
        if (position >= 0 && position < imagePaths.size()) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                if (imagePaths.get(position).equals(selectedPaths.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reacting to SETTLING as well as IDLE refreshes the counter and icon once a fling
            // starts settling, then again when it stops.
            if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                View centerView = snapHelper.findSnapView(layoutManager);
                if (centerView != null) {
                    int position = layoutManager.getPosition(centerView);
                    counterText.setText(String.format("%d/%d", position + 1, imagePaths.size()));
                    updateSelectIcon(position);
                }
            }
        }
    }

    @Override
    protected BaseLogic creatLogic() {
        return createDefaultLogic();
    }

    /**
     * Returns null, so creatLogic hands the base class no logic object.
     */
    protected ListJsonParser createDefaultLogic() {

        return null;
    }

    @Override
    protected void addListeners() {
        // The whole selectLayout area, not just the icon, toggles the current page.
        findViewById(R.id.selectLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrentSelection();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent obj = new Intent();
                obj.putStringArrayListExtra("list", selectedPaths);
                // The current selection is still returned, but "select" false tells the caller
                // that it was not confirmed.
                obj.putExtra("select", false);
                setResult(RESULTCODE, obj);
                finish();
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, confirm only shows a toast and the screen stays open.
                if (selectedPaths.size() <= 0) {
                    showToast("请选择图片");
                    return;
                }
                Intent obj = new Intent();
                obj.putStringArrayListExtra("list", selectedPaths);
                obj.putExtra("select", true);
                setResult(RESULTCODE, obj);
                finish();
            }
        });
        recyclerView.addOnScrollListener(new ScrollListener());
    }

    private void updateSelectIcon(int currentPosition) {
        boolean isSelected = isSelected(currentPosition);
        if (isSelected) {
            selectIcon.setImageResource(R.drawable.selectok_icon);
        } else {
            selectIcon.setImageResource(R.drawable.selectno_icon);
        }
    }

    @Override
    protected void beginAction() {
        adapter.setBaseUrl("file://");
        recyclerView.scrollToPosition(initialPosition);

        // For example, 2 preselected paths and a limit of 15 show "完成2/15".
        confirmText.setText(String.format("完成%s/%s", selectedPaths.size(), maxCount));
    }

    private void setMaxCount(int count) {
        maxCount = count;
    }

    public String getMaxImgNumDesc() {
        return "最多只能选择" + maxCount + "张图片";
    }

    private void toggleCurrentSelection() {
        if (imagePaths.isEmpty())
            return;
        // In single-select mode the list is replaced by the current path, so tapping again keeps
        // it selected rather than clearing it.
        if (!multiSelect) {
            selectedPaths.clear();
            selectedPaths.add(imagePaths.get(getCurrentPosition()));
            selectIcon.setImageResource(R.drawable.selectok_icon);
        } else {
            if (isSelected(getCurrentPosition())) {
                // remove(Object) drops the first equal path string.
                selectedPaths.remove(imagePaths.get(getCurrentPosition()));
                selectIcon.setImageResource(R.drawable.selectno_icon);
            } else {
                // With a limit of 15 and 15 already chosen, the next add shows the limit toast and
                // returns before the counter changes.
                if (selectedPaths.size() < maxCount) {
                    selectedPaths.add(imagePaths.get(getCurrentPosition()));
                    selectIcon.setImageResource(R.drawable.selectok_icon);
                } else {
                    AppUtils.showToast(ChoiceImageDetailsActivity.this, getMaxImgNumDesc());
                    return;
                }
            }
        }
        confirmText.setText(String.format("完成%s/%s", selectedPaths.size(), maxCount));
    }

    private int getCurrentPosition() {
        // Returns 0 when called before initViews has created the layout manager.
        if (layoutManager == null)
            return 0;
        // Uses the snapped item, like the scroll listener, and falls back to the last visible item.
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null)
            return layoutManager.getPosition(snapView);
        // Falls back to the last visible item when no snap view is found.
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imagePaths.clear();
        // Frees Fresco's memory caches after the pager's images are no longer shown.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gives the same result as the cancel button, and returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent obj = new Intent();
            obj.putStringArrayListExtra("list", selectedPaths);
            obj.putExtra("select", false);
            setResult(RESULTCODE, obj);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int what) {

    }

    @Override
    protected int createContetntView() {
        // This layout must contain every view id that findViews and addListeners look up.
        return R.layout.activity_image_choice;
    }

}
