/*
 * Shows either a block of search history chips or a list of keyword-highlighted search results,
 * chosen by the mode field. reset switches to the history view, showResults to the result rows,
 * and setHistory replaces the history data without changing mode. The adapter holds no listener:
 * taps post SearchWord events, and clear or long-press actions post HistoryChangeEvent, all
 * through the default EventBus. Result rows carry an Object[] tag of text and type, which the
 * shared itemClickListener decodes into the event to post.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.widget.FlowLayout;
import com.zaltatro.fanxing.shortvideo.search.model.HistoryChangeEvent;
import com.zaltatro.fanxing.shortvideo.search.model.SearchWord;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchPresenter;
import com.zaltatro.shortvideo.common.utils.TextHighlightUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    /**
     * 0 shows the history block; any other value shows the result rows. It is written only by the
     * constructor, reset and showResults.
     */
    private int mode;
    private String keyword;
    private List<String> history;
    private List<String> results;

    public SearchHistoryAdapter() {
        history = new ArrayList<>();
        results = new ArrayList<>();
        mode = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the history block inflated from a layout. Type 2 is a result row built in code
        // as a padded TextView with a dimmed search icon.
        switch (viewType) {
            case 0:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new SearchHistoryHolder(inflater.inflate(R.layout.dk_sv_search_history_head_layout, parent, false));
            case 2:
                Context context = parent.getContext();
                Resources res = context.getResources();
                TextView textView = new TextView(context);
                textView.setBackgroundColor(ContextCompat.getColor(context,R.color.fx_white));
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                int padY = (int) res.getDimension(R.dimen.fx_common_12dp);
                int padX = (int) res.getDimension(R.dimen.fx_common_22dp);
                textView.setLayoutParams(lp);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);

                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                linearLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.fx_white));
                textView.setPadding(padX, padY, padX, padY);
                textView.setTextColor(ContextCompat.getColor(context,R.color.skin_headline_text2));
                Drawable drawable = textView.getResources().getDrawable(R.drawable.dk_all_icon_seach);
                // 0.3 * 255 is cast down to 76, so the icon is drawn at about 30% opacity.
                drawable.setAlpha((int) (0.3 * 255));
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                textView.setCompoundDrawablePadding((int) res.getDimension(R.dimen.fx_common_3dp));
                return new SearchResultHolder(textView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The TextView check matches the holder built for type 2, whose item view is the text
        // itself.
        if (holder instanceof SearchResultHolder && holder.itemView instanceof TextView) {
            TextView textView = (TextView) holder.itemView;
            String item = results.get(position);
            textView.setText(TextHighlightUtils.highlightKeyword(item, keyword, holder.itemView.getResources().getColor(R.color.dk_c_1F1F1F), true));
            // The tag pairs the text with type 2, which itemClickListener turns into a SearchWord
            // with PAGE_FIRST.
            textView.setTag(new Object[]{item, 2});
            textView.setOnClickListener(itemClickListener);
        } else if (holder instanceof SearchHistoryHolder) {
            SearchHistoryHolder headHolder = (SearchHistoryHolder) holder;
            headHolder.bind();
        }
    }

    @Override
    public int getItemCount() {
        // In the history mode there is one row holding all the chips, or none when history is
        // empty. In the result mode there is one row per result.
        if (mode == 0) {
            return history.size() == 0 ? 0 : 1;
        } else {
            return results.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 only for the history block; every result row is type 2. The non-empty check
        // matches getItemCount, which lists nothing in mode 0 when history is empty.
        return mode == 0 && !history.isEmpty() ? 0 : 2;
    }

    public void reset() {
        // Returns to the history view and clears the expanded flag. The stored results stay until
        // the next showResults.
        mode = 0;
        expanded = false;
        notifyDataSetChanged();
    }

    /**
     * The second parameter holds the results to show. They are copied into results and must not be
     * null, because addAll throws on null.
     */
    public void showResults(String keyword, List<String> history) {
        mode = 1;
        this.keyword = keyword;
        this.results.clear();
        this.results.addAll(history);
        notifyDataSetChanged();
    }

    // 点击文本
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without an Object[] tag are ignored. The element types are checked before
            // casting, so a tag of any other shape does nothing.
            if (v.getTag() == null || !(v.getTag() instanceof Object[])) {
                return;
            }
            Object[] tag = (Object[]) v.getTag();
            if (tag[0] instanceof String && tag[1] instanceof Integer) {
                String key = (String) tag[0];
                int type = (int) tag[1];
                // Type 0 posts a SearchWord with TYPE_NONE and type 2 one with PAGE_FIRST; any
                // other type posts nothing.
                if (type == 0) {
                    EventBus.getDefault().post(new SearchWord(key, SearchPresenter.TYPE_NONE));
                } else if (type == 2) {
                    EventBus.getDefault().post(new SearchWord(key, SearchPresenter.PAGE_FIRST));
                }
            }
        }
    };

    // 清除
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posts a HistoryChangeEvent with no word assigned. The long-press handler below sets
            // word to name a single entry.
            EventBus.getDefault().post(new HistoryChangeEvent());
        }
    };

    public void setHistory(List<String> history) {
        this.history.clear();
        // Null or empty input leaves the history empty, which drops the history row from the count
        // in mode 0.
        if (history != null && history.size() > 0) {
            this.history.addAll(history);
        }
        notifyDataSetChanged();
    }

    private boolean expanded;

    // 展开点击
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            expanded = true;
            notifyDataSetChanged();
        }
    };

    class SearchHistoryHolder extends RecyclerView.ViewHolder {

        private View clearButton;
        private FlowLayout tagLayout;

        public SearchHistoryHolder(View itemView) {
            super(itemView);
            clearButton = itemView.findViewById(R.id.dk_search_clear_btn);
            tagLayout = (FlowLayout) itemView.findViewById(R.id.dk_search_histroy_flowlayout);
            // One clear handler is shared by every holder, since it needs no bound data.
            clearButton.setOnClickListener(clearClickListener);
        }

        public void bind() {
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // An empty history hides the block and sets its size to 0 by 0, so the recycled row
            // takes no space. A non-empty history restores full width and wrapped height.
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
            // Old chips are removed first so rebinding does not append duplicates; at most eight
            // entries become chips.
            tagLayout.removeAllViews();
            addTags((history.size() > 8) ? history.subList(0, 8) : history);
        }

        private void addTags(List<String> hotTags) {
            for (String hotTag : hotTags) {
                TextView textView = (TextView) LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.dk_sv_search_hot_tag, tagLayout, false);
                textView.setText(hotTag);
                textView.setTag(hotTag);
                textView.setTextColor(textView.getResources().getColor(R.color.dk_c_666666));
                // Fake bold is turned off, unlike the hot-tag chips that SearchHintAdapter builds
                // from the same layout.
                textView.getPaint().setFakeBoldText(false);
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        // A click statistic is reported before posting a SearchWord with TYPE_NONE
                        // for the tapped entry.
                        BeatPointStatistics.reportSonglibClick(5, "", "");
                        EventBus.getDefault().post(new SearchWord(tag, SearchPresenter.TYPE_NONE));
                    }
                });
                // 长按事件，删除历史记录
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String tag = (String) view.getTag();

                        HistoryChangeEvent event = new HistoryChangeEvent();
                        // Setting word to the pressed entry sets this event apart from the clear
                        // button's event, which leaves word unassigned.
                        event.word = tag;
                        EventBus.getDefault().post(event);
                        // Returning true consumes the long press so the click does not also fire.
                        return true;
                    }
                });

                tagLayout.addView(textView);
            }
        }
    }

    /**
     * Holds no view references; onBindViewHolder writes straight into the item view.
     */
    static class SearchResultHolder extends RecyclerView.ViewHolder {

        public SearchResultHolder(View itemView) {
            super(itemView);
        }
    }
}
