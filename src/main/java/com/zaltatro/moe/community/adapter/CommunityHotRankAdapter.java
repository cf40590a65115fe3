/*
 * Shows a reputation leaderboard. Its rows are, in order, an optional row for the current user, a
 * title row, and the ranked entries from dataList. The user row exists only when a user is set and
 * neither score nor rank is -1. The title row exists only when dataList has entries. getItemCount,
 * getItemViewType, getItem and VH.bindItem each apply the same offset of up to two rows, so any
 * change to that layout must be made in all four. Scores go through formatScore for digit
 * grouping, and the top three ranks show icons instead of numbers.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.community.entity.CommunityHotRankEntity;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.AvatarLayout;
import com.zaltatro.moe.widget.UserMedalsView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CommunityHotRankAdapter extends TempletRecyclerViewAdapter {
    private MoeUserEntity currentUser;
    /**
     * -1 marks the score as unset. Until it changes, the current-user row is left out.
     */
    private int currentScore = -1;
    /**
     * -1 marks the rank as unset. Values of 0 or below other than -1 still produce the row, which
     * then shows the not-ranked label.
     */
    private int currentRank = -1;
    /**
     * Row types for the two leading rows. They are compared in getItem and switched on in
     * createItemViewHolder.
     */
    private final int typeCurrent = 1;
    private final int typeTitle = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Framework holder creation goes through the overridable createItemViewHolder below.
        return createItemViewHolder(parent, viewType);
    }

    public CommunityHotRankAdapter(Context context, ArrayList dataList, String tag) {
        super(context, dataList, tag);
    }

    /**
     * Does not refresh the list. The value appears once something triggers a rebind, such as
     * setCurrentUser.
     */
    public void setCurrentScore(int s) {
        this.currentScore = s;
    }

    public void setCurrentRank(int r) {
        this.currentRank = r;
    }

    /**
     * This is the only one of the three current-user setters that calls notifyDataSetChanged.
     * Setting score and rank first and the user last lets a single refresh show all three.
     */
    public void setCurrentUser(MoeUserEntity currentUser) {
        this.currentUser = currentUser;
        notifyDataSetChanged();
    }

    public MoeUserEntity getCurrentUser() {
        return currentUser;
    }

    /**
     * All three values must be present before the current-user row is counted or bound.
     */
    private boolean isCurrentUserRanked() {
        return currentUser != null && currentScore != -1 && currentRank != -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with the user ranked and entries present, row 0 is the user row, row 1 the
        // title and rows 2 onward entries. Without the user, row 0 is the title and entries start
        // at row 1.
        if (position == 0 && isCurrentUserRanked()) {
            return typeCurrent;
        }
        // When the user is ranked but dataList is empty, the count is 1, so position 1 never
        // exists and no title is shown.
        if ((position == 0 && dataList.size() > 0)|| (isCurrentUserRanked() && position == 1)){
            return typeTitle;
        }
        // Entry rows pass the unshifted position to the superclass.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (isCurrentUserRanked()) {
            count++;
        }
        if (dataList.size() > 0) {
            count++;
        }
        // Example: the user is ranked and there are 3 entries, so 3 + 2 = 5 rows.
        return super.getItemCount() + count;
    }

    @Override
    public Object getItem(int position) {
        int viewType = getItemViewType(position);
        if (viewType == typeCurrent || viewType == typeTitle) {
            // The two leading rows carry no entry, and their holders read adapter fields instead.
            return null;
        }
        // Example: the user is ranked and entries exist, so position 2 becomes entry 0 after both
        // decrements.
        if (isCurrentUserRanked()) {
            position--;
        }
        if(dataList.size() > 0){
            position--;
        }
        return super.getItem(position);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        switch (viewType) {
            case typeCurrent:
                return new CurrVH(inflater.inflate(R.layout.item_community_hot_rank, parent, false), this);
            case typeTitle:
                return new TitleVH(inflater.inflate(R.layout.item_community_hot_rank_title, parent, false));
            default:
                // Entry rows and the user row share one item layout. Only the binding differs.
                return new VH(inflater.inflate(R.layout.item_community_hot_rank, parent, false));
        }
    }


    /**
     * Binds one ranked entry, placing its rank from the row's position in the list.
     */
    private class VH extends TempletBaseVH<CommunityHotRankEntity> {

        private AvatarLayout avatar;
        private TextView nameView;
        private TextView scoreView;
        private TextView rankNumView;
        private ImageView rankIcon;
        private UserMedalsView medalsView;

        public VH(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            avatar.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // Opens the visitor page for the user of the entry currently bound to this
                    // holder, read at click time, using the adapter's context reference.
                    AppNavigator.openVisitorPageById((Context) CommunityHotRankAdapter.this.contextRef.get(),
                            VH.this.data.getUser_info().getUserId());
                }
            });
            nameView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // Sends name taps through the avatar listener, so both views share one
                    // navigation path and its debouncing.
                    avatar.performClick();
                }
            });
        }

        @Override
        protected void findViews(View view) {
            avatar = (AvatarLayout) view.findViewById(R.id.avatarview);
            rankIcon = (ImageView) view.findViewById(R.id.rank_iv);
            nameView = (TextView) view.findViewById(R.id.user_name);
            scoreView = (TextView) view.findViewById(R.id.scoreNum);
            rankNumView = (TextView) view.findViewById(R.id.no_tv);
            medalsView = view.findViewById(R.id.medalLevelView);
        }

        @Override
        protected void bindItem(int position) {
            // skip the current-user row and the title row
            if (CommunityHotRankAdapter.this.isCurrentUserRanked()) {
                position--;
            }
            if (CommunityHotRankAdapter.this.dataList.size() > 0) {
                position--;
            }
            avatar.setUser(data.getUser_info());
            nameView.setText(data.getUser_info().getNickname());
            medalsView.showIdentity(data.getUser_info().getIdentity());
            scoreView.setText(String.valueOf(formatScore(data.getRepute_value() + "")));
            // The shown rank is 1-based. Entry index 0 becomes rank 1, and indexes 0 to 2 swap the
            // number for an icon below.
            rankNumView.setText(String.valueOf(position + 1));
            // Each branch sets both visibilities because holders are recycled between top-three
            // rows and the rows after them.
            switch (position) {
                case 0:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankNumView.setVisibility(View.INVISIBLE);
                    rankIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no1_icon));
                    break;
                case 1:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankNumView.setVisibility(View.INVISIBLE);
                    rankIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no2_icon));
                    break;
                case 2:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankNumView.setVisibility(View.INVISIBLE);
                    rankIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no3_icon));
                    break;
                default:
                    rankIcon.setVisibility(View.INVISIBLE);
                    rankNumView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the current user's row from the adapter fields currentUser, currentScore and
     * currentRank rather than from bound data.
     */
    private class CurrVH extends TempletBaseVH<CommunityHotRankEntity> {

        private AvatarLayout avatar;
        private TextView nameView;
        private TextView scoreView;
        private TextView rankNumView;
        private ImageView rankIcon;
        private UserMedalsView medalsView;

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        public CurrVH(View itemView, SourcePath prefix) {
            super(itemView, prefix);
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void findViews(View view) {
            avatar = (AvatarLayout) view.findViewById(R.id.avatarview);
            rankIcon = (ImageView) view.findViewById(R.id.rank_iv);
            nameView = (TextView) view.findViewById(R.id.user_name);
            scoreView = (TextView) view.findViewById(R.id.scoreNum);
            rankNumView = (TextView) view.findViewById(R.id.no_tv);
            avatar.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
            medalsView = view.findViewById(R.id.medalLevelView);
        }

        @Override
        protected void bindItem(int position) {
            // currentUser is not null here, because this row only exists when isCurrentUserRanked
            // holds.
            avatar.setUser(currentUser);
            nameView.setText(currentUser.getNickname());
            medalsView.showIdentity(currentUser.getIdentity());
            scoreView.setText(String.valueOf(formatScore(currentScore + "")));
            // Ranks 1 to 3 show icons and higher ranks show the number. The text size is set on
            // every bind because the not-ranked branch shrinks it to 11.
            if (currentRank > 0) {
                rankNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                switch (currentRank) {
                    case 1:
                        rankIcon.setVisibility(View.VISIBLE);
                        rankNumView.setVisibility(View.INVISIBLE);
                        rankIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no1_icon));
                        break;
                    case 2:
                        rankIcon.setVisibility(View.VISIBLE);
                        rankNumView.setVisibility(View.INVISIBLE);
                        rankIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no2_icon));
                        break;
                    case 3:
                        rankIcon.setVisibility(View.VISIBLE);
                        rankNumView.setVisibility(View.INVISIBLE);
                        rankIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no3_icon));
                        break;
                    default:
                        rankIcon.setVisibility(View.INVISIBLE);
                        rankNumView.setVisibility(View.VISIBLE);
                        rankNumView.setText(String.valueOf(currentRank));
                }
            } else {
                // A rank of 0 or below counts as unranked. The not-ranked label is shown and the
                // icon is hidden.
                rankNumView.setText("未上榜");
                rankNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                rankNumView.setVisibility(View.VISIBLE);
                rankIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The title layout is static, so nothing is looked up or bound.
     */
    private class TitleVH extends TempletBaseVH<CommunityHotRankEntity>{

        public TitleVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void findViews(View view) {

        }

        @Override
        protected void bindItem(int position) {

        }
    }

    /**
     * Strips commas, parses the text as a double and reformats it with grouping in threes and no
     * fraction digits. For example, "1,234.6" becomes 1234.6, which is printed as 1,235. Text that
     * is not a number throws NumberFormatException.
     */
    private String formatScore(String score) {
        score = score.replaceAll(",", "");
        return new DecimalFormat("##,###,###").format(Double.parseDouble(score));
    }
}
