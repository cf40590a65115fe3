/*
 * Turns post text containing "@nickname" mentions and "#topic#" tags into the form sent on:
 * mentions of listed users are replaced by encoded JSON blocks, their user IDs are collected, and
 * topics are matched against a known list. parseContentAndTags runs replaceAtMentions, then
 * decodeMentions over the replaced text, which clears and refills the user list from the blocks,
 * then parseTopics, and returns the three results in one array. The block markers turn the JSON
 * braces into @{{ and }}@, so each mention can be found again inside plain text.
 */
package com.zaltatro.moe.utils;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MentionTopicParser {
    private static final String REGEX_AT_MENTION = "\\s@[^\n\\s]+(?=\\s)";  // @提及正则
    /**
     * A topic is 1 to 24 characters with no '#', newline or whitespace between two '#'.
     */
    private static final String REGEX_TOPIC_TAG = "#[^#\\n\\s]{1,24}#"; // #话题正则
    /**
     * Compared with StringUtils.displayWidth of the whole match, both '#' included; only widths
     * strictly below 27 are kept.
     */
    private static final int MAX_TOPIC_CHAR_WIDTH = 27;                 // 话题字宽上限
    /**
     * Once ten topics are kept, later matches are skipped.
     */
    private static final int MAX_TOPIC_COUNT = 10;                      // 话题数量上限
    /**
     * Every '{' of the JSON becomes this prefix and every '}' becomes the suffix below.
     */
    private static final String AT_JSON_PREFIX = "@{{";                 // 编码后起始标记
    private static final String AT_JSON_SUFFIX = "}}@";                 // 编码后结束标记
    /**
     * JSON keys written by replaceAtMentions and read back by decodeMentions.
     */
    private static final String KEY_USER_ID = "id";
    private static final String KEY_NICKNAME = "name";

    /**
     * 解析含@和#标签的文本
     * @param text                  原始输入文本
     * @param atMentionedUsers      存储被@用户的列表
     * @param topicTagList          存储话题标签的列表
     * @param triggerNetworkRequest 该参数当前未使用
     * @return 字符串数组 [0]=处理后文本 [1]=@用户ID逗号分隔 [2]=话题JSON
     */
    public static String[] parseContentWithTags(String text, List<MoeUserEntity> atMentionedUsers, ArrayList<SubjectEntity> topicTagList, boolean triggerNetworkRequest) {
        // 转换类型以兼容重载方法
        ArrayList<MoeUserEntity> mentionedUserArray = new ArrayList<>();
        // The caller's list is copied, so decodeMentions clears and refills only the copy, never
        // atMentionedUsers; topicTagList is passed through and is only read.
        mentionedUserArray.addAll(atMentionedUsers);
        return parseContentAndTags(text, mentionedUserArray, topicTagList, triggerNetworkRequest);
    }

    /**
     * 依次解析@提及和#话题标签
     * @param inputText            原始文本
     * @param mentionedUserArray   存储@用户的数组列表
     * @param extractedTopicTags   存储提取后话题标签的列表
     * @param shouldRequestDetails 未使用
     * @return 解析后的文本数组 [处理后文本, 用户ID逗号分隔, 话题JSON]
     */
    public static String[] parseContentAndTags(String inputText, ArrayList<MoeUserEntity> mentionedUserArray, List<SubjectEntity> extractedTopicTags, boolean shouldRequestDetails) {
        // Empty or null text clears both lists and returns null instead of an array, so callers
        // must check for null.
        if (TextUtils.isEmpty(inputText)) {
            mentionedUserArray.clear();
            extractedTopicTags.clear();
            return null;
        }
        // 1. 替换@文本为编码JSON
        String processedText = replaceAtMentions(inputText, mentionedUserArray);
        String[] result = new String[3];
        // Element 0 is the text with mentions encoded; the '#' tags are left in it.
        result[0] = processedText;

        // 2. 将@JSON转换为用户ID
        result[1] = decodeMentions(processedText, mentionedUserArray);

        // 3. 提取话题标签
        List<com.zaltatro.moe.subject.entity.SubjectEntity> tagList = parseTopics(processedText, extractedTopicTags);
        // Element 2 is Gson JSON of the deduplicated topic list, "[]" when there are none.
        result[2] = GsonUtils.getGson().toJson(tagList);
        return result;
    }

    /**
     * 将@昵称替换为编码JSON {id, name}
     * @param inputText            原始文本
     * @param mentionedUserArray   辅助参数，实际未修改
     * @return 替换后的文本
     */
    public static String replaceAtMentions(String inputText, ArrayList<MoeUserEntity> mentionedUserArray) {
        // First collects the bare names of every mention match, then for each listed user replaces
        // one occurrence per collected name equal to the user's nickname.
        ArrayList<String> mentionedUserNames = new ArrayList<>();
        Pattern atPattern = Pattern.compile(REGEX_AT_MENTION);
        Matcher mentionMatcher = atPattern.matcher(inputText);
        while (mentionMatcher.find()) {
            String matchedString = mentionMatcher.group(0);
            // Every '@' in the match is removed and the leading whitespace is trimmed, giving the
            // bare nickname.
            String userName = matchedString.replace("@", "");
            mentionedUserNames.add(userName.trim());
        }
        int userNameCount = mentionedUserNames.size();
        // Each user's nickname must be non-null; a user whose nickname matches no collected name
        // leaves the text unchanged.
        for (MoeUserEntity user : mentionedUserArray) {
            // Each user's pass starts from the current text, and the result is saved into
            // inputText below, so replacements build up across users. Example: "hi @amy ok" with
            // user amy gives "hi" + encoded block + "ok", both spaces consumed.
            String workingText = inputText;
            // A name collected twice is replaced twice, since each replaceFirst reaches the next
            // remaining occurrence.
            for (int i = 0; i < userNameCount; i++) {
                String currentUserName = mentionedUserNames.get(i);
                if (user.getNickname().equals(currentUserName)) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put(KEY_USER_ID, user.getUserId());
                        jsonObj.put(KEY_NICKNAME, user.getNickname());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Turning the braces into the markers lets decodeMentions find where each
                    // encoded block starts and ends.
                    String jsonString = jsonObj.toString().replace("{", AT_JSON_PREFIX).replace("}", AT_JSON_SUFFIX);
                    KGLog.d("AtParseUtils", "json " + jsonString);

                    // 转义特殊字符以安全替换
                    String escapedPattern = "@" + currentUserName;
                    // The name is put into a regex, so the backslash first and then the listed
                    // metacharacters are backslash-escaped before replaceFirst.
                    String regexEscaped = escapedPattern.replaceAll("\\\\", "\\\\\\\\")
                            .replaceAll("\\*", "\\\\*")
                            .replaceAll("\\[", "\\\\[")
                            .replaceAll("\\]", "\\\\]")
                            .replaceAll("\\$", "\\\\\\$")
                            .replaceAll("\\+", "\\\\+")
                            .replaceAll("\\?", "\\\\?")
                            .replaceAll("\\^", "\\\\^")
                            .replaceAll("\\|", "\\\\|")
                            .replaceAll("\\{", "\\\\{")
                            .replaceAll("\\(", "\\\\(")
                            .replaceAll("\\)", "\\\\)");
                    // A space on each side is required, as in the pattern, and both are consumed;
                    // a side that touches a mention encoded already counts as its space, since two
                    // mentions one space apart share it. quoteReplacement keeps '$' and '\' in the
                    // JSON literal.
                    workingText = workingText.replaceFirst("(?: |(?<=\\}\\}@))" + regexEscaped + "(?: |(?=@\\{\\{))", Matcher.quoteReplacement(jsonString));
                }
            }
            // The next user's pass sees the blocks written so far.
            inputText = workingText;
        }
        // Mentions of users not in the list stay as typed.
        return inputText;
    }

    /**
     * 提取话题标签并与已有列表匹配
     * @param processedText    处理后的文本（含编码@JSON）
     * @param existingTopicList 已有的话题列表
     * @return 合并后的话题列表（新建话题ID设为0）
     */
    public static List<SubjectEntity> parseTopics(String processedText, List<SubjectEntity> existingTopicList) {
        // Three passes: collect up to ten valid tag names; map each to the first known entity with
        // the same name or to a new entity with id 0; then drop later entries whose name repeats,
        // keeping order.
        ArrayList<String> extractedTags = new ArrayList<>();
        Pattern topicPattern = Pattern.compile(REGEX_TOPIC_TAG);
        Matcher topicMatcher = topicPattern.matcher(processedText);
        while (topicMatcher.find()) {
            String matchedTopic = topicMatcher.group(0);
            // A tag of width 27 or more is skipped without counting toward the ten.
            if (com.zaltatro.moe.base.utils.StringUtils.displayWidth(matchedTopic) < MAX_TOPIC_CHAR_WIDTH && extractedTags.size() < MAX_TOPIC_COUNT) {
                // Only the delimiting '#' can be removed here, since the pattern forbids '#' and
                // whitespace inside a tag.
                String tagText = matchedTopic.replace("#", "");
                extractedTags.add(tagText.trim());
            }
        }
        int tagCount = extractedTags.size();
        List<com.zaltatro.moe.subject.entity.SubjectEntity> resultTopics = new ArrayList<>();
        for (int i = 0; i < tagCount; i++) {
            String currentTag = extractedTags.get(i);
            boolean tagExists = false;
            Iterator<SubjectEntity> iterator = existingTopicList.iterator();
            while (iterator.hasNext()) {
                SubjectEntity existingTopic = iterator.next();
                // The first known topic with an equal name wins; getName must be non-null.
                if (existingTopic.getName().equals(currentTag)) {
                    try {
                        resultTopics.add(existingTopic);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    tagExists = true;
                    break;
                }
            }
            if (!tagExists) {
                // A tag not found among the known topics gets a new SubjectEntity with id 0 and an
                // empty third field.
                resultTopics.add(new SubjectEntity(0, currentTag, ""));
            }
        }
        // Duplicates are found by name with a nested scan, which stays small because at most ten
        // tags are kept. Example: "#a# #b# #a#" yields [a, b].
        List<com.zaltatro.moe.subject.entity.SubjectEntity> uniqueTopics = new ArrayList<>();
        Iterator<com.zaltatro.moe.subject.entity.SubjectEntity> topicIterator = resultTopics.iterator();
        while (topicIterator.hasNext()) {
            SubjectEntity topic = topicIterator.next();
            boolean isDuplicate = false;
            Iterator<SubjectEntity> uniqueIterator = uniqueTopics.iterator();
            while (uniqueIterator.hasNext()) {
                SubjectEntity uniqueTopic = uniqueIterator.next();
                if (TextUtils.equals(topic.getName(), uniqueTopic.getName())) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                uniqueTopics.add(topic);
            }
        }
        return uniqueTopics;
    }

    /**
     * 提取文本中的所有合法话题标签名称
     * @param text 输入文本
     * @return 话题标签名称列表
     */
    public static ArrayList<String> extractTopicNames(String text) {
        // Uses the same width and count rules as parseTopics, but keeps the '#' delimiters and
        // does not remove duplicates: "#cat# #cat#" gives ["#cat#", "#cat#"]. Empty or null text
        // gives an empty list.
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        ArrayList<String> tagNames = new ArrayList<>();
        Pattern topicPattern = Pattern.compile(REGEX_TOPIC_TAG);
        Matcher topicMatcher = topicPattern.matcher(text);
        while (topicMatcher.find()) {
            String matchedTag = topicMatcher.group(0);
            if (!TextUtils.isEmpty(matchedTag) && com.zaltatro.moe.base.utils.StringUtils.displayWidth(matchedTag) < MAX_TOPIC_CHAR_WIDTH && tagNames.size() < MAX_TOPIC_COUNT) {
                tagNames.add(matchedTag);
            }
        }
        return tagNames;
    }

    /**
     * 解析编码的@JSON并转换为以逗号分隔的用户ID字符串
     * @param encodedText     包含@JSON的文本
     * @param mentionedUserArray 输出参数，填充@用户列表
     * @return 逗号分隔的用户ID字符串
     */
    private static String decodeMentions(String encodedText, ArrayList<MoeUserEntity> mentionedUserArray) {
        // Splits the text at each "@{{", so every segment after the first begins with the inside
        // of one encoded block. Example: text "hi", block, "ok" gives segments "hi" and the block
        // body followed by "}}@ok".
        List<String> segmentList = new ArrayList<>();
        String remainingText = encodedText;
        // 分割文本，提取@JSON段落
        while (remainingText.contains(AT_JSON_PREFIX)) {
            int prefixIndex = remainingText.indexOf(AT_JSON_PREFIX);
            String plainSegment = remainingText.substring(0, prefixIndex);
            segmentList.add(plainSegment);
            // Adding 3 skips the prefix itself, which is three characters long.
            remainingText = remainingText.substring(prefixIndex + 3);
        }
        segmentList.add(remainingText);

        StringBuilder resultBuilder = new StringBuilder();
        if (segmentList.size() > 0) {
            // The segment list always has at least one entry, so the user list is always cleared
            // and rebuilt from the blocks alone.
            mentionedUserArray.clear();
            int segCount = segmentList.size();
            for (int i = 0; i < segCount; i++) {
                String segment = segmentList.get(i);
                if (segment.contains(AT_JSON_SUFFIX)) {
                    int suffixIndex = segment.indexOf(AT_JSON_SUFFIX);
                    // The segment is cut just after its first "}}@", that suffix is turned back
                    // into '}' and a '{' is prepended, restoring the JSON object.
                    String jsonContent = segment.substring(0, suffixIndex + 3);
                    // 恢复原始JSON（将编码后的前缀/后缀替换回普通括号）
                    jsonContent = "{" + jsonContent.replace(AT_JSON_SUFFIX, "}");
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(jsonContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObj != null) {
                        // optString gives "" for a missing key, so such a user gets an empty id or
                        // name rather than null.
                        String name = jsonObj.optString(KEY_NICKNAME);
                        String id = jsonObj.optString(KEY_USER_ID);
                        MoeUserEntity entity = new MoeUserEntity();
                        entity.setUserId(id);
                        entity.setNickname(name);
                        mentionedUserArray.add(entity);
                    }
                }
            }
        }
        // IDs are joined in first-seen order with duplicates dropped: ids 7, 9, 7 give "7,9". The
        // user list itself is also deduplicated in place.
        if (mentionedUserArray.size() > 0) {
            // 去重
            ArrayList<MoeUserEntity> dedupList = removeDuplicateUsers(mentionedUserArray);
            int userCount = dedupList.size();
            for (int i = 0; i < userCount; i++) {
                MoeUserEntity user = dedupList.get(i);
                resultBuilder.append(user.getUserId()).append(",");
            }
            // Removes the trailing comma; the list is non-empty here, so there is always one to
            // remove.
            resultBuilder.deleteCharAt(resultBuilder.length() - 1);
            return resultBuilder.toString();
        }
        // No encoded blocks gives an empty string, not null.
        return "";
    }

    /**
     * 去除MoeUserEntity列表中的重复ID
     * @param userList 原始用户列表
     * @return 去重后修改的原列表
     */
    public static ArrayList<MoeUserEntity> removeDuplicateUsers(ArrayList<MoeUserEntity> userList) {
        // Keeps the first user for each userId in original order, then overwrites the given list
        // with the result and returns that same list.
        ArrayList<MoeUserEntity> uniqueUsers = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();
        for (MoeUserEntity user : userList) {
            if (seenIds.add(user.getUserId())) {
                uniqueUsers.add(user);
            }
        }
        userList.clear();
        userList.addAll(uniqueUsers);
        return userList;
    }
}
