/*
 * Shows a chart marker popup for the highlighted point, filling two text views with the heart rate
 * and date of the HeartModel at that point's x position in a list that can be swapped at runtime.
 * The chart calls refreshContent before drawing the marker and getOffset to place it.
 */
package com.lorretra.application.ui;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.lorretra.application.R;
import com.lorretra.application.model.HeartModel;

import java.util.List;

public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private TextView tvTime;
    /**
     * Indexed by the highlight's x value truncated to int, so entry x values are taken as
     * positions in this list.
     */
    private List<HeartModel> heartList;

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     * @param context
     * @param layoutResource the layout resource to use for the MarkerView
     */
    public MyMarkerView(Context context, int layoutResource,List<HeartModel> heartList) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvTime = (TextView)findViewById(R.id.tvTime);
        this.heartList = heartList;
    }

    public List<HeartModel> getHeartList() {
        return heartList;
    }

    public void setHeartList(List<HeartModel> heartList) {
        this.heartList = heartList;
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Any failure while looking up or formatting is printed and swallowed, and the base
        // refresh below still runs, so the text views keep whatever they last held.
        try {
            if (heartList != null && heartList.size()>0 && (int) highlight.getX() <= heartList.size()) {
                HeartModel heartModel = heartList.get((int) highlight.getX());
                tvContent.setText(heartModel.getHeartRate() + "");
                tvTime.setText(heartModel.getHeartDate());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally on the point and lifts it above by its own height plus
        // 25 px; a 100 by 40 marker gets an offset of (-50, -65).
        return new MPPointF(-(getWidth() / 2), -(getHeight()+25));
    }

}
