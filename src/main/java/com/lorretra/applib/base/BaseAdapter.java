package com.lorretra.applib.base;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ListView adapter over a list of items; each row's view is made and filled by a BaseHolder that
 * is kept in the row's tag and reused with it.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    private List<T> data;

    public BaseAdapter(List<T> data) {
        // The list is held, not copied, so changes made to it from outside need
        // notifyDataSetChanged.
        this.data = data;
    }

    protected abstract BaseHolder<T> getHolder();

    public List<T> getData() {
        return data;
    }

    /**
     * addData and clearData need a non-null list; only getCount treats null as empty.
     */
    public void addData(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids don't stay with their item when the list changes.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder<T> holder;
        // A holder is made only for a new row. Recycled rows reuse the holder from their tag, so
        // refreshView must set everything it shows.
        if (convertView == null) {
            holder = getHolder();
            convertView = holder.initView();
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder<T>) convertView.getTag();
        }
        holder.refreshView(getItem(position));
        return convertView;
    }
}
