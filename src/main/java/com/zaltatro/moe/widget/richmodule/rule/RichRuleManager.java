/*
 * Holds a process-wide list of rich rules and uses it to locate, select and style rule matches
 * within plain strings. Queries reuse the shared rule objects, calling setInput on each before
 * asking it, so every call leaves each rule holding the last string it examined. buildRichText
 * ties these together. It repeatedly takes the earliest match across all rules and styles it with
 * the first rule whose pattern matches that fragment.
 */
package com.zaltatro.moe.widget.richmodule.rule;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RichRuleManager {
    private static RichRuleManager instance;
    /**
     * Registration order matters: when two rules report the same index, the earlier one wins.
     */
    private List<RichRule> rules = new ArrayList<>();

    private RichRuleManager() {
    }

    public static RichRuleManager getInstance() {
        if (instance == null) {
            synchronized (RichRuleManager.class) {
                if (instance == null) {
                    instance = new RichRuleManager();
                }
            }
        }
        return instance;
    }

    public void addRule(RichRule rule) {
        // Duplicates are judged by equals, so adding the same rule twice keeps one entry.
        if (!rules.contains(rule)) {
            rules.add(rule);
        }
    }

    public void removeRule(RichRule rule) {
        if (rules == null || rules.size() <= 0 || rule == null) {
            return;
        }
        rules.remove(rule);
    }

    public boolean hasRule(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        for (RichRule rule : rules) {
            rule.setInput(content);
            if (rule.hasMatch()) {
                return true;
            }
        }
        return false;
    }

    public String getLastRichText(String input) {
        RichRule rule = null;
        int maxIndex = -1;
        for (RichRule richRule : rules) {
            richRule.setInput(input);
            int index = richRule.getLastMatchIndex();
            // Rules without a match report -1 and never beat the starting value, so the result is
            // "" unless some rule matches.
            if (index > maxIndex) {
                maxIndex = index;
                rule = richRule;
            }
        }
        return rule == null ? "" : rule.getLastMatch();
    }

    public String getFirstRichText(String input) {
        RichRule rule = null;
        int minIndex = Integer.MAX_VALUE;
        for (RichRule richRule : rules) {
            richRule.setInput(input);
            int index = richRule.getFirstMatchIndex();
            // -1 is excluded explicitly because it would otherwise always be the smallest index.
            if (index < minIndex && index != -1) {
                minIndex = index;
                rule = richRule;
            }
        }
        return rule == null ? "" : rule.getFirstMatch();
    }

    public String getFirstRichTextDisplay(String input) {
        RichRule rule = null;
        int minIndex = Integer.MAX_VALUE;
        for (RichRule richRule : rules) {
            richRule.setInput(input);
            int index = richRule.getFirstMatchIndex();
            if (index < minIndex && index != -1) {
                minIndex = index;
                rule = richRule;
            }
        }
        // Chooses the rule exactly as getFirstRichText does, but returns its short match, which
        // can be "" even though a match exists.
        return rule == null ? "" : rule.getShortFirstMatch();
    }

    public SpannableStringBuilder buildRichText(Context context, String rawtext) {
        if (!RichRuleManager.getInstance().hasRule(rawtext)) {
            return new SpannableStringBuilder(rawtext);
        }
        String match = getFirstRichText(rawtext);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Each pass appends the text before the match and the styled match, then drops both from
        // rawtext. Since match is non-empty, the remainder shrinks and the loop ends. For example,
        // "x #a# y" gives "x ", a styled "#a#", then " y".
        while (!TextUtils.isEmpty(match)) {
            int index = rawtext.indexOf(match);
            String front = rawtext.substring(0, index);
            builder.append(front);
            SpannableString span = buildSpan(context, match);
            builder.append(span);
            rawtext = rawtext.substring(index + match.length());
            match = getFirstRichText(rawtext);
        }
        builder.append(rawtext);
        return builder;
    }

    /**
     * Styles a fragment with the first registered rule whose pattern matches it, or leaves it
     * unstyled if none does.
     */
    private SpannableString buildSpan(Context context, String rawText) {
        for (RichRule rule : rules) {
            rule.setInput(rawText);
            if (rule.hasMatch()) {
                return rule.buildSpan(context, rawText);
            }
        }
        return new SpannableString(rawText);
    }
}
