/*
 * Each item is a vertical LinearLayout with weightSum 100, holding an empty view above a coloured
 * bar. Binding gives the bar the value as its weight and the space the rest, so the bar rises from
 * the bottom of the item.
 */
package com.lorretra.application.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorretra.application.R;

import java.util.List;

/**
 * One vertical bar per value, its height the value's percentage of the item height (0 to 100).
 */
public class BarAdapter extends RecyclerView.Adapter<BarAdapter.BarHolder> {

    private Context context;
    private List<Integer> values;

    public BarAdapter(Context context, List<Integer> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public BarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        item.setWeightSum(100);
        View space = new View(context);
        View bar = new View(context);
        bar.setBackgroundColor(context.getResources().getColor(R.color.tempProgress));
        // Zero heights let the weights share out the whole height. The space is added first, so it
        // is child 0 and the bar child 1, the indexes BarHolder reads.
        item.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        item.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new BarHolder(item);
    }

    @Override
    public void onBindViewHolder(BarHolder holder, int position) {
        // Example: 30 gives the space 70 and the bar 30 of the 100 parts, so the bar fills the
        // lowest 30 percent.
        int value = values.get(position);
        ((LinearLayout.LayoutParams) holder.space.getLayoutParams()).weight = 100 - value;
        ((LinearLayout.LayoutParams) holder.bar.getLayoutParams()).weight = value;
        // The weights are changed inside the existing LayoutParams, which does not by itself
        // trigger a new layout, so the recycled item is asked to lay out again.
        holder.itemView.requestLayout();
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    static class BarHolder extends RecyclerView.ViewHolder {
        View space;
        View bar;

        BarHolder(LinearLayout item) {
            super(item);
            space = item.getChildAt(0);
            bar = item.getChildAt(1);
        }
    }
}
