/*
 * Lets the user pick a 12- or 24-hour clock for the device: the choice is held in hourFormat, and
 * selectTime shows it, saves it under device_hour and sends it over BLE, including once when the
 * screen opens.
 */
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
    /**
     * 0 selects the 24-hour item and any other value the 12-hour one; taps only ever set 0 or 1.
     */
    int hourFormat;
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
        // Default 0 means a first launch shows 24-hour; calling selectTime here also resends the
        // stored format to the device.
        hourFormat = (int) SPUtil.get(mContext, "device_hour", 0);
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
                // A tap on the item already selected is ignored, so no repeated save or command is
                // sent.
                if (hourFormat != 1){
                    hourFormat = 1;
                    selectTime();
                }
            }
        });

        unitHour24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hourFormat != 0){
                    hourFormat = 0;
                    selectTime();
                }
            }
        });

    }

    /**
     * Updates both items, saves, then sends; a failed send is not reported and the saved value
     * stays as chosen.
     */
    private void selectTime() {
        unitHour24.setUnitSelect(hourFormat == 0);
        unitHour12.setUnitSelect(hourFormat != 0);
        SPUtil.put(mContext,"device_hour",hourFormat);
        safetySend(BleCmd.setHourSelect(hourFormat));
    }

    /**
     * False when no BLE service is available; selectTime ignores the result.
     */
    private boolean safetySend(byte[] cmd) {
        BleService bleService  = Application.getInstance().getService();
        return  bleService != null ? bleService.sendCmd(cmd):false;
    }

}
