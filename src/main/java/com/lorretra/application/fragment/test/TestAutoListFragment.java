/*
 * Builds a test screen that feeds a fixed list of integers into a BarAdapter, shows it in an
 * AutoLocateHorizontalView, and pops a short toast with the position each time the view reports a
 * new selection. initView does all the setup, inflating the layout, wiring adapter and listener,
 * and returning the root. initVariables and initListener are left empty.
 */
package com.lorretra.application.fragment.test;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorretra.applib.base.BaseFragment;
import com.lorretra.application.R;
import com.lorretra.application.adapter.BarAdapter;
import com.lorretra.application.ui.AutoLocateHorizontalView;
import com.lorretra.application.ui.RectangleView;

import java.util.ArrayList;
import java.util.List;

public class TestAutoListFragment extends BaseFragment {

    private RectangleView rvList;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated without attaching to the container; the view is handed back through the return
        // value instead.
        root = inflater.inflate(R.layout.test_auto_list, container, false);
        rvList = (RectangleView) root.findViewById(R.id.rv_list);
        AutoLocateHorizontalView autoLocateHorizontalView = (AutoLocateHorizontalView) root.findViewById(R.id.auto_locate_horizontal_view);
        BarAdapter adapter = new BarAdapter(mContext,getSources());
        // The item count of 10 is set before the adapter is attached and is separate from the 21
        // values the adapter receives.
        autoLocateHorizontalView.setItemCount(10);
        autoLocateHorizontalView.setAdapter(adapter);
        autoLocateHorizontalView.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void selectedPositionChanged(int pos) {
                // The toast text is the raw position passed by the view, e.g. "pos:3".
                Toast.makeText(mContext, "pos:"+pos, Toast.LENGTH_SHORT).show();
            }
        });
        autoLocateHorizontalView.setY(0);
        return root;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initListener() {

    }
    private List<Integer> sources = new ArrayList<>();

    /**
     * Refills the field with the same 21 values; initView calls it once per view creation, so a
     * recreated view shows 21 bars again.
     */
    private List<Integer> getSources() {
        sources.clear();
        sources.add(100);
        sources.add(50);
        sources.add(40);
        sources.add(30);
        sources.add(60);
        sources.add(80);
        sources.add(90);
        sources.add(100);
        sources.add(11);
        sources.add(19);
        sources.add(23);
        sources.add(55);
        sources.add(55);
        sources.add(100);
        sources.add(100);
        sources.add(100);
        sources.add(66);
        sources.add(89);
        sources.add(22);
        sources.add(11);
        sources.add(10);
        return sources;
    }
}
