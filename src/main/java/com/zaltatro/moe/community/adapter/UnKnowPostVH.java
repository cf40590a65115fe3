/*
 * Holder for post types the app cannot display. It binds the base post, then shows an
 * unsupported-content placeholder, and replaces the item click with one that does nothing.
 */
package com.zaltatro.moe.community.adapter;

import android.view.View;

import com.zaltatro.moe.base.path.SourcePath;

public class UnKnowPostVH extends BasePostVH {

    public UnKnowPostVH(View itemView, PostChangeListener onPostChangeListener, String fromPage, SourcePath SourcePath) {
        super(itemView, SourcePath);
        setListener(onPostChangeListener);
        setFromPage(fromPage);
    }

    @Override
    protected void initViews() {
        super.initViews();

        //不支持的卡片需要点击无反应
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void bindItem(int position) {
        // Base binding runs first, so the placeholder is applied on top of the shared post fields.
        super.bindItem(position);
        showUnsupportedContent();
    }
}
