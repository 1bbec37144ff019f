/*
 * Holds a CircularView whose click handler steps a counter through 25, 50, 75, 100 and back to 0,
 * showing it as a percentage and animating the ring to it.
 */
package com.lorretra.application.fragment.test;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretra.applib.base.BaseFragment;
import com.lorretra.application.R;
import com.lorretra.application.ui.CircularView;

/**
 * Test screen for the ring view: each tap animates it to the next quarter.
 */
public class TestCircleFragment extends BaseFragment {

    private CircularView cvTest;
    private int progress;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The inflated layout is stored in the inherited root field as well as returned.
        root = inflater.inflate(R.layout.test_circle, container, false);
        cvTest = (CircularView) root.findViewById(R.id.cv_test);
        return root;
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initListener() {
        cvTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modulo 125 keeps 100 reachable: 100 + 25 = 125 wraps to 0, then 25 comes again.
                progress = (progress + 25) % 125;
                cvTest.setText(progress + "%").setProgressWithAnimation(progress);
            }
        });
    }
}
