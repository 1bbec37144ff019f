/*
 * Lets the user choose metric or British units. setSelectUi shows the choice held in unit, saves
 * it under device_unit, posts an update event through EventBus and sends it over BLE, and it also
 * runs once when the screen opens.
 */
package com.lorretra.application.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Application;
import com.lorretra.application.EventMsg;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.ui.UnitItem;

import org.greenrobot.eventbus.EventBus;

public class UnitActivity extends BaseActivity {

    private UnitItem uiMetric;
    private UnitItem uiBritish;
    /**
     * Set to Global.Unit.METRIC or BRITISH by taps; the value loaded at start comes from
     * preferences, and anything other than METRIC displays as British.
     */
    private int unit;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_unit);
        uiMetric = (UnitItem) findViewById(R.id.unit_metric);
        uiBritish = (UnitItem) findViewById(R.id.unit_inch);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.hint_unitset);
        // Calling setSelectUi right after loading also posts ACTION_UPDATE_UNIT and resends the
        // unit, even though nothing changed.
        unit = (int) SPUtil.get(mContext, "device_unit", 0);
        setSelectUi();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        uiMetric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the current choice are ignored, so subscribers get no extra update
                // event.
                if (unit != Global.Unit.METRIC) {
                    unit = Global.Unit.METRIC;
                    setSelectUi();
                }
            }
        });

        uiBritish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unit != Global.Unit.BRITISH) {
                    unit = Global.Unit.BRITISH;
                    setSelectUi();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * The preference is written before the event is posted, so subscribers handling
     * ACTION_UPDATE_UNIT can read the new unit from device_unit.
     */
    public void setSelectUi() {
        if (unit == Global.Unit.METRIC) {
            uiMetric.setUnitSelect(true);
            uiBritish.setUnitSelect(false);
        } else {
            uiMetric.setUnitSelect(false);
            uiBritish.setUnitSelect(true);
        }
        SPUtil.put(mContext, "device_unit", unit);
        EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_UPDATE_UNIT));
        safetySend(BleCmd.setUnit(unit));
    }

    /**
     * Returns false when no BLE service is available; setSelectUi does not check the result.
     */
    private boolean safetySend(byte[] cmd) {
        BleService bleService = Application.getInstance().getService();
        return bleService != null && bleService.sendCmd(cmd);
    }
}
