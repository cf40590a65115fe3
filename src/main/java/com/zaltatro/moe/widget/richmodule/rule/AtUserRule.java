/*
 * Rule for mentions: formats a name as " @name " and colors the whole matched text with the skin's
 * reply-username color.
 */
package com.zaltatro.moe.widget.richmodule.rule;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.moe.R;

public class AtUserRule extends AbstractRichRule {

    @Override
    public String formatMatch(String raw) {
        // The surrounding spaces are part of the pattern, so a name with no whitespace that does
        // not start with @ formats into a string this rule matches.
        return String.format(" @%s ", raw);
    }

    @Override
    public SpannableString buildSpan(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.b_color_comment_reply_username)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public String getPattern() {
        // The pattern is a space, @, one non-@ character, a run of non-whitespace, then a space;
        // for example, "hi @bob there" matches " @bob ".
        return " @[^@]\\S* ";
    }
}
