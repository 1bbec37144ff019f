/*
 * Screen with one on/off switch: the stored "data_alert_wrist" flag is loaded into onOff and shown
 * as a switch image, and each tap on the row flips the flag, redraws the switch, sends it over BLE
 * and saves it.
 */
package com.lorretra.application.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Application;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;

public class WristActivity extends BaseActivity {
    TextView tbMenu;
    TextView tbTitle;
    RelativeLayout rlAlert;
    ImageView ivCheck;

    boolean onOff;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wrist);
        rlAlert = (RelativeLayout)findViewById(R.id.rl_menu);
        ivCheck = (ImageView)findViewById(R.id.iv_menu_img);
        tbTitle = (TextView)findViewById(R.id.tb_title);
        tbMenu = (TextView)findViewById(R.id.tb_menu);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        tbTitle.setText(R.string.hint_wrist);
        // With no stored value the switch starts on.
        onOff = (boolean) SPUtil.get(mContext,"data_alert_wrist",true);
        ivCheck.setImageResource(onOff?R.mipmap.all_switchon:R.mipmap.all_switchoff);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rlAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOff = !onOff;
                showCheck(onOff);
                // On becomes 1 and off becomes 0, e.g. tapping while off sends setWristOnOff(1).
                safetySend(BleCmd.setWristOnOff(onOff?1:0));
                // The flag is saved even when the send fails, because the result of safetySend is
                // not checked.
                SPUtil.put(mContext,"data_alert_wrist",onOff);
            }
        });
    }

    private void showCheck(boolean isChecked) {
        ivCheck.setImageResource(isChecked?R.mipmap.all_switchon:R.mipmap.all_switchoff);
    }

    /**
     * Returns false if the application has no BleService yet; otherwise returns what sendCmd
     * returns.
     */
    protected boolean safetySend(byte[] cmd){
        BleService service = Application.getInstance().getService();
        if(service !=null)
            return service.sendCmd(cmd);
        else
            return false;
    }
}
