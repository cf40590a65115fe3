/*
 * Shows community work entries in a RecyclerView, one row per entry with a recording view and the
 * poster's nickname and avatar. Every position uses the same row layout, so viewType is ignored,
 * and onBindViewHolder passes each entry's post and record bean to the holder's bind. Tapping the
 * user info area opens the visitor page for the post's user id.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.community.entity.CmyWorksEntity;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.widget.RecordPlayStateView2;
import com.zaltatro.moe.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CmyWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Starts as an empty list so that a null constructor argument gives zero rows instead of a
   * NullPointerException in getItemCount; a non-null argument is kept by reference, not copied.
   */
  private List<CmyWorksEntity> works = new ArrayList<>();

  public CmyWorksAdapter(List<CmyWorksEntity> list) {
    if (list != null) {
      works = list;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing parent with attachToRoot false gives the row the parent's layout params while
    // leaving attachment to the RecyclerView.
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_works_record, parent, false);
    return new CmyWorksRecordViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((CmyWorksRecordViewHolder)holder).bind(works.get(position).getPost(), works.get(position).getRecordBean(), position);
  }

  @Override
  public int getItemCount() {
    return works.size();
  }

  private class CmyWorksRecordViewHolder extends RecyclerView.ViewHolder {
    private RecordPlayStateView2 recordView;
    private TextView nameView;
    private FrescoDraweeView avatarView;
    private LinearLayout userInfoLayout;

    public CmyWorksRecordViewHolder(View itemView) {
      super(itemView);
      recordView = itemView.findViewById(R.id.recordPlayStateView);
      // Set once per holder in the constructor because the same holder is reused across positions.
      recordView.setTAG("CommunityWorksFragment_Record");
      nameView = itemView.findViewById(R.id.user_name_tv);
      avatarView = itemView.findViewById(R.id.user_icon);
      userInfoLayout = itemView.findViewById(R.id.user_info_layout);
    }

    public void bind(Post post, final RecordEntity entity, final int position) {
      recordView.setEntity(entity);
      nameView.setText(post.getUser().getNickname());
      // The avatar is decoded at DimenUtils.getPixelSize(25) on both sides, a square request
      // matching the small icon.
      avatarView.setImageUrlWithPixelSize(post.getUser().getAvatar(), DimenUtils.getPixelSize(25), DimenUtils.getPixelSize(25));
      // A fresh listener is attached on every bind so the click uses the post of the current
      // position, not the post the reused holder showed first.
      userInfoLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AppNavigator.openVisitorPageById(v.getContext(), String.valueOf(post.getUser_id()));
        }
      });
    }
  }
}
