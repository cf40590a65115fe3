/*
 * Lists the recordings of one post on a detail screen. Callers supply the list, the post id and
 * the recycle flag through the setters before binding. Each bind stamps the post id onto its bean
 * and passes the recycle flag to the play state view. Every row except the last is also given the
 * following record and a 10 dp bottom margin, while the last row gets no margin.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.widget.RecordPlayStateView2;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Can become null through setRecords; getItemCount treats that as zero rows.
   */
  private List<Post.RecordBean> records = new ArrayList<>();
  private int postId;
  private boolean postRecycle = false;

  public void setPostRecycle(boolean postRecycle) {
    this.postRecycle = postRecycle;
  }

  public void setPostId(int postId) {
    this.postId = postId;
  }

  /**
   * Kept by reference; the caller must call a notify method after changing it so the rows redraw.
   */
  public void setRecords(List<Post.RecordBean> records) {
    this.records = records;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cmy_post_detail_record, parent, false);
    return new PostRecordViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((PostRecordViewHolder) holder).bind(position);
  }

  @Override
  public int getItemCount() {
    return records == null ? 0 : records.size();
  }

  private class PostRecordViewHolder extends RecyclerView.ViewHolder {
    private RecordPlayStateView2 playStateView;

    public PostRecordViewHolder(View itemView) {
      super(itemView);
      playStateView = itemView.findViewById(R.id.recordPlayStateView);
      playStateView.setFrom("FromPostDetail");
      playStateView.setTAG("CommunityDetailActivity");
    }

    public void bind(int position) {
      Post.RecordBean bean = records.get(position);
      // This writes into the bean held in the list itself, so the post id stays on the bean after
      // the row scrolls away.
      bean.setPostId(postId);
      playStateView.setPostRecycle(postRecycle);
      // With three records, positions 0 and 1 take the else branch paired with records 1 and 2,
      // and position 2 takes this branch with one entity. Margins are set in both branches because
      // a reused holder would otherwise keep the margin of the row it showed before.
      if (position == records.size() - 1) {
        // 最后一项不留底部间距
        playStateView.setEntity(bean);
        ((LinearLayout.LayoutParams) playStateView.getLayoutParams()).setMargins(0, 0, 0, 0);
      } else {
        playStateView.setEntities(bean, (RecordEntity) records.get(position + 1));
        ((LinearLayout.LayoutParams) playStateView.getLayoutParams()).setMargins(0, 0, 0, DimenUtils.dpToPx(itemView.getContext(), 10f));
      }
    }


  }

}
