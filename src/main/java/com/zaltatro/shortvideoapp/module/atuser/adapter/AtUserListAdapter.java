/*
 * The user rows of one @-user picker tab, plus an optional loading footer, with a selection that
 * is matched by user id. The data goes into the inherited dataList either as a plain page
 * (setDataList or appendDataList) or as letter groups laid out in sequence (setCatalogGroups).
 * bindViewHolder works out the letter header, the check state and the bottom padding of each row
 * from that list. A tap goes through onUserClick, which changes selectedUsers and then tells the
 * listener. Every change ends in notifyDataSetChanged, so rows are always redrawn from the current
 * state.
 */
package com.zaltatro.shortvideoapp.module.atuser.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of one tab of the @-user picker. List type 1 (follows) shows a letter header above the
 * first user of each letter; type 0 (fans) has no headers. A tap picks a user, or in select mode
 * toggles them, up to maxNum users.
 */
public class AtUserListAdapter extends DelegateViewAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity, BaseCallback.ItemHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity>> {

    /**
     * Runs after a tap has changed the selection: true when the user was added, false when
     * removed.
     */
    public interface ItemSelectListener {
        void onItemSelected(boolean isSelected, SVMineFansFollowListEntity.SVMineFansFollowEntity data);
    }

    /**
     * 1 turns on the letter headers; any other value shows none.
     */
    private final int listType;
    /**
     * Only onUserClick checks this cap; setSelectedUsers and addSelectedUser add without checking
     * it.
     */
    private final int maxNum;
    private final ItemSelectListener listener;
    /**
     * Matched by id through indexOf, not by object, so a user from another page or tab still
     * counts as selected.
     */
    private final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> selectedUsers = new ArrayList<>();
    /**
     * Only the last user row gets this padding.
     */
    private int offset;
    /**
     * Shows the check boxes and lets a tap on a selected user unselect them.
     */
    private boolean selectMode;
    /** While true, a footer row under the users tells that the next page is loading. */
    private boolean loadingMore;

    public AtUserListAdapter(int listType, int maxNum, ItemSelectListener listener) {
        this.listType = listType;
        this.maxNum = maxNum;
        this.listener = listener;
    }

    /** Bottom space under the last row, so it can scroll clear of the header above the list. */
    public void setOffset(int offset) {
        this.offset = offset;
        // The full rebind is needed so the last row picks up the new padding.
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return getDataList().isEmpty();
    }

    /** The rows, kept in the inherited dataList so that setData and addData fill them too. */
    @SuppressWarnings("unchecked")
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getDataList() {
        // The unchecked cast is there because the list is the inherited dataList field.
        return dataList;
    }

    public SVMineFansFollowListEntity.SVMineFansFollowEntity getItem(int position) {
        // Positions outside the data, such as the loading footer, give null.
        if (position < 0 || position >= getDataList().size()) {
            return null;
        }
        return getDataList().get(position);
    }

    /**
     * Clears before appending, so a null list leaves the adapter empty.
     */
    public void setDataList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        getDataList().clear();
        appendDataList(list);
    }

    public void appendDataList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        if (list != null) {
            getDataList().addAll(list);
        }
        // Notifies even when list is null.
        notifyDataSetChanged();
    }

    /** Lays the groups out one after the other; a user without a letter takes its group's. */
    public void setCatalogGroups(List<UserCatalogGroupEntity> groups) {
        // Null groups and groups without a list are skipped. A user with no letter takes its
        // group's letter, and this changes the user object itself: in group "B", a user with an
        // empty letter becomes "B".
        getDataList().clear();
        if (groups != null) {
            for (UserCatalogGroupEntity group : groups) {
                if (group == null || group.list == null) {
                    continue;
                }
                for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : group.list) {
                    if (TextUtils.isEmpty(user.letter)) {
                        user.letter = group.letter;
                    }
                    getDataList().add(user);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** The first row whose letter starts with the given one, or -1. */
    public int getPositionForLetter(String letter) {
        // An empty or null letter never matches.
        if (TextUtils.isEmpty(letter)) {
            return -1;
        }
        for (int i = 0; i < getDataList().size(); i++) {
            String itemLetter = getDataList().get(i).letter;
            // The letter is matched as a prefix, so "A" matches rows with letter "A" or "Ab". The
            // returned index is also the adapter position, because the only extra row is the
            // footer at the end.
            if (itemLetter != null && itemLetter.startsWith(letter)) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        selectedUsers.clear();
        if (users != null) {
            selectedUsers.addAll(users);
        }
        notifyDataSetChanged();
    }

    public void addSelectedUser(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        // A user already selected, by id, is ignored and no redraw happens.
        if (indexOf(selectedUsers, user) < 0) {
            selectedUsers.add(user);
            notifyDataSetChanged();
        }
    }

    public void removeSelectedUser(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        int index = indexOf(selectedUsers, user);
        if (index >= 0) {
            selectedUsers.remove(index);
            notifyDataSetChanged();
        }
    }

    private static int indexOf(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list,
                               SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        if (user == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).kugou_id == user.kugou_id) {
                return i;
            }
        }
        return -1;
    }

    public void setLoadingMore(boolean loadingMore) {
        // Redraws only when the value actually changes.
        if (this.loadingMore != loadingMore) {
            this.loadingMore = loadingMore;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The footer row exists only while loadingMore is true.
        return getDataList().size() + (loadingMore ? 1 : 0);
    }

    /** 1 is the loading footer after the last user, 0 a user row. */
    @Override
    public int getItemViewType(int position) {
        return position >= getDataList().size() ? 1 : 0;
    }

    @Override
    public BaseCallback.ItemHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer is built in code and holds only the loading text.
        if (viewType == 1) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setText("正在加载...");
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseCallback.ItemHolder<>(footer);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_mine_fans_list_adapter_layout, parent, false);
        // The layout params are set again here so the row fills the width of the list.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UserHolder(itemView);
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> itemHolder, int position) {
        // Footer holders are not UserHolder and have nothing to bind.
        if (!(itemHolder instanceof UserHolder)) {
            return;
        }
        UserHolder holder = (UserHolder) itemHolder;
        final SVMineFansFollowListEntity.SVMineFansFollowEntity user = getDataList().get(position);
        String letter = firstLetter(user);
        // A header shows above the first user of each letter. With letters "A", "A", "B", headers
        // show at 0 and 2. A user with no letter never gets one, while the row after such a user
        // always does, since its letter is compared with null.
        boolean showHeader = listType == 1 && letter != null
                && (position == 0 || !letter.equals(firstLetter(getDataList().get(position - 1))));
        holder.headerView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        // The text is set even when the header is hidden.
        holder.headerView.setText(letter);
        holder.nicknameView.setText(user.nick_name);
        holder.descView.setText(user.sign);
        // A user without an image gets a different fixed avatar, not the loading placeholder.
        if (!TextUtils.isEmpty(user.img)) {
            ImageLoader.with(holder.avatarView).load(user.img)
                    .placeholder(R.drawable.dk_pub_label_icon_head3_160x160).show();
        } else {
            holder.avatarView.setImageResource(R.drawable.dk_pub_label_icon_head2_160x160);
        }
        // The state is captured at bind time for the click handler. This works because every
        // selection change calls notifyDataSetChanged, which rebinds the rows.
        final boolean selected = indexOf(selectedUsers, user) >= 0;
        holder.checkView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkView.setChecked(selected);
        // Other rows get 0 because holders are recycled and could still carry the last row's
        // padding.
        holder.itemView.setPadding(0, 0, 0, position == getDataList().size() - 1 ? offset : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserClick(v, user, selected);
            }
        });
    }

    private void onUserClick(View v, SVMineFansFollowListEntity.SVMineFansFollowEntity user, boolean selected) {
        // A selected user in select mode is removed. A selected user outside select mode is left
        // as is. An unselected user is refused with a toast once maxNum users are picked (say 3 of
        // 3), and added otherwise.
        if (selected && selectMode) {
            removeSelectedUser(user);
            if (listener != null) {
                listener.onItemSelected(false, user);
            }
            return;
        }
        if (selected) {
            return;
        }
        if (selectedUsers.size() >= maxNum) {
            ToastUtils.showToast(v.getContext(), "最多只能选择" + maxNum + "人");
            return;
        }
        addSelectedUser(user);
        if (listener != null) {
            listener.onItemSelected(true, user);
        }
    }

    /**
     * Takes only the first character, so "Ab" and "Ac" share the header "A".
     */
    private static String firstLetter(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        if (user == null || TextUtils.isEmpty(user.letter)) {
            return null;
        }
        return user.letter.substring(0, 1);
    }

    static class UserHolder extends BaseCallback.ItemHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> {
        final TextView headerView;
        final TextView nicknameView;
        final TextView descView;
        final CheckedTextView checkView;
        final SVFrescoImageView avatarView;

        UserHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.adapter_header);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname_tv);
            descView = (TextView) itemView.findViewById(R.id.desc_tv);
            // The check box is the view with id focus_tv in the row layout.
            checkView = (CheckedTextView) itemView.findViewById(R.id.focus_tv);
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.header_iv);
        }
    }
}
