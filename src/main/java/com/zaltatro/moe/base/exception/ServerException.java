/*
 * Checked exception that carries only a message, for an error reported by the server.
 */
package com.zaltatro.moe.base.exception;

/**
 * <p>Description:服务器错误 </p>
 */
public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }
}
