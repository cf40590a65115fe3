/*
 * Base DownloadTask storing the constructor's result and a message defaulting to an empty string;
 * subclasses supply progress, message setting, tag and cancellation.
 */
package com.zaltatro.shortvideo.common.download;

/**
 * 任务抽象类
 */
public abstract class AbstractDownloadTask<T> implements DownloadTask<T> {
    protected T result;
    protected String message = "";

    public AbstractDownloadTask(T result) {
        this.result = result;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public String getMessage() {
        return message;
    }


}
