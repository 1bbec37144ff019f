/*
 * Abstract callback that reports whether an operation succeeded, along with its result value.
 */
package com.lorretra.application.callback;

public abstract class OnResultCallBack<T> {
    public abstract void onResult(boolean isSuccess, T t);

}
