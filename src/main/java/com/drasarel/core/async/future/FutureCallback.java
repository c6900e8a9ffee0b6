/*
 * Receives either a failure or a result once an asynchronous task ends.
 */
package com.drasarel.core.async.future;

/**
 * 异步结果回调(主线程):e为null表示成功
 */
public interface FutureCallback<T> {
    void onCompleted(Exception e, T result);
}
