package com.zaltatro.moe.widget.richmodule.rule;

import android.content.Context;
import android.text.SpannableString;

/**
 * 解析规则抽象类
 *
 * 实现：
 * 1. 是否存在需要解析的内容
 * 2. 获取第一个匹配内容的串，以及位置
 * 3. 获取最后一个匹配内容的串，以及位置
 * 4. 获取需要解析的最短和最长的串（可以根据解析到的串生成最短和最长串）
 * 5. 生成完整内容的方法
 */
public interface RichRule {

    /**
     * 设置待匹配内容
     */
    void setInput(String content);

    /**
     * 寻找串中是否包含可解析的规则
     * @return 包含可解析的规则返回true，反之返回false
     */
    boolean hasMatch();

    /**
     * 获取第一个可匹配的内容
     */
    String getFirstMatch();

    /**
     * 根据raw生成可解析的串
     */
    String formatMatch(String raw);

    /**
     * 获取短的匹配串
     */
    String getShortFirstMatch();

    /**
     * 获取第一个可匹配的内容位置
     */
    int getFirstMatchIndex();

    /**
     * 获取最后一个可匹配的内容
     */
    String getLastMatch();

    /**
     * 获取最后一个可匹配的内容位置
     */
    int getLastMatchIndex();

    /**
     * 获取解析的模式
     */
    String getPattern();

    /**
     * 根据输入的文本和上下文生成可解析的串
     */
    SpannableString buildSpan(Context context, String raw);
}
