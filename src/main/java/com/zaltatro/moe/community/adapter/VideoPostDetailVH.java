/*
 * Post detail holder for a video post that hides the photo and info areas and shows a row of tags
 * instead. Each bind clears the tag row, adds a tag for the post's block that opens the block
 * page, then adds one tag for each topic name MentionTopicParser extracts from the content, each
 * opening a subject search. initViews removes the click listener from the whole item.
 */
package com.zaltatro.moe.community.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.utils.MentionTopicParser;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.WarpLinearLayout;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class VideoPostDetailVH extends BasePostVH {

  private WarpLinearLayout tagLayout;


  @Override
  protected void findViews(View root) {
    super.findViews(root);
    tagLayout = root.findViewById(R.id.warp_tab_layout);
  }

  @Override
  protected void initViews() {
    super.initViews();
    itemView.setOnClickListener(null);
  }

  @Override
  protected void bindItem(int position) {
    super.bindItem(position);
    photosView.setVisibility(View.GONE);
    infoLayout.setVisibility(View.GONE);
    tagLayout.setVisibility(View.VISIBLE);
    // Clearing is needed because holders are reused; without it the tags of earlier posts would
    // pile up.
    tagLayout.removeAllViews();
    BoldTextView tagTv = (BoldTextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_part_tag, tagLayout, false);
    tagTv.setText(data.getBlock_name());
    tagLayout.addView(tagTv);
    tagTv.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        AppNavigator.openBlockPage(itemView.getContext(), data.getBlock_name(), data.getBlock_id(), "", VideoPostDetailVH.this);
      }
    });

    // A null or empty result adds no topic tags, leaving only the block tag.
    ArrayList<String> mentions = MentionTopicParser.extractTopicNames(data.getContent());
    if (mentions != null && mentions.size() > 0) {
      for (int i = 0; i < mentions.size(); i++) {
        BoldTextView contentTag = (BoldTextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_part_tag, tagLayout, false);
        contentTag.setText(mentions.get(i));
        // The topic name is stored on the view so the click handler reads it from the tapped view
        // instead of from the loop.
        contentTag.setTag(mentions.get(i));
        contentTag.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onDebouncedClick(View v) {
            AppNavigator.openSearchSubject(v.getContext(), (String) v.getTag());
          }
        });
        tagLayout.addView(contentTag);
      }
    }
  }

  protected VideoPostDetailVH() {
    super(null, null);
  }
}
