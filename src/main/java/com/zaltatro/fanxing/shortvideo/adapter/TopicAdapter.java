/*
 * Lists topics with a title, a mark text and an icon. With highlight on, the first occurrence of
 * the keyword in a title is coloured with the skin colour. A topic that lists audios is dimmed
 * unless the selected audio is one of them. State comes in through the setters. reset clears the
 * highlight and the keyword but keeps the selected audio.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class TopicAdapter extends BaseListAdapter<TopicEntity>
{

    private boolean highlight = false;
    private String keyword;
    /**
     * Not cleared by reset, so the dimming rule keeps using it.
     */
    private TopicEntity.AudioInfo selectedAudio;

    public void setHighlight(boolean highlight)
    {
        this.highlight = highlight;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public void setSelectedAudio(TopicEntity.AudioInfo audio)
    {
        selectedAudio = audio;
    }

    @Override
    public void reset()
    {
        super.reset();
        highlight = false;
        keyword = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TopicViewHolder holder;
        if (null == convertView)
        {
            // Inflated without a parent; the list gives the row default layout params.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fx_sv_topic_item,
                            null, false);
            holder = new TopicViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.fx_sv_topic_item_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.fx_sv_topic_item_content);
            holder.iconView = (ImageView) convertView.findViewById(R.id.fx_sv_topic_icon);
            convertView.setTag(holder);
        } else
        {
            holder = (TopicViewHolder) convertView.getTag();
        }

        // The highlight colour is read from resources on every bind.
        int highlightColor = parent.getContext().getResources().getColor(R.color.skin_common_widget);
        TopicEntity entity = getItem(position);
        CharSequence title = highlight ? highlightKeyword(entity.getTitle(), keyword, highlightColor) : entity.getTitle();
        holder.titleView.setText(title);
        holder.contentView.setText(entity.getMark());
        // Alpha is reset to full on every bind because a recycled row may still be dimmed.
        holder.iconView.setAlpha(1.0f);

        // a topic bound to audios is only usable with one of those audios selected
        boolean canUse = true;
        List<TopicEntity.AudioInfo> mAudios = entity.getAudios();
        // A topic with no audio list is always usable.
        if (mAudios == null || mAudios.isEmpty())
        {
            canUse = true;
        } else
        {
            canUse = false;
            // With audios listed but no audio selected, the topic stays unusable; otherwise the
            // ids are compared with ==.
            if (selectedAudio != null)
            {
                for (int i = 0; i < mAudios.size(); i++)
                {
                    if (mAudios.get(i).audio_id == selectedAudio.audio_id)
                    {
                        canUse = true;
                        break;
                    }
                }
            }
        }

        if (!canUse)
        {
            holder.iconView.setAlpha(0.5f);
        }

        return convertView;
    }

    /**
     * indexOf is case-sensitive and marks only the first match. For example, "Summer Dance" with
     * "Dance" colours characters 7 to 12. An empty name or keyword, or no match, returns the name
     * unchanged.
     */
    private CharSequence highlightKeyword(String name, String keyword, int textColor)
    {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(keyword))
        {
            return name;
        }
        int startIndex = name.indexOf(keyword);
        if (startIndex < 0)
        {
            return name;
        }
        ForegroundColorSpan span = new ForegroundColorSpan(textColor);
        SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        ssb.setSpan(span, startIndex, startIndex + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public static final class TopicViewHolder
    {
        public TextView titleView;
        public TextView contentView;
        public ImageView iconView;
    }
}
