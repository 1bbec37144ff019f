package com.lorretra.application.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Application;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.ui.UnitItem;

public class TimeActivity extends BaseActivity {
    UnitItem unitHour12;
    UnitItem unitHour24;
    int curTime;
    RecyclerView rvView;
    TextView tbMenu;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_time);
        unitHour12 = (UnitItem) findViewById(R.id.unit_hour_12);
        unitHour24 = (UnitItem) findViewById(R.id.unit_hour_24);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView)findViewById(R.id.tb_title)).setText(R.string.hint_time_type);
        curTime = (int) SPUtil.get(mContext, "device_hour", 0);
        selectTime();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        unitHour12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (curTime != 1){
                    curTime = 1;
                    selectTime();
                }
            }
        });

        unitHour24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (curTime != 0){
                    curTime = 0;
                    selectTime();
                }
            }
        });

    }

    private void selectTime() {
        unitHour24.setUnitSelect(curTime == 0);
        unitHour12.setUnitSelect(curTime != 0);
        SPUtil.put(mContext,"device_hour",curTime);
        safetySend(BleCmd.setHourSelect(curTime));
    }

    private boolean safetySend(byte[] cmd) {
        BleService bleService  = Application.getInstance().getService();
        return  bleService != null ? bleService.sendCmd(cmd):false;
    }

}
