/*
 * Cancellation result that carries the same code and message fields as CompleteMsg.
 */
package com.zaltatro.common.callback;

public class CancelMsg extends CompleteMsg {
    public CancelMsg() {
        super();
    }

    public CancelMsg(int code, String msg) {
        super(code, msg);
    }
}
