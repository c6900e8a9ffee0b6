/*
 * Holds one request's outcome and hands it to a single callback: whichever of complete() and
 * setCallback() comes second makes the call. Both methods update state under the object's lock but
 * run the callback after leaving it.
 */
package com.drasarel.core.ion;

import com.drasarel.core.async.future.FutureCallback;

/**
 * 请求结果:完成后(主线程)交给setCallback设置的回调;先完成后设置回调时,设置时即回调
 */
public class ResponseFuture<T> {
    private boolean done;
    private Exception exception;
    private T result;
    private FutureCallback<T> callback;

    ResponseFuture() {
    }

    public ResponseFuture<T> setCallback(FutureCallback<T> callback) {
        synchronized (this) {
            this.callback = callback;
            if (!done) {
                return this;
            }
        }
        callback.onCompleted(exception, result);
        return this;
    }

    void complete(Exception e, T value) {
        FutureCallback<T> target;
        synchronized (this) {
            done = true;
            exception = e;
            result = value;
            target = callback;
        }
        if (target != null) {
            target.onCompleted(e, value);
        }
    }
}
