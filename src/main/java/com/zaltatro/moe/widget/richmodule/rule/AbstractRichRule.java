/*
 * Supplies the regex-driven queries of a rich text rule, leaving the pattern, formatting and span
 * styling to subclasses. A rule is stateful: setInput stores the text that every later query
 * reads, so callers set the input before each batch of queries. Each query compiles getPattern()
 * afresh. For empty or null input, queries answer false, an empty string or -1.
 */
package com.zaltatro.moe.widget.richmodule.rule;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析规则抽象类
 *
 * 实现：
 * 1. 是否存在需要解析的内容
 * 2. 获取第一个匹配内容的串，以及位置
 * 3. 获取最后一个匹配内容的串，以及位置
 * 4. 获取需要解析的最短和最长的串（可以根据解析到的串生成最短和最长串）
 */
public abstract class AbstractRichRule implements RichRule {
    /**
     * Current input shared by all queries; subclasses read it directly.
     */
    protected String text;

    @Override
    public void setInput(String text) {
        this.text = text;
    }

    @Override
    public boolean hasMatch() {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Pattern pattern = Pattern.compile(getPattern());
        Matcher matcher = pattern.matcher(text);
        boolean isFind = matcher.find();
        if (KGLog.isDebug()) {
            KGLog.d("containsRichItem  isFind  :" + isFind);
        }
        return isFind;
    }

    @Override
    public String getFirstMatch() {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = "";
        Pattern pattern = Pattern.compile(getPattern());
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            result = matcher.group();
        }
        return result;
    }

    /**
     * Here the short match equals the first match, while subclasses may return a narrower or empty
     * result.
     */
    @Override
    public String getShortFirstMatch() {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = "";
        Pattern pattern = Pattern.compile(getPattern());
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            result = matcher.group();
        }
        return result;
    }

    @Override
    public int getFirstMatchIndex() {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        String match = getFirstMatch();
        if (TextUtils.isEmpty(match)) {
            return -1;
        }
        // The index comes from searching the text for the matched string, not from the matcher's
        // own position.
        return text.indexOf(match);
    }

    @Override
    public String getLastMatch() {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = "";
        Pattern pattern = Pattern.compile(getPattern());
        Matcher matcher = pattern.matcher(text);
        // Walks every non-overlapping match and keeps the last one; for example, "#a# #b#" with
        // the topic pattern yields "#b#".
        while (matcher.find()) {
            result = matcher.group();
        }
        return result;
    }

    @Override
    public int getLastMatchIndex() {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        String match = getLastMatch();
        if (TextUtils.isEmpty(match)) {
            return -1;
        }
        // lastIndexOf locates the final occurrence of that string, giving 4 for "#b#" in "#a#
        // #b#".
        return text.lastIndexOf(match);
    }
}
