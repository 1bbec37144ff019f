/*
 * Hosts one target-setting fragment in fl_content under a fixed title. initView sets the layout;
 * initVariables sets the status bar colour and title, then picks the fragment from the intent and
 * adds it; initListener wires the toolbar back button to onBackPressed.
 */
package com.lorretra.application.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.fragment.alert.SleepTargetFragment;
import com.lorretra.application.fragment.alert.StepTargetFragment;

/**
 * Target setting opened from the live pages' alert icon: the step target, or the sleep target
 * when the int extra "alert_type" is 1 (Global.ALERT_SLEEP_TARGET).
 */
public class AlertActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alert);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.targetSet);
        // After a recreation the fragment manager restores the earlier fragment into fl_content,
        // so adding another one here would stack a second fragment over it.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            // A missing extra reads as 0, so the step target is the default, and any value other
            // than the sleep constant also opens the step target.
            boolean sleep = getIntent().getIntExtra("alert_type", 0) == Global.ALERT_SLEEP_TARGET;
            Fragment fragment = sleep ? new SleepTargetFragment() : new StepTargetFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
