package com.zaltatro.task;

/**
 * Outcome of a request made inside a task: the data, or the error code of the failure.
 */
public class TaskResult<T> {
    private T data;
    private int errorCode;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** True when data came back and no error code was set. */
    public boolean isSuccess() {
        return data != null && errorCode == 0;
    }
}
