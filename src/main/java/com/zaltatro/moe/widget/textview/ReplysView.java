/*
 * Turns comment, reply and post strings into styled text. Each builder strips a fixed list of
 * bracket markup tags and wraps user names in clickable spans. It then turns short bracketed
 * tokens into emoticon images through EmoticonSpanFactory and adds links through LinkPatterns. The
 * set* methods pick a builder and hand the result to setTextWithTag together with its plain
 * string. The dynamic-text path also rewrites @{{json}}@ mentions to "@name " and can mark #topic#
 * runs, gated by supportAt and supportSubject. The subjectFrom and path values set beforehand are
 * read only when a span is clicked, to choose the navigation source and the analytics code.
 */
package com.zaltatro.moe.widget.textview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.ui.RecPostActivity;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplysView extends MyTextView {

    private final String TAG = ReplysView.class.getSimpleName();

    /**
     * Matches the shortest run of non-whitespace inside brackets. Only matches shorter than 8
     * characters become images, so "[smile]" (7 characters) qualifies and "[laughing]" (10) stays
     * as text.
     */
    public static final Pattern emoticonPattern = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Matches "@{{" up to the nearest "}}@". parseMentions trims two characters from each end, so
     * the inside "{...}" is parsed as a JSON object with "id" and "name".
     */
    public static final Pattern mentionPattern = Pattern.compile("@\\{\\{.+?\\}\\}@");

    /**
     * A topic is '#', then 1 to 24 characters that are not '#', newline or whitespace, then '#'.
     */
    public static final Pattern topicPattern = Pattern.compile("#[^#\\n\\s]{1,24}#");

    /**
     * Topic spans are off until enabled; mention spans are on by default. Both are read only
     * inside parseMentions.
     */
    private boolean supportSubject = false;
    private boolean supportAt = true;
    /**
     * When this equals "form_video_list_activity", clicks on mention and topic spans do nothing.
     * It is also passed as the source to the profile page and picks the topic-click analytics
     * code.
     */
    private String subjectFrom;

    private SourcePath path;
    /**
     * Emoticon image height: 18sp converted to pixels once, at construction.
     */
    private int spanHeight;

    public ReplysView(Context context) {
        super(context);
        setupMovement();
    }

    public ReplysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMovement();
    }

    public void setPath(SourcePath path) {
        this.path = path;
    }

    public void setSubjectFrom(String subjectFrom) {
        this.subjectFrom = subjectFrom;
    }

    public void setSupportSubject(boolean value) {
        this.supportSubject = value;
    }

    public void setSupportAt(boolean supportAt) {
        this.supportAt = supportAt;
    }

    /**
     * Both constructors call this, so spanHeight is set before any builder runs.
     */
    private void setupMovement() {
        spanHeight = DimenUtils.spToPx(getContext(), 18.0F);
        setMovementMethod(TextLinkMovementMethod.getInstance());
        setDuplicateParentStateEnabled(false);
    }

    public int getSpanHeight() {
        return spanHeight;
    }

    /**
     * Builds "回复<to>：<content>" when a target user exists, otherwise only the cleaned content. A
     * null entity or null content leaves the current text unchanged. Exceptions are printed only
     * in debug builds.
     */
    public void setCmyCommentDetailText(CmyCommentEntity commentEntity) {
        if (commentEntity == null) {
            return;
        }
        if (commentEntity.getContent() == null) {
            return;
        }
        try {
            CharSequence desc = buildReplyText(getContext(), commentEntity.getTo_nickname(), commentEntity.getContent(),
                    commentEntity.getFrom_user_id(), commentEntity.getTo_user_id());
            setTextWithTag(desc, desc.toString());
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The space added before to_nickname becomes part of the reply name. That is why
     * buildCommentText trims the name before testing it for emptiness. Errors as well as
     * exceptions are caught here.
     */
    public void setCmyCommentText(CmyCommentEntity commentEntity) {
        if (commentEntity == null) {
            return;
        }
        if (commentEntity.getContent() == null) {
            return;
        }
        try {
            CharSequence desc = buildCommentText(getContext(), commentEntity.getFrom_nickname(), " " + commentEntity.getTo_nickname(),
                    "：" + commentEntity.getContent(), commentEntity.getFrom_user_id(), commentEntity.getTo_user_id());
            setTextWithTag(desc, desc.toString());
        } catch (Error e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This path has no try/catch, so a failure inside the builder propagates to the caller. Empty
     * input keeps the old text.
     */
    public void setReplyText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        CharSequence desc = buildSelfReplyText(getContext(), text);
        setTextWithTag(desc, desc.toString());
    }

    public void setReplyTextNoMe(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            CharSequence desc = buildPlainText(getContext(), text);
            setTextWithTag(desc, desc.toString());
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public void setContentText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            CharSequence desc = buildContentText(getContext(), text);
            setTextWithTag(desc, desc.toString());
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The movement method is reinstalled on every call. Empty input clears the text instead of
     * keeping the old one.
     */
    public void setDynamicText(String text) {
        setMovementMethod(TextLinkMovementMethod.getInstance());
        if (TextUtils.isEmpty(text)) {
            setText("");
            return;
        }
        try {
            CharSequence str = buildDynamicText(getContext(), text);
            setTextWithTag(str, str.toString());
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty input does not return early here: the text is cleared, then the build still runs on
     * the same input, and any exception is swallowed.
     */
    public void setDynamicTextNoCache(String text) {
        try {
            setMovementMethod(TextLinkMovementMethod.getInstance());
            if (TextUtils.isEmpty(text)) {
                setText("");
            }
            CharSequence desc = buildDynamicText(getContext(), text);
            setTextWithTag(desc, desc.toString());
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the built text to what is already shown, then forces single-line display for the
     * whole view.
     */
    public void appendDynamicText(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            append(buildDynamicText(getContext(), text));
            setTransformationMethod(SingleLineTransformationMethod.getInstance());
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A name span drawn in the skin's reply-username colour, without an underline. A click opens
     * the profile of the user entity's id, or of the numeric id when the entity is null.
     */
    public class UserSpan extends ClickableSpan {
        private MoeUserEntity user;
        private int userId;

        public UserSpan(int id) {
            userId = id;
        }

        @Override
        public void onClick(View widget) {
            openProfile(user != null ? user.getUserId() : String.valueOf(userId));
        }

        @Override
        public CharacterStyle getUnderlying() {
            return super.getUnderlying();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(SkinManager.getInstance().getColor(R.color.b_color_comment_reply_username));
            ds.setUnderlineText(false);
        }
    }

    /**
     * A mention span drawn in a fixed blue, without an underline. A click opens the mentioned
     * user's profile unless the view is marked as being in the video list.
     */
    public class MentionSpan extends ClickableSpan {
        private MoeUserEntity user;

        public MentionSpan(MoeUserEntity u) {
            user = u;
        }

        @Override
        public void onClick(View widget) {
            if (TextUtils.equals(subjectFrom, "form_video_list_activity")) {
                return;
            }
            openProfile(user.getUserId());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xff6f94d4);
            ds.setUnderlineText(false);
        }
    }

    public class TopicSpan extends ClickableSpan {
        private String topic;

        public TopicSpan(String t) {
            topic = t;
        }

        /**
         * "#music#" contains '#', so its first and last characters are dropped and "music" is
         * reported and searched for.
         */
        @Override
        public void onClick(View widget) {
            if (TextUtils.equals(subjectFrom, "form_video_list_activity")) {
                return;
            }
            String o = topic;
            if (o != null && o.contains("#")) {
                o = topic.substring(1, topic.length() - 1);
            }
            reportClick(o);
            AppNavigator.openSearchSubject(getContext(), o);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xff6f94d4);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Passes this view's subjectFrom and path along as the navigation source.
     */
    private void openProfile(String userid) {
        AppNavigator.openVisitorPage(getContext(), userid, subjectFrom, path);
    }

    /**
     * Picks the analytics code: "4" for "form_post_detail", "3" for any other non-empty
     * subjectFrom. With no subjectFrom, it reports "7" only on MainActivity's rec circle tab and
     * "8" on RecPostActivity; otherwise nothing is reported.
     */
    private void reportClick(String topic) {
        if (!TextUtils.isEmpty(subjectFrom)) {
            if (TextUtils.equals(subjectFrom, "form_post_detail")) {
                ShareTracker.reportTopicClick("4", topic);
            } else {
                ShareTracker.reportTopicClick("3", topic);
            }
        } else {
            if (MyApplication.getInstance().getCurrentActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) MyApplication.getInstance().getCurrentActivity();
                if (activity.isRecCircleTab()) {
                    ShareTracker.reportTopicClick("7", topic);
                }
            } else if (MyApplication.getInstance().getCurrentActivity() instanceof RecPostActivity) {
                ShareTracker.reportTopicClick("8", topic);
            }
        }
    }

    /**
     * Example: from "Ann", to " Bob", tId 7, text "：hi" yields "Ann 回复 Bob：hi". UserSpan(fId)
     * covers 0 to 3. Since " 回复" is 3 characters, UserSpan(tId) covers 6 to 10, leading space
     * included.
     */
    public CharSequence buildCommentText(Context context, String from, String to, String text, int fId, int tId) {
        String reply;
        String replyName;

        // The target is dropped when the trimmed name is empty or tId is 0; to must not be null.
        if (TextUtils.isEmpty(to.trim()) || tId == 0) {
            reply = "";
            replyName = "";
        } else {
            reply = " 回复";
            replyName = to;
        }

        // Only these exact tag spellings are removed, including the three colour values in the
        // case shown. Any other bracket tag stays and may still be matched as an emoticon.
        String sourceString = from + reply + replyName + text.replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "").
                replace("[color=#ff0000]", "").replace("[color=#FF00FF]", "").replace("[url]", "").replace("[/url]", "");
        // A result that both starts with '[' and ends with ']', such as "[smile]", gets a trailing
        // space and becomes "[smile] ".
        if (sourceString.startsWith("[") && (sourceString.endsWith("]"))) {
            sourceString = sourceString + " ";
        }
        SpannableString spannableString = SpannableString.valueOf(sourceString);
        if (!TextUtils.isEmpty(from)) {
            spannableString.setSpan(new UserSpan(fId), 0, from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(replyName)) {
            spannableString.setSpan(new UserSpan(tId), from.length() + reply.length(), from.length() + reply.length() + replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return applyEmoticons(context, spannableString, getSpanHeight());
    }

    /**
     * Example: to "Bob", toId 7, text "hi" yields "回复Bob：hi" with UserSpan(7) over 2 to 5. Without
     * a target the text is only the cleaned content and gets no span.
     */
    public CharSequence buildReplyText(Context context, String to, String text, int froId, int toId) {
        String user = "";
        String reply = "";
        if (TextUtils.isEmpty(to) || toId == 0) {
            user = "";
            reply = "";
        } else {
            reply = "回复";
            user = to;
        }
        String sourceString = "";
        if (!TextUtils.isEmpty((reply))) {
            sourceString = reply + user + "：" +
                    text.replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "").
                            replace("[color=#ff0000]", "").replace("[color=#FF00FF]", "").replace("[url]", "").replace("[/url]", "");
        } else {
            sourceString = text.replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "").
                    replace("[color=#ff0000]", "").replace("[color=#FF00FF]", "").replace("[url]", "").replace("[/url]", "");
        }
        if (sourceString.startsWith("[") && (sourceString.endsWith("]"))) {
            sourceString = sourceString + " ";
        }

        SpannableString spannableString = SpannableString.valueOf(sourceString);
        if (reply.length() + user.length() > 0) {
            spannableString.setSpan(new UserSpan(toId), reply.length(), reply.length() + user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return applyEmoticons(context, spannableString, getSpanHeight());
    }

    /**
     * The " 回复我:" prefix starts with a space, so the bracket check below can never match here. No
     * name spans are added.
     */
    public CharSequence buildSelfReplyText(Context context, String text) {
        String sourceString = "";
        String reply = " 回复我";
        sourceString = reply + ":" + text.replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "").
                replace("[color=#ff0000]", "").replace("[color=#FF00FF]", "").replace("[url]", "").replace("[/url]", "");
        if (sourceString.startsWith("[") && (sourceString.endsWith("]"))) {
            sourceString = sourceString + " ";
        }
        SpannableString spannableString = SpannableString.valueOf(sourceString);
        return applyEmoticons(context, spannableString, getSpanHeight());
    }

    /**
     * Same cleaning and emoticon pass as buildContentText, without any user spans.
     */
    public CharSequence buildPlainText(Context context, String text) {
        String sourceString = text.replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "").
                replace("[color=#ff0000]", "").replace("[color=#FF00FF]", "").replace("[url]", "").replace("[/url]", "");

        if (sourceString.startsWith("[") && (sourceString.endsWith("]"))) {
            sourceString = sourceString + " ";
        }

        SpannableString spannableString = SpannableString.valueOf(sourceString);
        return applyEmoticons(context, spannableString, getSpanHeight());
    }

    public CharSequence buildContentText(Context context, String text) {
        String sourceString = text.replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "").
                replace("[color=#ff0000]", "").replace("[color=#FF00FF]", "").replace("[url]", "").replace("[/url]", "");

        if (sourceString.startsWith("[") && (sourceString.endsWith("]"))) {
            sourceString = sourceString + " ";
        }
        SpannableString spannableString = SpannableString.valueOf(sourceString);
        return applyEmoticons(context, spannableString, getSpanHeight());
    }

    /**
     * Same cleaning as the other builders, but the result goes through buildSpannable, so mentions
     * and topics are handled as well.
     */
    public CharSequence buildDynamicText(Context context, String text) {
        String sourceString = text.replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "").replace("[color=#ff0000]", "").replace("[color=#FF00FF]", "").replace("[url]", "").replace("[/url]", "");

        if (sourceString.startsWith("[") && (sourceString.endsWith("]"))) {
            sourceString = sourceString + " ";
        }

        return buildSpannable(context, sourceString, getSpanHeight());
    }

    /**
     * Mutates and returns the same SpannableString. Each emoticon match under 8 characters becomes
     * an ImageSpan of the given height. When the factory returns null, the token stays as plain
     * text.
     */
    public static SpannableString applyEmoticons(Context context, SpannableString spannableString, int spanHeight) {
        if (!TextUtils.isEmpty(spannableString)) {
            spannableString.setSpan(131072, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        Matcher m = emoticonPattern.matcher(spannableString);
        while (m.find()) {
            String mg = m.group(0);
            int start = m.start();
            int end = m.end();
            if (end - start < 8) {
                ImageSpan span = EmoticonSpanFactory.createSpan(context, spanHeight, mg);
                if (span != null && start < end) {
                    spannableString.setSpan(span, start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        LinkPatterns.addLinks(spannableString, 1);
        return spannableString;
    }

    public SpannableString buildSpannable(Context context, String text, int spanHeight) {

        SpannableString spannableString = parseMentions(context, text);
        Matcher m = emoticonPattern.matcher(spannableString);

        while (m.find()) {
            String mg = m.group(0);
            int start = m.start();
            int end = m.end();
            if (end - start < 8) {
                ImageSpan span = EmoticonSpanFactory.createSpan(context, spanHeight, mg);
                if (span != null && start < end) {
                    spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        LinkPatterns.addLinks(spannableString, 1);
        return spannableString;
    }

    private SpannableString parseMentions(Context context, String input) {
        // 判断是否有@
        Matcher m = mentionPattern.matcher(input);
        String tagSrc = new String(input);
        HashMap<String, MoeUserEntity> hash = new HashMap<>();
        while (m.find()) {
            String mages = m.group();
            String desc = mages.substring(2, mages.length() - 2);
            JSONObject obj;
            try {
                obj = new JSONObject(desc);
                MoeUserEntity u = new MoeUserEntity();
                u.setUserId(obj.optString("id"));
                u.setNickname(obj.optString("name"));
                String name = "@" + u.getNickname() + " ";
                tagSrc = tagSrc.replace(mages, name);
                hash.put(name, u);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Topics are collected from the original input, in order of appearance. Any topic that is
        // 27 or more display units wide is skipped.
        m = topicPattern.matcher(input);
        List<String> topicList = new ArrayList<>();
        while (m.find()) {
            String mages = m.group();
            if (StringUtils.displayWidth(mages) < 27) {
                if (topicList.size() < 10) {
                    topicList.add(mages);
                }
            }
            // Collection stops once 10 topics are held, so later topics are never marked.
            if (topicList.size() >= 10) {
                break;
            }
        }
        SpannableString spannableString = AppUtils.createSpannable(tagSrc, context);
        String tag = spannableString.toString();
        Iterator iter = hash.keySet().iterator();
        // Every occurrence of each "@name " key is marked, with offsets clamped to the spannable's
        // length.
        if (supportAt) {
            while (iter.hasNext()) {
                String o = (String) iter.next();
                Pattern p = Pattern.compile(Pattern.quote(o));
                m = p.matcher(tag);
                while (m.find()) {
                    int start = m.start();  //返回匹配的子字符串在字符串中的索引位置
                    int end = m.end();
                    if (end > spannableString.length()) {
                        end = spannableString.length();
                    }
                    if (start > spannableString.length()) {
                        start = spannableString.length();
                    }
                    if (start < end) {
                        spannableString.setSpan(new MentionSpan(hash.get(o)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        tag = spannableString.toString();
        // Each topic is searched for only in the text left after the previous match, and s keeps
        // the absolute offset. Example: "a #x# b #y#" marks 2 to 5 (s becomes 5 and the rest is "
        // b #y#"); "#y#" is then found at 3 to 6, giving 8 to 11.
        if (supportSubject) {
            Iterator iter2 = topicList.iterator();
            int s = 0;
            while (iter2.hasNext()) {
                String o = (String) iter2.next();
                Pattern p = Pattern.compile(Pattern.quote(o));
                m = p.matcher(tag);
                if (m.find()) {
                    int start = m.start();  //返回匹配的子字符串在字符串中的索引位置
                    int end = m.end();

                    int trueStart = s + start;
                    s += end;

                    if (trueStart > spannableString.length()) {
                        trueStart = spannableString.length();
                    }
                    if (s > spannableString.length()) {
                        s = spannableString.length();
                    }
                    if (trueStart < s) {
                        spannableString.setSpan(new TopicSpan(o), trueStart, s, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // A topic that is not found leaves both the offset and the remaining text
                    // unchanged for the next topic.
                    tag = tag.substring(end, tag.length());
                }
            }
        }
        return spannableString;
    }

    /**
     * The movement method still sees every event. Returning true only when a link span is pressed
     * lets other touches fall through to the parent view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return TextLinkMovementMethod.getInstance().hasPressedSpan();
    }
}
