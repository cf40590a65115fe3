/*
 * Drives the search screen's list in two modes. In the history mode the list shows a hot section
 * built from a SearchHotEntity at position 0 and, when history is non-empty, a history block at
 * position 1. In the hint mode it shows one row per suggestion, with the keyword highlighted.
 * Callers feed data through setHotEntity, setHistory and setSuggestions and switch modes with
 * showHistory and showSuggestions; each of these calls notifyDataSetChanged. Every user action
 * goes out through the SearchActionListener given to the constructor, which is checked for null
 * before each call.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.widget.FlowLayout;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.TextHighlightUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;

import java.util.ArrayList;
import java.util.List;

public class SearchHintAdapter extends RecyclerView.Adapter {

    /**
     * Only MODE_HINT is tested by the count and type methods; any other value means the history
     * layout.
     */
    private static final int MODE_HISTORY = 0;
    private static final int MODE_HINT = 1;

    /**
     * View types returned by getItemViewType; onCreateViewHolder maps each one to a holder class.
     */
    private static final int TYPE_HINT = 0;
    private static final int TYPE_HOT = 1;
    private static final int TYPE_HISTORY = 2;
    private static final int TYPE_SILENT = 3;

    private SearchActionListener listener;
    /**
     * Owned lists: setSuggestions and setHistory clear and refill these instead of keeping the
     * caller's list.
     */
    private List<String> suggestions = new ArrayList<>();
    private List<String> history = new ArrayList<>();
    /**
     * Null until setHotEntity is called; while it is null, the hot row collapses to zero size.
     */
    private SearchHotEntity hotEntity;
    private LayoutInflater inflater;
    /**
     * Last keyword passed to setSuggestions, used to highlight matches in each suggestion row.
     */
    private String keyword;
    private int mode;
    private Context context;

    public SearchHintAdapter(Context context, SearchActionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        mode = MODE_HISTORY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The second argument carries the view type from getItemViewType. TYPE_HINT and
        // TYPE_SILENT inflate the same hint item layout but wrap it in different holders.
        RecyclerView.ViewHolder holder = null;
        switch (position) {
            case TYPE_HINT:
                holder = new SuggestionViewHolder(inflater.inflate(R.layout.dk_sv_search_hint_item_layout,
                        viewGroup, false));
                break;
            case TYPE_HISTORY:
                View view = inflater.inflate(R.layout.dk_sv_search_history_head_layout, viewGroup, false);
                // 热搜主页下的history
                holder = new SearchHistoryHeaderHolder(view);
                break;
            case TYPE_HOT:
                holder = new HotViewHolder(inflater.inflate(R.layout.dk_sv_search_hot_layout,
                        viewGroup, false));
                break;
            case TYPE_SILENT:
                holder = new HintViewHolder(inflater.inflate(R.layout.dk_sv_search_hint_item_layout,
                        viewGroup, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the view type again. Hot and history rows read adapter fields at bind
        // time, so only suggestion rows use the position.
        switch (getItemViewType(position)) {
            case TYPE_HINT:
                SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;
                suggestionViewHolder.bind(suggestions.get(position));
                break;
            case TYPE_HISTORY:
                SearchHistoryHeaderHolder historyHeaderHolder = (SearchHistoryHeaderHolder) holder;
                historyHeaderHolder.bind();
                break;
            case TYPE_HOT:
                HotViewHolder hotViewHolder = (HotViewHolder) holder;
                hotViewHolder.bind();
                break;
            case TYPE_SILENT:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In the hint mode every position is a suggestion. Otherwise the type follows the
        // position: 0 is the hot section and 1 the history block.
        if (mode == MODE_HINT) {
            return TYPE_HINT;
        }
        if (position == 0) {
            return TYPE_HOT;
        } else if (position == 1) {
            return TYPE_HISTORY;
        }
        return TYPE_SILENT;
    }

    @Override
    public int getItemCount() {
        // In the history mode the hot row is always counted, even before hot data arrives, and the
        // history row only when history has entries. Empty history gives 1 row; three entries give
        // 2.
        if (mode == MODE_HINT) {
            return suggestions.size();
        } else {
            return 1 + (ListUtils.isEmpty(history) ? 0 : 1);
        }
    }

    public void showHistory() {
        mode = MODE_HISTORY;
        // Clearing here means a later showSuggestions lists nothing until setSuggestions supplies
        // fresh hints, so the previous keyword's hints are not shown again.
        suggestions.clear();
        notifyDataSetChanged();
    }

    public void showSuggestions() {
        // Shows whatever suggestions were last set; it loads none itself.
        mode = MODE_HINT;
        notifyDataSetChanged();
    }

    public void setHotEntity(SearchHotEntity hotEntity) {
        // Rebinding the whole list lets the hot row leave its collapsed state once data is
        // present.
        this.hotEntity = hotEntity;
        notifyDataSetChanged();
    }

    /**
     * Renders up to eight tags in a flow layout and up to four topics in a two-column grid, both
     * read from the adapter's hotEntity.
     */
    class HotViewHolder extends RecyclerView.ViewHolder {

        private View hotTagTitle;
        private View hotTopicTitle;
        private FlowLayout hotTagLayout;
        private GridLayout hotTopicLayout;

        public HotViewHolder(View itemView) {
            super(itemView);
            hotTagTitle = itemView.findViewById(R.id.search_hot_tag);
            hotTopicTitle = itemView.findViewById(R.id.search_hot_topic);
            hotTagLayout = (FlowLayout) itemView.findViewById(R.id.dk_search_hot_flowlayout);
            hotTopicLayout = (GridLayout) itemView.findViewById(R.id.dk_search_hot_gridlayout);
        }

        public void bind() {
            // The params are changed in place. A recycled holder that was collapsed gets its size
            // back in the else branch when data is present.
            final RecyclerView.LayoutParams lp =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Hiding alone would leave the row's space in the list, so width and height are also
            // set to 0.
            if (hotEntity == null) {
                itemView.setVisibility(View.GONE);
                lp.width = 0;
                lp.height = 0;
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            List<String> hotTags = hotEntity.getTags();
            List<TopicEntity> hotTopics = hotEntity.getTopics();

            if (hotTags == null || hotTags.isEmpty()) {
                hotTagTitle.setVisibility(View.GONE);
                hotTagLayout.removeAllViews();
            } else {
                hotTagTitle.setVisibility(View.VISIBLE);

                // Chips from the previous bind are removed first; otherwise each
                // notifyDataSetChanged would append a duplicate set.
                hotTagLayout.removeAllViews();

                // subList gives a view of the first eight entries: ten tags produce eight chips.
                addTags((hotTags.size() > 8) ? hotTags.subList(0, 8) : hotTags);
            }

            if (hotTopics == null || hotTopics.isEmpty()) {
                hotTopicTitle.setVisibility(View.GONE);
                hotTopicLayout.removeAllViews();
            } else {
                hotTopicTitle.setVisibility(View.VISIBLE);
                hotTopicLayout.removeAllViews();

                // At most four topics are shown, which fills two full rows of the grid.
                addTopics((hotTopics.size() > 4) ? hotTopics.subList(0, 4) : hotTopics);
            }

        }

        private void addTopics(List<TopicEntity> hotTopics) {
            // The row count is the ceiling of size/2: three topics give 1 + 1 = 2 rows, four give
            // 2 + 0 = 2.
            int rows = hotTopics.size() / 2 + hotTopics.size() % 2;
            hotTopicLayout.setColumnCount(2);
            hotTopicLayout.setRowCount(rows);
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < 2; col++) {
                    // The last row can be half full. With three topics, row 1 col 1 is index 3,
                    // past the end, so the inner loop stops there.
                    if (row * 2 + col >= hotTopics.size()) {
                        break;
                    }

                    TopicEntity hotTopic = hotTopics.get(row * 2 + col);
                    TextView textView = new TextView(context);
                    textView.setTextColor(context.getResources().getColor(R.color.dk_normal_text_color));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setPadding(0, 0, DisplayUtils.dip2px(context, 3), 0);
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dk_pub_label_icon_ht_36x36, 0, 0, 0);
                    textView.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.fx_common_5dp));
                    textView.setText(hotTopic.getTitle());
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    // The topic object is stored in the view tag so the click handler knows which
                    // topic was tapped.
                    textView.setTag(hotTopic);
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TopicEntity tag = (TopicEntity) v.getTag();
                            if (tag != null && listener != null) {
                                listener.onTopicClicked(tag);
                            }

                        }
                    });
                    // Weight 1 on both the row and column specs spreads the cells evenly.
                    GridLayout.Spec rowSpec = GridLayout.spec(row, 1f);

                    GridLayout.Spec columnSpec = GridLayout.spec(col, 1f);
                    GridLayout.LayoutParams layoutParams =
                            new GridLayout.LayoutParams(rowSpec, columnSpec);
                    layoutParams.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    layoutParams.height = DisplayUtils.dip2px(context, 33);
                    // Each cell gets half of the screen width minus 40dp. If the screen is 1080 px
                    // and dip2px returns 120 for 40dp, each cell is 480 px wide.
                    layoutParams.width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 40)) / 2;
                    hotTopicLayout.addView(textView, layoutParams);
                }
            }
        }

        private void addTags(List<String> hotTags) {
            for (String hotTag : hotTags) {
                // The chip is inflated against the flow layout with attachToRoot false, so it gets
                // that parent's layout params; it is added explicitly at the end of the loop.
                TextView textView = (TextView) inflater.inflate(R.layout.dk_sv_search_hot_tag, hotTagLayout, false);
                textView.getPaint().setFakeBoldText(true);
                textView.setText(hotTag);
                textView.setTag(hotTag);
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag is the chip's own text, set above, so the listener receives the
                        // tapped tag string.
                        String tag = (String) v.getTag();
                        if (listener != null) {
                            listener.onTagClicked(tag);
                        }
                    }
                });
                hotTagLayout.addView(textView);
            }
        }
    }

    /**
     * Stores the keyword for highlighting and replaces the suggestions. It does not switch mode,
     * so callers also need showSuggestions. The list must not be null, because ArrayList.addAll
     * throws on null.
     */
    public void setSuggestions(String keyword, List<String> suggestions) {
        this.keyword = keyword;
        this.suggestions.clear();
        this.suggestions.addAll(suggestions);
        notifyDataSetChanged();
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private TextView text;

        public SuggestionViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.sv_search_hint_item);
            Drawable drawable = view.getResources().getDrawable(R.drawable.dk_all_icon_seach);
            // 0.3 * 255 is 76.5, cast down to alpha 76, which dims the search icon.
            drawable.setAlpha((int) (0.3 * 255));
            text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            text.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.fx_common_5dp));
            // The hint layout also carries a delete icon, which suggestion rows hide.
            view.findViewById(R.id.sv_search_delete).setVisibility(View.GONE);
        }

        public void bind(final String suggestion) {
            // The keyword stored by setSuggestions is highlighted inside the suggestion in the
            // given colour.
            text.setText(TextHighlightUtils.highlightKeyword(suggestion, keyword, context.getResources().getColor(R.color.dk_c_1F1F1F), true));
            // A new listener on each bind captures this row's suggestion, so a recycled holder
            // never reports an older value.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSuggestionClicked(suggestion);
                    }
                }
            });
        }
    }

    /**
     * As with setSuggestions, the argument must not be null. The count then gains or loses the
     * history row depending on whether the new list is empty.
     */
    public void setHistory(List<String> history) {
        this.history.clear();
        this.history.addAll(history);
        notifyDataSetChanged();
    }

    /**
     * Holder for TYPE_SILENT rows; it only looks up its views, and onBindViewHolder binds nothing
     * to it.
     */
    class HintViewHolder extends RecyclerView.ViewHolder {

        private TextView hintText;
        private ImageView deleteIcon;

        public HintViewHolder(View itemView) {
            super(itemView);
            hintText = (TextView) itemView.findViewById(R.id.sv_search_hint_item);
            deleteIcon = (ImageView) itemView.findViewById(R.id.sv_search_delete);

        }
    }

    class SearchHistoryHeaderHolder extends RecyclerView.ViewHolder {

        private View clearButton;
        private FlowLayout tagLayout;

        public SearchHistoryHeaderHolder(View view) {
            super(view);
            clearButton = view.findViewById(R.id.dk_search_clear_btn);
            tagLayout = (FlowLayout) view.findViewById(R.id.dk_search_histroy_flowlayout);
            // The clear handler is set once here because it does not depend on the bound data.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onHistoryCleared();
                    }
                }
            });
        }

        public void bind() {
            final RecyclerView.LayoutParams lp =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Same collapse rule as the hot row: an empty history hides the block and shrinks it
            // to 0 by 0.
            if (history != null && !history.isEmpty()) {
                itemView.setVisibility(View.VISIBLE);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                itemView.setVisibility(View.GONE);
                lp.width = 0;
                lp.height = 0;
            }

            if (ListUtils.isEmpty(history)) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            tagLayout.removeAllViews();
            // Only the first five history entries become chips here.
            addTags((history.size() > 5) ? history.subList(0, 5) : history);
        }

        private void addTags(List<String> hotTags) {
            for (String hotTag : hotTags) {
                TextView textView =
                        (TextView) inflater.inflate(R.layout.dk_sv_search_hot_tag,
                                tagLayout, false);
                textView.setTag(hotTag);
                textView.setText(hotTag);
                textView.setTextColor(textView.getResources().getColor(R.color.dk_c_666666));
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        if (listener != null) {
                            // The click statistic is reported only when a listener is present,
                            // just before the entry is forwarded.
                            BeatPointStatistics.reportSonglibClick(5, "", "");
                            listener.onTagClicked(tag);
                        }
                    }
                });
                // 长按事件，删除历史记录
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String tag = (String) view.getTag();
                        if (listener != null) {
                            listener.onTagLongClicked(tag);
                        }
                        // Returning true consumes the long press so the click does not also fire.
                        return true;
                    }
                });
                tagLayout.addView(textView);
            }
        }
    }

    /**
     * Callbacks for every action the adapter exposes. onTagClicked receives both hot tags and
     * history entries; onTagLongClicked receives only history entries.
     */
    public interface SearchActionListener {

        void onTagClicked(String tag);

        void onTopicClicked(TopicEntity tag);

        void onSuggestionClicked(String suggestion);

        void onHistoryCleared();

        void onTagLongClicked(String tag);
    }

}
