/*
 * Shows a list of users as RecyclerView rows, each with nickname, avatar, medal tags, a badge icon
 * and a "new" marker on the leading rows. onCreateViewHolder inflates item_fans into a
 * FansViewHolder. onBindViewHolder casts the holder back and calls its bind, which reads the user
 * at that position from the shared list. Every clickable view in a row carries the row's
 * MoeUserEntity as its tag and shares one click listener, so the registered
 * OnFansItemClickListener receives only the clicked View and must read the user from getTag(). The
 * list is held by reference, so changes to it appear once the caller notifies the adapter.
 */
package com.zaltatro.moe.me.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FansListAdapter extends RecyclerView.Adapter {
  public interface OnFansItemClickListener {
    void onFansListItemOnClick(View view);
  }

  private MoeUserEntity currentUser;
  private OnFansItemClickListener listener;
  private String sourceTag;
  /**
   * Held weakly and read only once, in the constructor, while the passed activity is still
   * referenced there, so the inflater is built from a live context.
   */
  private WeakReference<Activity> activityRef;
  private ArrayList<MoeUserEntity> users;
  private LayoutInflater mInflater;
  private boolean showAddButton;
  /**
   * Number of leading rows that get the "new" marker; bind compares each position against it.
   */
  private long newFansCount;

  public FansListAdapter(Activity activitys, ArrayList<MoeUserEntity> data, String sourceTag,
      boolean showAddButton, MoeUserEntity currentUser) {
    super();
    activityRef = new WeakReference<>(activitys);

    this.users = data;
    this.sourceTag = sourceTag;
    this.showAddButton = showAddButton;
    this.currentUser = currentUser;
    this.mInflater = LayoutInflater.from(activityRef.get());
  }

  public void setListener(OnFansItemClickListener listener) {
    this.listener = listener;
  }

  public void setNewFansCount(long newFansCount) {
    this.newFansCount = newFansCount;
  }

  public FansListAdapter.BaseViewHolder createFansViewHolder(ViewGroup parent, int viewType) {
    return new FansViewHolder(mInflater.inflate(R.layout.item_fans, parent, false));
  }

  public void bindViewHolder(FansListAdapter.BaseViewHolder holder, int position) {
    holder.bind(position);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((FansListAdapter.BaseViewHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createFansViewHolder(parent, viewType);
  }

  /**
   * Reads the list passed to the constructor directly, so a null list throws here.
   */
  @Override public int getItemCount() {
    return users.size();
  }

  public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
      super(itemView);
    }

    public void bind(int position) {

    }
  }

  /**
   * A single listener instance is shared by all rows; clicks that arrive before setListener is
   * called are dropped.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (listener != null) {
        listener.onFansListItemOnClick(v);
      }
    }
  };

  public class FansViewHolder extends BaseViewHolder {
    private TextView nameView;
    private TextView addView;
    private FrescoDraweeView avatarView;
    private ImageView verifiedIcon;
    private ImageView newTagView;
    private LinearLayout tagContainer;

    public FansViewHolder(View itemView) {
      super(itemView);
      nameView = (TextView) itemView.findViewById(R.id.name);
      addView = (TextView) itemView.findViewById(R.id.add);
      avatarView = (FrescoDraweeView) itemView.findViewById(R.id.rank_avatar);
      verifiedIcon = (ImageView) itemView.findViewById(R.id.user_v);
      newTagView = (ImageView) itemView.findViewById(R.id.new_tag);
      tagContainer = (LinearLayout) itemView.findViewById(R.id.ll_user_detail_user_tags_container);

      avatarView.setOnClickListener(clickListener);
      addView.setOnClickListener(clickListener);
    }

    @Override public void bind(int position) {
      MoeUserEntity moeUserEntity = users.get(position);

      // Tagging all four views lets the shared click handler recover the user from whichever view
      // was tapped.
      avatarView.setTag(moeUserEntity);
      nameView.setTag(moeUserEntity);
      addView.setTag(moeUserEntity);
      itemView.setTag(moeUserEntity);

      if (sourceTag.equals("listfanss")) {
        addView.setVisibility(View.GONE);
      }

      if (sourceTag.equals("listfriends") && showAddButton) {
        addView.setVisibility(View.VISIBLE);
      } else {
        addView.setVisibility(View.GONE);
      }

      nameView.setText(moeUserEntity.getNickname());

      // With newFansCount 3, positions 0, 1 and 2 show the tag and position 3 does not; the count
      // is read at bind time, so a new value shows only on rows bound afterwards.
      if (position < newFansCount) {
        newTagView.setVisibility(View.VISIBLE);
      } else {
        newTagView.setVisibility(View.GONE);
      }

      avatarView.setImageUrlWithPixelSize(moeUserEntity.getAvatar(), 200, 200);

      addView.setVisibility(View.GONE);

      // Holders are recycled, so the container is cleared first or medals from the previously
      // bound user would remain.
      tagContainer.removeAllViews();
      UserViewUtils.addUserMedals(tagContainer, moeUserEntity);
      UserViewUtils.showCoserIcon(moeUserEntity, verifiedIcon);

      // The name view and the whole row get the listener only here, not in the constructor.
      nameView.setOnClickListener(clickListener);
      addView.setOnClickListener(clickListener);
      avatarView.setOnClickListener(clickListener);
      itemView.setOnClickListener(clickListener);
    }
  }
}
