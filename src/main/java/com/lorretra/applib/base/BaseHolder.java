package com.lorretra.applib.base;

import android.view.View;

/**
 * One list row of a BaseAdapter: initView builds the row's view once, refreshView fills it with
 * an item each time the row is shown.
 */
public abstract class BaseHolder<T> {

    /**
     * Called once per new row; the view it returns is reused for other items.
     */
    protected abstract View initView();

    protected abstract void refreshView(T data);
}
