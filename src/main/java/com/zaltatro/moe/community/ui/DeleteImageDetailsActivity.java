/*
 * Shows the picked images one per page in a horizontal RecyclerView. A PagerSnapHelper settles
 * each swipe on a single image. The image on screen is found from the snapped view, and both the
 * counter and delete work from that position. Deleting edits imagePaths in place and then notifies
 * the adapter. The back arrow, the back key and deleting the last image all leave through
 * finishWithResult.
 */
package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.choiceimage.adapter.ImageDetailsAdapter;

import java.util.ArrayList;

/**
 * Pages through the images picked for a comment ("image_data", starting at "image_position") and
 * lets the user delete them. Leaving always answers result code 19 with the images that are left
 * as "list", which the comment composers read back.
 */
public class DeleteImageDetailsActivity extends SingBaseCompatActivity {

    /**
     * This code is given to setResult on every exit, in place of RESULT_OK.
     */
    public static final int RESULTCODE = 19;

    /**
     * Filled once from the intent. Deletions remove from this same list, and it is the list sent
     * back as "list".
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private int initialPosition;

    private RecyclerView recyclerView;
    private TextView counterText;
    private LinearLayoutManager layoutManager;
    private ImageDetailsAdapter adapter;
    /**
     * Makes each fling stop with one image centred, so the snapped view is the image the user
     * sees.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    @Override
    protected BaseLogic creatLogic() {
        return null;
    }

    @Override
    protected void getCreateData(Intent intent) {
        // A missing extra leaves the list empty. The screen still opens, and the counter reads
        // 0/0.
        ArrayList<String> paths = intent.getStringArrayListExtra("image_data");
        if (paths != null) {
            imagePaths.addAll(paths);
        }
        initialPosition = intent.getIntExtra("image_position", 0);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_delete_image_details;
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        counterText = (TextView) findViewById(R.id.image_show_position);
    }

    @Override
    protected void initViews() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        adapter = new ImageDetailsAdapter(imagePaths);
        adapter.setBaseUrl("file://");
        recyclerView.setAdapter(adapter);
        showCounter(initialPosition);
    }

    @Override
    protected void addListeners() {
        findViewById(R.id.iv_image_choice_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The counter is updated only when scrolling settles, so it changes after the
                    // snap and not while the user drags.
                    showCounter(getCurrentPosition());
                }
            }
        });
    }

    @Override
    protected void beginAction() {
        // Runs after the adapter is attached in initViews. The counter was already set for
        // initialPosition there.
        recyclerView.scrollToPosition(initialPosition);
    }

    private int getCurrentPosition() {
        // findSnapView returns the view the helper would centre. It can be null, for example
        // before layout, and then initialPosition is used.
        View centerView = snapHelper.findSnapView(layoutManager);
        return centerView == null ? initialPosition : layoutManager.getPosition(centerView);
    }

    private void showCounter(int position) {
        // The position is shown 1-based and capped at the size. For example, position 2 of 3
        // images reads 3/3, and an empty list reads 0/0.
        counterText.setText(String.format("%d/%d", Math.min(position + 1, imagePaths.size()), imagePaths.size()));
    }

    /**
     * Removes the image on screen; deleting the last one leaves the screen.
     */
    private void deleteCurrent() {
        int position = getCurrentPosition();
        // Guards against a stale or out-of-range position, such as an initialPosition that is past
        // the end of the list.
        if (position < 0 || position >= imagePaths.size()) {
            return;
        }
        imagePaths.remove(position);
        if (imagePaths.isEmpty()) {
            // Nothing is notified here because the screen closes with an empty list.
            finishWithResult();
            return;
        }
        adapter.notifyItemRemoved(position);
        // The next image slides into the removed index. Removing index 2 of 4 leaves 3 images and
        // shows min(2,2)+1, which reads 3/3. Removing index 0 of 4 reads 1/3.
        showCounter(Math.min(position, imagePaths.size() - 1));
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("list", imagePaths);
        setResult(RESULTCODE, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the system from finishing the screen without setting
            // the result.
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLogicCallback(UIGeter geter, int action) {

    }
}
