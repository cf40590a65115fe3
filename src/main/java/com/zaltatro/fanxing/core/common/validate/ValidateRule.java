package com.zaltatro.fanxing.core.common.validate;

/**
 * One check of an input: the StringValidate method to run (by name), its arguments, the result
 * that breaks the rule (true unless given), and the tip (usually a string resource) to show when
 * it is broken.
 */
public class ValidateRule<T> {

    public final boolean breakingResult;
    public final String method;
    public final T tipResId;
    public final Object[] args;

    public ValidateRule(String method, T tipResId, Object... args) {
        this(true, method, tipResId, args);
    }

    public ValidateRule(boolean breakingResult, String method, T tipResId, Object... args) {
        this.breakingResult = breakingResult;
        this.method = method;
        this.tipResId = tipResId;
        this.args = args;
    }
}
