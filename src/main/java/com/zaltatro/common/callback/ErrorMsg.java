/*
 * Carries the text of a share failure; the no-argument constructor leaves it null.
 */
package com.zaltatro.common.callback;

public class ErrorMsg {
    private String msg;

    public ErrorMsg() {
    }

    public ErrorMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
