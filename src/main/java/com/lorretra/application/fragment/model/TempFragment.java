/*
 * Sets up the temperature screen: it inflates a circular view and a line chart and configures the
 * chart's look and axes. Nothing loads data or adds entries, so the chart starts with an empty
 * LineData. The x-axis labels come by index from labelList, which starts empty and is not filled
 * here.
 */
package com.lorretra.application.fragment.model;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.lorretra.applib.base.BaseFragment;
import com.lorretra.application.R;
import com.lorretra.application.ui.CircularView;

import java.util.ArrayList;
import java.util.List;

public class TempFragment extends BaseFragment {

    private CircularView cvTemp;
    private LineChart lcTemp;
    private List<String> labelList = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_temp, container, false);
        cvTemp = (CircularView) root.findViewById(R.id.cv_temp);
        lcTemp = (LineChart) root.findViewById(R.id.lc_temp);
        return root;
    }

    @Override
    protected void initVariables() {
        initChart();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Unlike the step chart, touch is switched off completely, so the chart cannot be selected or
     * moved.
     */
    private void initChart() {
        lcTemp.getDescription().setEnabled(false);
        lcTemp.setNoDataText("");
        lcTemp.setTouchEnabled(false);
        lcTemp.setDragEnabled(false);
        lcTemp.setScaleEnabled(false);
        lcTemp.setDoubleTapToZoomEnabled(false);
        lcTemp.setScaleYEnabled(false);
        lcTemp.setDrawGridBackground(false);
        lcTemp.setDrawBorders(false);
        lcTemp.setPinchZoom(false);
        LineData data = new LineData();
        lcTemp.setData(data);
        lcTemp.getLegend().setEnabled(false);

        XAxis xAxis = lcTemp.getXAxis();
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);
        // With a step of 1.5, labels are placed at most every 1.5 units. Each position is cut to
        // an index by the formatter below.
        xAxis.setGranularity(1.5f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // A position inside the list is cut to a whole index, so 3.0 shows
                // labelList.get(3). Negative or out-of-range positions show nothing.
                return (value < 0 || value >= labelList.size()) ? "" : labelList.get((int) value);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis yAxis = lcTemp.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        // The y range is fixed at 0 to 45 with the axis hidden, so points are placed on that scale
        // but no values are drawn.
        yAxis.setAxisMaximum(45f);
        yAxis.setDrawGridLines(false);

        yAxis.setEnabled(false);
        lcTemp.getAxisRight().setEnabled(false);
    }

}
