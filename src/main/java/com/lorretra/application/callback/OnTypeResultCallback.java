/*
 * Abstract callback that delivers an integer type code together with a result value.
 */
package com.lorretra.application.callback;

/**
 * Description: 类型返回回调
 */

public abstract class OnTypeResultCallback<T> {

    public abstract void onResult(int type ,T t);

}
