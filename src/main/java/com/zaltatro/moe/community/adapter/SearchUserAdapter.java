/*
 * Shows user search results with a check mark and tracks which users are picked, sending each pick
 * or unpick over EventBus as a UserWithPosition event (1 removes, 2 adds). Three maps keyed by
 * user id hold the state: selectedUsers for picks, lockedUsers for users supplied by a
 * UserListHolder event, and allSelectedUsers, rebuilt on each bind in the "FROM_OUT_BOUND" source
 * as the union of the other two. The constructor registers with EventBus, so the owner has to call
 * unregisterEventBus to stop delivery. The source set with setSource decides in bind which click
 * listener a row gets, or whether it gets none.
 */
package com.zaltatro.moe.community.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.community.event.CountedUserList;
import com.zaltatro.moe.community.event.UserListHolder;
import com.zaltatro.moe.community.event.UserWithPosition;
import com.zaltatro.moe.community.ui.ChooseUserActivity;
import com.zaltatro.moe.community.utils.MentionUtils;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchUserAdapter extends RecyclerView.Adapter {
  /**
   * Held by reference and read directly by getItemCount, so it must be non-null.
   */
  private ArrayList<MoeUserEntity> users;
  /**
   * Changes only through the two event handlers, never through local clicks; the limit checks add
   * lockedUsers.size() to it.
   */
  private int selectedCount = 0;
  private WeakReference<Activity> activityRef;
  private LayoutInflater inflater;
  private String source;
  /**
   * Keyed by user id, so adding the same user twice keeps one entry, and insertion order is
   * preserved.
   */
  private LinkedHashMap<String, MoeUserEntity> selectedUsers = new LinkedHashMap<>();
  private LinkedHashMap<String, MoeUserEntity> lockedUsers = new LinkedHashMap<>();
  /**
   * Scratch map, cleared and refilled in bind for the out-bound mode and then read by
   * outBoundClickListener.
   */
  private LinkedHashMap<String, MoeUserEntity> allSelectedUsers = new LinkedHashMap<>();

  public SearchUserAdapter(Activity activity, ArrayList<MoeUserEntity> users) {
    activityRef = new WeakReference<>(activity);
    this.users = users;
    inflater = LayoutInflater.from(activityRef.get());
    EventBus.getDefault().register(this);
  }

  /**
   * 增加选中用户
   */
  public void addSelected(MoeUserEntity user) {
    // A null user is ignored, and an id already present has its entity replaced.
    if (null != user) {
      selectedUsers.put(user.getUserId(), user);
    }
  }

  /**
   * 去除选中用户
   */
  public void removeSelected(MoeUserEntity user) {
    if (null != user) {
      selectedUsers.remove(user.getUserId());
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createUserViewHolder(parent, viewType);
  }

  public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.item_seach_for_user, parent, false);
    return new UserViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindUserViewHolder(((UserViewHolder) holder), position);
  }

  public void bindUserViewHolder(UserViewHolder holder, int position) {
    holder.bind(position);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public int getItemCount() {
    return users.size();
  }

  public void setSource(String source) {
    this.source = source;
  }

  /**
   * Merges the event's users into selectedUsers without clearing earlier picks, takes the count
   * from the event rather than from the map size, and redraws every row.
   */
  public void onEventMainThread(CountedUserList countedUserList) {
    selectedCount = countedUserList.count;
    for (MoeUserEntity userEntity : countedUserList.users) {
      selectedUsers.put(userEntity.getUserId(), userEntity);
    }
    notifyDataSetChanged();
  }

  /**
   * Users in this event become locked, and the picks and count are reset. After an event with 3
   * users, the limit check compares 0 + 3 with MAX_SELECT_ITEM.
   */
  public void onEventMainThread(UserListHolder userListHolder) {
    for (MoeUserEntity userEntity : userListHolder.users) {
      lockedUsers.put(userEntity.getUserId(), userEntity);
    }
    selectedUsers.clear();
    selectedCount = 0;
    notifyDataSetChanged();
  }

  public void unregisterEventBus() {
    EventBus.getDefault().unregister(this);
  }

  public class UserViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private FrescoDraweeView avatarView;
    private ImageView checkView;
    private ImageView vipBadge;

    public UserViewHolder(View itemView) {
      super(itemView);
      vipBadge = itemView.findViewById(R.id.user_v);
      nameView = itemView.findViewById(R.id.name);
      avatarView = itemView.findViewById(R.id.user_icon);
      checkView = itemView.findViewById(R.id.new_tag);
      // bind always replaces the avatar's listener, so this one only covers the time before the
      // first bind.
      avatarView.setOnClickListener(clickListener);
    }

    public void bind(int position) {
      final MoeUserEntity model = users.get(position);
      // The model is stored on all three clickable views so the shared listeners can read the
      // tapped user back with getTag.
      avatarView.setTag(model);
      nameView.setTag(model);
      itemView.setTag(model);
      // Concatenating with an empty string makes a null nickname appear as the text "null".
      nameView.setText("" + model.getNickname());

      checkView.setVisibility(View.VISIBLE);
      avatarView.setImageUrlWithPixelSize(model.getAvatar(), 200, 200);
      UserViewUtils.showCoserIcon(model, vipBadge);

      if (TextUtils.equals("FROM_OUT_BOUND", source)) {
        // Rebuilt on every bind so the check marks reflect picks and locks changed since the last
        // bind by clicks or events.
        allSelectedUsers.clear();
        allSelectedUsers.putAll(lockedUsers);
        allSelectedUsers.putAll(selectedUsers);

        if (!allSelectedUsers.containsKey(model.getUserId())) {
          checkView.setImageResource(R.drawable.moe_icon_un_selected);
        } else {
          checkView.setImageResource(R.drawable.moe_icon_selected);
        }

        nameView.setOnClickListener(outBoundClickListener);
        avatarView.setOnClickListener(outBoundClickListener);
        itemView.setOnClickListener(outBoundClickListener);
      } else if (lockedUsers.containsKey(model.getUserId())) {
        // A locked row shows the skin drawable, and clearing all three listeners keeps it from
        // being toggled in this mode.
        checkView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectoked_icon));
        nameView.setOnClickListener(null);
        avatarView.setOnClickListener(null);
        itemView.setOnClickListener(null);
      } else {
        if (!selectedUsers.containsKey(model.getUserId())) {
          checkView.setImageResource(R.drawable.moe_icon_un_selected);
        } else {
          checkView.setImageResource(R.drawable.moe_icon_selected);
        }

        nameView.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        itemView.setOnClickListener(clickListener);
      }
    }
  }

  private View.OnClickListener outBoundClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      MoeUserEntity model = (MoeUserEntity) v.getTag();
      if (null == model) {
        return;
      }

      // A nickname matching MentionUtils.containsMention is refused with a tip and is neither
      // picked nor unpicked.
      if (model.getNickname() != null && MentionUtils.containsMention(model.getNickname())) {
        ToastUtils.show(MyApplication.getContext(), MyApplication.getContext().getResources().getString(R.string.choose_at_user_regular_tips));
        return;
      }

      // Unpicking here also removes the user from lockedUsers, so in out-bound mode a locked user
      // can be released.
      if (allSelectedUsers.containsKey(model.getUserId())) {
        removeSelected(model);
        lockedUsers.remove(model.getUserId());
        EventBus.getDefault().post(new UserWithPosition(model, 1));
      } else {
        // Uses >=, so once picks plus locks reach MAX_SELECT_ITEM any further add is refused.
        // Adding does not raise selectedCount itself, so the limit depends on CountedUserList
        // events.
        if (selectedCount + lockedUsers.size() >= ChooseUserActivity.MAX_SELECT_ITEM) {
          ToastUtils.show(MyApplication.getContext(), String.format("最多勾选%1$s个用户哦~~", ChooseUserActivity.MAX_SELECT_ITEM));
          return;
        }
        if (model.getNickname() != null) {
          // Spaces are removed from the shared entity's nickname before it is stored and posted,
          // so the user object in users changes as well; only the space character is matched.
          model.setNickname(model.getNickname().replaceAll(" ",""));
        }
        addSelected(model);
        EventBus.getDefault().post(new UserWithPosition(model, 2));
      }
      notifyDataSetChanged();
    }
  };


  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      MoeUserEntity model = (MoeUserEntity) v.getTag();
      if (null == model) {
        return;
      }

      if (model.getNickname() != null && MentionUtils.containsMention(model.getNickname())) {
        ToastUtils.show(MyApplication.getContext(), MyApplication.getContext().getResources().getString(R.string.choose_at_user_regular_tips));
        return;
      }

      // Only selectedUsers is checked here, because locked rows in this mode have no listener.
      if (selectedUsers.containsKey(model.getUserId())) {
        removeSelected(model);
        EventBus.getDefault().post(new UserWithPosition(model, 1));
      } else {
        if (selectedCount + lockedUsers.size() >= ChooseUserActivity.MAX_SELECT_ITEM) {
          // The tip is formatted from the max_choose_user_tips string with the limit passed as a
          // string.
          String tips = String.format(MyApplication.getContext().getResources().getString(R.string.max_choose_user_tips), String.valueOf(ChooseUserActivity.MAX_SELECT_ITEM));
          ToastUtils.show(MyApplication.getContext(), tips);
          return;
        }
        if (model.getNickname() != null) {
          model.setNickname(model.getNickname().replaceAll(" ",""));
        }
        addSelected(model);
        EventBus.getDefault().post(new UserWithPosition(model, 2));
      }
      notifyDataSetChanged();
    }
  };

}
