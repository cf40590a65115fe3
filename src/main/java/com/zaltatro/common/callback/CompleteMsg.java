/*
 * Holds a numeric code and a text message for a finished share. The code can be set, but it can
 * only be read back through toString.
 */
package com.zaltatro.common.callback;

public class CompleteMsg {
    private int code;
    private String msg;

    /**
     * Leaves code at 0 and msg null until a setter runs.
     */
    public CompleteMsg() {

    }

    public CompleteMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "CompleteMsg{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
