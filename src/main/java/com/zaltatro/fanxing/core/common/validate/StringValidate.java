package com.zaltatro.fanxing.core.common.validate;

import java.util.regex.Pattern;

/**
 * Checks of text input. validate(rule) runs the rule's check and returns true when the rule is
 * broken.
 */
public class StringValidate {

    private static final Pattern LETTERS_AND_NUMBERS = Pattern.compile("^[A-Za-z0-9]+$");
    private static final Pattern CHINESE_LETTERS_AND_NUMBERS = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9]+$");

    /** True when the rule's check gives the result that breaks it. */
    public static boolean validate(ValidateRule<?> rule) {
        return check(rule.method, rule.args) == rule.breakingResult;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Only ASCII letters and digits. */
    public static boolean lettersAndNumbers(String s) {
        return s != null && LETTERS_AND_NUMBERS.matcher(s).matches();
    }

    /** Only Chinese characters, ASCII letters and digits. */
    public static boolean chineseAndLetterAndNumber(String s) {
        return s != null && CHINESE_LETTERS_AND_NUMBERS.matcher(s).matches();
    }

    /** The length is within min and max, both included; null counts as empty. */
    public static boolean validateLength(String s, int min, int max) {
        int length = s == null ? 0 : s.length();
        return length >= min && length <= max;
    }

    private static boolean check(String method, Object[] args) {
        String text = args != null && args.length > 0 && args[0] != null ? String.valueOf(args[0]) : null;
        switch (method) {
            case "isEmpty":
                return isEmpty(text);
            case "lettersAndNumbers":
                return lettersAndNumbers(text);
            case "chineseAndLetterAndNumber":
                return chineseAndLetterAndNumber(text);
            case "validateLength":
                return validateLength(text, ((Number) args[1]).intValue(), ((Number) args[2]).intValue());
            default:
                throw new IllegalArgumentException("Unknown check: " + method);
        }
    }
}
