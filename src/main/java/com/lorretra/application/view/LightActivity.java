/*
 * Three UnitItems stand for levels 1 to 3 by their position in the array. The stored level is read
 * once and marked by showLight. A tap on a different item updates curLight, redraws the marks,
 * stores the level and sends it. A tap on the level already chosen does nothing.
 */
package com.lorretra.application.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Application;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.ui.UnitItem;

/**
 * The watch's screen brightness: level 1 (low), 2 (middle, the default BleService's sync also
 * reads) or 3 (high), stored under data_setting_light and sent with BleCmd.setLight.
 */
public class LightActivity extends BaseActivity {
    /**
     * Index i holds level i + 1, so the order must stay low, middle, high.
     */
    UnitItem[] lightItems;
    int curLight;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_light);
        lightItems = new UnitItem[]{(UnitItem) findViewById(R.id.unit_light_low),
                (UnitItem) findViewById(R.id.unit_light_middle),
                (UnitItem) findViewById(R.id.unit_light_high)};
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.hint_light);
        // The cast expects the stored value to be an Integer.
        curLight = (int) SPUtil.get(mContext, Global.DATA_SETTING_LIGHT, 2);
        showLight();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        for (int i = 0; i < lightItems.length; i++) {
            // Copied into a final local so that each anonymous listener keeps its own level; the
            // loop variable i changes and cannot be captured.
            final int light = i + 1;
            lightItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (curLight != light) {
                        curLight = light;
                        showLight();
                        SPUtil.put(mContext, Global.DATA_SETTING_LIGHT, curLight);
                        safetySend(BleCmd.setLight(curLight));
                    }
                }
            });
        }
    }

    private void showLight() {
        for (int i = 0; i < lightItems.length; i++) {
            // When curLight is 1 to 3, exactly one item is marked; a stored value outside that
            // range marks none.
            lightItems[i].setUnitSelect(curLight == i + 1);
        }
    }

    /**
     * Returns false without sending when no BleService is running; the click handler ignores the
     * result.
     */
    private boolean safetySend(byte[] cmd) {
        BleService bleService = Application.getInstance().getService();
        return bleService != null && bleService.sendCmd(cmd);
    }
}
