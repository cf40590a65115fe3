/*
 * Text view that shows user text with emoticon images, mention spans and tappable topic tags, and
 * routes touches through the shared TextLinkMovementMethod. setDynamicTextForEdit calls buildText,
 * which strips a fixed set of markup tags, then buildSpannable. That first lets buildClickableText
 * replace @{{json}}@ markers with "@name " text carrying MentionSpans, and mark up to ten #topic#
 * tags with TopicSpans when supportSubject is on. It then lays emoticon ImageSpans over short [..]
 * keys and adds links through LinkPatterns. onTouchEvent reports a touch as handled only while the
 * movement method holds a pressed span.
 */
package com.zaltatro.moe.widget.textview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplysViewForEdit extends MyTextView {
    /**
     * Read once when the class loads; TopicSpan picks one of the two colours according to
     * pageSource.
     */
    private static final int colorNormal = SkinManager.getInstance().getColor(R.color.b_color_c8);
    private static final int colorVideoDetail = SkinManager.getInstance().getColor(R.color.b_color_c43);
    /**
     * Matches a bracketed run of non-space characters such as [smile]; group 0 keeps the brackets
     * and serves as the emoticon key.
     */
    public static final Pattern emojiPattern = Pattern.compile("\\[(\\S+?)\\]");
    public static final Pattern mentionPattern = Pattern.compile("@\\{\\{.+?\\}\\}@");
    /**
     * A topic is 1 to 24 characters between two # signs, none of them #, a newline or whitespace.
     */
    public static final Pattern topicPattern = Pattern.compile("#[^#\\n\\s]{1,24}#");
    /**
     * Static, so shared by every instance; TopicSpan compares it with "form_pot_video_detail" when
     * it picks a colour.
     */
    public static String pageSource;
    private final String logTag = "ReplysView";
    private int imageSizePx;
    /**
     * When false, topics are still collected but no TopicSpan is set.
     */
    private boolean supportSubject = true;

    public ReplysViewForEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setSupportSubject(boolean supportSubject) {
        this.supportSubject = supportSubject;
    }

    private void init() {
        // Emoticon images are sized from 18sp, so they follow the user's font scale.
        imageSizePx = DimenUtils.spToPx(getContext(), 18.0F);
        setMovementMethod(TextLinkMovementMethod.getInstance());
        setDuplicateParentStateEnabled(false);
    }


    public void setDynamicTextForEdit(String srcText) {
        // getInstance returns the same shared object on each call.
        setMovementMethod(TextLinkMovementMethod.getInstance());
        if (TextUtils.isEmpty(srcText)) {
            setText("");
            return;
        }
        CharSequence charSequence = buildText(getContext(), srcText);
        setTextWithTag(charSequence, charSequence.toString());
    }

    public CharSequence buildText(Context context, String dynamic) {
        String s = dynamic.replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                .replace("[color=#ff0000]", "").replace("[color=#FF00FF]", "").replace("[url]", "").replace("[/url]", "");
        // e.g. "[smile]" becomes "[smile] ", so text made only of one bracketed key gains a
        // trailing space.
        if (s.startsWith("[") && s.endsWith("]")) {
            s += " ";
        }
        return buildSpannable(context, s, imageSizePx);
    }

    public SpannableString buildSpannable(Context context, String dynamic, int size) {
        SpannableString sp = buildClickableText(context, dynamic);
        Matcher matcher = emojiPattern.matcher(sp);
        while (matcher.find()) {
            String key = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // Only matches shorter than 8 characters, brackets included, are tried; e.g. "[smile]"
            // (7) qualifies and "[laughing]" (10) does not.
            if (end - start < 8) {
                ImageSpan imageSpan = EmoticonSpanFactory.createSpan(context, size, key);
                // A null span leaves the key as plain text.
                if (imageSpan != null && start < end) {
                    sp.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        LinkPatterns.addLinks(sp, 1);

        return sp;
    }
    /**
     * Returns one entity for each marker whose JSON parses, in text order, duplicates included;
     * the text itself is not changed.
     */
    public ArrayList<MoeUserEntity> parseMentions(String dynamic) {
        Matcher matcher = mentionPattern.matcher(dynamic);
        ArrayList<MoeUserEntity> mentionUserEntities = new ArrayList<>();
        MoeUserEntity entity;
        while (matcher.find()) {
            String raw = matcher.group();
            String s=raw.substring(2,raw.length()-2);
            try {
                JSONObject jsonObject=new JSONObject(s);
                entity=new MoeUserEntity();
                entity.setUserId(jsonObject.optString("id"));
                entity.setNickname(jsonObject.optString("name"));
                mentionUserEntities.add(entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mentionUserEntities;
    }

    private SpannableString buildClickableText(Context context, String dynamic) {
        Matcher mention = mentionPattern.matcher(dynamic);
        String str = dynamic;
        HashMap<String, MoeUserEntity> mentionUserEntities = new HashMap<>();
        while (mention.find()) {
            String raw = mention.group();
            String s = raw.substring(2, raw.length() - 2);
            try {
                JSONObject jsonObject = new JSONObject(s);
                MoeUserEntity entity = new MoeUserEntity();
                entity.setUserId(jsonObject.optString("id"));
                entity.setNickname(jsonObject.optString("name"));
                String replacedRaw = "@" + entity.getNickname() + " ";
                str = str.replace(raw, replacedRaw);
                // Keyed by replacement text, so two markers that share a name collapse into one
                // entry, and the later one wins.
                mentionUserEntities.put(replacedRaw, entity);
            } catch (JSONException e) {
                e.printStackTrace();
                //解析出错，不替换数据
            }
        }
        // Topics are searched in the original text, not in str with mentions replaced.
        Matcher topic = topicPattern.matcher(dynamic);
        java.util.List<String> topicPatternList = new ArrayList<>();
        while (topic.find()) {

            String topicStr = topic.group();
            // At most 10 topics are kept, each with a StringUtils.displayWidth below 27.
            if (StringUtils.displayWidth(topicStr) < 27 && topicPatternList.size() < 10) {
                topicPatternList.add(topicStr);
            }
            if (topicPatternList.size() >= 10) {
                break;
            }

        }

        // Offsets below are taken from sp.toString(), so each span index refers to the text that
        // createSpannable produced.
        SpannableString sp = AppUtils.createSpannable(str, context);

        str = sp.toString();
        for (String mentionNickname : mentionUserEntities.keySet()) {
            // Quoting makes the nickname literal, so characters such as "." or "(" in a name are
            // not read as regex syntax.
            Pattern mentionPatternNickname = Pattern.compile(Pattern.quote(mentionNickname));
            Matcher mather = mentionPatternNickname.matcher(str);
            while (mather.find()) {
                int start = mather.start();
                int end = mather.end();

                // Offsets are clamped to the spannable length, and a span is set only while start
                // stays below end.
                if (end > sp.length()) {
                    end = sp.length();
                }
                if(start>sp.length()){
                    start= sp.length();
                }

                if (start < end) {
                    sp.setSpan(new MentionSpan(mentionUserEntities.get(mentionNickname)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        str = sp.toString();
        // i tracks the absolute end offset of the last matched topic, since str is cut after each match
        int i = 0;
        if (supportSubject) {

            for (String subjectStr : topicPatternList) {
                Pattern patternTopic = Pattern.compile(Pattern.quote(subjectStr));

                Matcher matherTopic = patternTopic.matcher(str);

                // Only the first occurrence of each topic in the remaining text is marked. e.g.
                // "#a#" then "#b#" in "x #a# y #b#": the first gives start 2, end 5 and i 5,
                // leaving " y #b#". The second gives start 3 and end 6, so the span runs from 8 to
                // 11.
                if (matherTopic.find()) {
                    int start = matherTopic.start();

                    int end = matherTopic.end();
                    int startCou = start + i;
                    i = i + end;
                    if (KGLog.isDebug()) {
                        KGLog.d(logTag, "setSpan    subjectColorStr :" + "#FF689B" + "  this:" + this);
                    }

                    if (startCou > sp.length()) {
                        startCou = sp.length();
                    }
                    if(i>sp.length()){
                        i= sp.length();
                    }

                    if (startCou < i) {
                        sp.setSpan(new TopicSpan(subjectStr), startCou, i, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // Cutting str after this topic keeps later searches past it, which is why
                    // offsets are rebased by i; a topic not found in the rest is skipped and
                    // leaves i unchanged.
                    str = str.substring(end);
                }

            }
        }
        return sp;
    }

    /**
     * Draws a mention in the c8 colour without underline; a tap on it performs no action.
     */
    public class MentionSpan extends ClickableSpan {

        public MentionSpan(MoeUserEntity mentionUserEntity) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(SkinManager.getInstance().getColor(R.color.b_color_c8));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }

    public class TopicSpan extends ClickableSpan {

        private String topicText;

        public TopicSpan(String topicText) {
            this.topicText = topicText;
        }

        @Override
        public void onClick(View widget) {
            String text = topicText;
            // Drops the first and last character, turning "#topic#" into "topic" before the topic
            // is opened.
            if (text != null && text.contains("#")) {
                text = text.substring(1, text.length() - 1);
            }
            AppNavigator.openTopic(getContext(), text);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // pageSource is read at draw time, so changing it affects every TopicSpan on its next
            // redraw.
            ds.setColor(TextUtils.equals(pageSource, "form_pot_video_detail") ? colorVideoDetail : colorNormal);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still handles the event. Returning only whether a span is pressed lets touches
        // elsewhere fall through to the parent.
        super.onTouchEvent(event);
        return TextLinkMovementMethod.getInstance().hasPressedSpan();
    }
}
