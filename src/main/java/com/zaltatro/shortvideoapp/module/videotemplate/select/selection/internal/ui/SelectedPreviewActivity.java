/*
 * Previews the items already in the selection in a pager, using BasePreviewActivity's adapter,
 * pager and selectedCollection. It finishes at once with RESULT_CANCELED when SelectionSpec is not
 * initialized or there is no selected collection. Otherwise it loads every selected item and hides
 * the check control unless EXTRA_EBABLE_SELECT is true. It then opens on the page given by
 * state_selection_index, or page 0 when that extra is absent.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;

import java.util.List;

public class SelectedPreviewActivity extends BasePreviewActivity {
    public static final String EXTRA_EBABLE_SELECT = "extra_enable_select";

    private boolean indexRestored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SelectionSpec.getInstance().initialized || selectedCollection == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        Intent intent = getIntent();
        // Pages come from the shared selection, not from a list passed in the intent.
        List<MaterialItem> selected = selectedCollection.getSelectedItems();
        boolean enableSelect = intent.getBooleanExtra(EXTRA_EBABLE_SELECT, false);
        if (!enableSelect) {
            showCheckView(false);
        }
        adapter.addAll(selected);
        adapter.notifyDataSetChanged();
        if(!indexRestored){
            indexRestored = true;
            int index = intent.getIntExtra("state_selection_index", 0);
            pager.setCurrentItem(index, false);
            currentPosition = index;
        }else {
            currentPosition = 0;
        }
    }

}
