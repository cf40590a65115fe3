/*
 * Post holder for text-only posts. It adds nothing to the base layout and only sets the change
 * listener and from-page tag at construction.
 */
package com.zaltatro.moe.community.adapter;

import android.view.View;

import com.zaltatro.moe.base.path.SourcePath;

//帖子 - 文字
public class TextPostVH extends BasePostVH {

    public TextPostVH(View itemView, PostChangeListener onPostChangeListener, String fromPage, SourcePath SourcePath) {
        super(itemView, SourcePath);
        setListener(onPostChangeListener);
        setFromPage(fromPage);
    }

    @Override
    protected void findViews(View convertView) {
        super.findViews(convertView);
    }
}
