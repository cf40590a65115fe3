/*
 * Contract for a cancellable task with a typed result, progress, message and tag.
 */
package com.zaltatro.shortvideo.common.download;

//任务接口类
public interface DownloadTask<T> {

    T getResult();

    String getMessage();

    void setProgress(int progress);

    void setMessage(String message);

    String getTag();

    void cancel();


}
